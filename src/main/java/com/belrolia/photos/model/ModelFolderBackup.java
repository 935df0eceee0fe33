/*
 * Pairs a folder path with a backup folder name through public fields and matching getters and
 * setters.
 */
package com.belrolia.photos.model;

public class ModelFolderBackup {
	public String mPathFolder, mFolderBackup;
	
	public String getmPathFolder() {
		return mPathFolder;
	}
	public void setmPathFolder(String mPathFolder) {
		this.mPathFolder = mPathFolder;
	}
	public String getmFolderBackup() {
		return mFolderBackup;
	}
	public void setmFolderBackup(String mFolderBackup) {
		this.mFolderBackup = mFolderBackup;
	}
	
}
