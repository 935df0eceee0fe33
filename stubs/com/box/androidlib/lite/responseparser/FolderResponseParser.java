// Stand-in for the Box lite library's FolderResponseParser: the status and folder of a
// BoxSynchronous.createFolder answer.
package com.box.androidlib.lite.responseparser;

import com.box.androidlib.lite.DAO.BoxFolder;

/**
 * Answer to create_folder.
 */
public class FolderResponseParser extends DefaultResponseParser {
	private final BoxFolder mFolder;

	public FolderResponseParser(String status, BoxFolder folder) {
		super(status);
		mFolder = folder;
	}

	public BoxFolder getFolder() {
		return mFolder;
	}
}
