package com.belrolia.photos.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belrolia.photos.db.DbException;
import com.belrolia.photos.db.DbHelper;
import com.belrolia.photos.utils.Camera;
import com.belrolia.photos.utils.Config;
import com.belrolia.photos.utils.LocaleUtil;
import com.belrolia.photos.utils.Util;

import java.io.File;

/**
 * Launcher entry (enabled from Settings) that takes one photo into the private camera album and
 * closes.
 */
public class CameraShortcut extends Activity {

	private DbHelper mDbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocaleUtil.setLocale(this);

		try {
			mDbHelper = DbHelper.getInstance(getApplicationContext());
		} catch (DbException e) {
			Util.handleDbException(this);
			finish();
			return;
		}

		// A re-created screen is already waiting for the camera's result.
		if (savedInstanceState == null) {
			File album = Camera.prepareCamera(this);
			if (album == null) {
				finish();
				return;
			}
			Camera.startCamera(this, album.getAbsolutePath() + File.separator);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Config.REQUEST_CODE_CAPTURE_IMAGE) {
			if (resultCode == RESULT_OK) {
				Camera.onResultCamera(this, mDbHelper);
			}
			finish();
		}
	}
}
