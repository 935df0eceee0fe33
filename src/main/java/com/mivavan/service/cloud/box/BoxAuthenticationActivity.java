/*
 * Runs Box sign-in. A background task fetches a ticket, and the ticket's login page loads in a
 * WebView. Each finished page load starts polling for an auth token. A poll retries after 500 ms
 * only on the unknown-response-code error, and a chain that reaches five tries finishes the
 * activity. The first user returned is stored in the sync database, and the activity finishes with
 * RESULT_OK. If the ticket fetch fails, a toast shows the message and the activity closes.
 */
package com.mivavan.service.cloud.box;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.mivavan.service.cloud.AuthenHolder;
import com.mivavan.service.cloud.R;
import com.mivavan.service.cloud.db.SyncDatabase;
import com.mivavan.service.cloud.util.BaseTask;
import com.mivavan.service.cloud.util.TaskCallBack;
import com.box.androidlib.lite.DAO.User;

import java.io.IOException;

public class BoxAuthenticationActivity extends Activity {

	private WebView mLoginWebView;

	private static final int GET_AUTH_TOKEN_MAX_RETRIES = 5;
	private static final int GET_AUTH_TOKEN_INTERVAL = 500;

	/**
	 * Guards onAuthTokenRetreived, because every page load starts its own polling chain and more
	 * than one chain may succeed.
	 */
	private boolean mAuthTokenFound = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.box_authentication);

		mLoginWebView = (WebView) findViewById(R.id.loginWebView);
		mLoginWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mLoginWebView.getSettings().setJavaScriptEnabled(true);
		
		final ProgressDialog dialog = ProgressDialog.show(this, null, "Please wait...");
		
		BaseTask.SimpleTask<Void, String> task = new BaseTask.SimpleTask<Void, String>(this) {
			@Override
			protected String doInBackground(Void... params) {
				try {
					return BoxConnection.getTicket();
				} catch (Exception e) {
					fail(e);
				}
				return null;
			}
		};
		task.setCallback(new TaskCallBack.SimpleTaskCallback<String>() {
			@Override
			public void onSuccess(final String ticket) {
				dialog.dismiss();
				
				// The ticket from getTicket is appended to the login path, so this page belongs to
				// the same ticket that the polling later exchanges for a token.
				String loginUrl = "https://m.box.net/api/1.0/auth/" + ticket;
				mLoginWebView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(final WebView view, final String url) {
						// Each finished page load, including redirects, starts a new chain at try
						// 0, so several chains can poll at the same time.
						getAuthToken(ticket, 0);
					}
				});
				mLoginWebView.loadUrl(loginUrl);
			}
			
			@Override
			public void onFail(Throwable exception) {
				dialog.dismiss();
				Toast.makeText(BoxAuthenticationActivity.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
				finish();
			}
		}).execute();
	
	}

	private void getAuthToken(final String ticket, final int tries) {
		// Tries count from 0, so with a limit of 5 one chain makes at most five requests (tries 0
		// to 4) before the activity closes.
		if (tries >= GET_AUTH_TOKEN_MAX_RETRIES) {
			finish();
			return;
		}
		new BaseTask.SimpleTask<String, User>(this) {
			@Override
			protected User doInBackground(String... params) {
				try {
					return BoxConnection.getAccessToken(params[0]);
				} catch (IOException e) {
					fail(e);
				}
				return null;
			}
		}.setCallback(new TaskCallBack.SimpleTaskCallback<User>() {
			
			@Override
			public void onSuccess(User result) {
				onAuthTokenRetreived(result);
			}
			
			@Override
			public void onFail(Throwable exception) {
				// Only this message, which BoxConnection.getAccessToken throws as a bare code,
				// schedules a retry. Any other failure ends this chain silently and leaves the
				// activity open.
				if ("error_unknown_http_response_code".equals(exception.getMessage())) {
					new Handler().postDelayed(new Runnable() {
						public void run() {
							getAuthToken(ticket, tries + 1);
						}
					}, GET_AUTH_TOKEN_INTERVAL);
				}
			}
		}).execute(ticket);
	}

	public static final int AUTH_RESULT_SUCCESS = 1;
	public static final int AUTH_RESULT_FAIL = 2;

	private void onAuthTokenRetreived(User user) {
		if (!mAuthTokenFound) {
			mAuthTokenFound = true;
			// The email is used as both the user id and the user name.
			AuthenHolder authen = new BoxAuthentication(user.getEmail(), user.getEmail(), user.getAuthToken());
			SyncDatabase.getInstance(getApplicationContext()).insertAuthentication(authen);
			setResult(RESULT_OK);
			finish();
		}
	}
}
