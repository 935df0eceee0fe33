// Stand-in for the Box lite library's BoxSynchronous: the blocking API calls, answered from the
// local store of LocalBox (a folder tree on this machine) instead of the Box servers. Sign-in is a
// plain stand-in: every ticket given out here is accepted at once for the local account.
package com.box.androidlib.lite;

import com.box.androidlib.lite.DAO.BoxFile;
import com.box.androidlib.lite.DAO.BoxFolder;
import com.box.androidlib.lite.DAO.User;
import com.box.androidlib.lite.responseparser.AccountTreeResponseParser;
import com.box.androidlib.lite.responseparser.FolderResponseParser;
import com.box.androidlib.lite.responseparser.TicketResponseParser;
import com.box.androidlib.lite.responseparser.UserResponseParser;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Synchronous Box calls; each answers a status string and its result.
 */
public final class BoxSynchronous {

	private BoxSynchronous() {
	}

	public static TicketResponseParser getTicket(String apiKey) {
		return new TicketResponseParser("get_ticket_ok", LocalBox.newTicket());
	}

	public static UserResponseParser getAuthToken(String apiKey, String ticket) throws IOException {
		String token = LocalBox.authToken(ticket);
		if (token == null) {
			return new UserResponseParser("get_auth_token_error", null);
		}
		return new UserResponseParser("get_auth_token_ok", new User(LocalBox.userName(), token));
	}

	/** Lists a folder: one level with Box.PARAM_ONELEVEL, else the whole tree; no files with PARAM_NOFILES. */
	public static AccountTreeResponseParser getAccountTree(String apiKey, String authToken, long folderId,
			String[] params) throws IOException {
		if (!LocalBox.isToken(authToken)) {
			return new AccountTreeResponseParser(ResponseListener.STATUS_NOT_LOGGED_IN, null);
		}
		File dir = LocalBox.file(folderId);
		if (dir == null || !dir.isDirectory()) {
			return new AccountTreeResponseParser(Box.STATUS_E_FOLDER_ID, null);
		}
		List<String> list = Arrays.asList(params);
		return new AccountTreeResponseParser(Box.STATUS_LISTING_OK, folder(dir, folderId,
				!list.contains(Box.PARAM_ONELEVEL), !list.contains(Box.PARAM_NOFILES)));
	}

	private static BoxFolder folder(File dir, long id, boolean deep, boolean files) throws IOException {
		BoxFolder folder = new BoxFolder(id, dir.getName());
		File[] children = dir.listFiles();
		for (File child : children == null ? new File[0] : children) {
			if (child.isDirectory()) {
				folder.getFoldersInFolder().add(deep ? folder(child, LocalBox.id(child), true, files)
						: new BoxFolder(LocalBox.id(child), child.getName()));
			} else if (files) {
				folder.getFilesInFolder().add(new BoxFile(LocalBox.id(child), child.getName()));
			}
		}
		return folder;
	}

	/** Makes a folder; an existing one of that name answers Box.STATUS_S_FOLDER_EXISTS with it. */
	public static FolderResponseParser createFolder(String apiKey, String authToken, long parentFolderId,
			String folderName, boolean share) throws IOException {
		if (!LocalBox.isToken(authToken)) {
			return new FolderResponseParser(ResponseListener.STATUS_NOT_LOGGED_IN, null);
		}
		if (folderName == null || folderName.length() == 0) {
			return new FolderResponseParser(Box.STATUS_E_NO_FOLDER_NAME, null);
		}
		if (folderName.contains("/") || folderName.contains("\\") || folderName.equals(".")
				|| folderName.equals("..")) {
			return new FolderResponseParser(Box.STATUS_INVALID_FOLDER_NAME, null);
		}
		File parent = LocalBox.file(parentFolderId);
		if (parent == null || !parent.isDirectory()) {
			return new FolderResponseParser(Box.STATUS_NO_PARENT, null);
		}
		File dir = new File(parent, folderName);
		String status = Box.STATUS_CREATE_OK;
		if (dir.isDirectory()) {
			status = Box.STATUS_S_FOLDER_EXISTS;
		} else if (dir.exists()) {
			return new FolderResponseParser(Box.STATUS_E_FILENAME_IN_USE, null);
		} else if (!dir.mkdir()) {
			return new FolderResponseParser(Box.STATUS_E_NO_ACCESS, null);
		}
		return new FolderResponseParser(status, new BoxFolder(LocalBox.id(dir), folderName));
	}
}
