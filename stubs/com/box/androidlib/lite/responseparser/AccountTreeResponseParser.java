// Stand-in for the Box lite library's AccountTreeResponseParser: the status and listed folder of a
// BoxSynchronous.getAccountTree answer.
package com.box.androidlib.lite.responseparser;

import com.box.androidlib.lite.DAO.BoxFolder;

/**
 * Answer to get_account_tree; the folder holds its listed children.
 */
public class AccountTreeResponseParser extends DefaultResponseParser {
	private final BoxFolder mFolder;

	public AccountTreeResponseParser(String status, BoxFolder folder) {
		super(status);
		mFolder = folder;
	}

	public BoxFolder getFolder() {
		return mFolder;
	}
}
