// Stand-in for the Box lite library's FileUploadListener: the callbacks of BoxFileUpload.
package com.box.androidlib.lite.filetransfer;

import com.box.androidlib.lite.DAO.BoxFile;
import com.box.androidlib.lite.ResponseListener;

import java.io.FileNotFoundException;
import java.net.MalformedURLException;

/**
 * Progress, completion and failures of one upload.
 */
public interface FileUploadListener extends ResponseListener {
	void onProgress(long bytesTransferredCumulative);

	void onComplete(BoxFile boxFile, String status);

	void onFileNotFoundException(FileNotFoundException e);

	void onMalformedURLException(MalformedURLException e);
}
