/*
 * Adapter for the gallery strip. It binds each ModelGallery to an image cell with a play icon for
 * videos, and shares the retained Cache with the album grid. The full file path is always built
 * from path, name and extension. Config.IS_PUBLIC_PRIVATE chooses the public or private cache.
 * Unlike AlbumsViewAdapter, it uses the single Config.mIsScrolling flag and does not fix the cell
 * height.
 */
package com.belrolia.photos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.belrolia.photos.R;
import com.belrolia.photos.db.DbException;
import com.belrolia.photos.db.DbHelper;
import com.belrolia.photos.model.ModelGallery;
import com.belrolia.photos.utils.Cache;
import com.belrolia.photos.utils.Config;
import com.belrolia.photos.utils.RetainCache;

import java.util.ArrayList;

public class GalleryAdapter extends ArrayAdapter<ModelGallery> {
	private ArrayList<ModelGallery> mList;
	private Context mContext;
	ViewHolder mVHolder;
	/**
	 * Handed to Cache.loadBitmap so the strip redraws when a thumbnail finishes loading.
	 */
	Runnable mNotifyRunnable = new Runnable() {
		@Override
		public void run() {
			notifyDataSetChanged();
		}
	};

	DbHelper mDbHelper;

	public GalleryAdapter(Context context, ArrayList<ModelGallery> photos) {
		super(context, R.layout.item_gallery, photos);
		this.mList = photos;
		this.mContext = context;
		try {
			mDbHelper = DbHelper.getInstance(context);
		} catch (DbException e) {
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.item_gallery, parent, false);
			// A fresh holder is made only for newly inflated views. Recycled views get theirs back
			// from the tag.
			mVHolder = new ViewHolder();
			mVHolder.image = (ImageView) v.findViewById(R.id.photo);
			mVHolder.imagePlay = (ImageView) v
					.findViewById(R.id.imagePlayGallery);
			v.setTag(mVHolder);
		} else {
			mVHolder = (ViewHolder) v.getTag();
		}
		// Same lookup as AlbumsViewAdapter. Whichever adapter binds first creates the Cache, and
		// both then draw from it.
		RetainCache c = RetainCache.getOrCreateRetainableCache();
		Cache mCache = c.mRetainedCache;
		if (mCache == null) {
			mCache = new Cache(Config.getCacheSize(mContext), Config.MAX_PIXELS_WIDTH,
					Config.MAX_PIXELS_HEIGHT);
			c.mRetainedCache = mCache;
		}
		ModelGallery item = mList.get(position);
		// PUBLIC = public mode / public cache, PRIVATE = private cache
		if (Config.IS_PUBLIC_PRIVATE == Config.PUBLIC) {
			if (item.isVideo) {
				mVHolder.imagePlay.setVisibility(View.VISIBLE);
				mCache.loadBitmap(Config.PUBLIC, true,
						mContext.getContentResolver(), item.getmPath()
								+ item.getmNamePhoto() + item.getmExetension(),
						item.getmIdPhoto(), mVHolder.image,
						Config.mIsScrolling, mNotifyRunnable);

			} else {
				mVHolder.imagePlay.setVisibility(View.GONE);
				// This public, non-video branch keys the load by getmId(), while the other three
				// branches use getmIdPhoto().
				mCache.loadBitmap(Config.PUBLIC, false,
						mContext.getContentResolver(), item.getmPath()
								+ item.getmNamePhoto() + item.getmExetension(),
						mList.get(position).getmId(), mVHolder.image,
						Config.mIsScrolling, mNotifyRunnable);
			}
		} else {
			// getmExetension() is called without a null check, so in private mode every item needs
			// a non-null extension. ".vsectos" marks a video.
			if (item.getmExetension().equals(".vsectos")) {
				mVHolder.imagePlay.setVisibility(View.VISIBLE);
				mCache.loadBitmap(Config.PRIVATE, true,
						mContext.getContentResolver(), mList.get(position)
								.getmPath()
								+ mList.get(position).getmNamePhoto()
								+ mList.get(position).getmExetension(),
						item.getmIdPhoto(), mVHolder.image,
						Config.mIsScrolling, mNotifyRunnable);

			} else {
				mVHolder.imagePlay.setVisibility(View.GONE);
				mCache.loadBitmap(Config.PRIVATE, false,
						mContext.getContentResolver(), mList.get(position)
								.getmPath()
								+ mList.get(position).getmNamePhoto()
								+ mList.get(position).getmExetension(),
						item.getmIdPhoto(), mVHolder.image,
						Config.mIsScrolling, mNotifyRunnable);
			}

		}

		return v;
	}

	public class ViewHolder {
		ImageView image, imagePlay;
	}
}
