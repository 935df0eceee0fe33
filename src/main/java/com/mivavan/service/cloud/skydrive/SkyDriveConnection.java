/*
 * Runs blocking Live Connect REST operations for the stored SkyDrive account. The constructor
 * loads the account record and builds an auth helper. Each public operation first calls
 * initSyncronyous, so a connected client exists before it goes through ExcuteHelper. ExcuteHelper
 * turns both library exceptions and response bodies that contain an "error" object into an
 * IOException carrying the server message. CloudEntry.path holds SkyDrive object ids or API paths
 * such as "me/skydrive", not file-system paths.
 */
package com.mivavan.service.cloud.skydrive;

import android.content.Context;

import com.mivavan.service.cloud.CloudEntry;
import com.mivavan.service.cloud.db.SyncDatabase;
import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.LiveOperation;
import com.microsoft.live.LiveOperationException;
import com.microsoft.live.skydrive.SkyDriveObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SkyDriveConnection {
	
	public static final String CLIENT_ID = "YOUR_CLIENT_ID";
    /**
     * These are the permissions requested by both the interactive login and the silent
     * re-initialization; the offline access scope is what allows a refresh token to be issued.
     */
    public static final String[] SCOPES = new String[] {
        "wl.signin",
        "wl.offline_access",
        "wl.skydrive_update"
    };

	private SkyDriveAuthenHelper mSkyDriveAuthen;

	/**
	 * Package-private. It throws the unchecked IllegalArgumentException when no SkyDrive account
	 * record has been saved yet.
	 */
	SkyDriveConnection(Context context) {
		// Assumes the "SKYDRIVE" record is a SkyDriveAuthentication.
		SkyDriveAuthentication authen = SyncDatabase.getInstance(context).getAuthentication("SKYDRIVE");
		if (authen == null)
			throw new IllegalArgumentException("SkyDrive account is not setup yet");
		mSkyDriveAuthen = new SkyDriveAuthenHelper(context, authen.getUserId(), authen.getRefreshToken());
	}
	
	public SkyDriveAuthenHelper getAuthenHelper() {
		return mSkyDriveAuthen;
	}

	public ArrayList<CloudEntry> getChilds(CloudEntry dir) throws IOException {
		mSkyDriveAuthen.initSyncronyous();
		// Lists a folder through its files endpoint; for example, "me/skydrive" becomes
		// "me/skydrive/files".
		String path = dir.path + "/files";
		JSONObject result = ExcuteHelper.get(mSkyDriveAuthen.getConnectClient(), path);
		ArrayList<CloudEntry> entries = new ArrayList<CloudEntry>();
		JSONArray data = result.optJSONArray("data");
		for (int i = 0; i < data.length(); i++) {
			SkyDriveObject skyDriveObj = SkyDriveObject.create(data.optJSONObject(i));
			// Any item whose conversion throws is left out of the result without reporting it.
			try {
				CloudEntry child = new CloudEntry();
				child.path = skyDriveObj.getId();
				child.name = skyDriveObj.getName();
				// Here the parent is the server's parent id, whereas createFolder stores the path
				// it was given.
				child.parent = skyDriveObj.getParentId();
				entries.add(child);
			} catch (Exception e) {
			}
		}
		return entries;
	}

	/**
	 * Posts a name and description to the parent path and returns an entry whose path is the new
	 * folder's id.
	 */
	public CloudEntry createFolder(String parentPath, String newName) throws IOException {
		mSkyDriveAuthen.initSyncronyous();
		Map<String, String> folder = new HashMap<String, String>();
		folder.put("name", newName);
		folder.put("description", "Created from Demo Browser");
		JSONObject result = ExcuteHelper.post(
				mSkyDriveAuthen.getConnectClient(), parentPath, new JSONObject(
						folder));
		SkyDriveObject obj = SkyDriveObject.create(result);
		CloudEntry newFolder = new CloudEntry();
		newFolder.name = obj.getName();
		newFolder.path = obj.getId();
		// The caller's parentPath is stored as given, which may be an API path such as
		// "me/skydrive" rather than an id.
		newFolder.parent = parentPath;
		return newFolder;
	}
	
	/**
	 * The four methods follow the same pattern: a blocking client call, the library exception
	 * rewrapped as an IOException, and an "error" object in the response body also raised as an
	 * IOException.
	 */
	public static class ExcuteHelper {
		/**
		 * put and delete only check for an error and discard the response body.
		 */
		public static void put(LiveConnectClient client, String path,
				JSONObject body) throws IOException {
			LiveOperation operation;
			try {
				operation = client.put(path, body);
			} catch (LiveOperationException e) {
				throw new IOException(e.getMessage());
			}
			JSONObject result = operation.getResult();
			// The response body is checked even when the call itself did not throw, because the
			// server reports failures inside the JSON.
			if (result.has("error")) {
				String message = result.optJSONObject("error").optString(
						"message");
				throw new IOException(message);
			}
		}

		public static JSONObject post(LiveConnectClient client, String path,
				JSONObject body) throws IOException {
			LiveOperation operation;
			try {
				operation = client.post(path, body);
			} catch (LiveOperationException e) {
				throw new IOException(e.getMessage());
			}
			JSONObject result = operation.getResult();
			if (result.has("error")) {
				String message = result.optJSONObject("error").optString(
						"message");
				throw new IOException(message);
			}
			return result;
		}

		public static JSONObject get(LiveConnectClient client, String path)
				throws IOException {
			LiveOperation operation;
			try {
				operation = client.get(path);
			} catch (LiveOperationException e) {
				throw new IOException(e.getMessage());
			}
			JSONObject result = operation.getResult();
			if (result.has("error")) {
				String message = result.optJSONObject("error").optString(
						"message");
				throw new IOException(message);
			}
			return result;
		}

		public static void delete(LiveConnectClient client, String path)
				throws IOException {
			LiveOperation operation;
			try {
				operation = client.delete(path);
			} catch (LiveOperationException e) {
				throw new IOException(e.getMessage());
			}
			JSONObject result = operation.getResult();
			if (result.has("error")) {
				String message = result.optJSONObject("error").optString(
						"message");
				throw new IOException(message);
			}
		}

	}
}
