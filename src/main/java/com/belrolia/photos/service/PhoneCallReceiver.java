/*
 * Watches outgoing calls. When the dialed number equals the code stored in DbHelper, it cancels
 * the call and opens ShadyPhotos instead.
 */
package com.belrolia.photos.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belrolia.photos.activity.ShadyPhotos;
import com.belrolia.photos.db.DbHelper;

public class PhoneCallReceiver extends BroadcastReceiver {
  
  @Override
  public void onReceive(Context context, Intent intent) {
    
    // Any error, including a database failure, is swallowed, so the dial goes ahead untouched.
    try {
      if ("android.intent.action.NEW_OUTGOING_CALL".equals(intent.getAction())) {

        final String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
        DbHelper mDbHelper = DbHelper.getInstance(context);
        String code = mDbHelper.getCallNumberOpen();
        // dialing the secret number cancels the call and opens the app
        if (number != null && number.equals(code)) {
        	// Clearing the result data of the ordered outgoing-call broadcast drops the number, so
        	// the call is not placed.
        	setResultData(null);
            Intent confirmIntent = new Intent(context, ShadyPhotos.class);
            confirmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(confirmIntent);
    	}
      }
    } catch (Throwable e) {}
  }
  
}
