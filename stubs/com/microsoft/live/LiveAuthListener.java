// Stand-in for the Live SDK's LiveAuthListener: told how a sign-in with the local account ended.
package com.microsoft.live;

/**
 * Sign-in callbacks.
 */
public interface LiveAuthListener {
	void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState);

	void onAuthError(LiveAuthException exception, Object userState);
}
