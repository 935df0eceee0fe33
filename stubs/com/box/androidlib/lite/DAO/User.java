// Stand-in for the Box lite library's DAO.User: the local account (see LocalBox) and its auth token.
package com.box.androidlib.lite.DAO;

/**
 * A signed-in Box user.
 */
public class User {
	private final String mEmail;
	private final String mAuthToken;

	public User(String email, String authToken) {
		mEmail = email;
		mAuthToken = authToken;
	}

	public String getEmail() {
		return mEmail;
	}

	public String getAuthToken() {
		return mAuthToken;
	}
}
