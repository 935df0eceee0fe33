/*
 * Shows a help page, and when OK is pressed it either reuses the stored lock pattern or starts
 * pattern setup. When a new pattern comes back, it writes a full set of default settings to the
 * database and preferences, then opens EnterEmailActivity; when that screen returns, this one
 * finishes. Back goes to the home screen instead of closing, so leaving this screen normally goes
 * through OK.
 */
package com.belrolia.photos.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockActivity;
import com.belrolia.photos.R;
import com.belrolia.photos.db.DbException;
import com.belrolia.photos.db.DbHelper;
import com.belrolia.photos.utils.Config;
import com.belrolia.photos.utils.LocaleUtil;
import com.belrolia.photos.utils.Util;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;

public class HelpUsingActivity extends SherlockActivity implements View.OnClickListener {

	private DbHelper mDbHelper;
	Button btnOk;
	WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocaleUtil.setLocale(this);

		setContentView(R.layout.activity_help_using);

		try {
			// On failure the screen closes before the button is bound, so onClick never sees a
			// null mDbHelper.
			mDbHelper = DbHelper.getInstance(getApplicationContext());
		} catch (DbException e) {
			Util.handleDbException(this);
			finish();
			return;
		}

		btnOk = (Button) findViewById(R.id.btnOk_help);
		btnOk.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOk_help:
			// This is written before the pattern check, so help counts as seen even if pattern
			// setup is later cancelled.
			Config.setPreferenceString(getApplicationContext(),
					"key_is_start_help_activity", "ok");
			if (mDbHelper.getPassWordPattern() == null) {
				// With no stored pattern, setup starts here, and its result arrives in
				// onActivityResult under Config._ReqCreatePattern.
				Config.setupLockPattern(this);
			} else {
				// With a pattern already stored, it is copied into the preference and the screen
				// finishes without setting a result.
				Config.setPreferenceString(getApplicationContext(),
								"key_values_password",
								mDbHelper.getPassWordPattern());
				finish();
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case Config._ReqCreatePattern: // lock pattern set
			// A cancelled setup changes nothing and leaves this screen open, so OK can be pressed
			// again.
			if (resultCode == RESULT_OK) {
				// The plain form of the pattern goes to recovery storage, while the _Pattern extra
				// is stored both as a preference and in the database.
				Config.setPatternRecoveryString(this,
						data.getStringExtra(LockPatternActivity._PatternPlain));
				Config.setPreferenceString(
						getApplicationContext(),
						"key_values_password",
						data.getStringExtra(LockPatternActivity._Pattern));
				mDbHelper.insertPassPattern(data
						.getStringExtra(LockPatternActivity._Pattern));

				// Each setting is seeded with its starting value here; the same "_NONE_" marker is
				// used for the PIN and for the auto-backup value.
				mDbHelper.insertPassPIN("_NONE_");
				mDbHelper.insertHelpActivity(1);
				mDbHelper.insertTypePass("Pattern");// default
				mDbHelper.insertViewStyle(0);// default
				mDbHelper.insertCallNumberToOpen("***1234###");// default
				mDbHelper.insertDefaultTab(getString(R.string.private_photos));// default
				mDbHelper.insertSpeedSlideShow(Config.DEFAULT_SPEED_SLIDESHOW);
				mDbHelper.insertBackToAlbum(1);// default
				mDbHelper.insertInvisiblePattern(false);
				mDbHelper.insertEmail(null);
				mDbHelper.insertSaveToFolder(Config.PATH_OUT_SDCARD);
				mDbHelper.insertStorage("internal");

				Config.setDropboxAutoBackup(getApplicationContext(), false);
				Config.setValueDropboxAutoBackup(getApplicationContext(),
						"_NONE_");
				Config.setLinkToDropbox(getApplicationContext(), false);
				Config.setPreferenceBoolean(getApplicationContext(),
						"key_first_open_app", true);
				setResult(RESULT_OK);
				// RESULT_OK is set now, so the caller gets it when this screen finishes after the
				// email step, even if email entry is skipped.
				startActivityRecovery(getApplicationContext());
			}
			break;
		case Config.REQUEST_CODE_SETUP_CLASSIC_PASSWORD:
			// Only a successful classic password setup finishes this screen, and it passes
			// RESULT_OK on.
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		case Config.REQUEST_CODE_START_ACTIVITY_ENTER_EMAIL: // returned from the email screen
			// Any return from the email screen, whether Continue or Skip, finishes this one.
			finish();
			break;

		default:
			break;
		}

	}

	private void startActivityRecovery(Context context) {
		Intent i = new Intent(this, EnterEmailActivity.class);
		startActivityForResult(i, Config.REQUEST_CODE_START_ACTIVITY_ENTER_EMAIL);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;

		// Back launches the home screen as a new task and reports the key as consumed, so this
		// activity stays in its task rather than finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN)
					.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			startActivity(intent);
			consumed = true;

		} else {
			consumed = super.onKeyDown(keyCode, event);
		}

		return consumed;
	}

}
