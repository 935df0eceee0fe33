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

public class BackupRestoreReceiver extends BroadcastReceiver {
	 
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (intent.getAction().equals(SyncConst.ACTION_REPORT)) {
			int STATUS_BACKUP = intent.getExtras().getInt("EXTRA_STATUS");
			if (STATUS_BACKUP == 200) {
				setNotification(context, 1, context.getString(R.string.app_name),
	    				context.getString(R.string.backup_message));
				Settings.IS_BACKUPING   = false;
	        } else if (STATUS_BACKUP == 204
	        		 || STATUS_BACKUP == 208
	        		 || STATUS_BACKUP == 207
	        		 || STATUS_BACKUP == 205) {
	        	// backup ended with an error
	        	setNotification(context, 2, context.getString(R.string.app_name),
	        			context.getString(R.string.backup_fail));
	        	Settings.IS_BACKUPING   = false;
	        } else if (STATUS_BACKUP == 201
	        		 || STATUS_BACKUP == 202) {
	        	Settings.IS_BACKUPING   = true;
	        }
	    } else if (intent.getAction().equals("action_status_restore")) {
	    	 int STATUS_RESTORE = intent.getExtras().getInt("key_status_restore",0);
	    	 if (STATUS_RESTORE==2) {
	    		 setNotification(context, 1, context.getString(R.string.app_name),
		    				context.getString(R.string.restore_message));
	    		 Settings.IS_RESTORING   = false;
			 } else if (STATUS_RESTORE==3) {
				 setNotification(context, 4, context.getString(R.string.app_name),
		    				context.getString(R.string.restore_fail));
				 Settings.IS_RESTORING   = false;
			 } else {
				 Settings.IS_RESTORING   = true;
			 }
	    }
	}
	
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
