/*
 * Provides one shared Dropbox client built from the credentials stored in SyncDatabase, and offers
 * folder listing, folder creation, download and upload on top of it, turning Dropbox exceptions
 * into IOException. getInstance builds the connection lazily and throws IllegalArgumentException
 * when no DROPBOX row is stored; reinstance rebuilds it after new credentials are saved. Cloud
 * paths are joined as parent + "/" + name. upload walks local directories recursively, creating
 * each cloud folder before its contents.
 */
package com.mivavan.service.cloud.dropbox;

import android.content.Context;
import android.util.Log;

import com.mivavan.service.cloud.CloudEntry;
import com.mivavan.service.cloud.R;
import com.mivavan.service.cloud.SyncConst;
import com.mivavan.service.cloud.db.SyncDatabase;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DropboxConnection {
	public static final String API_HOST = "api.dropbox.com";

	/**
	 * Cached for the process and built with the context of the first getInstance call.
	 */
	private static DropboxConnection INSTANCE;

	/**
	 * The same resource key pair serves both the sign-in activity and the sessions built here.
	 */
	public static AppKeyPair getAppKey(Context context) {
		return new AppKeyPair(context.getString(R.string.dropbox_app_key),
				context.getString(R.string.dropbox_app_secret));
	}

	public static DropboxConnection getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new DropboxConnection(context);
		}
		return INSTANCE;
	}

	/**
	 * Replaces the cached connection unconditionally, so it also throws when no account is stored.
	 */
	public static void reinstance(Context context) {
		INSTANCE = new DropboxConnection(context);
	}

	private AndroidDropboxAPI mAPI;

	private DropboxConnection(Context context) {
		DropboxAuthentication authen = SyncDatabase
				.getInstance(context).getAuthentication(
						"DROPBOX");
		if (authen == null) {
			throw new IllegalArgumentException("Dropbox account is not setup yet");
		}
		// A boolean resource decides whether the session gets app-folder access or access to the
		// whole Dropbox.
		boolean useAppFolder = context.getResources().getBoolean(R.bool.dropbox_app_folder);
		mAPI = new AndroidDropboxAPI(new AndroidAuthSession(
				getAppKey(context), useAppFolder ? Session.AccessType.APP_FOLDER
						: Session.AccessType.DROPBOX, new AccessTokenPair(authen
						.getAccessKey(), authen.getAccessSecret())));
		// Keeps the stored user id on the API object so callers can tell which account is linked.
		mAPI.setUid(authen.getUserId());
	}

	public AndroidDropboxAPI getAPI() {
		return mAPI;
	}

	/**
	 * Get child items of a cloud directory
	 * 
	 * @param dir
	 *            must be a directory
	 * @return child items, or null if the folder is unchanged
	 * @throws IOException
	 */
	public ArrayList<CloudEntry> getChilds(CloudEntry dir) throws IOException {
		try {
			DropboxAPI.Entry folderEntry = mAPI.metadata(dir.path, 0, null, true,
					null);
			List<DropboxAPI.Entry> entries = folderEntry.contents;
			ArrayList<CloudEntry> children = new ArrayList<CloudEntry>();
			for (DropboxAPI.Entry e : entries) {
				CloudEntry ce = new CloudEntry();
				ce.name = e.fileName();
				ce.path = e.path;
				// The parent is copied from the requested directory, not from the Dropbox
				// metadata.
				ce.parent = dir.path;
				children.add(ce);
			}
			return children;
		} catch (DropboxServerException ex) {
			// 304 means the folder's content is unchanged
			if (ex.error == DropboxServerException._304_NOT_MODIFIED) {
				// Callers get null here rather than an empty list and must check for it before
				// iterating.
				return null;
			} else {
				throw new IOException(ex.getMessage());
			}
		} catch (DropboxException ex) {
			Log.e("DEVLOG", ex.getClass().getSimpleName());
			throw new IOException(ex.getMessage());
		}
	}

	public static void unlink(Context context) {
		AndroidDropboxAPI api = DropboxConnection
				.getInstance(context).getAPI();
		if (api.getSession() != null && api.getSession().isLinked()) {
			api.getSession().unlink();
		}
	}

	/**
	 * Create a cloud folder, or return the existing one
	 * 
	 * @throws IOException
	 */
	public CloudEntry createFolder(String parentPath, String newName)
			throws IOException {
		try {
			CloudEntry ce = new CloudEntry();
			try {
				// Any DropboxException from this lookup, including a missing path, is only
				// printed, and the code falls through to createFolder; for example, ("/backup",
				// "photos") returns the existing /backup/photos entry if there is one and creates
				// it otherwise.
				com.dropbox.client2.DropboxAPI.Entry old = mAPI.metadata(
						parentPath + "/" + newName, 1, null, false, null);
				if (old != null) {
					ce.name = old.fileName();
					ce.path = old.path;
					ce.parent = parentPath;
					return ce;
				}
			} catch (DropboxException e1) {
				e1.printStackTrace();
			}

			DropboxAPI.Entry entry = mAPI.createFolder(parentPath + "/"
					+ newName);
			ce.name = entry.fileName();
			ce.path = entry.path;
			ce.parent = parentPath;
			return ce;
		} catch (DropboxException e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Download a file from cloud
	 * 
	 * @param file
	 *            CloudEntry to download. Must not be null
	 * @param desDir
	 *            Must be a directory
	 * @param shouldOverwrite
	 * @throws IOException
	 */
	public void download(CloudEntry file, File desDir, boolean shouldOverwrite)
			throws IOException {
		// The local target is desDir/file.name, whatever the cloud path of the file.
		File localFile = new File(desDir, file.name);
		if (localFile.exists() && localFile.isFile()) {
			// An existing regular file is deleted when overwriting is allowed; otherwise it stops
			// the download with IOException.
			if (shouldOverwrite) {
				localFile.delete();
			} else {
				throw new IOException(String.format("'%s' is already existed",
						file.name));
			}
		}
		localFile.createNewFile();
		try {
			// copyStream returns 200 after a full copy and 204 when reading or writing failed, and
			// any code other than 200 becomes an IOException.
			if (copyStream(
					mAPI.getFileStream(file.path, null),
					new FileOutputStream(localFile)) != 200) {
				throw new IOException(String.format("'%s' could not be downloaded",
						file.name));
			}
		} catch (DropboxException e) {
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Upload a file to cloud
	 * 
	 * @param src
	 *            local file to upload
	 * @param desDir
	 * @param shouldOverwrite
	 * @throws IOException
	 */
	public void upload(File src, CloudEntry desDir, boolean shouldOverwrite)
			throws IOException {
		try {
			if (src.isDirectory()) {
				CloudEntry newDir = createFolder(desDir.path, src.getName());
				File[] childs = src.listFiles();
				if (childs != null && childs.length > 0) {
					// Without overwrite, only files already listed in the cloud folder are
					// skipped; subdirectories are always recursed into so that new files inside
					// them still go up.
					if (!shouldOverwrite) {
						ArrayList<CloudEntry> cloudEntries = getChilds(newDir);
						for (File child : childs) {
							if (child.isFile() && CloudEntry.contains(cloudEntries, child.getName())) {
								continue;
							}
							upload(child, newDir, shouldOverwrite);
						}
					} else {
						for (File child : childs) {
							upload(child, newDir, shouldOverwrite);
						}
					}
				}
			} else {
				String newPath = desDir.path + "/" + src.getName();
				InputStream in = new FileInputStream(src.getPath());
				try {
					// This replaces the cloud file even when shouldOverwrite is false; existing
					// files are skipped only in the directory branch above.
					mAPI.putFileOverwrite(newPath, in, src.length(),
							new ProgressListener() {

								@Override
								public void onProgress(long progress, long total) {

								}
							});
				} finally {
					in.close();
				}
			}
		} catch (DropboxException ex) {
			throw new IOException(ex.getMessage());
		}
	}

	/**
	 * Both streams are closed in the finally block whatever the outcome, and errors while closing
	 * are ignored.
	 */
	private int copyStream(InputStream in, OutputStream out)
			throws IOException {

		if (in == null) {
			throw new IOException("Can not create source InputStream");
		}
		if (out == null) {
			throw new IOException("Can not create destination OutputStream");
		}

		byte buf[] = new byte[SyncConst.BUFFER_SIZE];
		int len;
		try {
			// Copies in chunks of SyncConst.BUFFER_SIZE until read returns no more bytes.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			return 200;
		} catch (IOException ex) {
			ex.printStackTrace();
			return 204;
		} finally {
			try {
				in.close();
			} catch (Throwable t) {
			}
			try {
				out.close();
			} catch (Throwable t) {
			}
		}
	}

}
