/*
 * Converts a stored cloud account between a database row and a credential object for one service.
 * toContentValues writes the user fields, the three credential slots and the service name into
 * column values. create reads a cursor row back and builds the Box, Dropbox or SkyDrive subclass
 * chosen by the service string.
 */
package com.mivavan.service.cloud;

import android.content.ContentValues;
import android.database.Cursor;

import com.mivavan.service.cloud.box.BoxAuthentication;
import com.mivavan.service.cloud.db.Tables;
import com.mivavan.service.cloud.dropbox.DropboxAuthentication;
import com.mivavan.service.cloud.skydrive.SkyDriveAuthentication;

public abstract class AuthenHolder extends Tables.ACCOUNT{

	protected String userId;
	protected String userName;
	protected String authen1; // each service has different extra information
	protected String authen2;
	protected String authen3;
	
	public String getUserId() {
		return userId;
	}
	public String getUserName() {
		return userName;
	}
	public abstract String getServiceName();
	
	/**
	 * Reads the slots directly, so each subclass must set the slots it uses before saving. The
	 * service column comes from the subclass's getServiceName.
	 */
	public static ContentValues toContentValues(AuthenHolder instance){
		ContentValues cv = new ContentValues();
		cv.put(_USER_ID, instance.userId);
		cv.put(_USER_NAME, instance.userName);
		cv.put(_AUTHEN_1, instance.authen1);
		cv.put(_AUTHEN_2, instance.authen2);
		cv.put(_AUTHEN_3, instance.authen3);
		cv.put(_SERVICE, instance.getServiceName());
		return cv;
	}
	
	/**
	 * The cursor must already be on a row. Only the first two credential columns are read: Box and
	 * SkyDrive get one, Dropbox gets two. A service string matching none of the three returns
	 * null, and the result is cast unchecked to whatever T the caller expects.
	 */
	public static <T extends AuthenHolder> T create(Cursor cur, String SERVICE){
		AuthenHolder authen = null;
		
		String userId = cur.getString(cur.getColumnIndex(_USER_ID));
		String userName = cur.getString(cur.getColumnIndex(_USER_NAME));
		String authen1 = cur.getString(cur.getColumnIndex(_AUTHEN_1));
		String authen2 = cur.getString(cur.getColumnIndex(_AUTHEN_2));
		
		if(SERVICE.equals(SyncConst.BOX)){
			authen = new BoxAuthentication(userId, userName, authen1);
		}
		else if(SERVICE.equals(SyncConst.DROPBOX)){
			authen = new DropboxAuthentication(userId, userName, authen1, authen2);
		}
		else if(SERVICE.equals(SyncConst.SKYDRIVE)){
			authen = new SkyDriveAuthentication(userId, userName, authen1);
		}
		
		return (T) authen;
	}
}
