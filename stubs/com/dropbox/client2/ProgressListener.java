/*
 * Stand-in for the Dropbox SDK's ProgressListener: told how many bytes of a transfer to the
 * local Dropbox stand-in are done, at most once per progressInterval() and once at the end.
 */
package com.dropbox.client2;

/**
 * Receives transfer progress.
 */
public abstract class ProgressListener {

	public abstract void onProgress(long bytes, long total);

	/** Milliseconds between two progress calls. */
	public long progressInterval() {
		return 500;
	}
}
