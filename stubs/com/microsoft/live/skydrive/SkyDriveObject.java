// Stand-in for SkyDriveObject of the Live SDK samples: reads a folder or file JSON of the store.
package com.microsoft.live.skydrive;

import org.json.JSONObject;

/**
 * A SkyDrive folder or file.
 */
public class SkyDriveObject {
	private final JSONObject mObject;

	private SkyDriveObject(JSONObject object) {
		mObject = object;
	}

	public static SkyDriveObject create(JSONObject object) {
		return new SkyDriveObject(object);
	}

	public String getId() {
		return mObject.optString("id");
	}

	public String getName() {
		return mObject.optString("name");
	}

	public String getParentId() {
		return mObject.optString("parent_id");
	}
}
