/*
 * Backs up local files and folders to SkyDrive as a SyncTask. getBackupDest finds or creates a
 * top-level folder named desDirName, optionally adds a time-stamped subfolder, and returns that
 * folder's id. uploadDir mirrors each local directory as a remote folder and passes every child to
 * the inherited upload. uploadFile sends the files whose extension is listed in the supported
 * types. mConnection is only created in getBackupDest, so that method must run before either
 * upload method. shouldSkipException decides whether a failure is skipped or aborts the task.
 */
package com.mivavan.service.cloud.skydrive;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.mivavan.service.cloud.CloudEntry;
import com.mivavan.service.cloud.R;
import com.mivavan.service.cloud.SyncConst;
import com.mivavan.service.cloud.SyncTask;
import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.LiveOperation;
import com.microsoft.live.LiveOperationException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class SkyDriveSyncTask extends SyncTask {
	
	private SkyDriveConnection mConnection;
	private List<String> mSupportedFileType;

	public SkyDriveSyncTask(Context context) {
		super(context);
		// Extensions are lowercased before lookup, so this list matches only lowercase entries.
		mSupportedFileType = Arrays.asList(context.getResources().getStringArray(R.array.supported_filetype));
	}

	@Override
	protected String getBackupDest(String rootDir, String desDirName,
			int flag) throws IOException {
		// connection is opened lazily on the worker thread
		if (mConnection == null) {
			mConnection = new SkyDriveConnection(mContext);
		}
		CloudEntry root = new CloudEntry();
		root.path = "me/skydrive";
		String path = null;
		ArrayList<CloudEntry> entries = mConnection.getChilds(root);
		// Only the drive root is searched; if several folders share the name, the last match wins.
		for (CloudEntry child : entries) {
			if (desDirName.equals(child.name)) {
				path = child.path;
			}
		}
		if (TextUtils.isEmpty(path))
			path = mConnection.createFolder(root.path, desDirName).path;
		// Put each backup into its own time-stamped subfolder
		if ((flag & SyncConst.FLAG_ADD_TIME_INFO) != 0) {
			// FORMAT comes from SyncTask and determines the name of the subfolder.
			String dateTime = FORMAT.format(Calendar.getInstance().getTime());
			path = mConnection.createFolder(path, dateTime).path;
		}
		return path;
	}

	@Override
	protected void uploadFile(File src, String destPath) throws IOException {
		String ext = MimeTypeMap.getFileExtensionFromUrl(src.getPath());
		// The decision depends only on the file name's extension, not on the file's content.
		if (!mSupportedFileType.contains(ext.toLowerCase())) {
			// Ignored
			if (shouldSkipException())
				return;
			// Abort
			throw new IOException("File type is not supported by SkyDrive.");
		} else {
			SkyDriveAuthenHelper authen = mConnection.getAuthenHelper();
			// Re-initializes before each file; this does nothing when the helper is already
			// connected.
			authen.initSyncronyous();
			try {
				LiveOperation op = authen.getConnectClient().upload(destPath,
						src.getName(), new FileInputStream(src), src.length(),
						true,
						new LiveConnectClient.PublicUploadProgressListener() {
							@Override
							public void onProgress(long totalBytes,
									long numBytesWritten) {

							}
						});
				JSONObject result = op.getResult();
				if (result.has("error")) {
					String message = result.optJSONObject("error").optString(
							"message");
					// A server error is ignored when skipping is allowed, and the file is simply
					// not uploaded.
					if (!shouldSkipException())
						throw new IOException(message);
				}
			} catch (LiveOperationException ex) {
				// A failure is only swallowed when the session is still connected; a lost
				// connection always aborts.
				if (authen.isConnected() && shouldSkipException())
					return;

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
			// If the folder cannot be created, the whole subtree is skipped when skipping is
			// allowed.
			if (shouldSkipException())
				return;
			else
				throw e;
		}
		File[] childs = src.listFiles();
		// listFiles returns null when the directory cannot be listed, and then nothing below it is
		// uploaded.
		if (childs != null) {
			for (File child : childs)
				upload(child, newFolder.path);
		}
	}

}
