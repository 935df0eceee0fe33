// Stand-in for the Live SDK's LiveConnectSession: the tokens a sign-in with the local account gave.
package com.microsoft.live;

/**
 * A signed-in session.
 */
public class LiveConnectSession {
	private final String mAccessToken;
	private final String mRefreshToken;

	LiveConnectSession(String accessToken, String refreshToken) {
		mAccessToken = accessToken;
		mRefreshToken = refreshToken;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public String getRefreshToken() {
		return mRefreshToken;
	}
}
