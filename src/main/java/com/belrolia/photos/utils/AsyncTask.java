package com.belrolia.photos.utils;

/**
 * The app's own AsyncTask: background work with progress and a result on the UI thread.
 */
public abstract class AsyncTask<Params, Progress, Result> extends
		android.os.AsyncTask<Params, Progress, Result> {
}
