/*
 * Asks the user to confirm, then wipes all hidden data: each album's photo and thumbnail files,
 * the album folders, and finally the database. Continue opens a warning dialog. Its positive
 * button starts the ResetData task, which shows a progress dialog, deletes files album by album
 * and, when done, clears the database and finishes with RESULT_OK. Cancel finishes with
 * RESULT_CANCELED, and the dialog's negative button just closes the dialog.
 */
package com.belrolia.photos.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belrolia.photos.R;
import com.belrolia.photos.db.DbException;
import com.belrolia.photos.db.DbHelper;
import com.belrolia.photos.model.ModelAlbum;
import com.belrolia.photos.model.ModelAlbumViews;
import com.belrolia.photos.utils.Ad;
import com.belrolia.photos.utils.AsyncTask;
import com.belrolia.photos.utils.LocaleUtil;
import com.belrolia.photos.utils.Util;

import java.io.File;
import java.util.ArrayList;

public class ResetDataActivity extends BaseActivity implements
		View.OnClickListener {
	private Button btnCancel, btnContinue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocaleUtil.setLocale(this);
		setContentView(R.layout.activity_reset_data);
		Ad.setupAd(ResetDataActivity.this);

		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnContinue = (Button) findViewById(R.id.btnConitnue);
		btnCancel.setOnClickListener(this);
		btnContinue.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnConitnue:
			showDialogWarning();
			break;
		case R.id.btnCancel:
			finish();
			setResult(RESULT_CANCELED);
			break;
		default:
			break;
		}
	}

	private void showDialogWarning() {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		mBuilder.setTitle(getString(R.string.title_dialog_reset_data));
		mBuilder.setMessage(getString(R.string.message_dialog_reset_data));
		mBuilder.setPositiveButton(getString(R.string.continue_),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Uses the application context, so clearDataBase in onPostExecute does not
						// depend on this activity's context.
						new ResetData(getApplicationContext()).execute();
					}
				});
		mBuilder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		mBuilder.show();
	}

	/**
	 * Deletes every hidden photo, its thumbnail and the album folders, then
	 * clears the database.
	 */
	private class ResetData extends AsyncTask<Void, Void, Void> {
		ProgressDialog mProgressDialog;
		private Context mContext;
		private DbHelper mDbHelper;

		public ResetData(Context context) {
			this.mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = ProgressDialog.show(ResetDataActivity.this,
					getString(R.string.title_dialog_reset_data),
					getString(R.string.waiting_for_reset_data));
			// If the helper cannot be created, mDbHelper stays null. No files are deleted and the
			// database is not cleared, but the task still finishes with RESULT_OK.
			try {
				mDbHelper = DbHelper.getInstance(getApplicationContext());
			} catch (DbException e) {
				Util.handleDbException(getApplicationContext());
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (mDbHelper != null) {
				ArrayList<ModelAlbum> mArrAlbums = mDbHelper.getArrAlbum();
				if (mArrAlbums != null) {
					for (ModelAlbum album : mArrAlbums) {
						ArrayList<ModelAlbumViews> mArrAlbumViews = mDbHelper
								.getArrAlbumView(album.getmIdAlbum());
						// An album whose photo list is null keeps its folders, because the folder
						// deletion below sits inside this check.
						if (mArrAlbumViews != null) {
							for (ModelAlbumViews photo : mArrAlbumViews) {
								// Example: path "/a/", name "x", extension ".jpg" gives the photo
								// "/a/x.jpg" and the thumbnail "/a/Thumb/x.Thumb".
								String fullPath = photo.getmFilePath()
										+ photo.getmNamePhoto()
										+ photo.getmExetension();
								String fullPathThumb = photo.getmFilePath()
										+ "Thumb" + File.separator
										+ photo.getmNamePhoto() + ".Thumb";
								File mFileThumb = new File(fullPathThumb);
								if (mFileThumb.exists()) {
									mFileThumb.delete();
								}
								File mFile = new File(fullPath);
								if (mFile.exists()) {
									mFile.delete();
								}
							}
							// File.delete removes a directory only when it is empty. So the Thumb
							// folder is removed after its thumbnails, and the album folder after
							// its files and .nomedia.
							File mFileFolderThumb = new File(
									album.getmPathAlbum() + "Thumb");
							mFileFolderThumb.delete();
							File fileNomedia = new File(album.getmPathAlbum()
									+ File.separator + ".nomedia");
							fileNomedia.delete();
							File mFileFolder = new File(album.getmPathAlbum());
							mFileFolder.delete();
						}
					}
				}

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (mDbHelper != null) {
				// Runs after every file pass, so database rows are cleared only once the loop has
				// finished.
				mDbHelper.clearDataBase(mContext);
			}
			mProgressDialog.dismiss();
			setResult(RESULT_OK);
			finish();
		}
	}
}
