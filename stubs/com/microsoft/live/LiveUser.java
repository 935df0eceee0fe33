// Stand-in for LiveUser of the Live SDK samples: reads the profile JSON that "me" answers.
package com.microsoft.live;

import org.json.JSONObject;

/**
 * A Live user profile.
 */
public class LiveUser {
	private final JSONObject mUser;

	public LiveUser(JSONObject user) {
		mUser = user;
	}

	public String getId() {
		return mUser.optString("id");
	}

	public String getName() {
		return mUser.optString("name");
	}
}
