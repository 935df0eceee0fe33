/*
 * Stand-in for the Dropbox SDK's AndroidAuthSession: startAuthentication opens the stand-in
 * AuthActivity, and finishAuthentication stores the token pair it handed back.
 */
package com.dropbox.client2.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

/**
 * A session signed in through AuthActivity, or made linked from a stored token pair.
 */
public class AndroidAuthSession extends Session {

	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type) {
		super(appKeyPair, type, null);
	}

	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type,
			AccessTokenPair accessTokenPair) {
		super(appKeyPair, type, accessTokenPair);
	}

	/**
	 * Unlike the SDK, this makes no check of the app's manifest before opening AuthActivity.
	 */
	public void startAuthentication(Context context) {
		Intent intent = new Intent(context, AuthActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** True when AuthActivity has handed back a complete answer. */
	public boolean authenticationSuccessful() {
		Intent data = AuthActivity.result;
		return data != null
				&& !TextUtils.isEmpty(data.getStringExtra(AuthActivity.EXTRA_ACCESS_TOKEN))
				&& !TextUtils.isEmpty(data.getStringExtra(AuthActivity.EXTRA_ACCESS_SECRET))
				&& !TextUtils.isEmpty(data.getStringExtra(AuthActivity.EXTRA_UID));
	}

	/** Stores the handed back token pair in this session and returns the account's uid. */
	public String finishAuthentication() throws IllegalStateException {
		if (!authenticationSuccessful()) {
			throw new IllegalStateException("Dropbox sign-in has not completed");
		}
		Intent data = AuthActivity.result;
		setAccessTokenPair(new AccessTokenPair(
				data.getStringExtra(AuthActivity.EXTRA_ACCESS_TOKEN),
				data.getStringExtra(AuthActivity.EXTRA_ACCESS_SECRET)));
		return data.getStringExtra(AuthActivity.EXTRA_UID);
	}
}
