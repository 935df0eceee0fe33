/*
 * Adapter for one album's photo grid. Each cell is sized to a fixed height, and its thumbnail is
 * loaded through a Cache held in RetainCache, which GalleryAdapter also uses.
 * Config.IS_PUBLIC_PRIVATE picks the source. Public mode loads by the stored file path. Private
 * mode builds the full path from path, name and extension, and treats ".vsectos" as video.
 * Selection state on each item controls the check overlay.
 */
package com.belrolia.photos.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.belrolia.photos.R;
import com.belrolia.photos.db.DbException;
import com.belrolia.photos.db.DbHelper;
import com.belrolia.photos.model.ModelAlbumViews;
import com.belrolia.photos.utils.Cache;
import com.belrolia.photos.utils.Config;
import com.belrolia.photos.utils.RetainCache;
import com.belrolia.photos.utils.Util;

import java.util.ArrayList;

public class AlbumsViewAdapter extends ArrayAdapter<ModelAlbumViews> {

	ArrayList<ModelAlbumViews> mArrPhotosView;
	/**
	 * Row height in pixels, applied to every cell in getView so the grid rows stay uniform. It is
	 * set in the constructor and can be changed through the setter.
	 */
	public int mItemHeight;

	public int getmItemHeight() {
		return mItemHeight;
	}

	public void setmItemHeight(int mItemHeight) {
		this.mItemHeight = mItemHeight;
	}

	Context mContext;
	ViewHolder mVHolder;
	/**
	 * Passed to each load so the grid can redraw once a thumbnail is ready.
	 */
	Runnable mNotifyRunnable = new Runnable() {
		@Override
		public void run() {
			notifyDataSetChanged();
		}
	};

	private Cache mCache;
	DbHelper mDbHelper;

	/**
	 * Always replaces the retained cache with a fresh, empty one, unlike getView, which keeps an
	 * existing cache.
	 */
	public void setCache() {
		RetainCache c = RetainCache.getOrCreateRetainableCache();
		mCache = new Cache(Config.getCacheSize(mContext), Config.MAX_PIXELS_WIDTH,
				Config.MAX_PIXELS_HEIGHT);
		c.mRetainedCache = mCache;
	}

	public AlbumsViewAdapter(Context context,
			ArrayList<ModelAlbumViews> objects) {
		super(context, R.layout.item_gridview_photos, objects);
		this.mContext = context;
		this.mArrPhotosView = objects;
		try {
			mDbHelper = DbHelper.getInstance(context);
		} catch (DbException e) {
		}

		imageLoader = ImageLoader.getInstance();
		// Each new adapter re-initialises the shared ImageLoader and empties both its memory and
		// disc caches.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		imageLoader.clearMemoryCache();
		imageLoader.clearDiscCache();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_images_default)
				.showImageForEmptyUri(R.drawable.ic_delete)
				.showImageOnFail(R.drawable.ic_delete).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth(); // deprecated
		int noCol = context.getResources().getInteger(R.integer.album_cols);
		// Divides the value from Util.w2h(width) by the column count. For example, 1080 with
		// album_cols 3 gives cells 360 px high.
		mItemHeight = Util.w2h(width) / noCol;
	}

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.item_gridview_photos, parent, false);
			// The holder is kept in the view's tag. mVHolder only points at the holder of the row
			// being bound now.
			mVHolder = new ViewHolder();
			mVHolder.image = (ImageView) v.findViewById(R.id.image);
			mVHolder.imageCheck = (ImageView) v.findViewById(R.id.check);
			mVHolder.imagePlay = (ImageView) v.findViewById(R.id.imagePlay);
			v.setTag(mVHolder);
		} else {
			mVHolder = (ViewHolder) v.getTag();
		}

		// An out-of-range position returns the view without binding it to any item.
		if (position < 0 || position >= this.getCount())
			return v;
		ModelAlbumViews item = getItem(position);

		ViewGroup.LayoutParams params = v.getLayoutParams();
		params.height = mItemHeight;
		v.setLayoutParams(params);

		// Reuses the retained cache if there is one. Otherwise it creates one and stores it, so
		// later adapters and getView calls share the same Cache.
		RetainCache c = RetainCache.getOrCreateRetainableCache();
		mCache = c.mRetainedCache;
		if (mCache == null) {
			mCache = new Cache(Config.getCacheSize(mContext), Config.MAX_PIXELS_WIDTH,
					Config.MAX_PIXELS_HEIGHT);
			c.mRetainedCache = mCache;
		}

		// PUBLIC = public mode / public cache, PRIVATE = private cache
		if (Config.IS_PUBLIC_PRIVATE == Config.PUBLIC) {
			if (item.isVideo) {
				mVHolder.imagePlay.setVisibility(View.VISIBLE);
				mCache.loadBitmap(Config.PUBLIC, true,
						mContext.getContentResolver(), item.getmFilePath(),
						item.getmIdPhotos(), mVHolder.image,
						Config.mIsScrolling_publicPhotos, mNotifyRunnable);
			} else {
				mVHolder.imagePlay.setVisibility(View.GONE);
				mCache.loadBitmap(Config.PUBLIC, false,
						mContext.getContentResolver(), item.getmFilePath(),
						item.getmIdPhotos(), mVHolder.image,
						Config.mIsScrolling_publicPhotos, mNotifyRunnable);

			}
		} else {
			String fullPath = item.getmFilePath() + item.getmNamePhoto()
					+ item.getmExetension();
			// A null extension counts as not a video.
			if (item.getmExetension() != null
					&& item.getmExetension().equals(".vsectos")) {
				mVHolder.imagePlay.setVisibility(View.VISIBLE);
				mCache.loadBitmap(Config.PRIVATE, true,
						mContext.getContentResolver(), fullPath,
						item.getmIdPhotos(), mVHolder.image,
						Config.mIsScrolling_privatePhotos, mNotifyRunnable);
			} else {
				mVHolder.imagePlay.setVisibility(View.GONE);
				mCache.loadBitmap(Config.PRIVATE, false,
						mContext.getContentResolver(), fullPath,
						item.getmIdPhotos(), mVHolder.image,
						Config.mIsScrolling_privatePhotos, mNotifyRunnable);
			}
		}
		// After both checks, the overlay stays visible only when the item is both visiable and
		// ischeck.
		if (item.visiable)
			mVHolder.imageCheck.setVisibility(View.VISIBLE);
		else {
			mVHolder.imageCheck.setVisibility(View.GONE);
		}
		if (item.ischeck) {
			mVHolder.imageCheck.setBackgroundResource(R.drawable.check);
		} else {
			mVHolder.imageCheck.setVisibility(View.GONE);
		}
		return v;
	}

	public class ViewHolder {
		ImageView image, imagePlay;
		ImageView imageCheck;
	}
}
