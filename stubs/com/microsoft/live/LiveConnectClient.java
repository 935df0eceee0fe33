// Stand-in for the Live SDK's LiveConnectClient: the REST calls, answered from the local SkyDrive of
// LiveStore (a folder tree on this machine). Paths: "me" (the profile), "me/skydrive" (the root
// folder), an object id, and "<folder>/files" (its children as {"data":[...]}). Failures of the
// service come back as an "error" object in the answer, as the service sends them.
package com.microsoft.live;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Calls on the signed-in account's SkyDrive.
 */
public class LiveConnectClient {

	/** Told the bytes written so far while upload copies a file. */
	public interface PublicUploadProgressListener {
		void onProgress(long totalBytes, long numBytesWritten);
	}

	/** The session is not checked: every client works on the local account. */
	public LiveConnectClient(LiveConnectSession session) {
	}

	public LiveOperation get(String path) throws LiveOperationException {
		try {
			if ("me".equals(path)) {
				return new LiveOperation(LiveStore.me());
			}
			boolean list = path.endsWith("/files");
			File file = LiveStore.file(list ? path.substring(0, path.length() - 6) : path);
			if (file == null || (list && !file.isDirectory())) {
				return notFound(path);
			}
			if (!list) {
				return new LiveOperation(LiveStore.json(file));
			}
			JSONArray data = new JSONArray();
			File[] children = file.listFiles();
			for (File child : children == null ? new File[0] : children) {
				data.put(LiveStore.json(child));
			}
			return new LiveOperation(new JSONObject().put("data", data));
		} catch (IOException e) {
			throw new LiveOperationException(e.getMessage());
		} catch (JSONException e) {
			throw new LiveOperationException(e.getMessage());
		}
	}

	/** Runs get and tells the listener on the main thread. */
	public void getAsync(final String path, final LiveOperationListener listener) {
		// Here get itself runs on the main thread, unlike the SDK, which makes the call in the
		// background and only reports the result on the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				try {
					listener.onComplete(get(path));
				} catch (LiveOperationException e) {
					listener.onError(e, new LiveOperation(null));
				}
			}
		});
	}

	/** Creates the folder body.name in the folder of path. */
	public LiveOperation post(String path, JSONObject body) throws LiveOperationException {
		try {
			File parent = LiveStore.file(path);
			String name = body.optString("name");
			if (parent == null || !parent.isDirectory()) {
				return notFound(path);
			}
			if (name.length() == 0 || name.contains("/") || name.equals(".") || name.equals("..")) {
				return new LiveOperation(LiveStore.error("request_body_invalid", "The name is not valid."));
			}
			File dir = new File(parent, name);
			if (dir.exists()) {
				return exists(name);
			}
			if (!dir.mkdir()) {
				throw new IOException("Cannot create " + name);
			}
			return new LiveOperation(LiveStore.json(dir));
		} catch (IOException e) {
			throw new LiveOperationException(e.getMessage());
		} catch (JSONException e) {
			throw new LiveOperationException(e.getMessage());
		}
	}

	/** Renames the object of path to body.name. */
	public LiveOperation put(String path, JSONObject body) throws LiveOperationException {
		try {
			File file = LiveStore.file(path);
			if (file == null) {
				return notFound(path);
			}
			String name = body.optString("name", file.getName());
			File renamed = new File(file.getParentFile(), name);
			if (!renamed.equals(file)) {
				if (renamed.exists()) {
					return exists(name);
				}
				if (!file.renameTo(renamed)) {
					throw new IOException("Cannot rename " + file.getName());
				}
			}
			return new LiveOperation(LiveStore.json(renamed));
		} catch (IOException e) {
			throw new LiveOperationException(e.getMessage());
		} catch (JSONException e) {
			throw new LiveOperationException(e.getMessage());
		}
	}

	/** Removes the object of path, a folder with all it holds; the answer is empty. */
	public LiveOperation delete(String path) throws LiveOperationException {
		try {
			File file = LiveStore.file(path);
			if (file == null || file.equals(LiveStore.skyDrive())) {
				return notFound(path);
			}
			remove(file);
			return new LiveOperation(new JSONObject());
		} catch (IOException e) {
			throw new LiveOperationException(e.getMessage());
		}
	}

	private static void remove(File file) throws IOException {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				remove(child);
			}
		}
		if (!file.delete()) {
			throw new IOException("Cannot delete " + file.getName());
		}
	}

	/** Stores input as filename in the folder of path, then closes input. */
	public LiveOperation upload(String path, String filename, InputStream input, long length,
			boolean overwrite, PublicUploadProgressListener listener) throws LiveOperationException {
		try {
			try {
				File dir = LiveStore.file(path);
				if (dir == null || !dir.isDirectory()) {
					return notFound(path);
				}
				File target = new File(dir, filename);
				if (target.exists() && !overwrite) {
					return exists(filename);
				}
				OutputStream out = new FileOutputStream(target);
				try {
					byte[] buffer = new byte[8192];
					long done = 0;
					for (int n; (n = input.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
						done += n;
						listener.onProgress(length, done);
					}
				} finally {
					out.close();
				}
				return new LiveOperation(LiveStore.json(target));
			} finally {
				input.close();
			}
		} catch (IOException e) {
			throw new LiveOperationException(e.getMessage());
		} catch (JSONException e) {
			throw new LiveOperationException(e.getMessage());
		}
	}

	private static LiveOperation notFound(String path) {
		return new LiveOperation(LiveStore.error("resource_not_found", "The resource '" + path
				+ "' could not be found."));
	}

	private static LiveOperation exists(String name) {
		return new LiveOperation(LiveStore.error("resource_already_exists", "A resource named '" + name
				+ "' already exists."));
	}
}
