// Stand-in for the Live SDK's LiveOperationException: a call on the local store that could not be
// carried out (an input/output failure).
package com.microsoft.live;

/**
 * Failure of a Live Connect call.
 */
public class LiveOperationException extends Exception {
	private static final long serialVersionUID = 1L;

	public LiveOperationException(String message) {
		super(message);
	}
}
