/*
 * Emails the stored recovery pattern and PIN to one address. start checks that the address is not
 * empty, asks the user to confirm, and on yes runs SendEmailTask. The task shows a progress
 * dialog, builds the message and posts it as a form off the UI thread, then reports success or
 * failure in a dialog. The activity passed in supplies strings, dialogs and preference access, so
 * the result is not shown once that activity is finishing or destroyed.
 */
package com.belrolia.photos.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.belrolia.photos.R;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class EmailUtil {
	private Activity mContext;
	private String mTo;

	public EmailUtil(Activity context, String to) {
		this.mContext = context;
		this.mTo = to;
	}

	/**
	 * The context parameter only supplies the package name for the store link; the recovery values
	 * come through mContext. StringBuilder appends a missing recovery value as the text "null".
	 */
	private String buildForgotCodeMessage(Context context) {
		StringBuilder builder = new StringBuilder();
		builder.append("Dear ").append(mTo).append("\n\n");
		builder.append("Your unlock pattern is ")
				.append(Config.getPatternRecoveryString(mContext)).append("\n");
		builder.append("Please notice that your pattern layout is")
				.append("\n");
		// This grid shows which cell each digit in the emailed pattern string refers to.
		builder.append("1 2 3").append("\n");
		builder.append("4 5 6").append("\n");
		builder.append("7 8 9").append("\n");
		builder.append("\n");
		builder.append("Your unlock PIN is ")
				.append(Config.getPINRecoveryString(mContext)).append("\n");
		builder.append("\n");
		builder.append(
				"Thank you for using our app. If you love it, please give us a favor rate at https://play.google.com/store/apps/details?id=")
				.append(context.getPackageName()).append("\n");
		builder.append("\n");
		builder.append("Best Regards").append("\n");
		builder.append("Sample Apps Team");

		return builder.toString();
	}

	public void start() {

		// TextUtils.isEmpty is true for both null and "", so either one shows the no-email dialog
		// and sends nothing.
		if (TextUtils.isEmpty(mTo)) {
			showDialog(mContext.getString(R.string.send_code_no_email));
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(R.string.forgot_code_confirm)
					.setTitle(R.string.forgot_code)
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									SendEmailTask task = new SendEmailTask();
									task.execute();
								}
							})
					.setNegativeButton(android.R.string.no,
							new DialogInterface.OnClickListener() {

								// No action is needed here; the dialog closes by itself when the
								// button is pressed.
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});

			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	private void showDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(message).setTitle(R.string.forgot_code);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Performs blocking network I/O, so it must only run from doInBackground. It returns the
	 * response body as text, or null after a protocol or I/O error.
	 */
	private String sendEmail(String to, String message) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost("https://mailer.example/email");

		try {
			// The capacity of 2 is only an initial size; the list grows to hold all five fields.
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("id",
					"YOUR_MAILER_APP_ID"));
			nameValuePairs.add(new BasicNameValuePair("to", to));
			nameValuePairs.add(new BasicNameValuePair("from",
					"noreply@mailer.example"));
			nameValuePairs.add(new BasicNameValuePair("message", message));
			nameValuePairs
					.add(new BasicNameValuePair("subject",
							"Sample Apps' Secret Photo Box code recovery"));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);

			return EntityUtils.toString(response.getEntity());
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	class SendEmailTask extends AsyncTask<Void, Void, String> {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The last argument makes the progress dialog indeterminate, so it shows activity
			// without a percentage.
			dialog = ProgressDialog.show(mContext,
					mContext.getString(R.string.forgot_code),
					mContext.getString(R.string.sending), true);
		}

		@Override
		protected String doInBackground(Void... params) {
			String message = buildForgotCodeMessage(mContext);
			return sendEmail(mTo, message);
		}

		@Override
		protected void onPostExecute(String result) {
			// A screen closed or rebuilt meanwhile has no window left for the dialogs.
			if (mContext.isFinishing() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
					&& mContext.isDestroyed())
				return;
			dialog.dismiss();

			// Only a response body of exactly "0" counts as success; a null result or any other
			// body shows the failure dialog.
			if ("0".equals(result)) {
				showDialog(mContext.getString(R.string.send_code_ok, mTo));
			} else {
				showDialog(mContext.getString(R.string.send_code_fail));
			}
		}
	}
}
