/*
 * Static entry points that drive the sync service and manage linked accounts without holding a
 * service reference. Each submit method packs an action and extras into an intent addressed to
 * SyncService and starts it, and the service handles it in onStartCommand. The action strings come
 * from SyncConst.init, so init must run before any submit call. The account methods read or delete
 * the stored account, and the start methods open a provider's sign-in screen for a result.
 */
package com.mivavan.service.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mivavan.service.cloud.box.BoxAuthenticationActivity;
import com.mivavan.service.cloud.db.SyncDatabase;
import com.mivavan.service.cloud.dropbox.DropboxAuthenticationActivity;
import com.mivavan.service.cloud.dropbox.DropboxConnection;
import com.mivavan.service.cloud.skydrive.SkyDriveAuthenticationActivity;
import com.dropbox.client2.android.AuthActivity;

import java.util.ArrayList;

public class BackupHelper {
	/**
	 * Every start variant ORs in FLAG_CREATE_FOLDER, so the service always sets a backup
	 * destination. This variant sends no dir name, so the service uses the default_dir string
	 * resource.
	 */
	public static void submitSync(Context ctx, ArrayList<String> list, String service, int flags){
		Intent intent = new Intent(ctx, SyncService.class);
		intent.setAction(SyncConst.ACTION_START)
		.putExtra(SyncConst.EXTRA_SERVICE, service)
		.putExtra(SyncConst.EXTRA_FLAGS, flags | SyncConst.FLAG_CREATE_FOLDER)
		.putExtra(SyncConst.EXTRA_SRC_LIST, list);
		ctx.startService(intent);
	}
	
	/**
	 * Only this variant sends a cloud root path, which the service passes to setCloudRootDir. The
	 * other variants leave it null.
	 */
	public static void submitSync(Context ctx, String desDirectory, ArrayList<String> list, String desDirName, String service, int flags){
		Intent intent = new Intent(ctx, SyncService.class);
		intent.setAction(SyncConst.ACTION_START)
		.putExtra(SyncConst.EXTRA_SERVICE, service)
		.putExtra(SyncConst.EXTRA_FLAGS, flags | SyncConst.FLAG_CREATE_FOLDER)
		.putExtra(SyncConst.EXTRA_BACKUP_DIR_NAME, desDirName)
		.putExtra(SyncConst.EXTRA_BACKUP_ROOT_DIR_PATH, desDirectory)
		.putExtra(SyncConst.EXTRA_SRC_LIST, list);
		ctx.startService(intent);
	}
	
	public static void submitSync(Context ctx, ArrayList<String> list,String desDirName, String service, int flags){
		Intent intent = new Intent(ctx, SyncService.class);
		intent.setAction(SyncConst.ACTION_START)
		.putExtra(SyncConst.EXTRA_SERVICE, service)
		.putExtra(SyncConst.EXTRA_FLAGS, flags | SyncConst.FLAG_CREATE_FOLDER)
		.putExtra(SyncConst.EXTRA_BACKUP_DIR_NAME, desDirName)
		.putExtra(SyncConst.EXTRA_SRC_LIST, list);
		ctx.startService(intent);
	}
	
	/**
	 * Cancel, skip and report carry no flags extra, so the service reads 0. Cancel and skip act
	 * only while a task exists.
	 */
	public static void submitCancel(Context ctx){
		Intent intent = new Intent(ctx, SyncService.class);
		intent.setAction(SyncConst.ACTION_CANCEL);
		ctx.startService(intent);
	}
	
	public static void submitSkip(Context ctx){
		Intent intent = new Intent(ctx, SyncService.class);
		intent.setAction(SyncConst.ACTION_SKIP);
		ctx.startService(intent);
	}
	
	/**
	 * When no task exists, the reply broadcast has STATUS_IDLE and no task list.
	 */
	public static void submitGetReport(Context ctx){
		Intent intent = new Intent(ctx, SyncService.class);
		intent.setAction(SyncConst.ACTION_REPORT);
		ctx.startService(intent);
	}
	
	/**
	 * The service rebuilds the task from what it saved to preferences after an error.
	 */
	public static void submitRetry(Context ctx){
		Intent intent = new Intent(ctx, SyncService.class);
		intent.setAction(SyncConst.ACTION_RETRY);
		ctx.startService(intent);
	}
	
	public static String getAccountName(Context ctx, String service){
		return SyncDatabase.getInstance(ctx).getUsername(service);
	}
	
	/**
	 * For Dropbox, this unlinks the connection and clears the SDK's static AuthActivity.result
	 * before the stored row is deleted.
	 */
	public static void deleteAccount(Context ctx, String service){
		if(SyncConst.DROPBOX.equals(service)){
			DropboxConnection.unlink(ctx);
			AuthActivity.result = null;
		}
		SyncDatabase.getInstance(ctx).delete(service);
	}
	
	/**
	 * REQ is the request code the caller's onActivityResult receives back.
	 */
	public static void startDropboxAuthenActivity(Activity ctx, int REQ){
		Intent intent = new Intent(ctx, DropboxAuthenticationActivity.class);
		ctx.startActivityForResult(intent, REQ);
	}
	
	public static void startBoxAuthenActivity(Activity ctx, int REQ){
		Intent intent = new Intent(ctx, BoxAuthenticationActivity.class);
		ctx.startActivityForResult(intent, REQ);
	}
	
	public static void startSkyDriveAuthenActivity(Activity ctx, int REQ){
		Intent intent = new Intent(ctx, SkyDriveAuthenticationActivity.class);
		ctx.startActivityForResult(intent, REQ);
	}
}
