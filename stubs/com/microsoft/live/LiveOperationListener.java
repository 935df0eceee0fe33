// Stand-in for the Live SDK's LiveOperationListener: told how an asynchronous call ended.
package com.microsoft.live;

/**
 * Callbacks of LiveConnectClient.getAsync, on the main thread.
 */
public interface LiveOperationListener {
	void onComplete(LiveOperation operation);

	void onError(LiveOperationException exception, LiveOperation operation);
}
