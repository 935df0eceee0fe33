// Stand-in for the Box lite library's DAO.BoxFolder: a folder of the local store (see LocalBox),
// with the folders and files listed in it.
package com.box.androidlib.lite.DAO;

import java.util.ArrayList;

/**
 * A Box folder and its listed children.
 */
public class BoxFolder {
	private final long mId;
	private final String mFolderName;
	private final ArrayList<BoxFolder> mFolders = new ArrayList<BoxFolder>();
	private final ArrayList<BoxFile> mFiles = new ArrayList<BoxFile>();

	public BoxFolder(long id, String folderName) {
		mId = id;
		mFolderName = folderName;
	}

	public long getId() {
		return mId;
	}

	public String getFolderName() {
		return mFolderName;
	}

	public ArrayList<BoxFolder> getFoldersInFolder() {
		return mFolders;
	}

	public ArrayList<BoxFile> getFilesInFolder() {
		return mFiles;
	}
}
