package com.belrolia.photos;

import static com.belrolia.photos.MediaFixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.belrolia.photos.activity.EditPhoto;
import com.belrolia.photos.activity.MainActivity;
import com.belrolia.photos.activity.PhotosView;
import com.belrolia.photos.activity.PrivateAlbumView;
import com.belrolia.photos.db.DbHelper;
import com.belrolia.photos.utils.Config;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import uk.co.senab.photoview.PhotoView;

/** The photo viewer on private and public albums, videos and the camera. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerTest {

	/** The Default album, opened from the main screen, holding the named photos of DCIM/Holiday. */
	private PrivateAlbumView privateAlbum(String... names) throws Exception {
		MainActivity main = unlockedMain();
		int[] places = new int[names.length];
		for (int i = 0; i < names.length; i++) {
			photo("DCIM/Holiday", names[i], 400, 300, 1000 + i);
			places[i] = i;
		}
		hide(main, places);
		GridView albums = (GridView) main.findViewById(R.id.gridFolderPict);
		albums.performItemClick(albums.getChildAt(0), 0, 0);
		return Fixtures.follow(main, PrivateAlbumView.class);
	}

	/** The first photo of the Default album in the viewer. */
	private PhotosView privateViewer(String... names) throws Exception {
		PrivateAlbumView album = privateAlbum(names);
		GridView photos = (GridView) album.findViewById(R.id.gridAlbumView);
		photos.performItemClick(photos.getChildAt(0), 0, 0);
		PhotosView viewer = Fixtures.follow(album, PhotosView.class);
		settle();
		return viewer;
	}

	@Test
	public void deleteAndRestoreInThePrivateViewer() throws Exception {
		PhotosView viewer = privateViewer("a.jpg", "b.jpg", "c.jpg");
		DbHelper db = DbHelper.getInstance(viewer);
		File album = new File(db.getSaveToFolder(), "Default");
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);

		act(viewer, R.id.menu_delete); // c, the first hidden
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertFalse(new File(album, "c.sectos").exists() || new File(album, "Thumb/c.Thumb").exists());
		assertEquals(2, db.getArrAlbumView(123456).size());
		assertEquals(2, pager.getAdapter().getCount());

		act(viewer, R.id.menu_restore_private); // b
		File b = new File(Config.PATH_SDCARD, "DCIM/Holiday/b.jpg");
		assertTrue(b.isFile() && !new File(album, "b.sectos").exists());
		assertEquals(1, rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, b));
		assertEquals(1, db.getArrAlbumView(123456).size());

		b.delete();
		new File(Config.PATH_SDCARD, "DCIM/Holiday").delete();
		act(viewer, R.id.menu_restore_private); // a, its folder gone
		File a = new File(Config.PATH_SDCARD, "Sectos/Default/a.jpg");
		assertTrue(a.isFile());
		assertEquals(1, rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, a));
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void shareStagesACopyAndSendsIt() throws Exception {
		PhotosView viewer = privateViewer("a.jpg");
		act(viewer, R.id.menu_share);
		Intent chooser = shadowOf(viewer).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		File copy = new File(viewer.getExternalCacheDir(), "tmpShady/a.png");
		assertEquals(Uri.fromFile(copy), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(copy.length() > 0);
	}

	@Test
	public void slideShowTurnsOnePagePerConfiguredSecond() throws Exception {
		PrivateAlbumView album = privateAlbum("a.jpg", "b.jpg", "c.jpg");
		DbHelper.getInstance(album).updateSpeedSlideShow(1);
		long start = System.currentTimeMillis();
		shadowOf(album).clickMenuItem(R.id.menu_slideshow);
		PhotosView viewer = Fixtures.follow(album, PhotosView.class);
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
		while (pager.getCurrentItem() < 2 && System.currentTimeMillis() - start < 6000)
			settle();
		long took = System.currentTimeMillis() - start;
		tap(viewer); // stops the show
		tap(viewer);
		assertEquals(2, pager.getCurrentItem());
		assertTrue("two pages took " + took + " ms", took >= 1900 && took < 3500);
	}

	@Test
	public void editTurnsThePhotoAndTheViewerReloadsIt() throws Exception {
		PhotosView viewer = privateViewer("a.jpg");
		act(viewer, R.id.menu_edit);
		EditPhoto edit = Fixtures.follow(viewer, EditPhoto.class);
		edit.findViewById(R.id.btnRotateRight).performClick();
		edit.findViewById(R.id.btnSavePhoto).performClick();
		back(viewer, edit);
		File album = new File(DbHelper.getInstance(viewer).getSaveToFolder(), "Default");
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(new File(album, "a.sectos").getPath(), size);
		assertEquals(300, size.outWidth);
		assertEquals(400, size.outHeight);
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
		PhotoView shown = (PhotoView) pager.getChildAt(0).findViewById(R.id.imageViewTouch);
		assertEquals(300, shown.getDrawable().getIntrinsicWidth());
		assertEquals(400, shown.getDrawable().getIntrinsicHeight());
	}
}
