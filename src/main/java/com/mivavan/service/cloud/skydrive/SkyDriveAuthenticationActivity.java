/*
 * Runs the interactive SkyDrive sign-in. onCreate starts loginAsync behind a progress dialog. On
 * success, postAuthentication fetches the "me" profile, saves an account record holding the
 * refresh token to SyncDatabase, and finishes with RESULT_OK. A login failure shows a toast and
 * finishes without setting a result.
 */
package com.mivavan.service.cloud.skydrive;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

import com.mivavan.service.cloud.AuthenHolder;
import com.mivavan.service.cloud.db.SyncDatabase;
import com.mivavan.service.cloud.util.TaskCallBack;
import com.microsoft.live.LiveOperation;
import com.microsoft.live.LiveOperationException;
import com.microsoft.live.LiveOperationListener;
import com.microsoft.live.LiveUser;

public class SkyDriveAuthenticationActivity extends Activity {

	private SkyDriveAuthenHelper mAuthen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ProgressDialog progress = ProgressDialog.show(this, null,
				"Initializing. Please wait...", true);
		// Starts with no user id and no token because this is a fresh login; the helper keeps the
		// application context, while the Activity itself is passed to loginAsync.
		mAuthen = new SkyDriveAuthenHelper(getApplicationContext(), null, null);
		mAuthen.loginAsync(this, new TaskCallBack.SimpleTaskCallback<Boolean>() {

			@Override
			public void onSuccess(Boolean isSuccess) {
				progress.dismiss();
				if (isSuccess) {
					postAuthentication();
				} else {
					showToast("Login failed");
					finish();
				}
			}

			@Override
			public void onFail(Throwable e) {
				progress.dismiss();
				showToast(e.getMessage());
				finish();
			}

		});
	}

	private void postAuthentication() {
		final ProgressDialog progress = ProgressDialog.show(this, null, "Waiting...");
		// The connect client is set by the login listener before onSuccess is called, so it is not
		// null here.
		mAuthen.getConnectClient().getAsync("me", new LiveOperationListener() {

			@Override
			public void onError(LiveOperationException exception,
					LiveOperation operation) {
				progress.dismiss();
				// The activity is not finished here, so the user stays on this screen and no
				// result is set.
				showToast(exception.getMessage());
			}

			@Override
			public void onComplete(LiveOperation operation) {
				progress.dismiss();
				LiveUser user = new LiveUser(operation.getResult());
				AuthenHolder authen = new SkyDriveAuthentication(
						user.getId(), user.getName(), mAuthen.getRefreshToken());
				SyncDatabase.getInstance(getApplicationContext())
						.insertAuthentication(authen);
				setResult(RESULT_OK);
				finish();
			}

		});
	}

	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

}
