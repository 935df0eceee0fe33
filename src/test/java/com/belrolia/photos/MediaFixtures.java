package com.belrolia.photos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.belrolia.photos.activity.MainActivity;
import com.actionbarsherlock.view.ActionMode;
import com.belrolia.photos.activity.PatternUnlocker;
import com.belrolia.photos.activity.PhotosView;
import com.belrolia.photos.activity.PrivateAlbumView;
import com.belrolia.photos.activity.PublicAlbumView;
import com.belrolia.photos.activity.PublicPhotos;
import com.belrolia.photos.utils.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import uk.co.senab.photoview.PhotoView;

/**
 * Photos and videos on the device, and the main screen after a first run on a fresh install
 * (Fixtures.device()), AsyncTasks run inline.
 */
public class MediaFixtures {

	/** A first run on a fresh install; the main screen started and unlocked. */
	public static MainActivity unlockedMain() throws Exception {
		// Must come before the activity is built, so AsyncTasks started during its creation
		// already run inline on this thread.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		Fixtures.firstRun("1236");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		unlock(main);
		return main;
	}

	/** The public folders, opened from the main screen. */
	public static PublicPhotos publicPhotos(MainActivity main) {
		shadowOf(main).clickMenuItem(R.id.menu_hide_photos);
		return Fixtures.follow(main, PublicPhotos.class);
	}

	/** The first public folder, tapped in the grid or the list. */
	public static PublicAlbumView publicAlbum(PublicPhotos pub) {
		// The folder screen shows either a grid or a list; the list is the fallback when the grid
		// id is absent. At least one folder must be laid out, or getChildAt(0) is null.
		AdapterView<?> folders = (AdapterView<?>) pub.findViewById(R.id.gridFolderPict);
		if (folders == null)
			folders = (AdapterView<?>) pub.findViewById(R.id.listFolderPict);
		folders.performItemClick(folders.getChildAt(0), 0, 0);
		return Fixtures.follow(pub, PublicAlbumView.class);
	}

	/** The first private album of the main screen, tapped. */
	public static PrivateAlbumView privateAlbum(MainActivity main) {
		GridView albums = (GridView) main.findViewById(R.id.gridFolderPict);
		albums.performItemClick(albums.getChildAt(0), 0, 0);
		return Fixtures.follow(main, PrivateAlbumView.class);
	}

	/** The item at the given place of an album's grid, tapped: the viewer it opens. */
	public static PhotosView open(Activity album, int position) throws Exception {
		GridView photos = (GridView) album.findViewById(R.id.gridAlbumView);
		// getChildAt counts only the children laid out, so position must fall among the items on
		// screen, with the first child at position 0.
		photos.performItemClick(photos.getChildAt(position), position, 0);
		PhotosView viewer = Fixtures.follow(album, PhotosView.class);
		settle();
		return viewer;
	}

	/** Marks the photos at the given places of the first folder in PublicPhotos and hides them. */
	public static void pick(PublicPhotos pub, int... places) {
		PublicAlbumView album = publicAlbum(pub);
		GridView photos = (GridView) album.findViewById(R.id.gridAlbumView);
		// A long click marks an item; the idle lets the posted check marks appear before they are
		// verified.
		for (int p : places)
			photos.getChildAt(p).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (int p : places) // marked
			if (photos.getChildAt(p).findViewById(R.id.check).getVisibility() != View.VISIBLE)
				throw new AssertionError("no mark on " + p);
		shadowOf(album).clickMenuItem(R.id.menu_hide);
		Fixtures.returnResult(pub, album);
	}

	/** Hides the photos at the given places of the first folder from the main screen. */
	public static void hide(MainActivity main, int... places) throws Exception {
		PublicPhotos pub = publicPhotos(main);
		pick(pub, places);
		back(main, pub);
	}

	/** The finished child's result handed to its caller, which then comes back to the front. */
	public static void back(Activity caller, Activity child) throws Exception {
		Fixtures.returnResult(caller, child);
		((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation()
				.callActivityOnResume(caller);
		settle();
	}

	/** A tap on the shown photo, then the action of the viewer's menu with that id. */
	public static void act(PhotosView viewer, int id) throws Exception {
		tap(viewer);
		// The field is private, hence the reflection. It is read only after the tap, the step that
		// brings up the action mode whose menu runs the action.
		Field mode = PhotosView.class.getDeclaredField("mActionMode");
		mode.setAccessible(true);
		((ActionMode) mode.get(viewer)).getMenu().performIdentifierAction(id, 0);
		settle();
	}

	/** A tap on the photo the viewer shows. */
	public static void tap(PhotosView viewer) {
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
		PhotoView photo = (PhotoView) pager.getChildAt(0).findViewById(R.id.imageViewTouch);
		photo.getOnPhotoTapListener().onPhotoTap(photo, 0.5f, 0.5f);
	}

	/** Draws the pattern on the lock screen the screen asked for and hands the result back. */
	public static void unlock(Activity screen) {
		Activity lock = Fixtures.follow(screen, PatternUnlocker.class);
		Fixtures.draw(lock, "1236");
		Fixtures.returnResult(screen, lock);
	}

	/** A 400 x 300 JPEG at folder/name on the storage, modified at the given second, in the MediaStore. */
	public static File photo(String folder, String name, long modified) throws Exception {
		File file = jpeg(file(folder, name));
		// setLastModified takes milliseconds and modified is in seconds: 1700000000 becomes
		// 1700000000000.
		file.setLastModified(modified * 1000);
		register(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file);
		return file;
	}

	/** A 400 x 300 JPEG written to the file. */
	public static File jpeg(File file) throws Exception {
		Bitmap bm = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(file);
		bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	/** A small video file at folder/name, modified at the given second, in the MediaStore. */
	public static File video(String folder, String name, long modified) throws Exception {
		File file = file(folder, name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2' });
		out.close();
		file.setLastModified(modified * 1000);
		register(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file);
		return file;
	}

	/** Runs what the main thread has queued, waiting a little for background work to post. */
	public static void settle() throws InterruptedException {
		// Background threads run on the real clock, so each round sleeps 50 ms (at least 250 ms in
		// all) and then runs whatever they posted to the main looper.
		for (int i = 0; i < 5; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Settles until the condition holds, for at most ten seconds. */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		// The condition is checked before any settling, so one that already holds costs nothing.
		// After ten seconds this returns silently, so the caller must still assert.
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean()
				&& System.currentTimeMillis() < end;)
			settle();
	}

	/** The texts shown in the items of a list or grid. */
	public static List<String> texts(AdapterView<?> view) {
		List<String> texts = new ArrayList<String>();
		// Only the children currently created are read; items scrolled off screen are not
		// included.
		for (int i = 0; i < view.getChildCount(); i++)
			collect(view.getChildAt(i), texts);
		return texts;
	}

	/** The number of rows the MediaStore stand-in holds for the file. */
	public static int rows(android.net.Uri uri, File file) {
		android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
				.query(uri, null, "_data = ?", new String[] { file.getAbsolutePath() }, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private static void collect(View v, List<String> texts) {
		// Button extends TextView, so visible button labels are collected too. The order is depth
		// first, as laid out.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE)
			texts.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), texts);
	}

	private static File file(String folder, String name) {
		File dir = new File(Config.PATH_SDCARD, folder);
		dir.mkdirs();
		return new File(dir, name);
	}

	private static void register(android.net.Uri uri, File file) {
		ContentValues values = new ContentValues();
		// Only the path is set; rows() finds the row again by this same column.
		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
	}
}
