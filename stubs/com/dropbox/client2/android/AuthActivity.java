/*
 * Stand-in for the Dropbox SDK's AuthActivity: a plain sign-in that, as soon as it starts,
 * hands back a fresh token pair for the local account in the static result, then finishes.
 */
package com.dropbox.client2.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dropbox.client2.DropboxAPI;

import java.util.UUID;

/**
 * Signs the local account in at once.
 */
public class AuthActivity extends Activity {

	static final String EXTRA_ACCESS_TOKEN = "ACCESS_TOKEN";
	static final String EXTRA_ACCESS_SECRET = "ACCESS_SECRET";
	static final String EXTRA_UID = "UID";

	/** The last sign-in's answer, read by AndroidAuthSession. */
	public static Intent result = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent answer = new Intent();
		answer.putExtra(EXTRA_ACCESS_TOKEN, UUID.randomUUID().toString());
		answer.putExtra(EXTRA_ACCESS_SECRET, UUID.randomUUID().toString());
		answer.putExtra(EXTRA_UID, String.valueOf(DropboxAPI.Account.local().uid));
		result = answer;
		finish();
	}
}
