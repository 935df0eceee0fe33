// Stand-in for the Box lite library's DAO.BoxFile: a file of the local store (see LocalBox).
package com.box.androidlib.lite.DAO;

/**
 * A Box file.
 */
public class BoxFile {
	private final long mId;
	private final String mFileName;

	public BoxFile(long id, String fileName) {
		mId = id;
		mFileName = fileName;
	}

	public long getId() {
		return mId;
	}

	public String getFileName() {
		return mFileName;
	}
}
