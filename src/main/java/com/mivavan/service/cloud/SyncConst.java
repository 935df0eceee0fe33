/*
 * Shared constants for sync requests: action strings, bit flags, intent extra keys, status codes
 * and service names, plus a connectivity check. The action strings are loaded from resources in
 * init and stay null until it runs. Intents must not be sent or matched before init.
 */
package com.mivavan.service.cloud;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class SyncConst {
	public static String ACTION_START;
	public static String ACTION_CANCEL;
	public static String ACTION_SKIP;
	public static String ACTION_REPORT;
	public static String ACTION_RETRY;
	
	public static String ACTION_FIRST_REPORT;
	
	/**
	 * Each flag is a single bit, combined with OR. The first three decide what a start request
	 * does while a task is running. SyncService checks CANCEL_ME first, then CANCEL_PROGRESSING,
	 * then ENQUEUE, so flags 0x3 drop the new request.
	 */
	public static final int FLAG_CANCEL_PROGRESSING = 0x00000001;
	public static final int FLAG_CANCEL_ME_IF_PROGRESSING = 0x00000002;
	public static final int FLAG_ENQUEUE_IF_PROGRESSING = 0x00000004;
	
	public static final int FLAG_RETRY_WHEN_ERROR = 0x00000008;
	public static final int FLAG_RESUME_WHEN_ERROR = 0x00000010;
	
	public static final int FLAG_OVERWRITE_OLD = 0x00000020;
	public static final int FLAG_DELETE_OLD = 0x00000040;
	public static final int FLAG_ADD_TIME_INFO = 0x00000080;
	public static final int FLAG_IGNORE_ERROR = 0x00000100;
	public static final int FLAG_CREATE_FOLDER = 0x00000200; //back up into a named destination folder
	
	public static final String EXTRA_GET_ALL = "ALL";
	public static final boolean EXTRA_GET_ALL_DEFAULT = false;
	public static final String EXTRA_MSG = "EXTRA_MSG";
	
	public static final String EXTRA_RUNNING = "EXTRA_RUNNING";
	public static final String EXTRA_SRC_LIST = "EXTRA_SRC_LIST";
	public static final String EXTRA_ID = "EXTRA_ID";
	public static final String EXTRA_STATUS = "EXTRA_STATUS";
	public static final String EXTRA_FLAGS = "EXTRA_FLAGS";
	public static final String EXTRA_SERVICE = "EXTRA_SERVICE";
	public static final String EXTRA_BACKUP_DIR_NAME = "EXTRA_BACKUP_DIR_NAME";
	public static final String EXTRA_BACKUP_ROOT_DIR_PATH = "EXTRA_BACKUP_ROOT_DIR_PATH";
	
	public static final String EXTRA_FIRST_STATUS = "EXTRA_FIRST_STATUS";

	/**
	 * These codes travel in EXTRA_STATUS of report broadcasts. SyncService sends IDLE when it has
	 * no task and RUNNING for progress and status queries.
	 */
	public static final int STATUS_SUCCESSFUL = 200;
	public static final int STATUS_STARTED = 201;
	public static final int STATUS_RUNNING = 202;
	public static final int STATUS_IDLE = 203;
	public static final int STATUS_FAILED = 204;
	public static final int STATUS_TIMEOUT = 205;
	public static final int STATUS_PENDING = 206;
	public static final int STATUS_SKIPPED = 207;
	public static final int STATUS_CANCELLED = 208;

	
	public static final int INVALID = -1;
	/**
	 * 10 × 1024 = 10240 bytes.
	 */
	public static final int BUFFER_SIZE = 1024 * 10;
	
	public static void init(Context ctx){
		ACTION_START = ctx.getString(R.string.action_sync_start);
		ACTION_CANCEL = ctx.getString(R.string.action_sync_cancel);
		ACTION_SKIP = ctx.getString(R.string.action_sync_skip);
		ACTION_REPORT = ctx.getString(R.string.action_sync_report);
		ACTION_RETRY = ctx.getString(R.string.action_sync_retry);
		
		ACTION_FIRST_REPORT = ctx.getString(R.string.action_sync_first_report);
	}
	
	/**
	 * These strings travel in EXTRA_SERVICE and select the AuthenHolder subclass. They are
	 * compared with equals, so case matters.
	 */
	public static final String SKYDRIVE = "SKYDRIVE";
	public static final String BOX = "BOX";
	public static final String DROPBOX = "DROPBOX";
	
	public static class Util{
		/**
		 * A network that is still connecting counts as online, so true does not mean a connection
		 * is ready. No active network gives false.
		 */
		public static boolean isOnline(Context context){
			ConnectivityManager cm =
			        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			    return true;
			}
			return false;
		}
	}
}
