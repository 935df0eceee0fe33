/*
 * Provides the photo app's settings screen: it wires each preference from the XML resource to
 * handlers that write to DbHelper or Config, and it drives Dropbox backup and restore and the
 * local save-folder move. Tapping Backup or Restore, or ticking auto backup, runs
 * BackupRestoreTask, which lists the Dropbox root and shows a folder picker. Its OK button then
 * hands off to checkExistsPhotosOnDropbox or checkExistsPhotoOnDevice, which start the backup or
 * restore service with an override flag. ReceiverStatus listens for the service's status
 * broadcasts and locks or unlocks the Dropbox controls. A static IS_START_ACTIVITY flag, set in
 * onPause and cleared in onActivityResult, decides whether onResume asks for the lock pattern or
 * PIN again.
 */
package com.belrolia.photos.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.mivavan.about.About;
import com.mivavan.service.cloud.BackupHelper;
import com.mivavan.service.cloud.CloudEntry;
import com.mivavan.service.cloud.SyncConst;
import com.mivavan.service.cloud.dropbox.DropboxConnection;
import com.belrolia.photos.R;
import com.belrolia.photos.adapter.FolderBackupAdapter;
import com.belrolia.photos.db.DbException;
import com.belrolia.photos.db.DbHelper;
import com.belrolia.photos.model.ModelAlbum;
import com.belrolia.photos.model.ModelAlbumViews;
import com.belrolia.photos.model.ModelFolderBackup;
import com.belrolia.photos.utils.Ad;
import com.belrolia.photos.utils.AsyncTask;
import com.belrolia.photos.utils.ComponentUtil;
import com.belrolia.photos.utils.Config;
import com.belrolia.photos.utils.ExternalStorage;
import com.belrolia.photos.utils.Intents;
import com.belrolia.photos.utils.LocaleUtil;
import com.belrolia.photos.utils.Util;
import com.belrolia.photos.view.SeekBarPreference;
import com.belrolia.photos.view.SingleChoiceDialog;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Listens to changes and clicks on its own preferences, to SharedPreferences changes for the
 * slideshow seek bar, and to list item clicks. Most change handlers return false, so the framework
 * never saves the new value itself; each handler sets the widget state and the database by hand.
 */
public class Settings extends SherlockPreferenceActivity implements
		Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener,
		SharedPreferences.OnSharedPreferenceChangeListener, AdapterView.OnItemClickListener {

	public static final String KEY_INVISIBLE_PATTERN = "invisible_pattern";

	public static final String KEY_CHANGE_PASSWORD = "changePassWord";

	public static final String KEY_RECOVERY_EMAIL = "recovery_email";

	public static final String KEY_UNLOCK_TYPE = "unlockType";
	public static final String KEY_DEFAULT_TO_OPEN = "defaultTab";

	public static final String KEY_SHOW_ICON_APP = "ShowIconApp";
	public static final String KEY_CALL_NUMBER_OPEN_APP = "callNumberToOpenApp";

	public static final String KEY_BACK_TO_ALBUM = "backToAlbum";

	public static final String PREFERENCE_KEY = "seekBarPreference";

	public static final String KEY_AUTHOR = "author";
	public static final String KEY_OTHER_APPS = "otherApps";

	public static final String KEY_SYNC_DROP = "keySync";
	public static final String KEY_AUTO_BACKUP = "dropbox_auto_backup";
	public static final String KEY_VALUE_AUTO_BACKUP = "dropbox_value_auto_backup";

	public static final String KEY_SAVE_TO_FOLDER = "saveToFolder";

	public static final String KEY_BACKUP = "backup";
	public static final String KEY_RESTORE = "restore";
	public static final String KEY_SHOW_CAMERA = "show_camera_shortcut";

	/**
	 * Values stored as the password type through DbHelper.updateTypePassWord and compared with
	 * getTypePassWord to choose between the PIN and pattern screens.
	 */
	public static final String PIN = "Pin";
	public static final String PATTERN = "Pattern";

	public static final String PRIVATE = "Private";
	public static final String PUBLIC = "Public";

	private DbHelper mDbHelper;

	/**
	 * Passed as the isBackup argument of BackupRestoreTask, so false selects restore and true
	 * selects backup.
	 */
	private boolean RESTORE = false;
	private boolean BACKUP = true;

	private SeekBarPreference mSeekBarPreference;

	private ListPreference mListUnlockType;
	private ListPreference mListDefaultToOpen;

	private EditTextPreference mEtextCallToOpen;

	/**
	 * Static, so it outlives this instance. onPause sets it, and each child activity's result
	 * clears it before onResume runs, so returning from a screen this activity started does not
	 * ask for the password again.
	 */
	private static boolean IS_START_ACTIVITY = false;

	/**
	 * Set when the user taps change password. The result handlers read it to tell a cancelled
	 * change, which keeps the current unlock type, from a cancelled first-time setup, which
	 * reverts the type.
	 */
	private static boolean IS_CHANGE_PASS = false;

	private Preference mPreAuthor;
	private Preference mPreOtherApps;
	private Preference mPreBackup;
	private Preference mPreRestore;
	private Preference mPreSaveToFolder;
	private Preference mPreRecoveryEmail;

	private Preference mPreChangePass;

	private CheckBoxPreference mCBoxSync;
	private CheckBoxPreference mCboxAutoBackup;

	private CheckBoxPreference mCBoxBackToAlbum;
	private CheckBoxPreference mCBoxInvisiblePattern;
	private CheckBoxPreference mCBoxShowIconApp;
	private CheckBoxPreference mPrefShowCamera;

	private ReceiverStatus mReceiverStatus;

	/**
	 * Read only in init, so a screen opened while a backup or restore runs starts with the Dropbox
	 * controls locked.
	 */
	public static boolean IS_BACKUPING = false;
	public static boolean IS_RESTORING = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Load the language
		LocaleUtil.setLocale(this);

		// Load the preferences from an XML resource
		addPreferencesFromResource(R.xml.preference);
		
		LocaleUtil.locale(this);

		final ActionBar ab = getSherlock().getActionBar();
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);

		// Registration failures are swallowed, leaving mReceiverStatus possibly null; onDestroy
		// wraps unregisterReceiver in a try for the same reason.
		try {
			receiverStatusBackup();
		} catch (Throwable e) {
		}

		// Both static flags are reset so state left from an earlier instance does not trigger an
		// unlock prompt or a change-password path.
		IS_START_ACTIVITY = false;
		IS_CHANGE_PASS = false;

		mCBoxSync = (CheckBoxPreference) getPreferenceScreen().findPreference(
				KEY_SYNC_DROP);
		mCBoxSync.setOnPreferenceChangeListener(this);

		// DbException Handling.
		try {
			// If the database cannot be opened, the activity finishes before any preference is
			// wired or init runs, so the handlers below never see a null mDbHelper.
			mDbHelper = DbHelper.getInstance(getApplicationContext());
		} catch (DbException e) {
			Util.handleDbException(this);

			// Finish the activity
			finish();

			return;
		}

		mListUnlockType = (ListPreference) getPreferenceScreen()
				.findPreference(KEY_UNLOCK_TYPE);
		mListUnlockType.setOnPreferenceChangeListener(this);

		mPreChangePass = getPreferenceScreen().findPreference(
				KEY_CHANGE_PASSWORD);
		mPreChangePass.setOnPreferenceChangeListener(this);
		mPreChangePass.setOnPreferenceClickListener(this);

		mListDefaultToOpen = (ListPreference) getPreferenceScreen()
				.findPreference(KEY_DEFAULT_TO_OPEN);
		mListDefaultToOpen.setOnPreferenceChangeListener(this);

		mCBoxShowIconApp = (CheckBoxPreference) getPreferenceScreen()
				.findPreference(KEY_SHOW_ICON_APP);
		mCBoxShowIconApp.setOnPreferenceChangeListener(this);

		mEtextCallToOpen = (EditTextPreference) getPreferenceScreen()
				.findPreference(KEY_CALL_NUMBER_OPEN_APP);
		// Phone input type gives the dialer-style keypad for the number that opens the app.
		mEtextCallToOpen.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
		mEtextCallToOpen.setOnPreferenceChangeListener(this);

		mSeekBarPreference = (SeekBarPreference) getPreferenceScreen()
				.findPreference(PREFERENCE_KEY);
		// The seek bar has no change listener; its value reaches the database through
		// onSharedPreferenceChanged, which this registration enables and onDestroy removes.
		mSeekBarPreference.getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);

		mPreAuthor = getPreferenceScreen().findPreference(
				KEY_AUTHOR);
		mPreAuthor.setOnPreferenceClickListener(this);

		mPreOtherApps = getPreferenceScreen().findPreference(
				KEY_OTHER_APPS);
		mPreOtherApps.setOnPreferenceClickListener(this);

		mCBoxBackToAlbum = (CheckBoxPreference) getPreferenceScreen()
				.findPreference(KEY_BACK_TO_ALBUM);
		mCBoxBackToAlbum.setOnPreferenceChangeListener(this);

		mPreBackup = getPreferenceScreen().findPreference(
				KEY_BACKUP);
		mPreBackup.setOnPreferenceClickListener(this);

		mPreRestore = getPreferenceScreen().findPreference(
				KEY_RESTORE);
		mPreRestore.setOnPreferenceClickListener(this);

		mPrefShowCamera = (CheckBoxPreference) findPreference(KEY_SHOW_CAMERA);
		mPrefShowCamera.setOnPreferenceClickListener(this);

		mCboxAutoBackup = (CheckBoxPreference) findPreference(KEY_AUTO_BACKUP);
		mCboxAutoBackup.setOnPreferenceChangeListener(this);

		mCBoxInvisiblePattern = (CheckBoxPreference) findPreference(KEY_INVISIBLE_PATTERN);
		mCBoxInvisiblePattern.setOnPreferenceChangeListener(this);
		
		mPreRecoveryEmail = findPreference(KEY_RECOVERY_EMAIL);
		mPreRecoveryEmail.setOnPreferenceClickListener(this);

		mPreSaveToFolder = findPreference(KEY_SAVE_TO_FOLDER);
		mPreSaveToFolder.setOnPreferenceClickListener(this);

		// Runs only after every preference field is assigned, because init reads and updates all
		// of them.
		init();
	}

	/**
	 * Syncs the widgets with stored state each time the screen is created. When the SD card is not
	 * readable it returns at once and leaves the XML defaults showing.
	 */
	private void init() {

		if (!Util.isSdReadable()) {
			return;
		}
		// Backup and restore can only be tapped while a Dropbox link is recorded in Config.
		if (Config.getLinkToDropbox(getApplicationContext())) {
			mPreBackup.setEnabled(true);
			mPreRestore.setEnabled(true);

		} else {
			mPreBackup.setEnabled(false);
			mPreRestore.setEnabled(false);
		}

		// Without dialing support, hiding the icon and the call-to-open number are disabled, since
		// the number is the way back in once the icon is hidden.
		if (!Util.isDialSupport(getApplicationContext())) {
			mCBoxShowIconApp.setEnabled(false);
			mEtextCallToOpen.setEnabled(false);
		}

		// Any stored type other than PATTERN, including an empty one, shows as PIN.
		if (PATTERN.equals(mDbHelper.getTypePassWord())) {

			mListUnlockType.setValue(PATTERN);
			mListUnlockType.setSummary(mDbHelper.getTypePassWord());

		} else {

			mListUnlockType.setValue(PIN);
			mListUnlockType.setSummary(mDbHelper.getTypePassWord());
		}

		// Back-to-album is stored as an int flag: 1 means checked, and any other value means
		// unchecked.
		if (mDbHelper.getBackToAlbum() == 1) {

			mCBoxBackToAlbum.setChecked(true);
		} else {

			mCBoxBackToAlbum.setChecked(false);
		}

		if (getString(R.string.private_photos).equalsIgnoreCase(
				mDbHelper.getDefaultTab())) {

			mListDefaultToOpen.setSummary(getString(R.string.private_photos));
		} else {
			mListDefaultToOpen.setSummary(getString(R.string.public_photos));

		}

		// With auto backup off, the saved folder is reset to "_NONE_". With it on, the saved
		// folder is written back unchanged and shown after the auto_backup_to text, for example
		// "<auto_backup_to> Photos" for a folder named Photos.
		if (!Config.getDropboxAutoBackup(getApplicationContext())) {

			mCboxAutoBackup.setChecked(false);
			Config.setValueDropboxAutoBackup(getApplicationContext(),
					"_NONE_");

		} else {

			mCboxAutoBackup.setChecked(true);
			Config.setValueDropboxAutoBackup(getApplicationContext(),
					Config.getValueDropboxAutoBackup(getApplicationContext()));
			mCboxAutoBackup.setSummary(getString(R.string.auto_backup_to) + " "
					+ Config.getValueDropboxAutoBackup(getApplicationContext()));

		}

		mEtextCallToOpen.setText(mDbHelper.getCallNumberOpen());

		if (mDbHelper.getInvisiblePattern()) {
			mCBoxInvisiblePattern.setChecked(true);
		} else {
			mCBoxInvisiblePattern.setChecked(false);
		}

		// Locks every Dropbox control while a backup runs; ReceiverStatus unlocks them when a
		// final status arrives.
		if (IS_BACKUPING) {

			mCBoxSync.setEnabled(false);

			mPreBackup.setEnabled(false);
			mPreBackup.setSummary(getString(R.string.backuping));

			mPreRestore.setEnabled(false);

			mCboxAutoBackup.setEnabled(false);

		}

		if (IS_RESTORING) {

			mCBoxSync.setEnabled(false);

			mPreBackup.setEnabled(false);

			mPreRestore.setSummary(getString(R.string.restoring));
			mPreRestore.setEnabled(false);

			mCboxAutoBackup.setEnabled(false);
		}

		// Shows the folder as stored in the database, that is, the path relative to the storage
		// root that LoadFolderToSave writes.
		mPreSaveToFolder.setSummary(mDbHelper.getSaveToFolder());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Respond to the action bar's Up/Home button.
		if (item.getItemId() == android.R.id.home) {

			// Falls through to the superclass after finishing so other menu handling still runs.
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	private void onUpgrade() {

		Intent intent = new Intent(this, PremiumActivity.class);
		startActivity(intent);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {

		// Returning false below keeps the sync box unchanged here. It is ticked later only by
		// onActivityResult on a successful Dropbox sign-in, or kept ticked when the unlink dialog
		// is cancelled.
		if (preference.getKey().equals(KEY_SYNC_DROP)) {

			// When Ad.hasAd reports true, linking is refused: the premium screen opens and both
			// the link and auto-backup flags are cleared.
			if (Ad.hasAd(this)) {

				onUpgrade();
				Config.setLinkToDropbox(this, false);
				Config.setDropboxAutoBackup(this, false);

			} else {

				boolean isChecked = (Boolean) newValue;

				if (isChecked) {

					// The link is recorded only when onActivityResult gets RESULT_OK.
					BackupHelper.startDropboxAuthenActivity(this,
							Config.REQUEST_CODE_LINK_TO_DROPBOX);

				} else {

					showDialogUnLinkDropbox(getApplicationContext());
				}
			}

		} else if (preference.getKey().equals(KEY_UNLOCK_TYPE)) {

			// Switching type starts setup only when the target type has no stored secret
			// ("_NONE_"). The new value is applied in onActivityResult once setup succeeds;
			// otherwise, because false is returned, the list keeps its old value.
			if (newValue.toString().equals(PIN)) {

				if ("_NONE_".equals(mDbHelper.getPassWordClassic())) {

					Config.setupClassicPassWord(this);
				}

			} else {

				if ("_NONE_".equals(mDbHelper.getPassWordPattern())) {

					Config.setupLockPattern(this);
				}
			}
		} else if (preference.getKey().equals(KEY_DEFAULT_TO_OPEN)) {

			// The database stores the localized label itself, so init compares it against the
			// current private_photos string.
			mListDefaultToOpen.setValue(newValue.toString());

			if (newValue.equals(getString(R.string.public_photos))) {

				mDbHelper.updateDefaultTab(getString(R.string.public_photos));
				mListDefaultToOpen.setSummary(getString(R.string.public_photos));
			} else {
				mDbHelper.updateDefaultTab(getString(R.string.private_photos));
				mListDefaultToOpen
						.setSummary(getString(R.string.private_photos));
			}
		} else if (preference.getKey().equals(KEY_SHOW_ICON_APP)) {

			boolean isChecked = (Boolean) newValue;
			// Hiding the launcher component first shows the number that still opens the app, so
			// the user is told the way back in.
			if (!isChecked) {
				showDialogCallOpen(this,
						getString(R.string.call_number_to_open_app));
				ComponentUtil.disableComponent(this, MainActivity.class);
				mCBoxShowIconApp.setChecked(false);
			} else {

				ComponentUtil.enableComponent(this, MainActivity.class);
				mCBoxShowIconApp.setChecked(true);
			}

		} else if (preference.getKey().equals(KEY_CALL_NUMBER_OPEN_APP)) {

			String value = (String) newValue;
			// An empty number is ignored, so the stored number and field keep their previous
			// value.
			if (!TextUtils.isEmpty(value)) {

				mDbHelper.updateCallNumberOpen(value);
				mEtextCallToOpen.setText(value);
			}

		} else if (preference.getKey().equals(KEY_BACK_TO_ALBUM)) {

			boolean isChecked = (Boolean) newValue;
			if (isChecked) {
				mDbHelper.updateBackToAlbum(1);
				mCBoxBackToAlbum.setChecked(true);
			} else {
				mDbHelper.updateBackToAlbum(0);
				mCBoxBackToAlbum.setChecked(false);
			}
		} else if (preference.getKey().equals(KEY_AUTO_BACKUP)) {

			boolean isChecked = (Boolean) newValue;
			// Ticking starts the folder picker in auto-backup mode. The auto-backup flag itself is
			// saved only when OK is pressed with a folder chosen; unticking clears the flag at
			// once.
			if (isChecked) {
				mCboxAutoBackup.setChecked(true);
				new BackupRestoreTask(BACKUP, true).execute();
			} else {
				Config.setDropboxAutoBackup(getApplicationContext(), false);
				mCboxAutoBackup.setChecked(false);
			}
		} else if (preference.getKey().equals(KEY_INVISIBLE_PATTERN)) {

			boolean isChecked = (Boolean) newValue;
			mCBoxInvisiblePattern.setChecked(isChecked);
			mDbHelper.updateInvisiblePattern(isChecked);
		}

		// False tells the framework not to persist the value; every branch above has already set
		// the widget and storage itself.
		return false;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {

		if (preference.getKey().equals(KEY_CHANGE_PASSWORD)) {

			IS_CHANGE_PASS = true;
			if (PATTERN.equals(mDbHelper.getTypePassWord())) {

				Config.setupLockPattern(this);

			} else {
				Config.changeClassicPassWord(this);
			}
		} else if (preference.getKey().equals(KEY_AUTHOR)) {

			About.show(this, Ad.hasAd(this) && Build.VERSION.SDK_INT != 18);

		} else if (preference.getKey().equals(KEY_OTHER_APPS)) {

			Intents.openMivaVanStore(this);

		} else if (preference.getKey().equals(KEY_BACKUP)) {

			new BackupRestoreTask(BACKUP, false).execute();

		} else if (preference.getKey().equals(KEY_RESTORE)) {

			new BackupRestoreTask(RESTORE, false).execute();

		} else if (KEY_SHOW_CAMERA.equals(preference.getKey())) {

			// CheckBoxPreference toggles itself before this click callback runs, so isChecked
			// already holds the new state and the framework saves it, unlike the change-handled
			// boxes.
			if (mPrefShowCamera.isChecked()) {

				ComponentUtil.enableComponent(this, CameraShortcut.class);

			} else {

				ComponentUtil.disableComponent(this, CameraShortcut.class);
			}

		} else if (preference.getKey().equals(KEY_RECOVERY_EMAIL)) {

			Intent i = new Intent(this, EnterEmailActivity.class);
			startActivityForResult(i, Config.REQUEST_CODE_START_ACTIVITY_ENTER_EMAIL);
			
		} else if (preference.getKey().equals(KEY_SAVE_TO_FOLDER)) {
			
			new LoadFolderToSave().execute();
		}

		// True marks the click as handled for every key.
		return true;
	}
	
	/**
	 * Shows the saved call-to-open number, formatted into the number_to_open_app string, with an
	 * OK button that only closes the dialog.
	 */
	private void showDialogCallOpen(Context context, String title) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(title);
		String number = mDbHelper.getCallNumberOpen();
		String msg = getString(R.string.number_to_open_app, number);

		builder.setMessage(msg);
		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						return;
					}
				});
		builder.show();
	}

	// ShowUnlinkDropbox
	private void showDialogUnLinkDropbox(Context context) {

		// OK removes the Dropbox account and clears every link and auto-backup setting, disabling
		// the controls that need a link. Cancel keeps the sync box ticked.
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);

		mBuilder.setMessage(getString(R.string.do_you_want_unlink));

		mBuilder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						BackupHelper.deleteAccount(getApplicationContext(),
								"DROPBOX");

						Config.setLinkToDropbox(getApplicationContext(), false);

						mCBoxSync.setChecked(false);
						mCBoxSync.setSummary(null);

						mPreBackup.setEnabled(false);
						mPreRestore.setEnabled(false);

						mCboxAutoBackup.setEnabled(false);
						mCboxAutoBackup.setChecked(false);
						mCboxAutoBackup.setSummary(null);
						Config.setDropboxAutoBackup(getApplicationContext(),
								false);
						Config.setValueDropboxAutoBackup(
								getApplicationContext(), "_NONE_");

					}
				});

		mBuilder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						mCBoxSync.setChecked(true);
					}
				});

		mBuilder.show();
	}

	@Override
	protected void onResume() {

		super.onResume();

		// IS_START_ACTIVITY is true only after a pause that no child activity result cleared, for
		// example when the app went to the background, so the user must unlock again.
		if (IS_START_ACTIVITY) {

			if (PATTERN.equals(mDbHelper.getTypePassWord())) {

				Config.startUnlockPattern(this);

			} else {

				Config.UnlockClassicPassWord(this);

			}
		}
	}

	@Override
	protected void onPause() {

		super.onPause();
		// Set on every pause; onActivityResult runs before onResume and clears it when this screen
		// itself started the paused-over activity.
		IS_START_ACTIVITY = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

		case Config.REQUEST_CODE_LINK_TO_DROPBOX:
			// The link flag and the backup, restore and auto-backup controls follow the sign-in
			// result; a failed or cancelled sign-in clears the flag and disables them.
			if (resultCode == RESULT_OK) {

				Config.setLinkToDropbox(getApplicationContext(), true);

				mPreBackup.setEnabled(true);

				mPreRestore.setEnabled(true);

				mCboxAutoBackup.setEnabled(true);

				mCBoxSync.setChecked(true);

			} else {

				mCBoxSync.setChecked(false);
				Config.setLinkToDropbox(getApplicationContext(), false);

				mPreBackup.setEnabled(false);

				mPreRestore.setEnabled(false);

				mCboxAutoBackup.setEnabled(false);
			}

			IS_START_ACTIVITY = false;
			break;

		// Pattern setup returns here; the pattern replaces the PIN, whose stored value
		// is reset to "_NONE_".
		case Config._ReqCreatePattern:

			if (resultCode == RESULT_OK) {

				mDbHelper
						.updatePassWordPattern(data
								.getStringExtra(LockPatternActivity._Pattern));
				mDbHelper.updatePassWordClassic("_NONE_");
				mDbHelper.updateTypePassWord(PATTERN);
				mListUnlockType.setValue(getString(R.string.pattern_password));
				mListUnlockType.setSummary(getString(R.string.pattern_password));

				Config.setPreferenceString(getApplicationContext(),
						"key_summary_type_pass",
						getString(R.string.pattern_password));
				Config.setPatternRecoveryString(this,
						data.getStringExtra(LockPatternActivity._PatternPlain));

			} else {

				// When setting up a pattern is cancelled during first setup rather than a change,
				// the type falls back to PIN.
				if (!IS_CHANGE_PASS) {
					mListUnlockType.setValue(PIN);
					mDbHelper.updateTypePassWord(PIN);

					Log.e("1111111", "2222222");
				}

			}

			IS_START_ACTIVITY = false;
			break;
		case Config._ReqSignIn:

			// Only a successful sign-in clears the flag. After a cancelled sign-in, onResume asks
			// for the password again.
			if (resultCode == RESULT_OK) {

				IS_START_ACTIVITY = false;
			}

			break;

		// Classic password setup switches to the classic password and clears the stored pattern;
		// a cancel outside a change reverts to the pattern.
		case Config.REQUEST_CODE_SETUP_CLASSIC_PASSWORD:

			if (resultCode == RESULT_OK) {

				mDbHelper.updatePassWordPattern("_NONE_");
				mDbHelper.updateTypePassWord(PIN);

				mListUnlockType.setValue(getString(R.string.classic_password));
				mListUnlockType.setSummary(getString(R.string.classic_password));

			} else {

				if (!IS_CHANGE_PASS) {

					mListUnlockType.setValue(PATTERN);

					mDbHelper.updateTypePassWord(PATTERN);

				}
			}

			IS_START_ACTIVITY = false;
			break;
		case Config.REQUEST_CODE_UNLOCK_CLASSIC_PASSWORD:

			IS_START_ACTIVITY = false;
			break;

		case Config.REQUEST_CODE_CHANGE_PASS_CLASSIC_PASSWORD:
			// A successful PIN change clears any stored pattern and shows PIN in the summary; the
			// stored type is left as is.
			if (resultCode == RESULT_OK) {

				mDbHelper.updatePassWordPattern("_NONE_");
				mListUnlockType.setSummary(PIN);

			} else {

				if (!IS_CHANGE_PASS) {
					mListUnlockType.setValue(PATTERN);
					mDbHelper.updateTypePassWord(PATTERN);
				}
			}

			IS_START_ACTIVITY = false;
			break;
			
		case Config.REQUEST_CODE_START_ACTIVITY_ENTER_EMAIL:
			
			IS_START_ACTIVITY = false;
			break;

		default:
			break;
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		// Only the slideshow seek bar is handled. For a stored value of 5 the database gets 5 and
		// the summary reads the speed_slide text, then " 5 ", then the seconds text.
		if (key.equals(PREFERENCE_KEY)) {

			int value = sharedPreferences.getInt(PREFERENCE_KEY, 0);
			mDbHelper.updateSpeedSlideShow(value);

			mSeekBarPreference.setSummary(getString(R.string.speed_slide) + " "
					+ value + " " + getString(R.string.seconds));
		}
	}

	@Override
	protected void onDestroy() {

		// The listener is unregistered here to pair with the registration in onCreate. The try
		// also covers the case where the receiver was never registered.
		try {
			getPreferenceScreen().getSharedPreferences()
					.unregisterOnSharedPreferenceChangeListener(this);

			unregisterReceiver(mReceiverStatus);

		} catch (Throwable e) {
		}

		super.onDestroy();
	}

	/**
	 * Runs for manual backup, manual restore and auto-backup setup. The background step lists the
	 * Dropbox root, and the result step shows a folder picker whose buttons, list clicks and
	 * create icon all report to this task. nameFolderBackup stays null until a row is picked.
	 */
	public class BackupRestoreTask extends android.os.AsyncTask<Void, Void, Void>
			implements View.OnClickListener, AdapterView.OnItemClickListener {

		private DropboxConnection mDropboxConnection;
		private boolean isBackup;
		private boolean isAutoBackup;

		private String nameFolderBackup = null;

		private ListView mListView;
		private FolderBackupAdapter mFolderBackupAdapter;
		private Dialog mDialogListFolderBackup;

		private ProgressDialog mProgressDialog;

		private ArrayList<ModelFolderBackup> mArrFolderBackup;

		public BackupRestoreTask(boolean isBackup, boolean isAutoBackup) {

			this.isBackup = isBackup;
			this.isAutoBackup = isAutoBackup;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			// Only the progress message differs: backup reads load_older_backup, and restore and
			// auto backup pass through the same isBackup check.
			if (isBackup) {

				mProgressDialog = ProgressDialog.show(Settings.this, null,
						getString(R.string.load_older_backup));

			} else {

				mProgressDialog = ProgressDialog.show(Settings.this, null,
						getString(R.string.load_backup));
			}

		}

		@Override
		protected Void doInBackground(Void... params) {

			// A fresh list is made on each run. Any failure while connecting or listing is caught
			// and logged, leaving the list empty or partly filled, so the picker can open with no
			// rows.
			mArrFolderBackup = new ArrayList<ModelFolderBackup>();
			try {
				mDropboxConnection = DropboxConnection
						.getInstance(getApplicationContext());

				if (mDropboxConnection != null) {

					CloudEntry root = new CloudEntry();
					root.path = "/";

					// Each child of the Dropbox root becomes one selectable folder, keeping its
					// name and its Dropbox path.
					ArrayList<CloudEntry> rootEntries = mDropboxConnection
							.getChilds(root);
					for (CloudEntry cloudEntry : rootEntries) {

						ModelFolderBackup item = new ModelFolderBackup();
						item.setmFolderBackup(cloudEntry.name);
						item.setmPathFolder(cloudEntry.path);

						mArrFolderBackup.add(item);
					}
				}
			} catch (Throwable e) {

				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);

			// The progress dialog is closed before the network check, so it closes on both paths.
			mProgressDialog.dismiss();

			// Without a network a toast is shown instead of the folder dialog.
			if (Util.isNetworkConnected(getApplicationContext())) {

				LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View v = mLayoutInflater.inflate(
						R.layout.dialog_list_folder_backup, null);

				mListView = (ListView) v.findViewById(R.id.listFolderBackup);
				mListView.setOnItemClickListener(this);

				ImageView mImageView = (ImageView) v
						.findViewById(R.id.createFolder);
				mImageView.setOnClickListener(this);

				TextView mTextView = (TextView) v.findViewById(R.id.title);

				Button btnCancel = (Button) v.findViewById(R.id.btnCancel);
				btnCancel.setOnClickListener(this);
				Button btnOk = (Button) v.findViewById(R.id.btnOK);
				btnOk.setOnClickListener(this);

				// The create-folder icon is shown only for backup, since restore can only use a
				// folder that already exists on Dropbox.
				if (!isBackup) {
					mImageView.setVisibility(View.GONE);
				}

				mFolderBackupAdapter = new FolderBackupAdapter(Settings.this,
						mArrFolderBackup);
				mListView.setAdapter(mFolderBackupAdapter);

				AlertDialog.Builder mBuilder = new AlertDialog.Builder(
						Settings.this);

				if (isBackup) {
					mImageView.setVisibility(View.VISIBLE);

					mTextView.setText(getString(R.string.backup_to));
				} else {
					mImageView.setVisibility(View.GONE);
					mTextView.setText(getString(R.string.restore_from));
				}

				// Backing out of the picker during auto-backup setup without picking a folder
				// unticks the box, because no folder was saved.
				mBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

					public void onCancel(DialogInterface dialog) {

						if (isAutoBackup && nameFolderBackup == null) {

							mCboxAutoBackup.setChecked(false);
						}

					}
				});

				mBuilder.setView(v);
				mBuilder.create();

				mDialogListFolderBackup = mBuilder.show();
			} else {

				Toast.makeText(getApplicationContext(),
						getString(R.string.not_connect_interner), Toast.LENGTH_LONG).show();
				// Auto backup ticked offline was never saved, so it is unticked again.
				if (isAutoBackup) {
					mCboxAutoBackup.setChecked(false);
				}
			}
		}

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			// Cancel in auto-backup mode clears the saved folder and the auto-backup flag and
			// unticks the box; manual backup and restore just close the dialog.
			case R.id.btnCancel:

				if (isAutoBackup) {

					Config.setValueDropboxAutoBackup(getApplicationContext(),
							"_NONE_");
					Config.setDropboxAutoBackup(getApplicationContext(), false);

					mCboxAutoBackup.setChecked(false);
				}

				mDialogListFolderBackup.dismiss();

				break;

			// Adds a name-only entry at the top of the picker without a path; nothing is created
			// on Dropbox here, and the name is used when OK is pressed.
			case R.id.createFolder:

				final EditText mEditText = new EditText(Settings.this);
				AlertDialog.Builder mBuilder = new AlertDialog.Builder(
						Settings.this);
				mBuilder.setView(mEditText);
				mBuilder.setTitle(getString(R.string.enter_name_folder_backup));
				mBuilder.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

								ModelFolderBackup item = new ModelFolderBackup();
								item.setmFolderBackup(mEditText.getText()
										.toString());
								mArrFolderBackup.add(0, item);

								mFolderBackupAdapter.notifyDataSetChanged();

							}
						});

				mBuilder.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

							}
						});

				mBuilder.show();

				break;

			case R.id.btnOK:

				// In auto-backup mode the box is ticked either way. Only a non-empty choice saves
				// the flag and folder name and closes the dialog; with no choice a toast asks for
				// a folder and the dialog stays open.
				if (isAutoBackup) {

					if (TextUtils.isEmpty(nameFolderBackup)) {

						Toast.makeText(
								getApplicationContext(),
								getString(R.string.please_choose_folder_to_backup),
								Toast.LENGTH_LONG).show();

					} else {

						Toast.makeText(
								getApplicationContext(),
								getString(R.string.auto_backup_to) + " "
										+ nameFolderBackup, Toast.LENGTH_LONG).show();
						mCboxAutoBackup.setSummary(getString(R.string.auto_backup_to) + " "
								+ nameFolderBackup);

						Config.setDropboxAutoBackup(getApplicationContext(),
								true);
						Config.setValueDropboxAutoBackup(
								getApplicationContext(), nameFolderBackup);

						mDialogListFolderBackup.dismiss();
					}

					mCboxAutoBackup.setChecked(true);

				} else {

					if (isBackup) {

						// Backup checks the chosen folder on Dropbox first.
						// checkExistsPhotosOnDropbox then asks about duplicates only if the folder
						// already exists.
						if (nameFolderBackup == null) {
							Toast.makeText(
									getApplicationContext(),
									getString(R.string.please_choose_folder_to_backup),
									Toast.LENGTH_LONG).show();

						} else {

							new checkExistsPhotosOnDropbox(nameFolderBackup,
									mDropboxConnection).execute();

							mDialogListFolderBackup.dismiss();

						}

					} else {

						if (nameFolderBackup == null) {
							Toast.makeText(
									getApplicationContext(),
									getString(R.string.please_choose_folder_to_restore),
									Toast.LENGTH_LONG).show();

						} else {

							// With no albums on the device there is nothing to collide with, so
							// restore starts at once with override set. Otherwise the user chooses
							// between overriding and keeping duplicates.
							int numberAlbum = mDbHelper.getNumberAlbum();

							if (numberAlbum == 0) {

								checkExistsPhotoOnDevice(false,
										nameFolderBackup, mDropboxConnection);
							} else {

								checkExistsPhotoOnDevice(true,
										nameFolderBackup, mDropboxConnection);
							}

							mDialogListFolderBackup.dismiss();

						}
					}
				}

				break;

			default:
				break;
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			// Only the name is kept, not the Dropbox path; the services receive it as
			// "key_name_folder_backup".
			nameFolderBackup = mArrFolderBackup.get(position).getmFolderBackup();
			mFolderBackupAdapter.setSelected(position);

		}
	}

	/**
	 * Restore entry point after a folder is picked. isExist true means local albums exist and the
	 * user is asked how to treat duplicates; false starts the restore service with override true.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void checkExistsPhotoOnDevice(boolean isExist,
			String nameFolderBackup, DropboxConnection mDropboxConnection) {

		if (isExist) {

			showDialogConfigSync(false, nameFolderBackup, mDropboxConnection);
		} else {
			Intent i = new Intent();
			i.setAction("com.belrolia.photos.action.restore.dropbox");
			i.putExtra("key_name_folder_backup", nameFolderBackup);
			i.putExtra("key_override_restore", true);
			startService(i);
		}
	}

	/**
	 * Tests whether the chosen backup folder exists on Dropbox before backing up. isExists starts
	 * true and turns false only when listing throws IOException, so a null connection also leads
	 * to the duplicate dialog.
	 */
	private class checkExistsPhotosOnDropbox extends
			android.os.AsyncTask<Void, Void, Void> {

		private String nameFolderBackup;
		private boolean isExists = true;
		private DropboxConnection mDropboxConnection;

		public checkExistsPhotosOnDropbox(String nameFolderBackup,
				DropboxConnection mDropboxConnection) {

			this.nameFolderBackup = nameFolderBackup;
			this.mDropboxConnection = mDropboxConnection;
		}

		@Override
		protected Void doInBackground(Void... params) {

			if (mDropboxConnection != null) {

				CloudEntry folderEntry = new CloudEntry();

				// A picked name "Photos" becomes the path "/Photos/".
				folderEntry.path = "/" + nameFolderBackup + "/";

				// A missing folder makes the listing fail
				try {
					mDropboxConnection.getChilds(folderEntry);

				} catch (IOException e) {
					e.printStackTrace();

					isExists = false;
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);

			if (isExists) {

				// An existing folder may hold earlier copies, so the user chooses between
				// overriding and keeping duplicates. A new folder is backed up at once with
				// override false.
				showDialogConfigSync(true, nameFolderBackup, mDropboxConnection);
			} else {

				Intent i = new Intent();
				i.setAction("com.belrolia.photos.action.backup.dropbox");
				i.putExtra("key_name_folder_backup", nameFolderBackup);
				i.putExtra("key_override_backup", false);

				startService(i);
			}
		}

	}

	/**
	 * Shows a single-choice list from R.array.listConfigSync and starts the backup or restore
	 * service for nameFolderBackup. Only the item equal to the override_duplicate_photos string
	 * sends override true; any other item sends false.
	 */
	private void showDialogConfigSync(boolean isBackup,
			final String nameFolderBackup,
			final DropboxConnection mDropboxConnection) {

		final String[] items = getResources().getStringArray(
				R.array.listConfigSync);

		if (isBackup) {

			SingleChoiceDialog.show(Settings.this, items,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

							if (items[which]
									.equals(getString(R.string.override_duplicate_photos))) {

								Intent i = new Intent();
								i.setAction("com.belrolia.photos.action.backup.dropbox");
								i.putExtra("key_name_folder_backup",
										nameFolderBackup);
								i.putExtra("key_override_backup", true);

								startService(i);

							} else {

								Intent i = new Intent();
								i.setAction("com.belrolia.photos.action.backup.dropbox");
								i.putExtra("key_name_folder_backup",
										nameFolderBackup);
								i.putExtra("key_override_backup", false);

								startService(i);
							}
						}
					}, getString(R.string.config_to_backup));

		} else {

			SingleChoiceDialog.show(Settings.this, items,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

							if (items[which]
									.equals(getString(R.string.override_duplicate_photos))) {

								Intent i = new Intent();
								i.setAction("com.belrolia.photos.action.restore.dropbox");
								i.putExtra("key_name_folder_backup",
										nameFolderBackup);
								i.putExtra("key_override_restore", true);
								startService(i);

							} else {

								Intent i = new Intent();
								i.setAction("com.belrolia.photos.action.restore.dropbox");
								i.putExtra("key_name_folder_backup",
										nameFolderBackup);
								i.putExtra("key_override_restore", false);

								startService(i);
							}
						}
					}, getString(R.string.config_to_restore));
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * Registered in receiverStatusBackup without a handler, so onReceive runs on the main thread
	 * and can change the preferences directly.
	 */
	private class ReceiverStatus extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(SyncConst.ACTION_REPORT)) {

				// EXTRA_STATUS is read as an int; a missing extra reads as 0 and is handled as any
				// status other than successful or failed.
				int status = intent.getExtras()
						.getInt("EXTRA_STATUS");

				// Any status besides successful or failed is treated as still running and locks
				// the Dropbox controls; those two unlock them.
				if (status != SyncConst.STATUS_SUCCESSFUL
						&& status != SyncConst.STATUS_FAILED) {

					mPreBackup.setEnabled(false);
					mPreBackup.setSummary(getString(R.string.backuping));

					mPreRestore.setEnabled(false);
					mPreRestore.setSummary(null);

					mCBoxSync.setEnabled(false);

					mCboxAutoBackup.setEnabled(false);

				} else {

					mPreBackup.setEnabled(true);
					mPreBackup.setSummary(null);

					mPreRestore.setEnabled(true);
					mPreRestore.setSummary(null);

					mCBoxSync.setEnabled(true);

					mCboxAutoBackup.setEnabled(true);
				}
			} else if (intent.getAction().equals("action_status_restore")) {

				int restoreStatus = intent.getExtras().getInt(
						"key_status_restore");

				// A running restore locks the controls; any other status unlocks them.
				if (restoreStatus == Config.STATUS_RESTORING) {

					mPreBackup.setEnabled(false);
					mPreBackup.setSummary(null);

					mPreRestore.setEnabled(false);
					mPreRestore.setSummary(getString(R.string.restoring));

					mCBoxSync.setEnabled(false);

					mCboxAutoBackup.setEnabled(false);

				} else {

					mPreBackup.setEnabled(true);
					mPreBackup.setSummary(null);

					mPreRestore.setEnabled(true);
					mPreRestore.setSummary(null);

					mCBoxSync.setEnabled(true);

					mCboxAutoBackup.setEnabled(true);
				}
			}

		}

	}

	/**
	 * Listens for both the sync report action and the "action_status_restore" broadcast; the
	 * receiver is kept in a field so onDestroy can unregister it.
	 */
	private void receiverStatusBackup() {

		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(SyncConst.ACTION_REPORT);
		mIntentFilter.addAction("action_status_restore");

		mReceiverStatus = new ReceiverStatus();
		registerReceiver(mReceiverStatus, mIntentFilter);
	}
	
	/**
	 * Lets the user pick or create a local folder for saved photos. The background step lists the
	 * folders under the current storage root, the dialog offers internal and external roots, and
	 * OK stores the relative path and starts UpdateSaveToFolder. pathFolder and nameFolder start
	 * empty, so OK refuses until a row is picked.
	 */
	private class LoadFolderToSave extends android.os.AsyncTask<Void, Void, Void> 
	implements AdapterView.OnItemClickListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener{

		private ListView mListView;

		private FolderBackupAdapter mFolderBackupAdapter;
		
		private Dialog mDialog;
		
		private ArrayList<ModelFolderBackup> mArrFolder = new ArrayList<ModelFolderBackup>();
		
		RadioButton radInternal;
		RadioButton radExternal;
		
		private String pathFolder   = "";
		private String nameFolder   = "";
		
		@Override
		protected Void doInBackground(Void... params) {

			// Storage "internal" lists PATH_SDCARD. Any other value tries PATH_EXTERNAL and falls
			// back to PATH_SDCARD if listing throws.
			if ("internal".equals(mDbHelper.getStorage())) {

				// An unreadable card leaves the list empty.
				try {
					mArrFolder = listSubfolders(Config.PATH_SDCARD);
				} catch (Throwable e) {
				}

			} else {
				
				try {

					mArrFolder = listSubfolders(Config.PATH_EXTERNAL);
					
				} catch (Throwable e) {

					mArrFolder = listSubfolders(Config.PATH_SDCARD);
				}
				
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);

			LayoutInflater mLayoutInflater = (LayoutInflater) Settings.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = mLayoutInflater.inflate(
					R.layout.dialog_list_folder_backup, null);

			LinearLayout mLayoutRad = (LinearLayout) v
					.findViewById(R.id.linearRad);
			mLayoutRad.setVisibility(View.VISIBLE);

			mListView = (ListView) v.findViewById(R.id.listFolderBackup);
			mListView.setOnItemClickListener(this);

			ImageView mImageView = (ImageView) v
					.findViewById(R.id.createFolder);
			mImageView.setOnClickListener(this);

			TextView mTextView = (TextView) v.findViewById(R.id.title);

			Button btnCancel = (Button) v.findViewById(R.id.btnCancel);
			btnCancel.setOnClickListener(this);
			Button btnOk = (Button) v.findViewById(R.id.btnOK);
			btnOk.setOnClickListener(this);

			radInternal = (RadioButton) v.findViewById(R.id.radInternal);
			radExternal = (RadioButton) v.findViewById(R.id.radExternal);
			
			File mFileExternal = new File(Config.PATH_EXTERNAL);
			
			// When PATH_EXTERNAL does not exist, only internal can be chosen; otherwise the stored
			// storage setting picks the checked button.
			if (!mFileExternal.exists()) {

				radExternal.setEnabled(false);
				radInternal.setEnabled(true);
				radInternal.setChecked(true);

			} else {

				radExternal.setEnabled(true);
				if ("internal".equals(mDbHelper.getStorage())) {

					radInternal.setChecked(true);
					radExternal.setChecked(false);

				} else {

					radExternal.setChecked(true);
					radInternal.setChecked(false);
				}

			}
			// Listeners are attached only after the initial checks, so setting the starting state
			// does not reload the folder list.
			radInternal.setOnCheckedChangeListener(this);
			radExternal.setOnCheckedChangeListener(this);
				
			
			mFolderBackupAdapter = new FolderBackupAdapter(Settings.this,
					mArrFolder);
			mListView.setAdapter(mFolderBackupAdapter);

			AlertDialog.Builder mBuilder = new AlertDialog.Builder(Settings.this);

			mTextView.setText(getString(R.string.choose_folder_to_save_photo));
			
			mBuilder.setView(v);
			mBuilder.create();

			mDialog = mBuilder.show();

		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Keeps both values. The path is stored as the save folder and shown in the summary,
			// and the name is passed to UpdateSaveToFolder to build the new album paths.
			pathFolder = mArrFolder.get(position).getmPathFolder();
			nameFolder  = mArrFolder.get(position).getmFolderBackup();
			mFolderBackupAdapter.setSelected(position);
		}
		
		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.btnCancel:

				mDialog.dismiss();

				break;

			// The folder is created at once under the root picked by the radio buttons, and it is
			// added at the top of the list with its full path so it can be picked at once.
			case R.id.createFolder:

				final EditText mEditText = new EditText(Settings.this);
				AlertDialog.Builder mBuilder = new AlertDialog.Builder(
						Settings.this);
				mBuilder.setView(mEditText);
				mBuilder.setTitle(getString(R.string.enter_name_folder_to_save));
				mBuilder.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

								ModelFolderBackup item = new ModelFolderBackup();
								item.setmFolderBackup(mEditText.getText()
										.toString());

								File mFileDir;
								if (radInternal.isChecked()) {

									mFileDir = new File(Config.PATH_SDCARD
											+ File.separator
											+ mEditText.getText().toString());

									item.setmPathFolder(Config.PATH_SDCARD
											+ File.separator
											+ mEditText.getText().toString());

								} else {

									mFileDir = new File(Config.PATH_EXTERNAL
											+ File.separator
											+ mEditText.getText().toString());

									item.setmPathFolder(Config.PATH_EXTERNAL
											+ File.separator
											+ mEditText.getText().toString());
								}
								mArrFolder.add(0, item);

								if (!mFileDir.exists()) {
									mFileDir.mkdirs();
								}
								mFolderBackupAdapter.notifyDataSetChanged();

							}
						});

				mBuilder.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

							}
						});

				mBuilder.show();

				break;

			case R.id.btnOK:

				if (TextUtils.isEmpty(pathFolder)) {

					Toast.makeText(
							getApplicationContext(),
							getString(R.string.please_choose_folder_to_save),
							Toast.LENGTH_LONG).show();

				} else {

					mPreSaveToFolder.setSummary(pathFolder);
					
					mDialog.dismiss();
					
					// Strips the storage root to keep a relative path. A pick of PATH_SDCARD +
					// "/Pics" becomes "/Pics" and is stored as "/Pics/", while the summary keeps
					// the full path.
					if (pathFolder.indexOf(Config.PATH_SDCARD) != -1) {
						
						pathFolder = pathFolder.replace(Config.PATH_SDCARD, "");
						
					} 
					
					if (pathFolder.indexOf(Config.PATH_EXTERNAL) != -1) {
						
						pathFolder = pathFolder.replace(Config.PATH_EXTERNAL, "");
						
					}

					mDbHelper.updateSaveToFolder(pathFolder + File.separator);

					
					// The radio button, not the picked path, decides which root the albums move
					// to; with neither checked, no move task starts.
					if (radInternal.isChecked()) {
						
						new UpdateSaveToFolder(nameFolder, true).execute();
						
					} else if (radExternal.isChecked()) {
						
						new UpdateSaveToFolder(nameFolder, false).execute();
						
					}
				}
				
				
				break;

			default:
				break;
			}
			
		}
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			switch (buttonView.getId()) {

			case R.id.radInternal:

				// The internal list reloads only when ExternalStorage reports it available and
				// writable; otherwise the list stays as it was.
				if (isChecked && ExternalStorage.isAvailable()
						&& ExternalStorage.isWritable()) {

					mArrFolder.clear();
					mArrFolder.addAll(listSubfolders(Config.PATH_SDCARD));
					mFolderBackupAdapter.notifyDataSetChanged();

				}

				break;

			case R.id.radExternal:

				if (isChecked) {

					// If listing the external root throws, a toast reports it, the selection flips
					// back to internal, and the list is left empty.
					try {
						
						mArrFolder.clear();
						mArrFolder.addAll(listSubfolders(Config.PATH_EXTERNAL));
						mFolderBackupAdapter.notifyDataSetChanged();
						
					} catch (Throwable e) {

						Toast.makeText(
								getApplicationContext(),
								getString(R.string.sdcard_unmounted), Toast.LENGTH_LONG)
								.show();
						
						radExternal.setChecked(false);
						radInternal.setChecked(true);
						
						mArrFolder.clear();
						mFolderBackupAdapter.notifyDataSetChanged();
					
					}
				}
				
				break;

			default:
				break;
			}
		}
		
		/**
		 * Returns every visible subdirectory of path with its name and absolute path.
		 * File.listFiles returns null for a path that is not a readable directory, and the loop
		 * then throws, which callers handle with their own try blocks.
		 */
		private ArrayList<ModelFolderBackup> listSubfolders(String path) {

			ArrayList<ModelFolderBackup> mArrFolderBackups = new ArrayList<ModelFolderBackup>();
			File mFile = new File(path);
			File[] listFile = mFile.listFiles();

			for (File file : listFile) {

				if (file.isDirectory() && !file.isHidden()) {
					ModelFolderBackup item = new ModelFolderBackup();
					item.setmFolderBackup(file.getName());
					item.setmPathFolder(file.getAbsolutePath());

					mArrFolderBackups.add(item);

				}
			}
			return mArrFolderBackups;
		}

	}
	
	/**
	 * Moves every album's photos and thumbnails to <root>/<nameFolder>/<album name>, where root is
	 * PATH_SDCARD or PATH_EXTERNAL. It updates each album's and photo's path in the database and
	 * then records the storage choice, which LoadFolderToSave reads next time.
	 */
	private class UpdateSaveToFolder extends AsyncTask<Void, Void, Void>{
		
		ProgressDialog mProgressDialog;
		
		private String nameFolder;
		private boolean isInternal;

		public UpdateSaveToFolder(String nameFolder, boolean isInternal) {
			
			this.nameFolder = nameFolder;
			this.isInternal = isInternal;
		}
		
		@Override
		protected void onPreExecute() {
		
			super.onPreExecute();
			
			mProgressDialog = ProgressDialog.show(Settings.this, null, getString(R.string.waiting_change_folder_to_save));
		}

		@Override
		protected Void doInBackground(Void... params) {

			ArrayList<ModelAlbum> mArrAlbums = mDbHelper.getArrAlbum();
			
			if (mArrAlbums != null) {
				
				for (ModelAlbum album : mArrAlbums) {
					
					// The database gets the root-relative form. With nameFolder "Pics" and album
					// "Trip", the stored path is "/Pics/Trip/", and the files go to
					// <root>/Pics/Trip.
					String newPathAlbumNon = File.separator + nameFolder + File.separator +  album.getmNameAlbum() + File.separator;
					
					mDbHelper.updatePathAlbum(album.getmIdPosition(), newPathAlbumNon);
					
					
					String newPathAlbum = "";
					String newPathAlbumThumb = "";
					
					if (isInternal) {
						 newPathAlbum = Config.PATH_SDCARD + File.separator + nameFolder + File.separator + album.getmNameAlbum();
						 newPathAlbumThumb = Config.PATH_SDCARD + File.separator + nameFolder + File.separator + album.getmNameAlbum() + File.separator + "Thumb";
					} else {
						 newPathAlbum = Config.PATH_EXTERNAL + File.separator + nameFolder + File.separator + album.getmNameAlbum();
						 newPathAlbumThumb = Config.PATH_EXTERNAL + File.separator + nameFolder + File.separator + album.getmNameAlbum() + File.separator + "Thumb";
					}
					
					File fileNewPathAlbum = new File(newPathAlbum);
					File fileNewPathAlbumThumb = new File(newPathAlbumThumb);
					// A .nomedia file keeps the media scanner from indexing the moved photos; a
					// failure to create it is only logged.
					File fileNewNomedia   = new File(newPathAlbum + File.separator + ".nomedia");
					
					if (!fileNewPathAlbum.exists()) {
						fileNewPathAlbum.mkdirs();
					} 
					
					try {
						fileNewNomedia.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					if (!fileNewPathAlbumThumb.exists()) {
						fileNewPathAlbumThumb.mkdirs();
					} 
					
					ArrayList<ModelAlbumViews> mArrAlbumViews = mDbHelper.getArrAlbumView(album.getmIdAlbum());
					
					if (mArrAlbumViews != null) {
						
						for (ModelAlbumViews albumViews : mArrAlbumViews) {
							
							File fileOld      = new File(albumViews.getmFilePath() + albumViews.getmNamePhoto() + albumViews.getmExetension());
							File fileOldThumb = new File(albumViews.getmFilePath() + File.separator + "Thumb" + File.separator + albumViews.getmNamePhoto() + ".Thumb");
							
							File fileNew = new File(newPathAlbum + File.separator + albumViews.getmNamePhoto() +albumViews.getmExetension());
							File fileNewThumb = new File(newPathAlbum + File.separator + "Thumb" + File.separator + albumViews.getmNamePhoto() + ".Thumb");
							
							// File.renameTo can fail, for example across filesystems such as
							// internal storage and an SD card. The thumbnail is then copied, and
							// the original is deleted only when the copy reports success and the
							// new file exists.
							if (fileOldThumb.exists()) {
								if (!fileOldThumb.renameTo(fileNewThumb)) {

									if (Util.copyFile(fileOldThumb.getAbsolutePath(), fileNewThumb.getAbsolutePath())) {
										if (fileNewThumb.exists()) {
											fileOldThumb.delete();
										}
									}
								}
							}
							
							
							// Each photo's database path changes only once the file is really at
							// the new place, by rename or by a confirmed copy, so a failed move
							// leaves the photo's database path unchanged.
							if (fileOld.renameTo(fileNew)) {
								
								mDbHelper.updatePathPhotosToPrivateAlbum(albumViews.getmId(), newPathAlbumNon);
								
								
							} else {
								
								if (Util.copyFile(fileOld.getAbsolutePath(), fileNew.getAbsolutePath())) {
									
									if (fileNew.exists()) {
										
										fileOld.delete();
										mDbHelper.updatePathPhotosToPrivateAlbum(albumViews.getmId(), newPathAlbumNon);
									}
								}
							}	
							
						}
						
						// File.delete removes a directory only when it is empty. The old Thumb
						// folder, .nomedia and album folder are therefore removed only if
						// everything inside was moved, and the delete results are not checked.
						File fileOldAlbumThumb = new File(album.getmPathAlbum() + File.separator + "Thumb");
						Log.e("fileOldAlbumThumb",fileOldAlbumThumb.getAbsolutePath());
						fileOldAlbumThumb.delete();
						
						File fileNomedia = new File(album.getmPathAlbum() + File.separator + ".nomedia");
						Log.e("fileNomedia", fileNomedia.getAbsolutePath());
						fileNomedia.delete();
						
						File fileOldAlbum = new File(album.getmPathAlbum());
						fileOldAlbum.delete();
						Log.e("fileOldAlbum", fileOldAlbum.getAbsolutePath());
					}
				
					
				}
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		
			super.onPostExecute(result);
			// The storage setting is written only after the move loop, so LoadFolderToSave lists
			// the new root the next time it opens.
			if (isInternal) {
				mDbHelper.updateStorage("internal");
			} else {
				mDbHelper.updateStorage("external");
			}
			
			mProgressDialog.dismiss();
		}
		
	}

}
