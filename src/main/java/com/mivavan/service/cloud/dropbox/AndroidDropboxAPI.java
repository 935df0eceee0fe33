/*
 * Wraps the Dropbox client for an Android auth session and carries the linked account's user id,
 * which DropboxConnection sets from the stored credentials.
 */
package com.mivavan.service.cloud.dropbox;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;

public class AndroidDropboxAPI extends DropboxAPI<AndroidAuthSession> {

	public String uid;

	public AndroidDropboxAPI(AndroidAuthSession session) {
		super(session);
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUid() {
		return uid;
	}
}
