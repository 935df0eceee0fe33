/*
 * Runs the sync library's jobs end to end under Robolectric. Each test signs in to Box, SkyDrive
 * or Dropbox through the library's auth screens, submits work through BackupHelper, and hands the
 * queued intent to SyncService with deliver. The service broadcasts its progress, and the receiver
 * registered in setUp collects it into reports. awaitStatus polls reports with until, which also
 * runs the main looper so the broadcasts arrive. Uploads end up as files under temporary folders
 * for the tests to inspect, and named pipes from hold keep an upload waiting so a test can send
 * controls while a task runs.
 */
package com.belrolia.photos.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;

import com.dropbox.client2.android.AuthActivity;
import com.mivavan.service.cloud.BackupHelper;
import com.mivavan.service.cloud.R;
import com.mivavan.service.cloud.SyncConst;
import com.mivavan.service.cloud.SyncService;
import com.mivavan.service.cloud.SyncTask;
import com.mivavan.service.cloud.box.BoxAuthenticationActivity;
import com.mivavan.service.cloud.db.SyncDatabase;
import com.mivavan.service.cloud.dropbox.DropboxAuthenticationActivity;
import com.mivavan.service.cloud.dropbox.DropboxConnection;
import com.mivavan.service.cloud.skydrive.SkyDriveAuthentication;
import com.mivavan.service.cloud.skydrive.SkyDriveAuthenticationActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The sync library's jobs, each run through BackupHelper as a caller would. */
@RunWith(RobolectricTestRunner.class)
public class SyncLibraryTest {

	/**
	 * TemporaryFolder gives each test fresh folders and removes them afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Application app;
	private File box, live;
	/**
	 * Holds every ACTION_REPORT and ACTION_FIRST_REPORT in arrival order. Tests clear it before
	 * awaiting a status that is already in it, because awaitStatus returns the first match.
	 */
	private final List<Intent> reports = new ArrayList<Intent>();
	/**
	 * Null until the first deliver; replaced once the service has stopped itself.
	 */
	private ServiceController<SyncService> service;
	/**
	 * Counts start commands so that each one gets a new id: 1, 2, 3 and so on.
	 */
	private int startId;

	@Before
	public void setUp() throws Exception {
		box = tmp.newFolder("box");
		live = tmp.newFolder("live");
		// Three system properties are set to fresh folders; the tests read uploads from box, from
		// live and from the dropbox folder.
		System.setProperty("box.standin.root", box.getPath());
		System.setProperty("live.standin.root", live.getPath());
		System.setProperty("dropbox.standin.root", tmp.newFolder("dropbox").getPath());
		app = RuntimeEnvironment.getApplication();
		IntentFilter filter = new IntentFilter(SyncConst.ACTION_REPORT);
		filter.addAction(SyncConst.ACTION_FIRST_REPORT);
		// The receiver is registered on the application, and Robolectric hands broadcasts to it on
		// the main looper, so reports grows only while that looper is idled.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				reports.add(intent);
			}
		}, filter);
	}

	@Test
	public void boxSignsInThenBacksFoldersUpUnderTheNamedAndADatedFolder() throws Exception {
		signInBox();
		File a = folder("A", "a1.jpg", "a2.jpg"), b = folder("B", "b.jpg");
		// FLAG_ADD_TIME_INFO puts a dated folder between Photos and the uploaded folders A and B.
		BackupHelper.submitSync(app, "0", list(a, b), "Photos", SyncConst.BOX, SyncConst.FLAG_ADD_TIME_INFO);
		deliver();
		awaitStatus(SyncConst.STATUS_SUCCESSFUL);
		File[] dated = new File(box, "tree/Photos").listFiles();
		assertEquals(1, dated.length);
		// The dated name is eight digits, a dot and six digits. Each file holds its own name as
		// written by folder, so a1.jpg reads back as "a1.jpg".
		assertTrue(dated[0].getName().matches("\\d{8}\\.\\d{6}"));
		assertEquals("a1.jpg", new String(read(new File(dated[0], "A/a1.jpg"))));
		assertTrue(new File(dated[0], "A/a2.jpg").isFile());
		assertTrue(new File(dated[0], "B/b.jpg").isFile());

		reports.clear(); // without a root, into Box's root folder
		BackupHelper.submitSync(app, list(b), "Default", SyncConst.BOX, 0);
		deliver();
		awaitStatus(SyncConst.STATUS_SUCCESSFUL);
		assertTrue(new File(box, "tree/Default/B/b.jpg").isFile());
	}

	@Test
	public void boxFailingUploadFailsTheTaskUnlessErrorsAreIgnored() throws Exception {
		signInBox();
		File gone = new File(tmp.getRoot(), "gone.jpg"), a = folder("A", "a.jpg");
		// gone.jpg does not exist; without FLAG_IGNORE_ERROR the task fails with a message naming
		// it, and A is never uploaded.
		BackupHelper.submitSync(app, "0", list(gone, a), "Failed", SyncConst.BOX, 0);
		deliver();
		Intent failed = awaitStatus(SyncConst.STATUS_FAILED);
		assertTrue(failed.getStringExtra(SyncConst.EXTRA_MSG).contains("gone.jpg"));
		assertFalse(new File(box, "tree/Failed/A").exists());

		// With FLAG_IGNORE_ERROR the same list passes over gone.jpg and uploads A. The earlier
		// report here was FAILED, so the await still waits for this task's SUCCESSFUL.
		BackupHelper.submitSync(app, "0", list(gone, a), "Ignored", SyncConst.BOX, SyncConst.FLAG_IGNORE_ERROR);
		deliver();
		awaitStatus(SyncConst.STATUS_SUCCESSFUL);
		assertTrue(new File(box, "tree/Ignored/A/a.jpg").isFile());
	}

	@Test
	public void dropboxPassesOverAFileItCannotReadWhenErrorsAreIgnored() throws Exception {
		signInDropbox();
		File gone = new File(tmp.getRoot(), "gone.jpg"), a = folder("A", "a.jpg");
		BackupHelper.submitSync(app, list(gone, a), "Photos", SyncConst.DROPBOX, SyncConst.FLAG_IGNORE_ERROR);
		deliver();
		awaitStatus(SyncConst.STATUS_SUCCESSFUL);
		// Dropbox uploads land under app_folder in the Dropbox folder.
		assertTrue(new File(System.getProperty("dropbox.standin.root"), "app_folder/Photos/A/a.jpg").isFile());
	}

	@Test
	public void skyDriveSignsInAndBacksUpIntoTheNamedFolderMadeOrReused() throws Exception {
		signInSkyDrive();
		SkyDriveAuthentication account = SyncDatabase.getInstance(app).getAuthentication(SyncConst.SKYDRIVE);
		// Sign-in stores a SkyDrive account that holds a refresh token.
		assertNotNull(account.getRefreshToken());
		BackupHelper.submitSync(app, list(folder("A", "a.jpg", "b.PNG")), "Photos", SyncConst.SKYDRIVE, 0);
		deliver();
		awaitStatus(SyncConst.STATUS_SUCCESSFUL);
		reports.clear();
		BackupHelper.submitSync(app, list(folder("B", "c.mp4")), "Photos", SyncConst.SKYDRIVE, 0);
		deliver();
		awaitStatus(SyncConst.STATUS_SUCCESSFUL);
		// The second task must reuse the Photos folder the first one made: skydrive holds one
		// entry, with A and B under it, and the upper-case .PNG is accepted.
		assertEquals(1, new File(live, "skydrive").list().length);
		assertEquals("a.jpg", new String(read(new File(live, "skydrive/Photos/A/a.jpg"))));
		assertTrue(new File(live, "skydrive/Photos/A/b.PNG").isFile());
		assertTrue(new File(live, "skydrive/Photos/B/c.mp4").isFile());
	}

	@Test
	public void skyDriveOtherFileTypeFailsTheTaskOrIsSkippedWhenErrorsAreIgnored() throws Exception {
		signInSkyDrive();
		ArrayList<String> files = list(folder("A", "data.bin", "a.jpg"));
		// Without FLAG_IGNORE_ERROR the unsupported data.bin fails the task with a fixed message;
		// with the flag, it is skipped and only a.jpg reaches Ignored/A.
		BackupHelper.submitSync(app, files, "Failed", SyncConst.SKYDRIVE, 0);
		deliver();
		Intent failed = awaitStatus(SyncConst.STATUS_FAILED);
		assertEquals("File type is not supported by SkyDrive.", failed.getStringExtra(SyncConst.EXTRA_MSG));

		BackupHelper.submitSync(app, files, "Ignored", SyncConst.SKYDRIVE, SyncConst.FLAG_IGNORE_ERROR);
		deliver();
		awaitStatus(SyncConst.STATUS_SUCCESSFUL);
		assertEquals(Arrays.asList("a.jpg"), Arrays.asList(new File(live, "skydrive/Ignored/A").list()));
	}

	@Test
	public void controlsReportSkipEnqueueAndIgnoreWhileATaskRuns() throws Exception {
		signInBox();
		// With no task queued, the report answers STATUS_IDLE.
		BackupHelper.submitGetReport(app);
		deliver();
		awaitStatus(SyncConst.STATUS_IDLE);

		File d1 = folder("D1");
		// D1 holds two pipes, so its task blocks after one byte of the first file it reads, and
		// stays running for the controls below.
		RandomAccessFile p1 = hold(new File(d1, "p1")), p2 = hold(new File(d1, "p2"));
		BackupHelper.submitSync(app, "0", list(d1), "Run", SyncConst.BOX, 0);
		deliver();
		final File up = new File(box, "tree/Run/D1");
		// The wait ends when D1 has been made with exactly one file of one byte, which means the
		// upload is held on a pipe.
		until(() -> up.list() != null && up.list().length == 1 && up.listFiles()[0].length() == 1);
		// D1's task sent its reports (STARTED among them) from its thread before that byte arrived;
		// they are delivered here, before the slate is cleared, not after
		shadowOf(Looper.getMainLooper()).idle();

		reports.clear();
		BackupHelper.submitGetReport(app);
		deliver();
		Intent report = awaitStatus(SyncConst.STATUS_RUNNING);
		ArrayList<SyncTask.Task> tasks = report.getParcelableArrayListExtra(SyncConst.EXTRA_SRC_LIST);
		// The RUNNING report's source list names the tasks, with D1 first.
		assertEquals(d1.getPath(), tasks.get(0).srcPath);

		// Skip, an enqueued D2 and a D3 with FLAG_CANCEL_ME_IF_PROGRESSING are all sent while D1
		// is held; only closing the pipes lets the task move on.
		BackupHelper.submitSkip(app);
		deliver();
		BackupHelper.submitSync(app, "0", list(folder("D2", "d2.jpg")), "Run", SyncConst.BOX,
				SyncConst.FLAG_ENQUEUE_IF_PROGRESSING);
		deliver();
		BackupHelper.submitSync(app, "0", list(folder("D3", "d3.jpg")), "Run", SyncConst.BOX,
				SyncConst.FLAG_CANCEL_ME_IF_PROGRESSING);
		deliver();
		p1.close();
		p2.close();
		awaitStatus(SyncConst.STATUS_SUCCESSFUL);
		// drain waits for every AsyncTask queued earlier, so the checks see the final state,
		// including any STARTED report a later task would send.
		drain();
		// the pipe being read was finished and the rest of D1 skipped; D2 joined, D3 started nothing
		assertEquals(1, up.list().length);
		assertTrue(new File(box, "tree/Run/D2/d2.jpg").isFile());
		assertTrue(reportsOf(SyncConst.STATUS_STARTED).isEmpty());
	}

	@Test
	public void cancelEndsTheRunningTaskWith208() throws Exception {
		signInBox();
		File d1 = folder("D1");
		RandomAccessFile p = hold(new File(d1, "p"));
		// D2 waits behind D1, which is held on its pipe within the same task.
		BackupHelper.submitSync(app, "0", list(d1, folder("D2", "d2.jpg")), "Run", SyncConst.BOX, 0);
		deliver();
		final File up = new File(box, "tree/Run/D1/p");
		until(() -> up.length() == 1);
		// The cancel arrives while D1's only file is held at one byte; closing the pipe afterwards
		// ends the held read, so the task can report CANCELLED.
		BackupHelper.submitCancel(app);
		deliver();
		p.close();
		ArrayList<SyncTask.Task> left = awaitStatus(SyncConst.STATUS_CANCELLED)
				.getParcelableArrayListExtra(SyncConst.EXTRA_SRC_LIST);
		assertFalse(new File(box, "tree/Run/D2").exists());
		assertEquals(2, left.size()); // D1 broken off and D2 not begun stay listed
	}

	@Test
	public void cancelProgressingLeavesTheServiceToTheNewTask() throws Exception {
		signInBox();
		File d2 = folder("D2");
		RandomAccessFile p2 = hold(new File(d2, "p"));
		oldTaskLeavesTheServiceToTheNew(() -> BackupHelper.submitSync(app, "0", list(d2), "New",
				SyncConst.BOX, SyncConst.FLAG_CANCEL_PROGRESSING), p2);
	}

	@Test
	public void aStartWithoutFlagsLeavesTheServiceToTheNewTask() throws Exception {
		signInBox();
		File d2 = folder("D2");
		RandomAccessFile p2 = hold(new File(d2, "p"));
		oldTaskLeavesTheServiceToTheNew(() -> BackupHelper.submitSync(app, "0", list(d2), "New",
				SyncConst.BOX, 0), p2);
	}

	@Test
	public void aRetryLeavesTheServiceToTheRetriedTask() throws Exception {
		signInBox();
		File d2 = folder("D2");
		RandomAccessFile p2 = hold(new File(d2, "p"));
		// FLAG_RETRY_WHEN_ERROR keeps the failed task's paths, so submitRetry serves as the start
		// handed to the shared scenario.
		BackupHelper.submitSync(app, "999", list(d2), "New", SyncConst.BOX, SyncConst.FLAG_RETRY_WHEN_ERROR);
		deliver(); // there is no folder 999: the task fails and D2 is saved for a retry
		awaitStatus(SyncConst.STATUS_FAILED);
		oldTaskLeavesTheServiceToTheNew(() -> BackupHelper.submitRetry(app), p2);
	}

	/**
	 * A Box task for D1 to "Old" is held on a pipe when start() hands the service a new task, whose
	 * upload of D2 to "New" is held on the pipe given; the old one's end leaves the service to it.
	 */
	private void oldTaskLeavesTheServiceToTheNew(Runnable start, RandomAccessFile held) throws Exception {
		File d1 = folder("D1");
		RandomAccessFile p1 = hold(new File(d1, "p"));
		// The old task uploads D1 into Old and is held on p1 at one byte before start hands over
		// the new task.
		BackupHelper.submitSync(app, "0", list(d1), "Old", SyncConst.BOX, 0);
		deliver();
		until(() -> new File(box, "tree/Old/D1/p").length() == 1);
		start.run();
		deliver();
		// Closing p1 lets the old task end; the new task must then upload D2 into New, where it is
		// held on the given pipe.
		p1.close();
		until(() -> new File(box, "tree/New/D2/p").length() == 1);
		// the old task's end is delivered before the slate is cleared
		shadowOf(Looper.getMainLooper()).idle();

		reports.clear();
		BackupHelper.submitGetReport(app);
		deliver();
		until(() -> !reports.isEmpty());
		// The first report after the clear must be RUNNING, so the service is now running the new
		// task; cancelling it and closing its pipe end it with CANCELLED.
		assertEquals(SyncConst.STATUS_RUNNING, reports.get(0).getIntExtra(SyncConst.EXTRA_STATUS, 0));
		BackupHelper.submitCancel(app);
		deliver();
		held.close();
		awaitStatus(SyncConst.STATUS_CANCELLED);
	}

	@Test
	public void skyDriveWithoutAnAccountFailsTheTask() throws Exception {
		// Deleting the account first makes sure there is none to use.
		BackupHelper.deleteAccount(app, SyncConst.SKYDRIVE);
		BackupHelper.submitSync(app, list(folder("A", "a.jpg")), "Photos", SyncConst.SKYDRIVE, 0);
		deliver();
		Intent failed = awaitStatus(SyncConst.STATUS_FAILED);
		assertEquals("SkyDrive account is not setup yet", failed.getStringExtra(SyncConst.EXTRA_MSG));
	}

	@Test
	public void retryRunsTheSavedPathsOfAFailedTaskAgain() throws Exception {
		signInSkyDrive();
		File a = folder("A", "a.jpg"), late = new File(a, "late.jpg");
		// late.jpg does not exist yet, so the first run fails and keeps its paths. After the file
		// is created, the retry uploads it, and since it is listed as a file, it lands directly
		// under Photos.
		BackupHelper.submitSync(app, list(new File(a, "a.jpg"), late), "Photos", SyncConst.SKYDRIVE,
				SyncConst.FLAG_RETRY_WHEN_ERROR);
		deliver();
		awaitStatus(SyncConst.STATUS_FAILED);
		assertTrue(late.createNewFile());
		BackupHelper.submitRetry(app);
		deliver();
		awaitStatus(SyncConst.STATUS_SUCCESSFUL);
		assertTrue(new File(live, "skydrive/Photos/late.jpg").isFile());
	}

	@Test
	public void accountNamesPerServiceAndDeletingThem() throws Exception {
		signInBox();
		signInSkyDrive();
		signInDropbox();
		// Each signed-in service reports the user.name property as its account name, and deleting
		// one account leaves the others in place.
		String me = System.getProperty("user.name");
		for (String service : new String[] { SyncConst.BOX, SyncConst.SKYDRIVE, SyncConst.DROPBOX })
			assertEquals(me, BackupHelper.getAccountName(app, service));
		BackupHelper.deleteAccount(app, SyncConst.BOX);
		assertNull(BackupHelper.getAccountName(app, SyncConst.BOX));
		assertEquals(me, BackupHelper.getAccountName(app, SyncConst.SKYDRIVE));
		BackupHelper.deleteAccount(app, SyncConst.DROPBOX);
		assertNull(BackupHelper.getAccountName(app, SyncConst.DROPBOX));
		// Deleting the Dropbox account also unlinks the Dropbox session and clears
		// AuthActivity.result.
		assertFalse(DropboxConnection.getInstance(app).getAPI().getSession().isLinked());
		assertNull(AuthActivity.result);
	}

	// ---- helpers

	private void signInBox() throws Exception {
		// A plain Activity serves as the caller; the auth screen is started for a result with code
		// 7 and then built from that intent.
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		BackupHelper.startBoxAuthenActivity(caller, 7);
		Intent next = shadowOf(caller).getNextStartedActivityForResult().intent;
		final BoxAuthenticationActivity auth = Robolectric.buildActivity(BoxAuthenticationActivity.class, next)
				.setup().get();
		final WebView web = (WebView) auth.findViewById(R.id.loginWebView);
		// Waits until the WebView has been asked to load a URL, which must be Box's auth page.
		until(() -> shadowOf(web).getLastLoadedUrl() != null);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url.startsWith("https://m.box.net/api/1.0/auth/"));
		// the login page has loaded (Robolectric's WebView loads nothing): its client is told so
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		// After the page-finished call the screen finishes on its own, with RESULT_OK.
		until(auth::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
	}

	private void signInSkyDrive() throws Exception {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		BackupHelper.startSkyDriveAuthenActivity(caller, 8);
		Intent next = shadowOf(caller).getNextStartedActivityForResult().intent;
		// The SkyDrive auth screen needs no input here and finishes by itself with RESULT_OK.
		final Activity auth = Robolectric.buildActivity(SkyDriveAuthenticationActivity.class, next).setup().get();
		until(auth::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
	}

	private void signInDropbox() throws Exception {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		BackupHelper.startDropboxAuthenActivity(caller, 9);
		Intent next = shadowOf(caller).getNextStartedActivityForResult().intent;
		ActivityController<DropboxAuthenticationActivity> auth = Robolectric
				.buildActivity(DropboxAuthenticationActivity.class, next).setup();
		// The Dropbox screen starts AuthActivity, which is built from that intent. Pausing and
		// resuming the Dropbox screen plays the return from it, after which the screen finishes
		// with RESULT_OK.
		Robolectric.buildActivity(AuthActivity.class, shadowOf(auth.get()).getNextStartedActivity()).setup();
		auth.pause().resume();
		until(auth.get()::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(auth.get()).getResultCode());
	}

	/** A named pipe holding one byte: an upload reading it waits there until it is closed. */
	private static RandomAccessFile hold(File pipe) throws Exception {
		// A reader gets the one byte and then waits, because this writer end is still open;
		// closing it gives end of file, so the upload finishes as a one-byte file.
		assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
		RandomAccessFile end = new RandomAccessFile(pipe, "rw");
		end.write('x');
		return end;
	}

	/** Hands the service the intent last sent to it, as Android does (a stopped one is made anew). */
	private void deliver() {
		Intent intent = shadowOf(app).getNextStartedService();
		// A service that has stopped itself is destroyed and a new one is created, so a stopped
		// SyncService is never handed more commands.
		if (service == null || shadowOf(service.get()).isStoppedBySelf()) {
			if (service != null)
				service.destroy();
			service = Robolectric.buildService(SyncService.class, intent).create();
		}
		// Flags are 0, and each command gets the next startId.
		service.withIntent(intent).startCommand(0, ++startId);
	}

	private List<Intent> reportsOf(int status) {
		List<Intent> found = new ArrayList<Intent>();
		for (Intent r : reports)
			if (SyncConst.ACTION_REPORT.equals(r.getAction()) && r.getIntExtra(SyncConst.EXTRA_STATUS, 0) == status)
				found.add(r);
		return found;
	}

	private Intent awaitStatus(final int status) throws InterruptedException {
		until(() -> !reportsOf(status).isEmpty());
		// The first match in arrival order is returned, so a status already present in reports is
		// found at once.
		return reportsOf(status).get(0);
	}

	/** Waits until every AsyncTask started before has ended (they run one at a time). */
	private static void drain() throws InterruptedException {
		// execute runs on the serial executor, so this empty task finishes only after every task
		// queued before it.
		final AsyncTask<Void, Void, Void> last = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}
		}.execute();
		until(() -> last.getStatus() == AsyncTask.Status.FINISHED);
	}

	/** Runs the main looper until the condition holds, while background tasks work. */
	private static void until(BooleanSupplier condition) throws InterruptedException {
		// Up to 3000 rounds of idling the main looper and sleeping 10 ms, at least 30 s in all,
		// before failing with "timed out".
		for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	private File folder(String name, String... files) throws Exception {
		// Sources live under src in the temporary root; each file holds the bytes of its own name,
		// and mkdirs leaves an existing folder untouched.
		File dir = new File(tmp.getRoot(), "src/" + name);
		dir.mkdirs();
		for (String f : files)
			try (FileOutputStream out = new FileOutputStream(new File(dir, f))) {
				out.write(f.getBytes());
			}
		return dir;
	}

	private static ArrayList<String> list(File... files) {
		// The paths keep the order given, such as gone.jpg before A.
		ArrayList<String> paths = new ArrayList<String>();
		for (File f : files)
			paths.add(f.getPath());
		return paths;
	}

	private static byte[] read(File f) throws Exception {
		return java.nio.file.Files.readAllBytes(f.toPath());
	}
}
