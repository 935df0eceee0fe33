/*
 * Wraps synchronous Box API calls. Two static methods serve sign-in: one gets a ticket, and the
 * other exchanges it for a user with a token. Instance methods use the stored BOX authentication,
 * read at construction, to list a folder one level deep and to create folders. Entries use Box
 * numeric ids as paths, read back with Long.parseLong. Every call turns a status other than the
 * expected OK value into an IOException that carries the status.
 */
package com.mivavan.service.cloud.box;

import android.content.Context;

import com.mivavan.service.cloud.CloudEntry;
import com.mivavan.service.cloud.db.SyncDatabase;
import com.box.androidlib.lite.BoxSynchronous;
import com.box.androidlib.lite.DAO.BoxFile;
import com.box.androidlib.lite.DAO.BoxFolder;
import com.box.androidlib.lite.DAO.User;
import com.box.androidlib.lite.responseparser.AccountTreeResponseParser;
import com.box.androidlib.lite.responseparser.FolderResponseParser;
import com.box.androidlib.lite.responseparser.TicketResponseParser;
import com.box.androidlib.lite.responseparser.UserResponseParser;

import java.io.IOException;
import java.util.ArrayList;

public class BoxConnection {
	private BoxAuthentication mAuthentication;
	
	/**
	 * Throws IllegalArgumentException when no BOX authentication is stored, so every constructed
	 * instance has a non-null mAuthentication for its token lookups.
	 */
	public BoxConnection(Context context) {
		mAuthentication = SyncDatabase.getInstance(context).getAuthentication("BOX");
		if(mAuthentication == null){
			throw new IllegalArgumentException("Box account is not setup yet");
		}
	}
	
	public String getToken(){
		return mAuthentication.getAccessToken();
	}

	public static final String NOT_LOGIN = "not_logged_in";
	public static final String APIKEY = "YOUR_BOX_API_KEY";
	
	public static String getTicket() throws IOException{
		TicketResponseParser parser = BoxSynchronous.getTicket(APIKEY);
		if(parser.getStatus().equals("get_ticket_ok")){
			return parser.getTicket();
		}
		throw new IOException("Error: "+parser.getStatus());
	}
	
	/**
	 * Returns the user only when the status is get_auth_token_ok and a user was parsed. An OK
	 * status with no user falls through to the generic "Error: " message. The
	 * unknown-response-code status is thrown with its bare code so callers can match it exactly.
	 */
	public static User getAccessToken(String ticket) throws IOException {
		UserResponseParser parser = BoxSynchronous.getAuthToken(APIKEY, ticket);
		String status = parser.getStatus();
		User user = parser.getUser();
		if(status.equals("get_auth_token_ok") && user != null){
			return user;
		}else if(status.equals("error_unknown_http_response_code")){
			throw new IOException("error_unknown_http_response_code");
		}
		throw new IOException("Error: "+parser.getStatus());
	}
	
	/**
	 * Lists one level under parent, whose path must be a numeric folder id or Long.parseLong
	 * throws NumberFormatException. Folders come before files in the result. Example: a child
	 * folder with id 123 becomes an entry with path "123" and parent set to parent.path.
	 */
	public ArrayList<CloudEntry> getChilds(CloudEntry parent) throws IOException{
		AccountTreeResponseParser folderTree = BoxSynchronous.getAccountTree(APIKEY, mAuthentication.getAccessToken(), Long.parseLong(parent.path), new String[] { "onelevel" });
		if (folderTree.getStatus().equals("listing_ok")) {
			BoxFolder rootFolder = folderTree.getFolder();
			ArrayList<CloudEntry> contents = new ArrayList<CloudEntry>();
			
			for(BoxFolder folder : rootFolder.getFoldersInFolder()){
				CloudEntry newEntry = new CloudEntry();
				newEntry.name = folder.getFolderName();
				newEntry.parent = parent.path;
				newEntry.path = String.valueOf(folder.getId());
				contents.add(newEntry);
			}
			
			for(BoxFile file : rootFolder.getFilesInFolder()){
				CloudEntry newEntry = new CloudEntry();
				newEntry.name = file.getFileName();
				newEntry.parent = parent.path;
				newEntry.path = String.valueOf(file.getId());
				contents.add(newEntry);
			}
			
			return contents;
		}
		throw new IOException("Error: "+folderTree.getStatus());
	}
	
	/**
	 * Creates a folder called name under the numeric folder id parentPath. It returns the new
	 * folder with its id as path and parentPath as parent. Any status other than create_ok throws.
	 */
	public CloudEntry createFolder(String parentPath, String name) throws IOException{
		FolderResponseParser parser = BoxSynchronous.createFolder(APIKEY, mAuthentication.getAccessToken(), Long.parseLong(parentPath), name, true);
		if (parser.getStatus().equals("create_ok")) {
			BoxFolder createdFolder = parser.getFolder();
			CloudEntry newEntry = new CloudEntry();
			newEntry.name = createdFolder.getFolderName();
			newEntry.path = String.valueOf(createdFolder.getId());
			newEntry.parent = parentPath;
			return newEntry;
		}
		throw new IOException("Error: "+parser.getStatus());
	}
}
