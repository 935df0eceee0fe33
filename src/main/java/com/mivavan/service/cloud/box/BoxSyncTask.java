/*
 * Box implementation of SyncTask. getBackupDest opens the BoxConnection on its first call and
 * builds the destination folder chain, returning a folder id. Directories are recreated as Box
 * folders, and each child goes back through upload, which checks skip and cancel before recursing.
 * File upload errors are collected in mErrorMsg, from the listener or from a thrown exception.
 * When the ignore-error flag is set, failures are swallowed instead of thrown.
 */
package com.mivavan.service.cloud.box;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.mivavan.service.cloud.CloudEntry;
import com.mivavan.service.cloud.SyncConst;
import com.mivavan.service.cloud.SyncTask;
import com.box.androidlib.lite.DAO.BoxFile;
import com.box.androidlib.lite.filetransfer.BoxFileUpload;
import com.box.androidlib.lite.filetransfer.FileUploadListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Calendar;

public class BoxSyncTask extends SyncTask {
	private String mErrorMsg;
	/**
	 * Created with the task object, so it binds to the constructing thread's looper. It is handed
	 * to the upload listener registration together with the listener.
	 */
	private Handler mHandler = new Handler();
	private BoxConnection mConnection;

	public BoxSyncTask(Context context) {
		super(context);
	}

	@Override
	protected String getBackupDest(String rootPath, String backupDirName, int flags) throws IOException {
		// connection is opened lazily on the worker thread
		if (mConnection == null) {
			mConnection = new BoxConnection(mContext);
		}
		CloudEntry rootDir = new CloudEntry();
		if(TextUtils.isEmpty(rootPath)){
			// Box's root folder has the id 0.
			rootDir.path = "0";
		}else{
			rootDir.path = rootPath;
		}
		
		String backupDest = null;
		
		// FLAG_CREATE_FOLDER adds a named backup folder under the root. FLAG_ADD_TIME_INFO then adds
		// a folder named with the timestamp under that.
		if((flags & SyncConst.FLAG_CREATE_FOLDER) != 0){
			// A folder is created on each run, and the returned id, not the name, becomes the
			// destination.
			CloudEntry base = mConnection.createFolder(rootDir.path, backupDirName);	
			backupDest = (base.path);
		}
		else{
			backupDest = rootDir.path;
		}
		
		// The folder name is the current time in FORMAT's yyyyMMdd.HHmmss pattern. It is created
		// under the destination chosen so far, either the root or the named backup folder.
		if((flags & SyncConst.FLAG_ADD_TIME_INFO) != 0){
			String now = FORMAT.format(Calendar.getInstance().getTime());
			CloudEntry datedBase = mConnection.createFolder(backupDest, now);
			backupDest = datedBase.path;
		}
		
		return backupDest;
	}

	@Override
	protected void uploadFile(File srcFile, String desPath) throws IOException {
		// mConnection is set by getBackupDest, which doInBackground calls before any upload.
		BoxFileUpload fileUploadTask = new BoxFileUpload(mConnection.getToken());
		fileUploadTask.setListener(new FileUploadListener() {
			@Override
			public void onProgress(long bytesTransferredCumulative) {
			}
			
			@Override
			public void onMalformedURLException(MalformedURLException e) {
				mErrorMsg = e.getMessage();
			}
			
			@Override
			public void onIOException(IOException e) {
				mErrorMsg = e.getMessage();
			}
			
			@Override
			public void onFileNotFoundException(FileNotFoundException e) {
				mErrorMsg = e.getMessage();
			}
			
			@Override
			public void onComplete(BoxFile boxFile, String status) {
				mErrorMsg = null;
			}
		}, mHandler);
		String status = null;
		try {
			// desPath must be a numeric folder id. Any exception, including NumberFormatException,
			// only records its message and leaves status null.
			status = fileUploadTask.execute("upload", srcFile, srcFile.getName(), Long.parseLong(desPath)).getStatus();
		} catch (Exception e) {
			mErrorMsg = e.getMessage();
		}
		
		// With the ignore-error flag set, this returns normally even when mErrorMsg is set or the
		// status is not upload_ok.
		if (!shouldSkipException()) {
			if (mErrorMsg != null) {
				throw new IOException("Error : " + mErrorMsg);
			} else if (!"upload_ok".equals(status)) {
				throw new IOException("Error : " + status);
			}
		}
	}

	@Override
	protected void uploadDir(File srcDir, String desPath) throws IOException {
		try {
			// The folder is created first so that children can be uploaded into its id. If
			// listFiles returns null, the folder stays empty.
			CloudEntry folder = mConnection.createFolder(desPath, srcDir.getName());
			File[] childs = srcDir.listFiles();
				if (childs != null) {
					for (File child : childs) {
						upload(child, folder.path);
					}
				}
		} catch (IOException e) {
			// With ignore-error set, a failure stops the remaining children of this directory but
			// not the parent directory's loop.
			if (!shouldSkipException()) {
				throw e;
			}
		}
	}
}
