/*
 * Stand-in for the Dropbox SDK's DropboxAPI: every call works on a real folder tree on this
 * machine, under the system property dropbox.standin.root (default
 * <java.io.tmpdir>/dropbox-standin), with one root subfolder per access type ("dropbox",
 * "app_folder"). Paths are normalised, so "//a", "a/" and "/a" all mean "/a".
 */
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Dropbox calls answered from the local storage folder; each needs a linked session.
 */
public class DropboxAPI<SESS_T extends Session> {

	/** System property naming the storage folder. */
	public static final String ROOT_PROPERTY = "dropbox.standin.root";

	private static final int DEFAULT_FILE_LIMIT = 25000;

	protected final SESS_T session;

	public DropboxAPI(SESS_T session) {
		this.session = session;
	}

	public SESS_T getSession() {
		return session;
	}

	public Account accountInfo() throws DropboxException {
		assertLinked();
		return Account.local();
	}

	/**
	 * The entry at path; for a folder, 304 when hash is its current hash, and its children in
	 * contents when list is set (406 above fileLimit). Only the latest revision is kept, so rev
	 * is not used.
	 */
	public Entry metadata(String path, int fileLimit, String hash, boolean list,
			String rev) throws DropboxException {
		assertLinked();
		String p = normalize(path);
		File f = file(p);
		if (!f.exists()) {
			throw new DropboxServerException(DropboxServerException._404_NOT_FOUND,
					"Not found: " + p);
		}
		Entry entry = new Entry(p, f);
		if (entry.isDir) {
			File[] children = f.listFiles();
			Arrays.sort(children);
			int limit = fileLimit > 0 ? fileLimit : DEFAULT_FILE_LIMIT;
			if (list && children.length > limit) {
				throw new DropboxServerException(DropboxServerException._406_NOT_ACCEPTABLE,
						"Too many entries: " + p);
			}
			StringBuilder state = new StringBuilder();
			List<Entry> contents = new ArrayList<Entry>();
			for (File child : children) {
				state.append(child.getName()).append('/').append(child.length()).append('/')
						.append(child.lastModified()).append('\n');
				contents.add(new Entry(("/".equals(p) ? "" : p) + "/" + child.getName(), child));
			}
			entry.hash = Integer.toHexString(state.toString().hashCode());
			if (entry.hash.equals(hash)) {
				throw new DropboxServerException(DropboxServerException._304_NOT_MODIFIED,
						"Not modified: " + p);
			}
			if (list) {
				entry.contents = contents;
			}
		}
		return entry;
	}

	/** Makes the folder (and its parents); 403 when something is already there. */
	public Entry createFolder(String path) throws DropboxException {
		assertLinked();
		String p = normalize(path);
		File f = file(p);
		if (f.exists()) {
			throw new DropboxServerException(DropboxServerException._403_FORBIDDEN,
					"Already exists: " + p);
		}
		if (!f.mkdirs()) {
			throw new DropboxException("Could not create folder " + p);
		}
		return new Entry(p, f);
	}

	/** Writes length bytes of is to the file at path (making its folders) and closes is. */
	public Entry putFileOverwrite(String path, InputStream is, long length,
			ProgressListener listener) throws DropboxException {
		assertLinked();
		String p = normalize(path);
		File f = file(p);
		try {
			if (f.isDirectory()) {
				throw new DropboxServerException(DropboxServerException._403_FORBIDDEN,
						"Is a folder: " + p);
			}
			File parent = f.getParentFile();
			if (!parent.isDirectory() && !parent.mkdirs()) {
				throw new DropboxException("Could not create folder of " + p);
			}
			long done = 0;
			long reported = -1;
			OutputStream out = new FileOutputStream(f);
			try {
				byte[] buf = new byte[8192];
				long last = 0;
				int n;
				while (done < length
						&& (n = is.read(buf, 0, (int) Math.min(buf.length, length - done))) != -1) {
					out.write(buf, 0, n);
					done += n;
					long now = System.currentTimeMillis();
					if (listener != null && now - last >= listener.progressInterval()) {
						last = now;
						reported = done;
						listener.onProgress(done, length);
					}
				}
			} finally {
				out.close();
				is.close();
			}
			if (done < length) {
				f.delete();
				throw new DropboxException("Stream ended after " + done + " of " + length
						+ " bytes: " + p);
			}
			if (listener != null && reported != done) {
				listener.onProgress(done, length);
			}
		} catch (IOException e) {
			throw new DropboxException(e);
		}
		return new Entry(p, f);
	}

	/** The file's content; 404 when path is not a file. Only the latest revision is kept. */
	public DropboxInputStream getFileStream(String path, String rev)
			throws DropboxException {
		assertLinked();
		String p = normalize(path);
		File f = file(p);
		if (!f.isFile()) {
			throw new DropboxServerException(DropboxServerException._404_NOT_FOUND,
					"File not found: " + p);
		}
		try {
			return new DropboxInputStream(new FileInputStream(f));
		} catch (IOException e) {
			throw new DropboxException(e);
		}
	}

	private void assertLinked() throws DropboxUnlinkedException {
		if (session == null || !session.isLinked()) {
			throw new DropboxUnlinkedException();
		}
	}

	/** "/" plus the non-empty segments joined by "/"; "." and ".." are refused. */
	private static String normalize(String path) throws DropboxServerException {
		StringBuilder sb = new StringBuilder();
		for (String part : (path == null ? "" : path).split("/")) {
			if (part.equals(".") || part.equals("..")) {
				throw new DropboxServerException(DropboxServerException._400_BAD_REQUEST,
						"Bad path: " + path);
			}
			if (part.length() > 0) {
				sb.append('/').append(part);
			}
		}
		return sb.length() == 0 ? "/" : sb.toString();
	}

	private File file(String normalizedPath) {
		String base = System.getProperty(ROOT_PROPERTY, new File(
				System.getProperty("java.io.tmpdir"), "dropbox-standin").getPath());
		File root = new File(base,
				session.getAccessType() == Session.AccessType.APP_FOLDER ? "app_folder"
						: "dropbox");
		root.mkdirs();
		return "/".equals(normalizedPath) ? root : new File(root, normalizedPath.substring(1));
	}

	/** A file or folder; contents holds a listed folder's children. */
	public static class Entry {
		/**
		 * Only a few fields here. The SDK's Entry also carries rev, modified, size, mimeType and
		 * more, which this stub lacks.
		 */
		public String path;
		public boolean isDir;
		public long bytes;
		public String hash;
		public List<Entry> contents;

		private Entry(String path, File file) {
			this.path = path;
			this.isDir = file.isDirectory();
			this.bytes = isDir ? 0 : file.length();
		}

		public String fileName() {
			return path.substring(path.lastIndexOf('/') + 1);
		}
	}

	/** The account of this machine's user. */
	public static class Account {
		/**
		 * Only uid and displayName here. The SDK's Account also carries country, referral link and
		 * quota figures.
		 */
		public long uid;
		public String displayName;

		/** The local account: named by the system property user.name, uid derived from it. */
		public static Account local() {
			Account account = new Account();
			account.displayName = System.getProperty("user.name", "local");
			account.uid = account.displayName.hashCode() & 0x7fffffffL;
			return account;
		}
	}

	/** A downloaded file's content. */
	public static class DropboxInputStream extends FilterInputStream {

		/**
		 * This only wraps the stream. The SDK's DropboxInputStream also gives the file's info
		 * through getFileInfo.
		 */
		DropboxInputStream(InputStream in) {
			super(in);
		}
	}
}
