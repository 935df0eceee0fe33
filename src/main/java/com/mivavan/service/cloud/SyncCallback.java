/*
 * Events a sync task reports to its listener; SyncService turns each one into a broadcast.
 */
package com.mivavan.service.cloud;

public interface SyncCallback {
	public void onReport(SyncTask.Task task);
	public void onStarted();
	public void onSuccess(int status);
	public void onError(Throwable t);
}
