// Stand-in for the Live SDK's LiveAuthException: a failed sign-in with the local account.
package com.microsoft.live;

/**
 * Sign-in failure.
 */
public class LiveAuthException extends Exception {
	private static final long serialVersionUID = 1L;

	public LiveAuthException(String message) {
		super(message);
	}
}
