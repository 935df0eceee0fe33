// Stand-in for the Live SDK's LiveAuthClient: sign-in is a plain stand-in. login connects the local
// account at once and gives a new refresh token; initializeSync connects again with a refresh token
// given out here (kept in LiveStore) and fails for any other.
package com.microsoft.live;

import android.app.Activity;
import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * Signs the local account in.
 */
public class LiveAuthClient {

	/**
	 * Both arguments are ignored in this stub, while the SDK's client uses the client id when it
	 * asks the sign-in service for tokens.
	 */
	public LiveAuthClient(Context context, String clientId) {
	}

	/** Blocks until the listener has been told the result of signing in with refreshToken. */
	public void initializeSync(Iterable<String> scopes, LiveAuthListener listener, String refreshToken)
			throws LiveAuthException {
		try {
			if (!LiveStore.isRefreshToken(refreshToken)) {
				listener.onAuthError(new LiveAuthException("The refresh token is not valid."), null);
				return;
			}
		} catch (IOException e) {
			throw new LiveAuthException(e.getMessage());
		}
		listener.onAuthComplete(LiveStatus.CONNECTED, newSession(refreshToken), null);
	}

	/** Interactive sign-in, answered at once for the local account. */
	public void login(Activity activity, Iterable<String> scopes, LiveAuthListener listener) {
		try {
			listener.onAuthComplete(LiveStatus.CONNECTED, newSession(LiveStore.newRefreshToken()), null);
		} catch (IOException e) {
			listener.onAuthError(new LiveAuthException(e.getMessage()), null);
		}
	}

	private static LiveConnectSession newSession(String refreshToken) {
		return new LiveConnectSession(UUID.randomUUID().toString(), refreshToken);
	}
}
