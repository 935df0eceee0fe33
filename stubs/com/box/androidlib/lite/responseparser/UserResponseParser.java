// Stand-in for the Box lite library's UserResponseParser: the status and signed-in user of a
// BoxSynchronous.getAuthToken answer.
package com.box.androidlib.lite.responseparser;

import com.box.androidlib.lite.DAO.User;

/**
 * Answer to get_auth_token; the user is null unless it succeeded.
 */
public class UserResponseParser extends DefaultResponseParser {
	private final User mUser;

	public UserResponseParser(String status, User user) {
		super(status);
		mUser = user;
	}

	public User getUser() {
		return mUser;
	}
}
