package com.belrolia.photos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;

import com.belrolia.photos.db.DbHelper;
import com.belrolia.photos.utils.Config;
import com.belrolia.photos.utils.Util;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Cloud jobs: AsyncTasks on a background thread the test drives, the services the app starts run
 * as Android runs them, photos hidden through the app's own code.
 */
public class CloudFixtures {

	/** Runs every AsyncTask's doInBackground on its own thread when settle() asks. */
	public static PausedExecutorService background;

	/** AsyncTasks from now on wait in a new background executor until settle() runs them. */
	public static void pauseAsyncTasks() {
		background = new PausedExecutorService();
		// settle() dereferences background, so this must run before it.
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	/** The Dropbox stand-in's app folder, where this app's calls land. */
	public static File cloud(String path) {
		// The root comes from the dropbox.standin.root system property.
		return new File(System.getProperty("dropbox.standin.root"), "app_folder/" + path);
	}

	/** Lets the main looper, the other loopers and background tasks run until all are idle. */
	public static void settle() {
		// Looping matters because a finished task may post to a looper that starts another task.
		// Stops only when no task is queued after a full pass.
		do {
			shadowOf(Looper.getMainLooper()).idle();
			for (Looper l : ShadowLooper.getAllLoopers())
				if (l != Looper.getMainLooper())
					shadowOf(l).idle();
			background.runAll();
			// The main looper runs again to deliver onPostExecute for tasks that just ran.
			shadowOf(Looper.getMainLooper()).idle();
		} while (background.hasQueuedTasks());
	}

	/** Runs the services the app has started, in order, each as Android would. */
	public static int runStartedServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		int n = 0;
		Intent i;
		// Settling first queues services started by pending tasks.
		settle();
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			ComponentName c = i.getComponent();
			// Intents without a component are resolved through the package manager.
			String name = c != null ? c.getClassName()
					: app.getPackageManager().resolveService(i, 0).serviceInfo.name;
			// flags 0 and startId 1, as for a service's first start.
			Robolectric.buildService(Class.forName(name).asSubclass(Service.class), i).create()
					.startCommand(0, 1);
			settle();
			n++;
		}
		return n;
	}

	/**
	 * A camera JPEG registered in the MediaStore stand-in, hidden into the default private album
	 * by the app; returns the private file.
	 */
	public static File hidePhoto(DbHelper db, String name, int color) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File jpg = jpeg(new File(Config.PATH_SDCARD + "/DCIM/" + name + ".jpg"), color);
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DATA, jpg.getPath());
		// The new row's id is the last segment of the returned URI.
		long id = Long.parseLong(app.getContentResolver()
				.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v).getLastPathSegment());
		// getSaveToFolder is concatenated directly, so it must end with a separator.
		String album = db.getSaveToFolder() + app.getString(R.string.album_default) + "/";
		Util.moveImageToMyAlbumDefault(app, (int) id, jpg.getPath(), album, false);
		return new File(album + name + ".sectos");
	}

	/** A small one-colour JPEG at f. */
	public static File jpeg(File f, int color) throws Exception {
		f.getParentFile().mkdirs();
		// A 64x48 bitmap of one colour, saved as JPEG at quality 90.
		Bitmap bm = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bm.eraseColor(color);
		FileOutputStream out = new FileOutputStream(f);
		bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}
}
