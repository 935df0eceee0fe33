/*
 * Shows the saved albums from the public cache as a list or a grid, depending on the stored view
 * style, and asks for the pattern or classic password when the screen comes back to the front.
 * onCreate builds whichever layout applies, loads the albums and fills the matching adapter.
 * Tapping an album opens its photos for result. When that screen returns a chosen photo list, this
 * screen passes it back to its own caller and closes. The static IS_START_ACTIVITY flag, set in
 * onPause and cleared in onActivityResult, decides whether onResume asks for the password.
 */
package com.belrolia.photos.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belrolia.photos.R;
import com.belrolia.photos.adapter.ShadyPhotosAdapter;
import com.belrolia.photos.db.DBProvider;
import com.belrolia.photos.db.DbException;
import com.belrolia.photos.db.DbHelper;
import com.belrolia.photos.model.ModelAlbum;
import com.belrolia.photos.model.ModelAlbumViews;
import com.belrolia.photos.utils.Ad;
import com.belrolia.photos.utils.Config;
import com.belrolia.photos.utils.LocaleUtil;
import com.belrolia.photos.utils.Util;

import java.util.ArrayList;

public class PublicPhotos extends BaseActivity implements AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener {
	public static ShadyPhotosAdapter mPhotosAdapter;
	private DbHelper mDbHelper;
	private ArrayList<ModelAlbum> mArrAlbums;
	private LinearLayout mEmptyView;
	private GridView mGridView;
	private ListView mListView;
	/**
	 * Static, so every instance shares it. true means the screen was paused for a reason other
	 * than its own child screens, and the next onResume should ask for the password.
	 */
	private static boolean IS_START_ACTIVITY = false;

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
		// view style 1 is the list layout, anything else the grid
		if (mDbHelper.getViewStyle() == 1) {
			setupContentStyleView(true);
		} else
			setupContentStyleView(false);
		Ad.setupAd(PublicPhotos.this);

		// Cleared so the first onResume after creation asks for the password only while the
		// first-open preference is still false.
		IS_START_ACTIVITY = false;
		getSupportActionBar().setTitle(R.string.public_photos);
		// PUBLIC makes both adapters load thumbnails from the public cache.
		Config.IS_PUBLIC_PRIVATE = Config.PUBLIC;
		// This same list backs the adapter and is indexed by onItemClick, so a row position maps
		// straight to its album.
		mArrAlbums = DBProvider.getArrAlbum(getApplicationContext());
		// Only the view that setupContentStyleView created is non-null, so the adapter must go to
		// the matching one.
		if (mDbHelper.getViewStyle() == 1) {
			mPhotosAdapter = new ShadyPhotosAdapter(this,
					R.layout.item_list_main, mArrAlbums);
			mListView.setAdapter(mPhotosAdapter);
		} else {
			mPhotosAdapter = new ShadyPhotosAdapter(this,
					R.layout.item_grid_main, mArrAlbums);
			mGridView.setAdapter(mPhotosAdapter);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			try {
				mDbHelper = DbHelper.getInstance(getApplicationContext());
			} catch (DbException e) {
				Util.handleDbException(this);
				finish();
				return;
			}
			
			// Until key_first_open_app is true, every resume asks for the password. After that, it
			// asks only when IS_START_ACTIVITY is set. Any type other than "Pattern" falls back to
			// the classic password.
			String typePassWord = mDbHelper.getTypePassWord();
			if (!Config.getPreferenceBooleanWithDefaultValue(
					getApplicationContext(), "key_first_open_app", false)) {
				if ("Pattern".equals(typePassWord)) {
					Config.startUnlockPattern(this);
				} else {
					Config.UnlockClassicPassWord(this);
				}
			} else {
				// onActivityResult runs before onResume and clears the flag, so coming back from
				// this screen's own child screens does not ask for the password again.
				if (IS_START_ACTIVITY) {
					if ("Pattern".equals(typePassWord)) {
						Config.startUnlockPattern(this);
					} else {
						Config.UnlockClassicPassWord(this);
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static adapter holds this screen; it is let go with it.
		mPhotosAdapter = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		IS_START_ACTIVITY = true;
	}

	/**
	 * Must run before any adapter is set, because it assigns mListView or mGridView. Both layouts
	 * share the emptyView_public id, so the empty view shows whenever the album list has no rows.
	 */
	private void setupContentStyleView(boolean isList) {
		if (isList) {
			setContentView(R.layout.activity_shady_photos);
			mListView = (ListView) findViewById(R.id.listFolderPict);
			mListView.setOnItemClickListener(this);
			mEmptyView = (LinearLayout) findViewById(R.id.emptyView_public);
			mListView.setEmptyView(mEmptyView);
			mListView.setOnScrollListener(this);
		} else {
			setContentView(R.layout.activity_shady_photos_grid);
			mGridView = (GridView) findViewById(R.id.gridFolderPict);
			mEmptyView = (LinearLayout) findViewById(R.id.emptyView_public);
			mGridView.setEmptyView(mEmptyView);
			mGridView.setOnItemClickListener(this);
			mGridView.setOnScrollListener(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent i = new Intent(this, PublicAlbumView.class);
		i.putExtra("key_get_path_image", "ok");
		// The album id lets PublicAlbumView load that album's photos. The "ok" marker asks it to
		// return chosen paths instead of just browsing.
		i.putExtra("key_id_album", mArrAlbums.get(position).getmIdAlbum());
		startActivityForResult(i, Config.REQUEST_CODE_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case Config.REQUEST_CODE_IMAGE:
			if (resultCode == RESULT_OK) {
				Intent i = new Intent(PublicPhotos.this,
						PrivateAlbumView.class);
				// A result with no key_path_album extra leaves this screen open. Only a returned
				// list is forwarded to the caller as RESULT_OK, and then the screen closes.
				if (data.hasExtra("key_path_album")) {
					ArrayList<ModelAlbumViews> photos = data.getParcelableArrayListExtra("key_path_album");
					Log.e("11111111111", photos.size() + "");
					i.putExtra("key_path_album", photos);
					setResult(RESULT_OK, i);
					finish();
				}
			}
			IS_START_ACTIVITY = false;
			break;
		case Config.REQUEST_CODE_START_ACTIVITY:
			IS_START_ACTIVITY = false;
			break;

			case Config.REQUEST_CODE_UNLOCK_CLASSIC_PASSWORD:
				// Only a successful classic unlock marks the first open as done. After that,
				// onResume asks for the password only after a real pause.
				if (resultCode == RESULT_OK) {
					Config.setPreferenceBoolean(getApplicationContext(),
							"key_first_open_app", true);
				}

				IS_START_ACTIVITY = false;
				break;
	
		// Pattern and classic unlock both mark the first open as done, but only on RESULT_OK.
		case Config._ReqSignIn:
			if (resultCode == RESULT_OK) {
				Config.setPreferenceBoolean(getApplicationContext(),
						"key_first_open_app", true);
			}
			IS_START_ACTIVITY = false;
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

}
