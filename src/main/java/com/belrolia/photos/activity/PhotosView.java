/*
 * Shows one album's photos and videos full screen, reading the list from the public media store or
 * from the app's own database according to Config.IS_PUBLIC_PRIVATE. A pager holds the large
 * images and a gallery strip follows its position. Tapping a photo toggles an action mode offering
 * hide, delete, restore, slideshow, share and edit, which closes itself after five seconds. The
 * single timer field drives either the slideshow or that auto-hide, and many handlers cancel it.
 * Background tasks remove the current item from mArrPhotos and record its index, and these indices
 * and any edited photos are broadcast when the screen closes.
 */
package com.belrolia.photos.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.belrolia.photos.R;
import com.belrolia.photos.adapter.GalleryAdapter;
import com.belrolia.photos.db.DBProvider;
import com.belrolia.photos.db.DbException;
import com.belrolia.photos.db.DbHelper;
import com.belrolia.photos.model.ModelAlbumViews;
import com.belrolia.photos.model.ModelGallery;
import com.belrolia.photos.service.SectosService;
import com.belrolia.photos.utils.AsyncTask;
import com.belrolia.photos.utils.BitmapUtils;
import com.belrolia.photos.utils.Config;
import com.belrolia.photos.utils.LocaleUtil;
import com.belrolia.photos.utils.Util;
import com.belrolia.photos.view.HackyViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotosView extends SherlockActivity implements AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener, View.OnTouchListener{
	private ArrayList<ModelGallery> mArrPhotos;
	/**
	 * Static, so every instance of this screen reads and writes the same flag.
	 */
	private static boolean IS_START_ACTIVITY = false;
	private DisplayImageOptions options;
	private HackyViewPager mViewPager;
	private ActionMode mActionMode;
	private GalleryAdapter mGalleryAdapter;
	/**
	 * Static and re-initialised in onCreate and after a successful edit, so every instance shares
	 * one loader and its caches.
	 */
	private static ImageLoader imageLoader;
	/**
	 * Index of the page being shown; the slideshow advances it and onPageSelected copies the
	 * pager's item back into it.
	 */
	private int position = 0;
	private Gallery mGallery;
	private ImagePagerAdapter mImagePagerAdapter;
	private ProgressDialog mProgressDialog;
	/**
	 * Holds whichever timer was created last, the repeating slideshow one or the one-shot
	 * auto-hide one.
	 */
	private Timer timer;
	/**
	 * Set once slideShow schedules its timer, and cleared when a photo tap stops the show.
	 */
	private boolean IS_SLIDESHOW = false;
	private String pathPhotoView, nameAlbum;
	/**
	 * Pager indices of items removed by the hide, delete and restore tasks, sent in the photo
	 * broadcast and then cleared.
	 */
	private ArrayList<Integer> mArrPosition = new ArrayList<Integer>();
	private int idAlbum;
	PhotoView imageView;
	/**
	 * Photos handed to the editor, reported in a broadcast on back press.
	 */
	ArrayList<ModelGallery> mArrModelGallery = new ArrayList<ModelGallery>();
	/**
	 * True while the action mode is shown; handlers check it before cancelling timer.
	 */
	private boolean IS_START_ACTIONMODE = false;
	private DbHelper mDbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so the title bar and fullscreen
		// flags are set first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		LocaleUtil.setLocale(this);
		// Without a readable card only the unmount layout is shown and every field stays null,
		// which is why onResume checks mDbHelper.
		if(Util.isSdReadable()){
			setContentView(R.layout.photos_view);
			// Cleared so a freshly created screen does not ask for the password on its first
			// onResume.
			IS_START_ACTIVITY = false;
			try {
				mDbHelper = DbHelper.getInstance(getApplicationContext());
			} catch (DbException e) {
				// The error is handled, the screen closes, and return skips all view setup.
				Util.handleDbException(this);
				finish();
				return;
			}
			// The loader gets a default configuration and both caches are emptied, so each visit
			// decodes files again.
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
			imageLoader.clearMemoryCache();
			imageLoader.clearDiscCache();

			// Shared by displayPhoto: a fallback drawable for an empty URI or a failure, the view
			// reset before each load, disk caching, and RGB_565 at two bytes per pixel instead of
			// four.
			options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.ic_images_default)
			.showImageOnFail(R.drawable.ic_images_default)
			.resetViewBeforeLoading()
			.cacheOnDisc()
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

			Intent i = getIntent();
			// With no extras nothing is loaded and no views are wired, so the pager, gallery and
			// adapters stay null.
			if(i.getExtras() != null){
				idAlbum = i.getExtras().getInt("key_id_album");
				nameAlbum = i.getExtras().getString("key_name_album");
				// Config.IS_PUBLIC_PRIVATE chooses the source: PUBLIC reads albums through
				// DBProvider, PRIVATE through DbHelper. Any other value leaves mArrPhotos null.
				if(Config.IS_PUBLIC_PRIVATE == Config.PUBLIC){
					mArrPhotos = DBProvider.getPathPhotosByIdAlbum(this,idAlbum);
				}else if(Config.IS_PUBLIC_PRIVATE == Config.PRIVATE){
					mArrPhotos = mDbHelper.getPathPhotosByIdAlbum(idAlbum);
				}
				// The slideshow timer starts before the pager exists; its ticks run through a
				// main-thread Handler, so none can run before onCreate returns and mViewPager is
				// assigned.
				if(i.getExtras() != null && i.getExtras().getString("key_slide_show") != null && i.getExtras().getString("key_slide_show").equals("ok")){
					position = 0;
					slideShow();
				}else{
					// A missing key makes Bundle.getInt return 0, so the first item opens.
					position = i.getExtras().getInt("key_position_image");
				}
				// The same list object is passed to both adapters.
				mImagePagerAdapter = new ImagePagerAdapter(mArrPhotos);
				mViewPager = (HackyViewPager)findViewById(R.id.pager);
				mViewPager.setAdapter(mImagePagerAdapter);
				mViewPager.setCurrentItem(position);
				// The listener is added after setCurrentItem, so the opening page does not call
				// onPageSelected; the gallery is positioned directly below.
				mViewPager.setOnPageChangeListener(this);	
				mGallery = (Gallery)findViewById(R.id.gallery);
				mGalleryAdapter = new GalleryAdapter(getApplicationContext(),mArrPhotos);
				mGallery.setAdapter(mGalleryAdapter);
				mGallery.setSelection(position);
				mGallery.setOnItemClickListener(this);
				// Touches on the strip reach onTouch, which cancels the auto-hide while the action
				// mode is shown.
				mGallery.setOnTouchListener(this);
			}
		}else{
			setContentView(R.layout.unmount_sdcard);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// IS_START_ACTIVITY is static and is set in onPause, so any return to the foreground asks
		// for the password again. Only onActivityResult clears it, for the request codes this
		// screen starts itself, so coming back from the editor, the video player or the other
		// listed requests does not trigger a new lock prompt. A screen opened without a readable
		// card has no database and shows no photos, so it asks for nothing.
		if(IS_START_ACTIVITY && mDbHelper != null){
			if("Pattern".equals(mDbHelper.getTypePassWord())){
				Config.startUnlockPattern(this);
			}else{
				Config.UnlockClassicPassWord(this);
			}
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		IS_START_ACTIVITY = true;
		// Removes the keep-screen-on flag that slideShow adds.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A running slideshow or auto-hide would go on turning a closed screen.
		if(timer != null){
			timer.cancel();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// On success of EditPhoto the loader and its caches are rebuilt so the edited file is
		// decoded again rather than served from a stale cache.
		case Config.REQUEST_CODE_EDIT_PHOTO:
			IS_START_ACTIVITY = false;
			if(resultCode == Activity.RESULT_OK){
				// Same loader and options setup as onCreate.
				imageLoader = ImageLoader.getInstance();
				imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
				imageLoader.clearMemoryCache();
				imageLoader.clearDiscCache();

				options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_images_default)
				.showImageOnFail(R.drawable.ic_images_default)
				.resetViewBeforeLoading()
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
				notifyPhotoChanged();
				if(mActionMode != null){
					// The action mode that launched the editor is closed after a successful edit.
					mActionMode.finish();
				}
			}
			break;
		// The remaining request codes only clear the lock flag.
		case Config._ReqSignIn:
			IS_START_ACTIVITY = false;
			break;
		case Config.REQUEST_CODE_UNLOCK_CLASSIC_PASSWORD:
			IS_START_ACTIVITY = false;
			break;
		case Config.REQUEST_CODE_START_ACTIVITY_PLAY_VIDEO:
			IS_START_ACTIVITY = false;
			break;
		case Config.REQUEST_CODE_SHARE_FILE:
			IS_START_ACTIVITY = false;
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		// Jumps without animation; the pager then calls onPageSelected, which moves the strip and
		// position.
		mViewPager.setCurrentItem(index, false);
	}
	@Override
	public void onPageScrollStateChanged(int state) {
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	@Override
	public void onPageSelected(int index) {
		// Reads the pager's current item rather than the index argument, keeping the strip and
		// position in step.
		mGallery.setSelection(mViewPager.getCurrentItem());
		position = mViewPager.getCurrentItem();
		// Any page change while the action mode is shown cancels the auto-hide, so the bar stays
		// until the next tap.
		if(IS_START_ACTIONMODE){
			timer.cancel();
		}
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(v.getId() == R.id.gallery && IS_START_ACTIONMODE){
			timer.cancel();
		}
		// Returning false lets the gallery handle the touch as usual.
		return false;
	}
	private void slideShow(){
		// Keeps the display on during the show; onPause and a photo tap clear it.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		final Handler mHandler = new Handler();
		final Runnable mRunnable = new Runnable() {
			public void run() {
				// Pre-increment: each tick shows the page after position. onPageSelected copies the
				// pager's current item back into position, so the two stay in step while the show runs.
				mViewPager.setCurrentItem(++position, false);
			}
		};
		// Create a new timer to repeat task
		int delay = 1000; // delay for 1 sec.
		// The stored speed is in seconds, so 3 gives 3000 ms: ticks at 1000, 4000, 7000 ms and so
		// on. A stored value of 0 or less gives a period that scheduleAtFixedRate rejects with
		// IllegalArgumentException.
		int period = mDbHelper.getSpeedSlideShow() * 1000; // repeat at the configured slideshow speed
		timer = new Timer();
		timer.scheduleAtFixedRate( new TimerTask(){
			public void run() {
				// TimerTask runs on the timer's own thread; posting to the Handler moves the page
				// change to the main thread, where views may be touched.
				mHandler.post(mRunnable );
			}
		}, delay, period);
		IS_SLIDESHOW = true;
	}

	/**
	 * Builds one page per list item, deciding between a video thumbnail with a play icon and a
	 * full photo load.
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		private ArrayList<ModelGallery> images;
		private LayoutInflater inflater;
		ImagePagerAdapter(ArrayList<ModelGallery> images) {
			this.images = images;
			inflater = getLayoutInflater();
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		@Override
		public void finishUpdate(View container) {
		}
		@Override
		public int getCount() {
			return images.size();
		}
		@Override
		public Object instantiateItem(ViewGroup view, final int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
			// The imageView field is overwritten by each page built, so it refers to the most
			// recently built page, which is not always the one shown.
			imageView = (PhotoView)imageLayout.findViewById(R.id.imageViewTouch);
			// A tap clears keep-screen-on and toggles the action mode; both branches make the same
			// call.
			imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View view, float x, float y) {
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					if(Config.IS_PUBLIC_PRIVATE == Config.PUBLIC){
						setOnClickPhoto("", false);
					}else{
						setOnClickPhoto("",false);
					}
				}
			});

			ProgressBar spinner = (ProgressBar)imageLayout.findViewById(R.id.loading);
			final ImageView imageThumbail = (ImageView)imageLayout.findViewById(R.id.imageThumbail);
			ImageView imagePlay = (ImageView)imageLayout.findViewById(R.id.imagePlay);
			imagePlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The video path is folder plus name plus extension, for example "/dir/" +
					// "clip" + ".mp4".
					setOnClickPhoto(images.get(position).getmPath() + images.get(position).getmNamePhoto()+images.get(position).getmExetension(),true);
				}
			});
			// Public mode tests the isVideo flag; private mode tests for the ".vsectos" extension
			// instead.
			if(Config.IS_PUBLIC_PRIVATE == Config.PUBLIC){
				if(images.get(position).isVideo){
					imagePlay.setVisibility(View.VISIBLE);
					try {
						// When no thumbnail comes back a bundled drawable is shown; any error is
						// printed and leaves the page without an image.
						Bitmap  b =  BitmapUtils.getThumbnailVideosByPath(getContentResolver(), images.get(position).getmPath() +images.get(position).getmNamePhoto()+images.get(position).getmExetension());
						if (b != null) {
							imageView.setImageBitmap(b);
						}else{
							imageLoader.displayImage("drawable://2130837740", imageView);
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}else{
					imagePlay.setVisibility(View.GONE);
					displayPhoto(imageLoader,position,images,imageView,spinner,imageThumbail);
				}
			}else{
				if(images.get(position).getmExetension().equals(".vsectos")){
					imagePlay.setVisibility(View.VISIBLE);
					try {
						Bitmap  b =  BitmapUtils.createThumbnailVideos(images.get(position).getmPath() +images.get(position).getmNamePhoto()+images.get(position).getmExetension());
						if (b != null) {
							imageView.setImageBitmap(b);
						}else{
							imageLoader.displayImage("drawable://2130837740", imageView);
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}else{
					imagePlay.setVisibility(View.GONE);
					displayPhoto(imageLoader,position,images,imageView,spinner,imageThumbail);
				}
			}
			// Pages are added at index 0; order inside the container does not matter to the pager.
			view.addView(imageLayout, 0);
			return imageLayout;
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page object returned by instantiateItem is the layout view itself.
			return view.equals(object);
		}
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
		@Override
		public Parcelable saveState() {
			// Returning null means no page state is kept across recreation.
			return null;
		}
		@Override
		public void startUpdate(View container) {
		}
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged, so
			// removed items disappear and later pages shift down.
			return POSITION_NONE;
		}
	}
	public void notifyPhotoChanged(){
		// Both adapters exist only when the intent carried extras.
		if(mImagePagerAdapter != null){
			mImagePagerAdapter.notifyDataSetChanged();
		}
		if(mGalleryAdapter != null){
			mGalleryAdapter.notifyDataSetChanged();
		}
	}
	private void dialogDelete(){
		AlertDialog.Builder mAlert = new AlertDialog.Builder(this);
		mAlert.setTitle(getString(R.string.delete));
		mAlert.setMessage(getString(R.string.message_delete_photo));
		mAlert.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Only OK starts the delete; Cancel just dismisses.
				new deletePhotosAsyn().execute();
			}
		});
		mAlert.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		mAlert.show();
	}
	/**
	 * Holds the action bar shown on a tap, with a public or private menu chosen by mode.
	 */
	private final class AnActionMode implements ActionMode.Callback {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			IS_START_ACTIONMODE = true;
			MenuInflater inflater = getSupportMenuInflater();
			if(Config.IS_PUBLIC_PRIVATE == Config.PUBLIC){
				inflater.inflate(R.menu.menu_actionmode_photo_view_public, menu);
			}else{
				inflater.inflate(R.menu.menu_actionmode_photo_view_private, menu);
			}
			return true;
		}
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// False tells the action mode the menu was not changed.
			return false;
		}
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// Most actions cancel the auto-hide so the bar does not vanish while the action runs.
			switch (item.getItemId()) {
			case R.id.menu_more:
				if(IS_START_ACTIONMODE){
					timer.cancel();
				}
				break;
			case R.id.menu_hide:
				new HidePhotoSelectedTask().execute();
				if(IS_START_ACTIONMODE){
					timer.cancel();
				}
				break;
			case R.id.menu_delete:
				// The dialog is modeless here: the action mode ends at once and the delete runs
				// later, only if OK is pressed.
				dialogDelete();
				if(IS_START_ACTIONMODE){
					timer.cancel();
				}
				mActionMode.finish();
				break;
			case R.id.menu_restore_private:
				new restorePhotosToStockAsyn().execute();
				if(IS_START_ACTIONMODE){
					timer.cancel();
				}
				break;
			case R.id.menu_slideshow:
				// Saves the shown page before the mode ends so the show continues from there.
				position = mViewPager.getCurrentItem();
				mActionMode.finish();
				slideShow();
				break;
			case R.id.menu_share:
				ArrayList<ModelAlbumViews> mArrAlbumViews = new ArrayList<ModelAlbumViews>();
				ModelAlbumViews mItem = new ModelAlbumViews();
				ModelGallery photo = mArrPhotos.get(mViewPager.getCurrentItem());
				// Private items are shared by their folder path alone; public ones by folder plus
				// name plus extension.
				if(Config.IS_PUBLIC_PRIVATE == Config.PRIVATE){
					mItem.setmFilePath(photo.getmPath());
				}else{
					mItem.setmFilePath(photo.getmPath()+photo.getmNamePhoto()+photo.getmExetension());
				} 
				mItem.setmNamePhoto(photo.getmNamePhoto());
				mItem.isVideo = photo.isVideo;
				if(photo.getmExetension() != null){
					mItem.setmExetension(photo.getmExetension());
				}
				mArrAlbumViews.add(mItem);
				new Util.ShareFileTask(PhotosView.this, mArrAlbumViews).execute();
				mActionMode.finish();
				break;
			case R.id.menu_edit:
				Intent i = new Intent(PhotosView.this,EditPhoto.class);
				ModelGallery itemPhoto = mArrPhotos.get(mViewPager.getCurrentItem());
				i.putExtra("key_object_photo", itemPhoto);
				// Recorded before the editor returns, whatever its result.
				mArrModelGallery.add(itemPhoto);
				startActivityForResult(i, Config.REQUEST_CODE_EDIT_PHOTO);
				if(IS_START_ACTIONMODE){
					timer.cancel();
				}
				break;
			}
			return true;
		}
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Any way the mode ends hides the strip and clears the flag.
			mGallery.setVisibility(View.GONE);
			IS_START_ACTIONMODE = false;
		}
	}
	private void displayPhoto(final ImageLoader mImageLoader,final int mPosition,
			final ArrayList<ModelGallery> images,final PhotoView imageView,final ProgressBar spinner,final ImageView imageThumbail){
		final String fullPath = images.get(mPosition).getmPath() + images.get(mPosition).getmNamePhoto()+ images.get(mPosition).getmExetension();
		mImageLoader.displayImage("file://" + fullPath, imageView, options, new SimpleImageLoadingListener(){
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				spinner.setVisibility(View.VISIBLE);
				imageThumbail.setVisibility(View.VISIBLE);
				Bitmap b = null;
				if(Config.IS_PUBLIC_PRIVATE == Config.PUBLIC){
					try {
						b =  BitmapUtils.getThumbnailByPath(getContentResolver(),fullPath);
					} catch (Throwable e) {
						e.printStackTrace();
					}
					try {
						int orientation = new ExifInterface(fullPath).
								getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
						Log.d("EXIF", "Exif: " + orientation);
						Matrix matrix = new Matrix();
						// The three EXIF rotations map to 90, 180 and 270 degree turns. Every other
						// value leaves the matrix at identity, so the thumbnail is copied unchanged.
						if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
							matrix.postRotate(90);
						}
						else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
							matrix.postRotate(180);
						}
						else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
							matrix.postRotate(270);
						}
						// If no thumbnail was found, b is null, this call throws inside the try,
						// and the empty catch leaves b null, so the thumbnail view is cleared.
						b = Bitmap.createBitmap(b,0,0,b.getWidth(),b.getHeight(), matrix, true); // rotating bitmap
					}
					catch (Throwable e) {
					}
					imageThumbail.setImageBitmap(b);
				}else{
					// Private thumbnails live in a "Thumb" folder under the item's folder as
					// <name>.Thumb and are decoded within Config.MAX_PIXELS_WIDTH by
					// MAX_PIXELS_HEIGHT.
					File fileOutThumb = new File(images.get(mPosition).getmPath() +File.separator+
							"Thumb"+File.separator +images.get(mPosition).getmNamePhoto()+".Thumb");
					if(fileOutThumb.exists()){
						b = BitmapUtils.decodeFile(fileOutThumb.getAbsolutePath(), Config.MAX_PIXELS_WIDTH, Config.MAX_PIXELS_HEIGHT);
						try {
							int orientation = new ExifInterface(fullPath).
									getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
							Log.d("EXIF", "Exif: " + orientation);
							Matrix matrix = new Matrix();
							if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
								matrix.postRotate(90);
							}
							else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
								matrix.postRotate(180);
							}
							else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
								matrix.postRotate(270);
							}
							b = Bitmap.createBitmap(b,0,0,b.getWidth(),b.getHeight(), matrix, true); // rotating bitmap
						}
						catch (Throwable e) {
						}
						imageThumbail.setImageBitmap(b);
					}else{
						// No thumbnail file: only the spinner shows until loading ends.
						spinner.setVisibility(View.VISIBLE);
					}
				}
			}
			@Override
			public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
				// On failure the overlays go and a bundled drawable replaces the image.
				spinner.setVisibility(View.GONE);
				imageThumbail.setVisibility(View.GONE);
				mImageLoader.displayImage("drawable://2130837709", imageView);
			}
			@Override
			public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
				spinner.setVisibility(View.GONE);
				imageThumbail.setVisibility(View.GONE);
			}
		});
	}
	private void setOnClickPhoto(String pathVideo,boolean isVideo){
		if(isVideo){
			Intent in = new Intent(Intent.ACTION_VIEW);
			in.setDataAndType(Uri.fromFile(new File(pathVideo)), "video/*");
			try {
				startActivityForResult(in , Config.REQUEST_CODE_START_ACTIVITY_PLAY_VIDEO);
			} catch (Throwable e) {
				Toast.makeText(getApplicationContext(), getString(R.string.cant_play_video), Toast.LENGTH_LONG).show();
			}
		}else{
			// A tap during a slideshow stops it for good.
			if(IS_SLIDESHOW){
				timer.cancel();
				IS_SLIDESHOW = false;
			}
			if(!IS_START_ACTIONMODE){
				// First tap: show the action mode and strip, then a one-shot timer closes both
				// after five seconds via the main-thread Handler.
				mActionMode = startActionMode(new AnActionMode());
				mGallery.setVisibility(View.VISIBLE);
				IS_START_ACTIONMODE = true;
				final Handler mHandler = new Handler();
				final Runnable mRunnable = new Runnable() {
					public void run() {
						mActionMode.finish();
						mGallery.setVisibility(View.GONE);
					}
				};
				int delay = 5000; // hide the action mode after 5 sec.
				timer = new Timer();
				timer.schedule(new TimerTask(){
					public void run() {
						mHandler.post(mRunnable );
					}
				}, delay);
			}else{
				// Second tap: close the mode at once and cancel the pending auto-hide.
				mActionMode.finish();
				timer.cancel();
				mGallery.setVisibility(View.GONE);
				IS_START_ACTIONMODE = false;
			}
		}
	}
	/**
	 * Moves the shown item into the album's folder under the configured save folder and drops it
	 * from the list.
	 */
	private class HidePhotoSelectedTask extends AsyncTask<Void, Integer, Void>{
		private int idPhoto = 0;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = ProgressDialog.show(PhotosView.this,null,getString(R.string.hiding_photos));
		}
		@Override
		protected Void doInBackground(Void... params) {
			// For album "Trips" this is the save folder + "Trips" + separator.
			String outPath = mDbHelper.getSaveToFolder()+nameAlbum +File.separator;
			mArrPosition.add(mViewPager.getCurrentItem());
			ModelGallery photo = mArrPhotos.get(mViewPager.getCurrentItem());
			String inPath = photo.getmPath() + photo.getmNamePhoto() + photo.getmExetension();
			// checkIsImage picks the boolean passed on: false for images, true otherwise.
			if(Util.checkIsImage(inPath)){
				idPhoto = Util.moveImageToMyAlbum(getApplicationContext(),photo.getmIdPhoto(),inPath,outPath,false,idAlbum,nameAlbum,null);
			}else{
				idPhoto = Util.moveImageToMyAlbum(getApplicationContext(),photo.getmIdPhoto(),inPath,outPath,true,idAlbum,nameAlbum,null);
			}
			// The published index tells onProgressUpdate which item to drop.
			publishProgress(mViewPager.getCurrentItem());
			return null;
		} 
		@Override
		protected void onProgressUpdate(Integer... values) {
			// Removing shifts every later item down one index.
			mArrPhotos.remove(mArrPhotos.get(values[0]));
			notifyPhotoChanged();
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			// With items left, the service is asked to build a thumbnail for the moved item's new
			// id; an emptied album closes the screen.
			if(mArrPhotos.size()>0){
				ArrayList<Integer> mArrIdPosition = new ArrayList<Integer>();
				mArrIdPosition.add(idPhoto);
				Intent i = new Intent(PhotosView.this,SectosService.class);
				i.setAction("com.belrolia.photos.action.create.thumnail");
				i.putExtra("key_name_album", nameAlbum);
				i.putExtra("key_path_image", mArrIdPosition);
				startService(i);
				notifyPhotoChanged();
			}else{
				finish();
			}
			mActionMode.finish();
		}
	}
	private class deletePhotosAsyn extends AsyncTask<Void, Integer, Void>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = ProgressDialog.show(PhotosView.this,null,getString(R.string.deleting_photo));
		}
		@Override
		protected Void doInBackground(Void... params) {
			// Nothing is published if the file is missing or cannot be deleted, so the list stays
			// unchanged.
			int curPosition = mViewPager.getCurrentItem();
			ModelGallery photo = mArrPhotos.get(curPosition);
			pathPhotoView = photo.getmPath() + photo.getmNamePhoto()+photo.getmExetension() ;
			File fileInPath = new File(pathPhotoView);
			if(fileInPath.exists()){
				boolean deleted = fileInPath.delete();
				if(deleted){
					String thumbPath = photo.getmPath()+"Thumb"+File.separator
							+photo.getmNamePhoto() + ".Thumb";
					File fileThumb = new File(thumbPath);
					if(fileThumb.exists()){
						// The thumbnail path here has no separator between folder and "Thumb".
						fileThumb.delete();
					}
					// Private items are removed from the app database by getmId; public ones from
					// the media store by getmIdPhoto, as photo or video by checkIsImage.
					if(Config.IS_PUBLIC_PRIVATE == Config.PRIVATE){
						mDbHelper.removeItemPhotoById(photo.getmId());
					}else{
						if(Util.checkIsImage(fileInPath.getAbsolutePath())){
							DBProvider.deletePhotos(getApplicationContext(), photo.getmIdPhoto());
						}else{
							DBProvider.deleteVideos(getApplicationContext(), photo.getmIdPhoto());
						}
					}
					mArrPosition.add(curPosition);
					publishProgress(curPosition);
				}
			}
			return null;
		} 
		@Override
		protected void onProgressUpdate(Integer... values) {
			// Guards against a publish with no index.
			if(values !=null && values.length>0){
				mArrPhotos.remove(mArrPhotos.get(values[0]));
				notifyPhotoChanged();
			}
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(mArrPhotos.size()>0){
				notifyPhotoChanged();
			}else{
				// An emptied album reports the removed positions before closing.
				sendBroadcast();
				finish();
			}
			mProgressDialog.dismiss();
		}
	}
	private class restorePhotosToStockAsyn extends AsyncTask<Void, Integer, Void>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = ProgressDialog.show(PhotosView.this,null,getString(R.string.restoring_photos));
		}
		@Override
		protected Void doInBackground(Void... params) {
			mArrPosition.add(mViewPager.getCurrentItem());
			ModelGallery photo = mArrPhotos.get(mViewPager.getCurrentItem());
			pathPhotoView = photo.getmPath()+photo.getmNamePhoto() + photo.getmExetension();
			// The original location is read from the database; when it is null nothing is moved or
			// removed.
			String in = mDbHelper.getInPathPhotoByPathId(photo.getmId());
			if(in != null){
				// Moves the file from its current path back to that original location.
				Util.moveImageToStockAlbum(getApplicationContext(), photo.getmId(),in, pathPhotoView, nameAlbum);
				publishProgress(mViewPager.getCurrentItem());
			}
			return null;
		} 
		@Override
		protected void onProgressUpdate(Integer... values) {
			mArrPhotos.remove(mArrPhotos.get(values[0]));
			notifyPhotoChanged();
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(mArrPhotos.size()>0){
				notifyPhotoChanged();
			}else{
				sendBroadcast();
				finish();
			}
			mProgressDialog.dismiss();
			mActionMode.finish();
		}
	}
	private void sendBroadcast(){
		Intent i = new Intent();
		i.setAction("action_broadcast_photo");
		i.putExtra("key_broadcast_photo", mArrPosition);
		sendBroadcast(i);
		// Cleared after sending so the same positions are not reported twice.
		mArrPosition.clear();
	}
	private void sendBroadcastEditedPhotos(){
		Log.e("send......", "sed......");
		Intent i = new Intent();
		i.setAction("action_broadcast_array_edit");
		i.putExtra("key_broadcast_array_edit", mArrModelGallery);
		sendBroadcast(i);
		// Cleared after sending for the same reason.
		mArrModelGallery.clear();
	}
	@Override
	public void onBackPressed() {
		// super finishes the screen first; the broadcasts below still go out because this object
		// is still alive.
		super.onBackPressed();
		// Each broadcast is sent only when its list has entries.
		if(mArrPosition.size() > 0){
			sendBroadcast();
		}
		Log.e("mArrModelGallery.size()", mArrModelGallery.size()+"");
		if(mArrModelGallery.size() > 0){

			sendBroadcastEditedPhotos();
		}
	}
}
