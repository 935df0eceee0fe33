/*
 * Robolectric tests that make media files with the MediaFixtures helpers and drive the real
 * screens. They check what the screens show and what hiding leaves on disk, in DbHelper and in
 * MediaStore. A folder is shown as its name and item count. Hiding moves a file into the Default
 * album as name.sectos, with a thumbnail beside it. Each test starts from an unlocked main screen.
 */
package com.belrolia.photos;

import static com.belrolia.photos.MediaFixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.belrolia.photos.activity.MainActivity;
import com.belrolia.photos.activity.PhotosView;
import com.belrolia.photos.activity.PrivateAlbumView;
import com.belrolia.photos.activity.PublicAlbumView;
import com.belrolia.photos.activity.PublicPhotos;
import com.belrolia.photos.db.DbHelper;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The public folders, hiding into private albums, and the list or grid style. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumsTest {

	@Test
	public void publicPhotosListsEveryFolderWithItsCountAndNewestCover() throws Exception {
		MainActivity main = unlockedMain();
		PublicPhotos empty = publicPhotos(main);
		// With no media yet, the public screen shows its empty view.
		assertEquals(View.VISIBLE, empty.findViewById(R.id.emptyView_public).getVisibility());

		photo("DCIM/Holiday", "old.jpg", 1000);
		File newest = photo("DCIM/Holiday", "new.jpg", 2000);
		video("DCIM/Holiday", "clip.mp4", 1500);
		// Files without an extension still count, which makes Holiday's count 5: three photos and
		// two videos.
		photo("DCIM/Holiday", "scan", 500); // files without an extension
		video("DCIM/Holiday", "rec", 400);
		File film = video("Movies", "film.mp4", 1800);
		PublicPhotos pub = publicPhotos(main);
		GridView folders = (GridView) pub.findViewById(R.id.gridFolderPict);
		assertEquals(Arrays.asList("Holiday (5)", "Movies (1)"), texts(folders));
		// The cover is new.jpg, the photo with the largest third argument (2000) in Holiday.
		assertEquals(newest.getPath(), PublicPhotos.mPhotosAdapter.getItem(0).getmPathPhoto());
		assertEquals(film.getPath(), PublicPhotos.mPhotosAdapter.getItem(1).getmPathVideo());
		// Movies holds only a video, so its cover shows the play mark.
		assertEquals(View.VISIBLE, folders.getChildAt(1).findViewById(R.id.imagePlay).getVisibility());

		PublicAlbumView album = publicAlbum(pub);
		assertEquals(5, ((GridView) album.findViewById(R.id.gridAlbumView)).getChildCount());
		// Opening the album's item 1 starts the viewer on page 1, with the album's name passed
		// under key_name_album.
		PhotosView viewer = open(album, 1);
		assertEquals(1, ((ViewPager) viewer.findViewById(R.id.pager)).getCurrentItem());
		assertEquals("Holiday", viewer.getIntent().getStringExtra("key_name_album"));
	}

	@Test
	public void hidingFromTheMainScreenMovesPhotosIntoTheDefaultAlbum() throws Exception {
		MainActivity main = unlockedMain();
		File a = photo("DCIM/Trip.2013", "a.jpg", 1000);
		File b = photo("DCIM/Trip.2013", "b.jpg", 2000);
		photo("DCIM/Trip.2013", "c.jpg", 3000);
		File d = photo("DCIM/Trip.2013", "d", 500);
		// Items are ordered newest first, so index 0 is c.jpg, which stays, and 1, 2 and 3 are b,
		// a and d. The dot in the folder name does not affect the hidden names.
		hide(main, 1, 2, 3);

		DbHelper db = DbHelper.getInstance(main);
		File album = new File(db.getSaveToFolder(), "Default");
		assertTrue(new File(album, "a.sectos").isFile() && new File(album, "b.sectos").isFile());
		// The file without an extension still gets the .sectos name.
		assertTrue(new File(album, "d.sectos").isFile());
		assertFalse(a.exists() || b.exists() || d.exists());
		assertTrue(new File(album, ".nomedia").isFile());
		// Thumbnails go to Thumb/ under the album, as name.Thumb.
		assertTrue(new File(album, "Thumb/a.Thumb").isFile() && new File(album, "Thumb/b.Thumb").isFile());
		assertEquals(3, db.getArrAlbumView(123456).size());
		// Hidden photos no longer have rows in the MediaStore.
		assertEquals(0, rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, a)
				+ rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, b));
		// Afterwards the main screen lists only the private album, holding the three hidden items.
		assertEquals(Arrays.asList("Default (3)"), texts((GridView) main.findViewById(R.id.gridFolderPict)));
	}

	@Test
	public void hidingOpensTheDefaultAlbumOnlyWithBackToAlbumOn() throws Exception {
		MainActivity main = unlockedMain();
		photo("DCIM/Holiday", "a.jpg", 1000);
		photo("DCIM/Holiday", "b.jpg", 2000);
		hide(main, 0);
		// With the default setting, hiding goes on to open the Default album.
		PrivateAlbumView album = Fixtures.follow(main, PrivateAlbumView.class);
		assertEquals("Default", album.getIntent().getStringExtra("key_name_album"));
		assertEquals(1, ((GridView) album.findViewById(R.id.gridAlbumView)).getChildCount());

		// With back-to-album set to 0, hiding starts no activity.
		DbHelper.getInstance(main).updateBackToAlbum(0);
		hide(main, 0);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void photosAddedToAPrivateAlbumShowAtOnce() throws Exception {
		MainActivity main = unlockedMain();
		photo("DCIM/Holiday", "a.jpg", 1000);
		photo("DCIM/Holiday", "b.jpg", 2000);
		hide(main, 1);
		PrivateAlbumView album = privateAlbum(main);
		GridView photos = (GridView) album.findViewById(R.id.gridAlbumView);
		assertEquals(1, photos.getChildCount());

		// Adding from inside the album opens the public picker. Picking b and coming back updates
		// the same grid from 1 to 2 items without reopening it.
		shadowOf(album).clickMenuItem(R.id.menu_add_photos);
		PublicPhotos pub = Fixtures.follow(album, PublicPhotos.class);
		pick(pub, 0);
		back(album, pub);
		assertEquals(2, photos.getChildCount());
		DbHelper db = DbHelper.getInstance(main);
		assertTrue(new File(db.getSaveToFolder(), "Default/b.sectos").isFile());
		assertEquals(2, db.getArrAlbumView(123456).size());
	}

	@Test
	public void theSwitchSetsTheListStyleOnBothAlbumScreens() throws Exception {
		MainActivity main = unlockedMain();
		photo("DCIM/Holiday", "a.jpg", 1000);
		photo("DCIM/Holiday", "b.jpg", 2000);
		hide(main, 1);
		// The style item stores list style as 1 in DbHelper. Both the main screen and the public
		// screen then show listFolderPict instead of the grid.
		shadowOf(main).clickMenuItem(R.id.menu_view_style);
		settle();
		assertEquals(1, DbHelper.getInstance(main).getViewStyle());
		assertEquals(Arrays.asList("Default (1)"), texts((ListView) main.findViewById(R.id.listFolderPict)));

		PublicPhotos pub = publicPhotos(main);
		assertEquals(Arrays.asList("Holiday (1)"), texts((ListView) pub.findViewById(R.id.listFolderPict)));
	}
}
