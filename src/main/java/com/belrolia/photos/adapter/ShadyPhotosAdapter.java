/*
 * Binds each ModelAlbum to a grid or list cell that shows the album name with its item count, a
 * cover image, a play badge for video covers and a check mark for selected albums. The constructor
 * starts the shared ImageLoader, reads the view style from DbHelper and works out a fixed cell
 * height from the screen width. getView picks the cover source from Config.IS_PUBLIC_PRIVATE and
 * from which of the photo and video paths is the "_NONE_" marker that DBProvider.getArrAlbum
 * writes. Covers go either through a Cache kept in RetainCache, which getView and setCache share,
 * or through ImageLoader. mNotifyRunnable is handed to every Cache load.
 */
package com.belrolia.photos.adapter;

import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.belrolia.photos.R;
import com.belrolia.photos.db.DbException;
import com.belrolia.photos.db.DbHelper;
import com.belrolia.photos.model.ModelAlbum;
import com.belrolia.photos.utils.Cache;
import com.belrolia.photos.utils.Config;
import com.belrolia.photos.utils.RetainCache;
import com.belrolia.photos.utils.Util;

import java.io.File;
import java.util.ArrayList;

public class ShadyPhotosAdapter extends ArrayAdapter<ModelAlbum> {
	private Context mContext;
	int mResource;
	/**
	 * One field reused by every getView call; it only holds the holder of the row being bound at
	 * that moment.
	 */
	ViewHolder mHolder;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private DbHelper mDbHelper;
	/**
	 * Replaced in the constructor; when it is 0, getView forces every cell to mItemHeight.
	 */
	private int viewStyle = 1;
	public int mItemHeight;
	/**
	 * Points at the Cache stored in RetainCache and is re-read on each getView call.
	 */
	private Cache mCache;

	public ShadyPhotosAdapter(Context context, int resource,
			ArrayList<ModelAlbum> arr) {
		super(context, resource, arr);
		this.mContext = context;
		this.mResource = resource;
		imageLoader = ImageLoader.getInstance();
		// Every new adapter re-initialises the loader with default settings and empties both its
		// memory and disk caches before use.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		imageLoader.clearMemoryCache();
		imageLoader.clearDiscCache();

		try {
			mDbHelper = DbHelper.getInstance(context);
		} catch (DbException e) {
		}
		// Only a stored style of 1 keeps style 1; any other value becomes 0.
		if (mDbHelper.getViewStyle() == 1) {
			viewStyle = 1;
		} else {
			viewStyle = 0;
		}

		// Stub and failure drawables match the default used when an album has no cover; these
		// options are used only for private photo covers.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_images_default)
				.showImageOnFail(R.drawable.ic_images_default).cacheInMemory()
				.cacheOnDisc().build();

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int width = display.getWidth(); // deprecated

		// item height derived from screen width and number of columns
		int noCol = context.getResources().getInteger(R.integer.albumset_cols);
		// Integer division splits the result of Util.w2h evenly across the columns and truncates,
		// e.g. 1000 over 3 columns gives 333.
		mItemHeight = Util.w2h(width) / noCol;
		// Writes back the value just assigned, so it has no further effect.
		setmItemHeight(mItemHeight);
	}

	public int getmItemHeight() {
		return mItemHeight;
	}

	public void setmItemHeight(int mItemHeight) {
		this.mItemHeight = mItemHeight;
	}

	/**
	 * Always builds a fresh Cache and puts it in the retained holder, replacing any earlier one;
	 * getView only builds one when the holder is empty.
	 */
	public void setCache(){
		// setup cache
		RetainCache c = RetainCache.getOrCreateRetainableCache();
		mCache = new Cache(Config.getCacheSize(mContext), Config.MAX_PIXELS_WIDTH,
				Config.MAX_PIXELS_HEIGHT);
		c.mRetainedCache = mCache;
	}
	
	/**
	 * Passed to each Cache.loadBitmap call; running it calls notifyDataSetChanged, which makes the
	 * list bind its visible rows again.
	 */
	Runnable mNotifyRunnable = new Runnable() {
		@Override
		public void run() {
			notifyDataSetChanged();
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated with its parent but not attached, and its holder is stored as the
		// tag so recycled rows skip the findViewById lookups.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(mResource, parent, false);
			mHolder = new ViewHolder();
			mHolder.mNameAlbum = (TextView) convertView
					.findViewById(R.id.textNameFolder);
			mHolder.mImage = (ImageView) convertView.findViewById(R.id.image);
			mHolder.imageCheck = (ImageView) convertView
					.findViewById(R.id.check);
			mHolder.imagePlay = (ImageView) convertView
					.findViewById(R.id.imagePlay);

			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		// check view style
		if (viewStyle == 0) {
			// Inflating against the parent gives the row layout params, so both new and recycled
			// rows have params to resize here.
			ViewGroup.LayoutParams params = convertView.getLayoutParams();
			params.height = getmItemHeight();
			convertView.setLayoutParams(params);
		}

		ModelAlbum item = this.getItem(position);
		// Shows, for example, "Camera (12)" for an album named Camera with 12 items.
		mHolder.mNameAlbum.setText(item.getmNameAlbum() + " ("
				+ item.getmNumberPhoto() + ")");

		//setup cache
		RetainCache c = RetainCache.getOrCreateRetainableCache();
		mCache = c.mRetainedCache;
		if (mCache == null) {
			mCache = new Cache(Config.getCacheSize(mContext), Config.MAX_PIXELS_WIDTH,
					Config.MAX_PIXELS_HEIGHT);
			c.mRetainedCache = mCache;
		}
		
		String pathImages = item.getmPathPhoto();
		String pathVideo = item.getmPathVideo();

		// A mode other than PUBLIC or PRIVATE sets neither the image nor the play badge, so a
		// recycled row keeps what it showed before.
		if (Config.IS_PUBLIC_PRIVATE == Config.PUBLIC) {
			// An album has a photo cover when its photo path is real and its video path is the
			// "_NONE_" marker.
			if (pathImages != null && !pathImages.equals("_NONE_") && pathVideo.equals("_NONE_")) {
				mHolder.imagePlay.setVisibility(View.GONE);
				mCache.loadBitmap(Config.PUBLIC, false, mContext.getContentResolver(), item.getmPathPhoto(), item.getmIdPhotos(), mHolder.mImage, Config.mIsScrolling_ShadyPhotos, mNotifyRunnable);
			}else if( pathVideo != null && !pathVideo.equals("_NONE_") && pathImages.equals("_NONE_") ){
				mHolder.imagePlay.setVisibility(View.VISIBLE);
				mCache.loadBitmap(Config.PUBLIC, true, mContext.getContentResolver(), pathVideo, item.getmIdPhotos(), mHolder.mImage, Config.mIsScrolling_ShadyPhotos, mNotifyRunnable);			
			}else {
				mHolder.imagePlay.setVisibility(View.GONE);
				mHolder.mImage.setImageResource(R.drawable.ic_images_default);
			}

		} else if (Config.IS_PUBLIC_PRIVATE == Config.PRIVATE) {
			if (pathImages != null && !pathImages.equals("_NONE_") && pathVideo.equals("_NONE_")) {
				mHolder.imagePlay.setVisibility(View.GONE);
				// Thumb path example: "/a/b/IMG_1.jpg" gives name "IMG_1.jpg", namePhoto "IMG_1"
				// (cut at the first dot) and file "/a/b/Thumb/IMG_1.Thumb".
				String[] segments = pathImages.split("/");
				String name = segments[segments.length - 1];
				String namePhoto = name.substring(0, name.indexOf("."));
				String thumbDir = pathImages.substring(0, pathImages.lastIndexOf("/")) + File.separator + "Thumb";
				File fileOutThumb = new File(thumbDir+File.separator+namePhoto+".Thumb");
				if(!fileOutThumb.exists()){
					imageLoader.displayImage("file://" + pathImages, mHolder.mImage,
							options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							super.onLoadingStarted(imageUri, view);
						}
					}); 
				}else{
					imageLoader.displayImage("file://" + fileOutThumb, mHolder.mImage,
							options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							super.onLoadingStarted(imageUri, view);
						}
					});
				}
					
			}else if( pathVideo != null && !pathVideo.equals("_NONE_") && pathImages.equals("_NONE_") ){
				mHolder.imagePlay.setVisibility(View.VISIBLE);
				// Private video covers still go through the shared Cache, flagged PRIVATE.
				mCache.loadBitmap(Config.PRIVATE, true, mContext.getContentResolver(), pathVideo, item.getmIdPhotos(), mHolder.mImage, Config.mIsScrolling_ShadyPhotos, mNotifyRunnable);				
			}else {
				mHolder.imagePlay.setVisibility(View.GONE);
				mHolder.mImage.setImageResource(R.drawable.ic_images_default);
			}
		}
		
		//check is selected
		if (item.ischeck) {
			mHolder.imageCheck.setVisibility(View.VISIBLE);
			mHolder.imageCheck.setBackgroundResource(R.drawable.check);
		} else {
			mHolder.imageCheck.setVisibility(View.GONE);
			mHolder.imageCheck.setBackgroundResource(0);
		}
		
		return convertView;
	}

	/**
	 * Holds the four child views of one row so they are looked up once per inflated view.
	 */
	public class ViewHolder {
		TextView mNameAlbum;
		ImageView mImage,imageCheck,imagePlay;
	}
}
