/*
 * Holds Dropbox credentials under the service name DROPBOX, keeping the access token key and
 * secret in the first two generic authentication slots of AuthenHolder.
 */
package com.mivavan.service.cloud.dropbox;

import com.mivavan.service.cloud.AuthenHolder;

public final class DropboxAuthentication extends AuthenHolder {

	public DropboxAuthentication(String userId, String username, String key,
			String secret) {
		this.userId = userId;
		this.userName = username;
		this.authen1 = key;
		this.authen2 = secret;
	}

	public String getAccessKey() {
		return authen1;
	}

	public String getAccessSecret() {
		return authen2;
	}

	@Override
	public String getServiceName() {
		// This literal is the service key in the account table; DropboxConnection looks up the
		// same string.
		return "DROPBOX";
	}
}
