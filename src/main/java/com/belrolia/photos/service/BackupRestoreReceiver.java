/*
 * Turns backup and restore progress broadcasts into notifications and into the static
 * Settings.IS_BACKUPING and IS_RESTORING flags. Backup reports arrive under
 * SyncConst.ACTION_REPORT with an EXTRA_STATUS int. Restore reports arrive under
 * "action_status_restore", as sent by SectosService.sendBroadcastStatus. A success or failure
 * posts a notification and clears the matching flag. A started or running backup status sets
 * IS_BACKUPING, and any restore status other than complete or fail sets IS_RESTORING.
 */
package com.belrolia.photos.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivavan.service.cloud.SyncConst;
import com.belrolia.photos.R;
import com.belrolia.photos.activity.Settings;
import com.belrolia.photos.activity.ShadyPhotos;
import com.belrolia.photos.utils.Config;

public class BackupRestoreReceiver extends BroadcastReceiver {
	 
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (intent.getAction().equals(SyncConst.ACTION_REPORT)) {
			int status = intent.getExtras().getInt("EXTRA_STATUS");
			if (status == SyncConst.STATUS_SUCCESSFUL) {
				setNotification(context, Config.ID_BACKUP, context.getString(R.string.app_name),
	    				context.getString(R.string.backup_message));
				Settings.IS_BACKUPING   = false;
	        } else if (status == SyncConst.STATUS_FAILED
	        		 || status == SyncConst.STATUS_CANCELLED
	        		 || status == SyncConst.STATUS_SKIPPED
	        		 || status == SyncConst.STATUS_TIMEOUT) {
	        	// backup ended with an error
	        	setNotification(context, Config.ID_BACKUP_FAIL,
	        			context.getString(R.string.app_name),
	        			context.getString(R.string.backup_fail));
	        	Settings.IS_BACKUPING   = false;
	        } else if (status == SyncConst.STATUS_STARTED
	        		 || status == SyncConst.STATUS_RUNNING) {
	        	// Backup statuses not named in any branch leave the flag unchanged.
	        	Settings.IS_BACKUPING   = true;
	        }
	    } else if (intent.getAction().equals("action_status_restore")) {
	    	 // A missing key reads as 0. Any value other than complete or fail, such as the
	    	 // per-file STATUS_RESTORING, marks a restore as running.
	    	 int restoreStatus = intent.getExtras().getInt("key_status_restore",0);
	    	 if (restoreStatus==Config.STATUS_RESTORE_COMPLETE) {
	    		 // Uses the literal id 1, so a later notification posted with id 1 replaces this
	    		 // one.
	    		 setNotification(context, 1, context.getString(R.string.app_name),
		    				context.getString(R.string.restore_message));
	    		 Settings.IS_RESTORING   = false;
			 } else if (restoreStatus==Config.STATUS_RESTORE_FAIL) {
				 setNotification(context, Config.ID_RESTORE_FAIL,
		    				context.getString(R.string.app_name),
		    				context.getString(R.string.restore_fail));
				 Settings.IS_RESTORING   = false;
			 } else {
				 Settings.IS_RESTORING   = true;
			 }
	    }
	}
	
	/**
	 * Builds a notification whose tap opens ShadyPhotos in a new task and posts it under id, so
	 * repeated ids overwrite rather than stack.
	 */
	private void setNotification(Context context, int id, String title,String message) {
        Intent myintent = new Intent(context, ShadyPhotos.class);
        myintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, myintent, 0);

        Notification mNotification = new Notification(R.drawable.ic_logo, title, System.currentTimeMillis());
        mNotification.setLatestEventInfo(context, title, message, pendingIntent);
        
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(id, mNotification);

    }

}
