/*
 * Callback that receives a task's progress, result or failure; SimpleTaskCallback fixes progress
 * to Void and ignores reports.
 */
package com.mivavan.service.cloud.util;

public interface TaskCallBack<Report, Result> {
	void onReport(Report report);

	void onSuccess(Result result);

	void onFail(Throwable throwable);

	abstract class SimpleTaskCallback<Result> implements
			TaskCallBack<Void, Result> {

		@Override
		public void onReport(Void report) {

		}
	}
}
