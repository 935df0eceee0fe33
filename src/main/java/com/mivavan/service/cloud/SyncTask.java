package com.mivavan.service.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.mivavan.service.cloud.box.BoxSyncTask;
import com.mivavan.service.cloud.dropbox.DropboxSyncTask;
import com.mivavan.service.cloud.skydrive.SkyDriveSyncTask;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Runs the queued upload paths on a worker thread. Subclasses supply the destination folder and
 * the per-file and per-directory uploads; this class drives the queue, status codes and callbacks.
 */
public abstract class SyncTask extends AsyncTask<String, SyncTask.Task, Void> {
	/**
	 * Gives names like 20240131.142501. SimpleDateFormat is not thread-safe, so this shared
	 * instance is only safe while one task formats at a time.
	 */
	protected static SimpleDateFormat FORMAT = new SimpleDateFormat("yyyyMMdd'.'HHmmss");

	/**
	 * Create a new instance corresponding with service
	 * 
	 * @param context
	 *            the context
	 * @param service
	 *            the service you want use
	 * @return new instance of sync task
	 */
	public static SyncTask newInstance(Context context, String service) {
		// Unknown or null service names return null, so callers must check before chaining
		// setters.
		SyncTask instance = null;
		if ("BOX".equals(service)) {
			instance = new BoxSyncTask(context);
		} else if ("DROPBOX".equals(service)) {
			instance = new DropboxSyncTask(context);
		} else if ("SKYDRIVE".equals(service)) {
			instance = new SkyDriveSyncTask(context);
		} else {
			return null;
		}
		// Stored so saveToPreference can recreate the same subclass later through newInstance.
		instance.mService = service;
		return instance;
	}
	
	protected Context mContext;
	private ArrayList<Task> mTasks;
	private Queue<Task> mQueues;
	protected SyncCallback mCallback;
	protected String mService;
	protected Throwable mException;
	protected int flag;
	protected String cloudRootDir;
	private String desDirName;
	private boolean skip = false;

	/**
	 * Update failure while execute the task
	 * 
	 * @param ex
	 *            the failure
	 */
	protected void fail(Throwable ex) {
		mException = ex;
	}
	
	/**
	 * Skip current file
	 */
	public void skip(){
		skip = true;
	}

	/**
	 * Check whether the current file is skipped
	 * 
	 * @return true if the file is skipped
	 */
	protected boolean isSkipped() {
		return skip;
	}

	/**
	 * Set the flags for this task
	 * 
	 * @param flags
	 *            the flags
	 * @return current task
	 */
	public SyncTask setFlag(int flags) {
		flag = flags;
		return this;
	}

	/**
	 * Set base dir name
	 * 
	 * @param dirName
	 *            base dir name
	 * @return current task
	 */
	public SyncTask setBackUpDest(String dirName) {
		desDirName = dirName;
		return this;
	}

	/**
	 * Set root dir to upload
	 * 
	 * @param rootDir
	 *            the root place to upload
	 * @return current task
	 */
	public SyncTask setCloudRootDir(String rootDir) {
		// An empty or null root keeps the previous value, which subclasses treat as the service's
		// default root.
		if (!TextUtils.isEmpty(rootDir)) {
			cloudRootDir = rootDir;
		}
		return this;
	}

	/**
	 * Set callback
	 * 
	 * @param callback
	 *            the callback for report
	 * @return current task
	 */
	public SyncTask setCallback(SyncCallback callback) {
		mCallback = callback;
		return this;
	}

	protected boolean shouldSkipException() {
		// When this bit is set, a failing path is marked 204 and the loop keeps going instead of
		// stopping.
		return (flag & SyncConst.FLAG_IGNORE_ERROR) != 0;
	}

	/**
	 * Add new task then execute it
	 * 
	 * @param paths
	 *            the files (, directory) to upload
	 */
	public void enqueue(String... paths) {
		for (String path : paths) {
			Task taskPath = new Task(path);
			// Tasks compare by srcPath, so a path already pending is not queued twice.
			if (!mTasks.contains(taskPath)) {
				mTasks.add(taskPath);
				mContext.sendBroadcast(new Intent(SyncConst.ACTION_FIRST_REPORT).putExtra("EXTRA_FIRST_STATUS", "Add file/dir successful"));
				// The worker thread reads the queue concurrently, so additions are locked on
				// mQueues. mTasks is not locked here.
				synchronized (mQueues) {
					mQueues.add(taskPath);
				}
			}else{
				mContext.sendBroadcast(new Intent(SyncConst.ACTION_FIRST_REPORT).putExtra("EXTRA_FIRST_STATUS", "File/dir is in progressing"));
			}
		}
		if (mCallback != null) {
			mCallback.onReport(getCurrent());
		}
	}

	public SyncTask(Context context) {
		mContext = context;
		mTasks = new ArrayList<Task>();
		mQueues = new LinkedList<Task>();
	}

	@Override
	protected Void doInBackground(String... params) {
		// Paths passed to execute() are added without the duplicate check that enqueue applies.
		for (String path : params) {
			Task taskPath = new Task(path);
			mTasks.add(taskPath);
			mQueues.add(taskPath);
		}

		// This is called without a null check, so a callback must be set before execute().
		mCallback.onStarted();

		if (SyncConst.Util.isOnline(mContext)) {
			String backupDest = null;
			try {
				// The destination is resolved once, and every queued path uploads under it. If it
				// fails, nothing is uploaded.
				backupDest = getBackupDest(cloudRootDir, desDirName, flag);
			} catch (Exception e) {
				e.printStackTrace();
				fail(e);
				return null;
			}
			
			// Checks emptiness and takes the head in separate locked blocks. This works only
			// because the worker thread is the only one that removes items.
			while (true) {
				synchronized (mQueues) {
					if(mQueues.isEmpty()){
						break;
					}
				}
				
				Task task = null;
				synchronized (mQueues) {
					// Peeks instead of polling, so the task stays queued until it succeeds. A
					// failure that stops the run leaves it at the head for the resume path in
					// saveToPreference.
					task = mQueues.peek();
				}
				
				task.setStatus(SyncConst.STATUS_RUNNING, null);
				publishProgress(task);
				try {
					// The skip flag is reset for each queued path, so skip() affects only the
					// current one.
					skip = false;
					upload(new File(task.srcPath), backupDest);
					// A cancel stops the walk; the path and those after it stay queued.
					if (isCancelled()) {
						break;
					}
					task.setStatus(SyncConst.STATUS_SUCCESSFUL, null);
					synchronized (mQueues) {
						// Only successful tasks leave both lists. mTasks then holds everything not
						// yet done, which the retry path saves.
						mTasks.remove(mQueues.poll());
					}
				} catch (Throwable e) {
					task.setStatus(SyncConst.STATUS_FAILED, e.getMessage());
					e.printStackTrace();

					// If skipping is enabled, the failed task leaves the queue and stays in mTasks,
					// so a retry still has it.
					if(!shouldSkipException()){
						fail(e);
						break;
					}
					synchronized (mQueues) {
						mQueues.poll();
					}
				}
				publishProgress(task);
			}
			
		} else {
			String msg = "Network is not available";
			fail(new IOException(msg));
			// Without a network connection, every known task is marked 204 with the same message,
			// and no upload is tried.
			for (Task task : mTasks) {
				task.setStatus(SyncConst.STATUS_FAILED, msg);
			}
			return null;
		}

		return null;
	}
	
	private Task current;

	protected void onProgressUpdate(Task... values) {
		// Keeps the last reported task for getCurrent, which stays null until the first progress
		// update.
		current = values[0];
		if (mCallback != null) {
			mCallback.onReport(values[0]);
		}
	}
	
	public ArrayList<Task> getTasks(){
		return mTasks;
	}
	
	public Queue<Task> getQueued(){
		return mQueues;
	}
	
	public Task getCurrent(){
		return current;
	}

	protected void onPostExecute(Void result) {
		if (mCallback != null) {
			if (mException != null) {
				mCallback.onError(mException);
			} else {
				// A cancelled run with no recorded failure is reported as success with code 208
				// instead of 200.
				mCallback.onSuccess(isCancelled() ? SyncConst.STATUS_CANCELLED : SyncConst.STATUS_SUCCESSFUL);
			}
		}
	};

	protected void onCancelled(Void result) {
		onPostExecute(result);
	}

	/**
	 * Upload file or directory to cloud service
	 * 
	 * @param srcFile
	 *            local file (or directory)
	 * @param desPath
	 *            destination path on cloud service (this should be a directory
	 *            path)
	 */
	protected void upload(File srcFile, String desPath) throws IOException {
		// Checked on every recursive call, so a skip or cancel stops a directory walk at the next
		// entry.
		if (isSkipped() || isCancelled()) {
			return;
		} else {
			if (srcFile.isDirectory()) {
				uploadDir(srcFile, desPath);
			} else {
				uploadFile(srcFile, desPath);
			}
		}
	}

	/**
	 * Get the root place to upload on cloud service
	 * 
	 * @return the path to upload
	 */
	protected abstract String getBackupDest(String rootPath, String dirName, int flags) throws IOException;

	/**
	 * Upload a file
	 * 
	 * @param srcFile
	 *            the source file to upload
	 * @param desPath
	 *            the destination place (on destination service)
	 */
	protected abstract void uploadFile(File srcFile, String desPath) throws IOException;

	/**
	 * Upload a directory
	 * 
	 * @param srcDir
	 *            the directory to upload
	 * @param desPath
	 *            the destination place (on destination service)
	 */
	protected abstract void uploadDir(File srcDir, String desPath) throws IOException;

	/**
	 * Store AsyncTask in preference
	 * 
	 * @param context
	 *            current context
	 */
	public void saveToPreference(Context context) {
	
		// Saves state only when the retry or the resume flag is set. Otherwise nothing is
		// stored.
		if ((flag & SyncConst.FLAG_RETRY_WHEN_ERROR) != 0
				|| (flag & SyncConst.FLAG_RESUME_WHEN_ERROR) != 0) {
			SharedPreferences prefs;
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("EXTRA_SERVICE", mService);
			// A pending status marks that saved work is waiting, which excuteFromPreference checks for.
			editor.putInt("EXTRA_STATUS", SyncConst.STATUS_PENDING);
			editor.putString("EXTRA_BACKUP_DIR_NAME", desDirName);
			editor.putInt("EXTRA_FLAGS", flag);
			if ((flag & SyncConst.FLAG_RETRY_WHEN_ERROR) != 0) {
				Log.d("synclog", "retry error prefs");
				// Retry saves every task that has not succeeded. Resume saves only what is still
				// queued. The list is stored as a count key plus indexed keys, for example
				// EXTRA_SRC_LIST=2, EXTRA_SRC_LIST_0 and EXTRA_SRC_LIST_1.
				editor.putInt("EXTRA_SRC_LIST", mTasks.size());
				for (int i = 0; i < mTasks.size(); i++) {
					editor.putString("EXTRA_SRC_LIST_" + i,
							mTasks.get(i).srcPath);
				}
			}else if((flag & SyncConst.FLAG_RESUME_WHEN_ERROR) != 0){
				Log.d("synclog", "resume error prefs");
				ArrayList<Task> copyQueues = new ArrayList<Task>(mQueues);
				editor.putInt("EXTRA_SRC_LIST", copyQueues.size());
				for (int i = 0; i < copyQueues.size(); i++) {
					editor.putString("EXTRA_SRC_LIST_" + i,
							copyQueues.get(i).srcPath);
				}
			}
			editor.commit();
		}
	
	}

	/**
	 * Excute task when call from preference
	 * 
	 * @param context
	 *            current context
	 * @param callback
	 *            the call back for report
	 * @return the started task, or null if nothing was stored
	 */
	public static SyncTask excuteFromPreference(Context context,
			SyncCallback callback) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// A missing status defaults to idle, so when nothing has been saved this returns null.
		int status = prefs.getInt("EXTRA_STATUS", SyncConst.STATUS_IDLE);
	
		if (status == SyncConst.STATUS_PENDING) {
			SyncTask retryTask = SyncTask.newInstance(context,
					prefs.getString("EXTRA_SERVICE", null));
			if (retryTask != null) {
				// The saved flags are restored, so the restored task saves itself again under the
				// same conditions. The cloud root directory is not saved and is left unset.
				retryTask.setFlag(prefs.getInt("EXTRA_FLAGS", 0));
				retryTask.setBackUpDest(prefs.getString(
						"EXTRA_BACKUP_DIR_NAME", ""));
				retryTask.setCallback(callback);
	
				ArrayList<String> exePath = new ArrayList<String>();
				// The count is read again on every pass. A missing indexed key adds a null path.
				for (int i = 0; i < prefs.getInt("EXTRA_SRC_LIST", 0); i++) {
					exePath.add(prefs.getString(
							"EXTRA_SRC_LIST_" + i, null));
				}
	
				retryTask.execute(exePath
						.toArray(new String[exePath.size()]));
	
				return retryTask;
			}
		}
	
		return null;
	}

	/**
	 * One upload path with its status code (206 pending, 202 running, 200 done, 204 failed) and an
	 * optional message.
	 */
	public static class Task implements Parcelable {
		public String srcPath;
		public int status;
		public String extraMsg;

		public Task(String pathName) {
			srcPath = pathName;
			status = SyncConst.STATUS_PENDING;
		}

		public Task(Parcel in) {
			srcPath = in.readString();
			status = in.readInt();
			extraMsg = in.readString();
		}

		public void setStatus(int pStatus, String pExtraMsg) {
			status = pStatus;
			extraMsg = pExtraMsg;
		}

		@Override
		public String toString() {
			return TextUtils.isEmpty(extraMsg) ? (status + " - " + srcPath)
					: (status + " - " + srcPath + " - " + extraMsg);
		}
		
		/**
		 * Equality uses srcPath only, and that drives the duplicate check in enqueue. hashCode is
		 * not overridden, so hashed collections will not match equal tasks.
		 */
		@Override
		public boolean equals(Object o) {
			if(o instanceof Task)
			return ((Task) o).srcPath.equals(srcPath);
			
			return super.equals(o);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(srcPath);
			dest.writeInt(status);
			dest.writeString(extraMsg);
		}

		public static final Parcelable.Creator<Task> CREATOR = new Parcelable.Creator<Task>() {
			public Task createFromParcel(Parcel in) {
				return new Task(in);
			}

			public Task[] newArray(int size) {
				return new Task[size];
			}
		};
	}
}
