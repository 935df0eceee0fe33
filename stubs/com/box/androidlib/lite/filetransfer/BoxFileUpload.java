// Stand-in for the Box lite library's BoxFileUpload: copies a file into a folder of the local store
// (see LocalBox) instead of sending it to Box. The listener is called on the calling thread, before
// execute returns.
package com.box.androidlib.lite.filetransfer;

import android.os.Handler;

import com.box.androidlib.lite.Box;
import com.box.androidlib.lite.LocalBox;
import com.box.androidlib.lite.ResponseListener;
import com.box.androidlib.lite.DAO.BoxFile;
import com.box.androidlib.lite.responseparser.DefaultResponseParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Uploads one file with an auth token; a file of the same name in the folder is replaced.
 */
public class BoxFileUpload {
	private final String mAuthToken;
	private FileUploadListener mListener;

	public BoxFileUpload(String authToken) {
		mAuthToken = authToken;
	}

	/**
	 * The handler is ignored here, unlike the Box library, which posts the listener's calls
	 * through it.
	 */
	public void setListener(FileUploadListener listener, Handler handler) {
		mListener = listener;
	}

	/** Action "upload" or "overwrite"; answers "upload_ok" once the file is stored. */
	public DefaultResponseParser execute(String action, File file, String filename, long destinationId)
			throws IOException {
		if (!LocalBox.isToken(mAuthToken)) {
			return new DefaultResponseParser(ResponseListener.STATUS_NOT_LOGGED_IN);
		}
		File dir = LocalBox.file(destinationId);
		if (dir == null || !dir.isDirectory()) {
			return new DefaultResponseParser(Box.STATUS_E_FOLDER_ID);
		}
		File target = new File(dir, filename);
		try {
			InputStream in = new FileInputStream(file);
			try {
				OutputStream out = new FileOutputStream(target);
				try {
					byte[] buffer = new byte[8192];
					long done = 0;
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
						done += n;
						mListener.onProgress(done);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		} catch (FileNotFoundException e) {
			mListener.onFileNotFoundException(e);
			throw e;
		} catch (IOException e) {
			mListener.onIOException(e);
			throw e;
		}
		mListener.onComplete(new BoxFile(LocalBox.id(target), filename), "upload_ok");
		return new DefaultResponseParser("upload_ok");
	}
}
