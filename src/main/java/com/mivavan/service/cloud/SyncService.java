/*
 * Runs one sync task at a time in a started service and relays its progress as broadcasts limited
 * to this app's package. onStartCommand sends each intent's action to start, skip, cancel, report
 * or retry. The task calls back through SyncCallback, and each callback becomes a report with the
 * task list and the current item. mTask is the only shared state. A finished task clears it and
 * stops the service, and a failed task is first saved to preferences so retry can rebuild it.
 */
package com.mivavan.service.cloud;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import java.util.ArrayList;

public class SyncService extends Service implements SyncCallback{

	/**
	 * The task whose callbacks this service receives, or null when idle. A replaced task has its
	 * callback detached first.
	 */
	private SyncTask mTask;
	private ServiceHolder mHolder;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The binder handed to bound clients so they can call the public methods directly.
		mHolder = new ServiceHolder();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The callback is detached before cancelling so the dying task cannot broadcast or clear
		// mTask.
		if(mTask != null){
			mTask.setCallback(null);
			mTask.cancel(true);
			mTask = null;
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null){
			String action = intent.getAction();
			if(SyncConst.ACTION_START.equals(action)){
				performSync(intent);
			}
			else if(SyncConst.ACTION_SKIP.equals(action)){
				skipCurrent(intent.getIntExtra(SyncConst.EXTRA_FLAGS, 0));
			}
			else if(SyncConst.ACTION_CANCEL.equals(action)){
				cancel(intent.getIntExtra(SyncConst.EXTRA_FLAGS, 0));
			}
			else if(SyncConst.ACTION_REPORT.equals(action)){
				report(intent.getIntExtra(SyncConst.EXTRA_FLAGS, 0));
			}
			else if(SyncConst.ACTION_RETRY.equals(action)){
				retryFailed();
			}
		}
		// START_STICKY lets the system restart the service with a null intent, which the null
		// check ignores.
		return START_STICKY;
	}
	
	public class ServiceHolder extends Binder{
		public SyncService getService(){
			return SyncService.this;
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return mHolder;
	}
	
	public void performSync(Intent intent){
		String service = intent.getStringExtra(SyncConst.EXTRA_SERVICE);
		String backupDir = intent.getStringExtra(SyncConst.EXTRA_BACKUP_ROOT_DIR_PATH);
		int flags = intent.getIntExtra(SyncConst.EXTRA_FLAGS, 0);
		// A start intent must carry EXTRA_SRC_LIST, because toArray is called on it without a
		// check.
		ArrayList<String> list = intent.getStringArrayListExtra(SyncConst.EXTRA_SRC_LIST);
		String[] sources = list.toArray(new String[list.size()]);
		
		// With none of the three flags set, a running task is replaced without being cancelled,
		// its callback detached so that its end no longer reports and clears the new task.
		if(mTask != null){
			if((flags & SyncConst.FLAG_CANCEL_ME_IF_PROGRESSING) != 0){//ignore if progressing
				return;
			}
			else if((flags & SyncConst.FLAG_CANCEL_PROGRESSING) != 0){//cancel if progressing
				mTask.setCallback(null);
				mTask.cancel(true);
				mTask = null;
			}
			else if((flags & SyncConst.FLAG_ENQUEUE_IF_PROGRESSING) != 0){//add task by path source
				mTask.enqueue(sources);
				return;
			}
			else{
				mTask.setCallback(null);
			}
		}
		else{
			// The first-report broadcast goes out only when no task was running.
			sendBroadcast(new Intent(SyncConst.ACTION_FIRST_REPORT).setPackage(getPackageName()).putExtra(SyncConst.EXTRA_FIRST_STATUS, "Add file/dir successful"));
		}
		mTask = SyncTask.newInstance(this, service);
		mTask
		.setFlag(flags)
		.setCallback(this)
		.setCloudRootDir(backupDir);
		
		// This holds for every request from BackupHelper, which ORs in this flag. A missing or
		// empty name falls back to default_dir.
		if((flags & SyncConst.FLAG_CREATE_FOLDER) != 0){
			String backupDirName = intent.getStringExtra(SyncConst.EXTRA_BACKUP_DIR_NAME);
			if(TextUtils.isEmpty(backupDirName)){
				backupDirName = getString(R.string.default_dir);
			}
			mTask.setBackUpDest(backupDirName);
		}
				
		mTask.execute(sources);
	}
	
	/**
	 * Unlike replacement, the callback stays attached here, so anything the task reports after
	 * cancelling still reaches this service.
	 */
	public void cancel(int flags){
		if(mTask != null){
			mTask.cancel(false);
		}
	}
	
	public void skipCurrent(int flags){
		if(mTask != null){
			mTask.skip();
		}
	}
	
	/**
	 * Answers a status query without changing the task: IDLE when there is no task, otherwise
	 * RUNNING with the task list. Unlike broadCastReport, it sends no current item.
	 */
	public void report(int flags){
		if(mTask == null){
			sendBroadcast(new Intent(SyncConst.ACTION_REPORT).setPackage(getPackageName()).putExtra(SyncConst.EXTRA_STATUS, SyncConst.STATUS_IDLE));
		}
		else{
			Bundle b = new Bundle();
			b.putParcelableArrayList(SyncConst.EXTRA_SRC_LIST, mTask.getTasks());
			sendBroadcast(new Intent(SyncConst.ACTION_REPORT).setPackage(getPackageName()).putExtra(SyncConst.EXTRA_STATUS, SyncConst.STATUS_RUNNING)
					.putExtras(b));
		}
	}
	
	public void retryFailed(){
		// A running task is left to end on its own, as a start without flags leaves it.
		if(mTask != null){
			mTask.setCallback(null);
		}
		// A null result leads to an IDLE report and the service stopping.
		mTask = SyncTask.excuteFromPreference(this,  this);
		if(mTask == null){
			broadCastReport(SyncConst.STATUS_IDLE, null, null);
			stopSelf();
		}
		else{
			sendBroadcast(new Intent(SyncConst.ACTION_REPORT).setPackage(getPackageName()).putExtra(SyncConst.EXTRA_STATUS, SyncConst.STATUS_STARTED));
		}
	}
	
	@Override
	public void onStarted() {
		broadCastReport(SyncConst.STATUS_STARTED, mTask, null);
	}
	@Override
	public void onSuccess(int status) {
		// The report is sent before mTask is cleared, so the broadcast still carries the finished
		// task's list.
		broadCastReport(status, mTask, null);
		mTask = null;
		stopSelf();
	}
	@Override
	public void onError(Throwable t) {
		// The message comes from the throwable, and a null or empty message is left out. The task
		// is then saved so ACTION_RETRY can rebuild it.
		broadCastReport(SyncConst.STATUS_FAILED, mTask, t.getMessage());
		if(mTask != null){
			mTask.saveToPreference(getApplicationContext());
			mTask = null;
		}
		stopSelf();
	}
	@Override
	public void onReport(SyncTask.Task task) {
		// The report is built from mTask, not from the task passed in.
		broadCastReport(SyncConst.STATUS_RUNNING, mTask, null);
	}
	
	/**
	 * Every report carries EXTRA_STATUS. When a task is given, it also carries the full list and
	 * the current item. The task may be null, as in retryFailed.
	 */
	private void broadCastReport(int status, SyncTask task, String msg){
		Bundle b = new Bundle();
		if(task != null){
			b.putParcelableArrayList(SyncConst.EXTRA_SRC_LIST, task.getTasks());
			b.putParcelable(SyncConst.EXTRA_RUNNING, task.getCurrent());
		}
		if(!TextUtils.isEmpty(msg)){
			b.putString(SyncConst.EXTRA_MSG, msg);
		}
		sendBroadcast(new Intent(SyncConst.ACTION_REPORT).setPackage(getPackageName()).putExtra(SyncConst.EXTRA_STATUS, status).putExtras(b));
	}
}
