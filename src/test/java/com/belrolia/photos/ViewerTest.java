/*
 * Drives the photo viewer through the app's screens. MediaFixtures puts photos and a video on the
 * card; they are then either hidden from the main screen into private albums or browsed in the
 * public albums, and opened at a page. Each test acts through the viewer's menu, dialogs or taps,
 * then checks the outcome on disk, in the media store, in DbHelper and on the pager. Helpers play
 * the camera app and check the video player's intent by reading the intents the screens start and
 * answering them.
 */
package com.belrolia.photos;

import static com.belrolia.photos.MediaFixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.belrolia.photos.activity.CameraShortcut;
import com.belrolia.photos.activity.EditPhoto;
import com.belrolia.photos.activity.MainActivity;
import com.belrolia.photos.activity.PhotosView;
import com.belrolia.photos.activity.PrivateAlbumView;
import com.belrolia.photos.activity.PublicAlbumView;
import com.belrolia.photos.activity.PublicPhotos;
import com.belrolia.photos.db.DbHelper;
import com.belrolia.photos.utils.Camera;
import com.belrolia.photos.utils.Config;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import uk.co.senab.photoview.PhotoView;

/** The photo viewer on private and public albums, videos and the camera. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerTest {

	/** The Default album, opened from the main screen, holding the named photos of DCIM/Holiday. */
	private PrivateAlbumView hidden(String... names) throws Exception {
		// places runs from 0 to n−1, for three names {0, 1, 2}, so every photo just made is passed
		// to hide.
		MainActivity main = unlockedMain();
		int[] places = new int[names.length];
		for (int i = 0; i < names.length; i++) {
			photo("DCIM/Holiday", names[i], 1000 + i);
			places[i] = i;
		}
		hide(main, places);
		return privateAlbum(main);
	}

	@Test
	public void deleteAndRestoreInThePrivateViewer() throws Exception {
		PhotosView viewer = open(hidden("a.jpg", "b.jpg", "c.jpg"), 0);
		DbHelper db = DbHelper.getInstance(viewer);
		// A hidden photo x.jpg is kept as x.sectos, with a thumbnail at Thumb/x.Thumb, in a folder
		// named after its album under the save-to folder.
		File album = new File(db.getSaveToFolder(), "Default");
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);

		act(viewer, R.id.menu_delete); // c, the first hidden
		// The delete is confirmed through the dialog's positive button, and settle runs before the
		// files, the database and the pager are checked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertFalse(new File(album, "c.sectos").exists() || new File(album, "Thumb/c.Thumb").exists());
		assertEquals(2, db.getArrAlbumView(123456).size());
		assertEquals(2, pager.getAdapter().getCount());

		act(viewer, R.id.menu_restore_private); // b
		File b = new File(Config.PATH_SDCARD, "DCIM/Holiday/b.jpg");
		// Restoring puts b back at its original path, removes its hidden file and adds exactly one
		// media-store row for it.
		assertTrue(b.isFile() && !new File(album, "b.sectos").exists());
		assertEquals(1, rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, b));
		assertEquals(1, db.getArrAlbumView(123456).size());

		b.delete();
		new File(Config.PATH_SDCARD, "DCIM/Holiday").delete();
		// Once the original folder is gone, the restored photo goes to Sectos/Default on the card;
		// since it was the last photo, the viewer also closes.
		act(viewer, R.id.menu_restore_private); // a, its folder gone
		File a = new File(Config.PATH_SDCARD, "Sectos/Default/a.jpg");
		assertTrue(a.isFile());
		assertEquals(1, rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, a));
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void shareStagesACopyAndSendsIt() throws Exception {
		PhotosView viewer = open(hidden("a.jpg"), 0);
		act(viewer, R.id.menu_share);
		Intent chooser = shadowOf(viewer).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		File copy = new File(viewer.getExternalCacheDir(), "tmpShady/a.png");
		// The chooser wraps an ACTION_SEND whose stream is a file URI to a PNG copy in the
		// external cache's tmpShady folder, and that copy must hold data.
		assertEquals(Uri.fromFile(copy), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(copy.length() > 0);
	}

	@Test
	public void slideShowTurnsOnePagePerConfiguredSecond() throws Exception {
		PrivateAlbumView album = hidden("a.jpg", "b.jpg", "c.jpg");
		DbHelper.getInstance(album).updateSpeedSlideShow(1);
		// The clock starts before the menu click, so the measured span includes opening the
		// viewer.
		long start = System.currentTimeMillis();
		shadowOf(album).clickMenuItem(R.id.menu_slideshow);
		PhotosView viewer = Fixtures.follow(album, PhotosView.class);
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
		// At one second per page, reaching index 2 takes two turns; the accepted 1900 to 3500 ms
		// allows for scheduling around the nominal 2000 ms.
		until(() -> pager.getCurrentItem() == 2);
		long took = System.currentTimeMillis() - start;
		tap(viewer); // stops the show
		// A tap after the show stopped must leave the pager at index 2.
		tap(viewer);
		assertEquals(2, pager.getCurrentItem());
		assertTrue("two pages took " + took + " ms", took >= 1900 && took < 3500);
	}

	@Test
	public void aClosedViewerStopsItsSlideShow() throws Exception {
		PrivateAlbumView album = hidden("a.jpg", "b.jpg", "c.jpg");
		DbHelper.getInstance(album).updateSpeedSlideShow(1);
		shadowOf(album).clickMenuItem(R.id.menu_slideshow);
		PhotosView viewer = Fixtures.follow(album, PhotosView.class);
		// The viewer is finished and destroyed through instrumentation. The 1500 ms wait exceeds
		// the one-second page time, so a show still running would have moved the pager off 0.
		viewer.finish();
		((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation()
				.callActivityOnDestroy(viewer);
		Thread.sleep(1500);
		settle();
		assertEquals(0, ((ViewPager) viewer.findViewById(R.id.pager)).getCurrentItem());
	}

	@Test
	public void withoutACardTheViewerShowsTheNoticeAndAsksNothingOnReturn() throws Exception {
		Fixtures.firstRun("1236");
		// The viewer is built directly, without the main screen, while the card is unmounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		ActivityController<PhotosView> viewer = Robolectric.buildActivity(PhotosView.class).setup();
		assertNull(viewer.get().findViewById(R.id.pager)); // the notice instead of the photos
		// Although firstRun set a pattern, this pause and resume must start no lock screen.
		viewer.pause().resume();
		assertNull(shadowOf(viewer.get()).getNextStartedActivity());
	}

	@Test
	public void editTurnsThePhotoAndTheViewerReloadsIt() throws Exception {
		PhotosView viewer = open(hidden("a.jpg"), 0);
		act(viewer, R.id.menu_edit);
		EditPhoto edit = Fixtures.follow(viewer, EditPhoto.class);
		// After one turn right and a save, both the stored file and the shown drawable must be 300
		// wide and 400 high. inJustDecodeBounds reads only the size, not the pixels.
		edit.findViewById(R.id.btnRotateRight).performClick();
		edit.findViewById(R.id.btnSavePhoto).performClick();
		back(viewer, edit);
		File album = new File(DbHelper.getInstance(viewer).getSaveToFolder(), "Default");
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(new File(album, "a.sectos").getPath(), size);
		assertEquals(300, size.outWidth);
		assertEquals(400, size.outHeight);
		// The viewer may not show the new image at once, so the test waits for a drawable 300 wide
		// before checking its height.
		until(() -> shown(viewer) != null && shown(viewer).getIntrinsicWidth() == 300);
		assertEquals(400, shown(viewer).getIntrinsicHeight());
	}

	@Test
	public void thePublicViewerHidesIntoTheFolderAlbumAndDeletes() throws Exception {
		MainActivity main = unlockedMain();
		File a = photo("DCIM/Holiday", "a.jpg", 1000);
		File b = photo("DCIM/Holiday", "b.jpg", 2000);
		File c = photo("DCIM/Holiday", "c.jpg", 3000);
		PublicPhotos pub = publicPhotos(main);
		PhotosView viewer = open(publicAlbum(pub), 0);
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);

		act(viewer, R.id.menu_hide); // c, the newest
		DbHelper db = DbHelper.getInstance(main);
		// Hiding from the public viewer moves c into a private album named after its card folder,
		// Holiday. Its card file and media-store row go, and the pager drops to two pages.
		assertTrue(new File(db.getSaveToFolder(), "Holiday/c.sectos").isFile());
		assertFalse(c.exists());
		assertEquals(0, rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c));
		assertEquals(2, pager.getAdapter().getCount());

		act(viewer, R.id.menu_delete); // b
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertFalse(b.exists());
		assertEquals(0, rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, b));
		assertEquals(1, pager.getAdapter().getCount());
		assertTrue(a.exists());

		// After backing out, the main screen's folder grid lists only Holiday with its one hidden
		// photo, c: b was deleted, and a is still public.
		pub.onBackPressed();
		back(main, pub);
		assertEquals(Arrays.asList("Holiday (1)"), texts((GridView) main.findViewById(R.id.gridFolderPict)));
	}

	@Test
	public void videosShowThePlayMarkWhichStartsAPlayer() throws Exception {
		MainActivity main = unlockedMain();
		File clip = video("Movies", "clip.mp4", 1000);
		PublicAlbumView pub = publicAlbum(publicPhotos(main));
		GridView grid = (GridView) pub.findViewById(R.id.gridAlbumView);
		// The clip is the first grid cell, and its play mark shows in the public album, on the
		// main screen's album tile after hiding, and in the private album.
		assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.imagePlay).getVisibility());
		play(open(pub, 0), clip.getPath());

		// Place 0 is the clip; it is hidden into Default as clip.vsectos, and the player must then
		// be handed that hidden file's path.
		hide(main, 0);
		GridView albums = (GridView) main.findViewById(R.id.gridFolderPict);
		assertEquals(View.VISIBLE, albums.getChildAt(0).findViewById(R.id.imagePlay).getVisibility());
		PrivateAlbumView album = privateAlbum(main);
		grid = (GridView) album.findViewById(R.id.gridAlbumView);
		assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.imagePlay).getVisibility());
		File hidden = new File(DbHelper.getInstance(main).getSaveToFolder(), "Default/clip.vsectos");
		play(open(album, 0), hidden.getPath());
	}

	/** What the viewer's (only or first built) page shows. */
	private static Drawable shown(PhotosView viewer) {
		// Only the child at index 0 is read, the first page the ViewPager built.
		View page = ((ViewPager) viewer.findViewById(R.id.pager)).getChildAt(0);
		return ((PhotoView) page.findViewById(R.id.imageViewTouch)).getDrawable();
	}

	/** The viewer shows the video's placeholder and the play mark, which starts a player for the file. */
	private void play(PhotosView viewer, String path) throws Exception {
		until(() -> shown(viewer) != null);
		Bitmap placeholder = BitmapFactory.decodeResource(viewer.getResources(), R.drawable.ic_video_default);
		// sameAs compares size, configuration and pixels, so the page must show a bitmap decoded
		// from ic_video_default itself.
		assertTrue(((BitmapDrawable) shown(viewer)).getBitmap().sameAs(placeholder));
		View mark = ((ViewPager) viewer.findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.imagePlay);
		assertEquals(View.VISIBLE, mark.getVisibility());
		mark.performClick();
		Intent player = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, player.getAction());
		assertEquals("video/*", player.getType());
		assertEquals("file", player.getData().getScheme());
		assertEquals(path, player.getData().getPath());
	}

	@Test
	public void aCaptureEndsInThePrivateCameraAlbum() throws Exception {
		MainActivity main = unlockedMain();
		// The camera menu item on the main screen and a freshly built CameraShortcut must each
		// start a capture; the shortcut finishes itself after its capture.
		shadowOf(main).clickMenuItem(R.id.menu_camera);
		File first = capture(main);
		CameraShortcut shortcut = Robolectric.buildActivity(CameraShortcut.class).setup().get();
		File second = capture(shortcut);
		assertTrue(shortcut.isFinishing());

		DbHelper db = DbHelper.getInstance(main);
		File camera = new File(db.getSaveToFolder(), "Camera");
		assertEquals(camera, first.getParentFile());
		assertEquals(camera, second.getParentFile());
		assertTrue(first.length() > 0 && second.length() > 0);
		// Both captures land non-empty in the save-to folder's Camera album.
		assertEquals(2, db.getArrAlbumView(12345).size());
		String toast = ShadowToast.getTextOfLatestToast();
		// For a second file named n.sectos, the toast must contain "n " and end with " Camera".
		assertTrue(toast, toast.contains(second.getName().replace(".sectos", " ")) && toast.endsWith(" Camera"));
		settle();
		assertEquals(Arrays.asList("Camera (2)"), texts((GridView) main.findViewById(R.id.gridFolderPict)));
	}

	/**
	 * Plays the camera app: a JPEG written through the content URI Android made of the capture's
	 * file, handed back with RESULT_OK; the file the capture went to.
	 */
	private File capture(Activity screen) throws Exception {
		Intent camera = shadowOf(screen).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A can_not_open_camera toast at this point would mean the screen could not prepare the
		// capture.
		assertNotEquals(screen.getString(R.string.can_not_open_camera), ShadowToast.getTextOfLatestToast());
		try (OutputStream out = screen.getContentResolver()
				.openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			// The JPEG from MediaFixtures.jpeg is written through the content resolver to the
			// EXTRA_OUTPUT URI, as a camera app would.
			Files.copy(jpeg(new File(screen.getCacheDir(), "shot.jpg")).toPath(), out);
		}
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		// The file is read from the static Camera.CurrentFile only after the result has been
		// handed back.
		return Camera.CurrentFile;
	}
}
