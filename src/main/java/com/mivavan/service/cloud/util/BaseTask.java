/*
 * Wraps AsyncTask so that a subclass marks failure through fail() while it works, and
 * onPostExecute then sends the outcome to the TaskCallBack as onFail or onSuccess, with progress
 * going to onReport. If no callback is set, outcomes are dropped.
 */
package com.mivavan.service.cloud.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

public abstract class BaseTask<Params, Report, Result> extends
		AsyncTask<Params, Report, Result> {

	private Context mContext = null;

	protected TaskCallBack<Report, Result> mCallback;

	private Throwable mError = null;
	private boolean mIsFailed = false;
	private boolean mIsDone = false;

	protected BaseTask(Context context) {
		this.mContext = context;
	}

	protected Context getContext() {
		return mContext;
	}

	public final BaseTask<Params, Report, Result> setCallback(
			TaskCallBack<Report, Result> callback) {
		mCallback = callback;
		return this;
	}

	@Override
	protected void onProgressUpdate(Report... values) {
		if (mCallback != null) {
			// Only the first value of each progress batch is forwarded.
			mCallback.onReport(values[0]);
		}
	}

	@Override
	protected final void onPostExecute(Result result) {
		// Set before the cancel check, so isDone is true even when the callback is skipped.
		mIsDone = true;

		if (isCancelled()) {
			return;
		}

		if (mCallback != null) {
			// A recorded failure wins over any returned result.
			if (mIsFailed) {
				mCallback.onFail(mError);
			} else {
				mCallback.onSuccess(result);
			}
		}
	}

	/**
	 * Fail the task
	 * 
	 * @param msgResId
	 */
	protected final void fail(int msgResId) {
		fail(mContext.getString(msgResId));
	}

	/**
	 * Fail the task
	 * 
	 * @param msg
	 */
	protected final void fail(String msg) {
		fail(new Throwable(msg));
	}

	/**
	 * Fail the task
	 * 
	 * @param t
	 */
	protected final void fail(Throwable t) {
		// Only records the error, and the last call wins; the background work keeps running unless
		// the subclass returns.
		mIsFailed = true;
		mError = t;
	}

	/**
	 * @return true if this task is failed
	 */
	public boolean isFailed() {
		return mIsFailed;
	}

	/**
	 * @return true if this task is done
	 */
	public boolean isDone() {
		return mIsDone;
	}

	protected void trySleep(long timeout) {
		try {
			// Interruption is swallowed after printing, so the sleep just ends early.
			Thread.sleep(timeout);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public static class ExcutorHelper {
		public static <P> void executeParallel(AsyncTask<P, ?, ?> task,
				P... params) {
			// From Honeycomb on, the shared thread pool lets tasks run at the same time; older
			// versions use plain execute.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
			} else {
				task.execute(params);
			}
		}
	}

	public static abstract class SimpleTask<Params, Result> extends
			BaseTask<Params, Void, Result> {

		protected SimpleTask(Context context) {
			super(context);
		}

	}
}
