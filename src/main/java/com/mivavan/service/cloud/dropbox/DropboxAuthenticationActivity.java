/*
 * Runs the Dropbox sign-in flow and stores what it returns. onCreate starts authentication, which
 * sends the user to the Dropbox login; when the user comes back, onResume completes it and starts
 * a background task that fetches account info. On success, the uid, display name and token pair
 * are saved to SyncDatabase, the shared DropboxConnection is rebuilt from them, and the activity
 * ends with RESULT_OK. On failure an error dialog is shown instead.
 */
package com.mivavan.service.cloud.dropbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.mivavan.service.cloud.AuthenHolder;
import com.mivavan.service.cloud.db.SyncDatabase;
import com.mivavan.service.cloud.util.BaseTask;
import com.mivavan.service.cloud.util.TaskCallBack;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.Session;

public class DropboxAuthenticationActivity extends Activity {

	/**
	 * Lets onResume check the session only once startAuthentication has been called.
	 */
	private boolean mAuthenRequested = false;
	private DropboxAPI<AndroidAuthSession> mAuthenApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mAuthenApi = new DropboxAPI<AndroidAuthSession>(new AndroidAuthSession(
				DropboxConnection.getAppKey(this), Session.AccessType.DROPBOX));
		mAuthenApi.getSession().startAuthentication(this);
		mAuthenRequested = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mAuthenRequested && mAuthenApi != null) {
			AndroidAuthSession session = mAuthenApi.getSession();
			if (session.authenticationSuccessful()) {
				Log.e("DEVLOG", "AUTHEN SUCCESS!!!!!!!!!!!");
				// MANDATORY call to complete auth. Sets the access token on the
				// session
				
				try {
					session.finishAuthentication();
					// Runs only after finishAuthentication, so the session already holds the token
					// pair that onSuccess reads.
					postAuthenDropbox();
				} catch (IllegalStateException e) {
					Toast.makeText(this,"Couldn't authenticate with Dropbox:" + e.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
					// Ends without setResult, so the caller receives the default RESULT_CANCELED.
					finish();
				}
			}
		}
	}

	private void postAuthenDropbox() {

		final ProgressDialog dialog = ProgressDialog
				.show(DropboxAuthenticationActivity.this, null,
						"Please wait...");
		
		TaskCallBack.SimpleTaskCallback<DropboxAPI.Account> callback = new TaskCallBack.SimpleTaskCallback<DropboxAPI.Account>() {
			@Override
			public void onSuccess(DropboxAPI.Account account) {
				dialog.dismiss();

				// Store this auth for the next Dropbox API calls.
				AccessTokenPair tokens = mAuthenApi
						.getSession().getAccessTokenPair();

				AuthenHolder authen = new DropboxAuthentication(
						String.valueOf(account.uid), account.displayName,
						tokens.key, tokens.secret);
				SyncDatabase.getInstance(
						DropboxAuthenticationActivity.this
								.getApplicationContext()).insertAuthentication(
						authen);
				// Rebuilt after the insert so the connection's constructor reads the new tokens;
				// getInstance alone would keep a connection made earlier.
				DropboxConnection.reinstance(DropboxAuthenticationActivity.this);

				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onFail(Throwable fail) {
				dialog.dismiss();

				// The activity stays open after a failure, with only the dialog shown.
				new AlertDialog.Builder(DropboxAuthenticationActivity.this)
						.setMessage(fail.getMessage()).setTitle("ERROR")
						.create().show();
			}
		};
		
		new BaseTask.SimpleTask<Void, DropboxAPI.Account>(this) {

			@Override
			protected DropboxAPI.Account doInBackground(Void... params) {
				DropboxAPI.Account account = null;
				try {
					account = mAuthenApi.accountInfo();
				} catch (DropboxException e) {
					// On a Dropbox error the exception is handed to fail and account stays null.
					fail(e);
				}
				return account;
			}
		} .setCallback(callback).execute();
	}
}
