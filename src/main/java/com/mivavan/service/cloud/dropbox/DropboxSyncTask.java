/*
 * Provides the Dropbox side of SyncTask: resolving the backup destination folder, uploading single
 * files and uploading directories. The shared DropboxConnection is fetched in onPreExecute and
 * throws when no Dropbox account is stored. Bits in SyncConst flags decide whether folders are
 * created, time-stamped, or overwritten. Dropbox errors become IOException unless
 * shouldSkipException allows skipping them.
 */
package com.mivavan.service.cloud.dropbox;

import android.content.Context;
import android.text.TextUtils;

import com.mivavan.service.cloud.CloudEntry;
import com.mivavan.service.cloud.SyncConst;
import com.mivavan.service.cloud.SyncTask;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxUnlinkedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class DropboxSyncTask extends SyncTask {

	private DropboxConnection mConnection;

	public DropboxSyncTask(Context context) {
		super(context);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mConnection = DropboxConnection.getInstance(mContext);
	}

	@Override
	protected String getBackupDest(String rootDir, String desDirName, int flag)
			throws IOException {
		CloudEntry root = new CloudEntry();
		// A null or empty root directory means the Dropbox root "/".
		if (TextUtils.isEmpty(rootDir)) {
			root.path = "/";
		} else {
			root.path = rootDir;
		}

		String path = root.path;

		// FLAG_CREATE_FOLDER adds a folder named desDirName under the root; FLAG_ADD_TIME_INFO then
		// adds a time-stamped folder inside that, so both together give root/desDirName/time.
		if ((flag & SyncConst.FLAG_CREATE_FOLDER) != 0) {
			// create a new directory for files
			CloudEntry child = mConnection.createFolder(root.path, desDirName);
			path = child.path;
		}

		if ((flag & SyncConst.FLAG_ADD_TIME_INFO) != 0) {
			// create a sub directory named after the current time
			String dateTime = FORMAT.format(Calendar.getInstance().getTime());
			CloudEntry subDir = mConnection.createFolder(path, dateTime);
			path = subDir.path;
		}

		return path;
	}

	@Override
	protected void uploadFile(File src, String destPath) throws IOException {
		try {
			String newPath = destPath + "/" + src.getName();
			InputStream in = new FileInputStream(src.getPath());
			try {
				mConnection.getAPI().putFileOverwrite(newPath, in, src.length(),
						new ProgressListener() {

							@Override
							public void onProgress(long progress, long total) {

							}
						});
			} finally {
				in.close();
			}
		} catch (DropboxException ex) {
			ex.printStackTrace();
			// An unlinked-account error is always rethrown, even when shouldSkipException would
			// allow other errors to be skipped.
			if (ex instanceof DropboxUnlinkedException || !shouldSkipException()) {
				throw new IOException(ex.getMessage());
			}
		}
	}

	@Override
	protected void uploadDir(File src, String destPath) throws IOException {
		CloudEntry newFolder;
		try {
			newFolder = mConnection.createFolder(destPath, src.getName());
		} catch (IOException e) {
			e.printStackTrace();
			// When the folder cannot be created and skipping is allowed, the whole directory,
			// children included, is skipped.
			if (shouldSkipException()) {
				return;
			} else {
				throw e;
			}
		}
		File[] childs = src.listFiles();
		if (childs != null && childs.length > 0) {
			// without FLAG_OVERWRITE_OLD, files already in the cloud are skipped
			if (!((flag & SyncConst.FLAG_OVERWRITE_OLD) != 0)) {
				ArrayList<CloudEntry> cloudEntries = mConnection.getChilds(newFolder);
				for (File child : childs) {
					// Only files are skipped; subdirectories are still uploaded so that new files
					// inside them reach the cloud.
					if (child.isFile()
							&& CloudEntry.contains(cloudEntries, child.getName())) {
						continue;
					}
					upload(child, newFolder.path);
				}
			} else {
				// With FLAG_OVERWRITE_OLD every child is uploaded, and putFileOverwrite replaces
				// the files already in the cloud.
				for (File child : childs) {
					upload(child, newFolder.path);
				}
			}
		}
	}
}
