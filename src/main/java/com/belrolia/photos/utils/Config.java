/*
 * Holds app-wide constants (intent actions, extra keys, request codes, folder names and file
 * extensions) and static helpers that read and write the default SharedPreferences, open the
 * pattern or classic password screens for a result, and hand camera photo paths to a broadcast or
 * a service. Several static fields are filled once when the class loads: the image loader and its
 * display options, the storage location map, and PATH_EXTERNAL, which getPathExternal derives from
 * that map. The map is declared before PATH_EXTERNAL; if that order were reversed, the lookup
 * would see null and PATH_EXTERNAL would always be NONE. Each launcher chooses between setup and
 * unlock by checking whether the stored password key still returns the NONE default. The request
 * codes let the calling activity match the result when it comes back. The mIsScrolling flags and
 * IS_PUBLIC_PRIVATE are mutable state that every user of the class shares.
 */
package com.belrolia.photos.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.belrolia.photos.R;
import com.belrolia.photos.activity.PassWordClassic;
import com.belrolia.photos.activity.PatternUnlocker;
import com.belrolia.photos.db.DbException;
import com.belrolia.photos.db.DbHelper;
import com.belrolia.photos.service.SectosService;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;

import java.io.File;
import java.util.Map;

public class Config {
	/**
	 * Action strings are compared by exact value, so renaming one changes what every sender and
	 * receiver of that action must use.
	 */
	public static final String //
			ACTION_BACKUP_TO_DROPBOX = "com.belrolia.photos.action.backup.dropbox", //
			ACTION_RESTORE_TO_DROPBOX = "com.belrolia.photos.action.restore.dropbox", //
			ACTION_CREATE_THUMBNAIL = "com.belrolia.photos.action.create.thumnail",
			ACTION_SEND_ALNUM = "action_send_album",//
			ACTION_SEND_PHOTO_CAMERA = "action_send_photo_cam";

	public static final String //
			KEY_ID_ALBUM = "key_id_album", //
			KEY_PATH_ALBUM = "key_path_album",//
			KEY_NAME_ALBUM = "key_name_album",//
			KEY_NAME_FOLDER_BACKUP = "key_name_folder_backup",//
			KEY_STATUS_RESTORE = "key_status_restore", //
			ACTION_STATUS_RESTORE = "action_status_restore", //
			KEY_NUMBER_PHOTOS_RESTORE = "key_number_photos_restore", //
			KEY_SUM_NUMBER_PHOTOS_RESTORE = "key_sum_number_photos_restore", //
			ACTION_BROADCAST_PHOTO = "action_broadcast_photo", //
			KEY_BROADCAST_PHOTO = "key_broadcast_photo", //
			ACTION_BROADCAST_PHOTO_PUBLIC_PRIVATE = "action_broadcast_photo_public_private", //
			KEY_BROADCAST_ID_PHOTO_PUBLIC_PRIVATE = "key_broadcast_id_photo_public_private", //
			KEY_BROADCAST_PATH_PHOTO_PUBLIC_PRIVATE = "key_broadcast_path_photo_public_private", //
			KEY_BROADCAST_PATH_THUMB_PHOTO_PUBLIC_PRIVATE = "key_broadcast_path_thumb_photo_public_private", //
			KEY_BROADCAST_PATH_VIDEO_PUBLIC_PRIVATE = "key_broadcast_path_video_public_private", //
			KEY_BROADCAST_ARRAY_EDIT = "key_broadcast_array_edit", //
			ACTION_BROADCAST_ARRAY_EDIT = "action_broadcast_array_edit", //
			KEY_SEND_ALNUM = "key_send_album", //
			KEY_PATH_IMAGE_CAMERA = "key_path_image_camera";

	public static final String SECTOS = "Sectos", CAMERA = "camera",
			THUMBNAIL = "Thumb", EXETENSION = ".sectos";

	public static final String OK = "ok", CANCEL = "cancel";

	public static final int ID_ALBUM_CAMERA_DEFAUL = 12345;

	public static final String NOMEDIA = ".nomedia", EXETENSION_VIDEO = ".vsectos";

	public static final int ID_ALBUM_DEFAUL = 123456;
	public static final int ID_BACKUP = 1, ID_BACKUP_FAIL = 2,
			ID_RESTORE = 3, ID_RESTORE_FAIL = 4;

	public static final int STATUS_RESTORING = 1, STATUS_RESTORE_COMPLETE = 2,
			STATUS_RESTORE_FAIL = 3;

	public static final String EXETENSION_THUMBNAIL = ".Thumb",
			EXTERNAL = "external", INTERNAL = "internal";

	/**
	 * Looks up the "externalSdCard" entry and returns its absolute path only when that directory
	 * exists. If the entry is missing, get returns null and getAbsolutePath throws. The catch
	 * turns that, or any other failure, into NONE, so callers must compare the result with NONE,
	 * not with null.
	 */
	public static String getPathExternal() {
		String result = NONE;
		try {
			File mFileExternal = new File(
					externalLocations.get("externalSdCard").getAbsolutePath());
			if (mFileExternal.exists()) {
				result = externalLocations.get("externalSdCard").getAbsolutePath();
			} else {
				result = NONE;
			}
		} catch (Throwable e) {
			result = NONE;
		}
		// Logs the chosen path at error level on every call, including the one made during class
		// loading.
		Log.e("result", "" + result);
		return result;
	}

	public static ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Every image display shares these options. An empty URI or a failed load shows the logo, and
	 * bitmaps are cached in memory and on disk and scaled exactly to the target view. RGB_565 uses
	 * 2 bytes per pixel instead of 4, so a 300x300 bitmap takes 180,000 bytes rather than 360,000.
	 * Images fade in over 300 ms.
	 */
	public static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.ic_logo)
			.resetViewBeforeLoading().cacheInMemory()
			.showImageOnFail(R.drawable.ic_logo).resetViewBeforeLoading()
			.cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new FadeInBitmapDisplayer(300)).build();

	public static boolean mIsScrolling = false;

	public static final int MAX_PIXELS_WIDTH = 300, MAX_PIXELS_HEIGHT = 300;

	/**
	 * Sentinel for an unset string preference or an unavailable external path; a stored value
	 * equal to it means no password has been set yet.
	 */
	public static final String NONE = "_NONE_";
	public static boolean mIsScrolling_ShadyPhotos = false;
	public static boolean mIsScrolling_publicPhotos = false;
	public static boolean mIsScrolling_privatePhotos = false;

	public static final String KEY_GET_PATH_IMAGE = "key_get_path_image",
			KEY_PUT_BITMAP = "key_put_bitmap",
			KEY_OVERRIDE_BACKUP = "key_override_backup",
			KEY_OVERRIDE_RESTORE = "key_override_restore",
			TMP_SHADY_PHOTOS = "tmpShady",
			KEY_OBJECT_PHOTO = "key_object_photo";

	public static final String KEY_TMP_ROTATE = "key_tmp_rotate";

	// Request code to link to Dropbox
	public static final int REQUEST_CODE_LINK_TO_DROPBOX = 12;

	public static final int PUBLIC = 0, PRIVATE = 1;

	public static final String KEY_VALUES_PASSWORD = "key_values_password";
	public static final int REQUEST_CODE_IMAGE = 10;
	public static final int REQUEST_CODE_CAPTURE_IMAGE = 11;
	public static final int _ReqCreatePattern = 13;
	public static final int _ReqSignIn = 14;

	public static final String KEY_FIRST_OPEN_APP = "key_first_open_app";
	public static final String KEY_STYLE_VIEW = "key_style_view";

	public static final String KEY_UNLOCK_CLASSIC_PASSWORD = "key_unlock_classic_password",
			KEY_SETUP_CLASSIC_PASSWORD = "key_setup_classic_password",
			KEY_CHANGE_PASS_CLASSIC_PASSWORD = "key_change_pass_classic_password";
	public static final String KEY_CALL_NUMBER_TO_OPEN = "key_call_number_to_open",
			KEY_RESET_DATA = "key_reset_data";
	public static final String KEY_POSISTION_ALBUM = "key_position_album";

	public static final int REQUEST_CODE_START_ACTIVITY = 15,
			REQUEST_CODE_SETUP_CLASSIC_PASSWORD = 16,
			REQUEST_CODE_UNLOCK_CLASSIC_PASSWORD = 17,
			REQUEST_CODE_START_ACTIVITY_HELP_USING = 18,
			REQUEST_CODE_START_ACTIVITY_PLAY_VIDEO = 19,
			REQUEST_CODE_SHARE_FILE = 20, REQUEST_CODE_EDIT_PHOTO = 21,
			REQUEST_CODE_START_SHADY_CAM = 22,
			REQUEST_CODE_CHANGE_PASS_CLASSIC_PASSWORD = 23,
			REQUEST_CODE_START_ACTIVITY_ENTER_EMAIL = 24,
			REQUEST_CODE_RESET_DATA = 25;

	public static final String KEY_START_ACTIVITY = "key_start_activity";

	public static final String KEY_VALUES_PASSWORD_CLASSIC = "key_values_password_classic";

	public static final String KEY_PUBLIC = "key_public", KEY_PRIVATE = "key_private";
	public static final String KEY_IS_START_HELP_ACIVITY = "key_is_start_help_activity";

	public static final String KEY_PATH_IMAGE = "key_path_image";
	public static final String KEY_POSITION_IMAGE = "key_position_image";
	public static final String KEY_SLIDE_SHOW = "key_slide_show";
	public static final String KEY_SUM_NUMBER_PHOTO = "key_sum_number_photo";
	public static final String KEY_SUMMARY_TYPE_PASS = "key_summary_type_pass";
	public static final String KEY_ID_ALBUM_PRIVATE = "key_id_album_private";

	public static final String KEY_INCORRECT_PASS = "key_incorrect_pass";

	public static final String DEFAULT_NUMBER_CALL_TO_OPEN = "***1234###";
	/**
	 * Mutable and shared by every caller; it holds PUBLIC (0) or PRIVATE (1).
	 */
	public static int IS_PUBLIC_PRIVATE = PUBLIC;

	/**
	 * The two bounds are equal, so wherever both are applied the only accepted length is exactly
	 * 4.
	 */
	public static final int MIN_PASS = 4, MAX_PASS = 4;

	private static final String KEY_PIN_RECOVERY = "pin_recovery";
	private static final String KEY_PATTERN_RECOVERY = "pattern_recovery";

	/**
	 * Returns defaultV only when the key is absent. A key stored with another type makes getString
	 * throw ClassCastException.
	 */
	public static String getPreferenceStringWithDefaultValue(
			Context context, String keyPre, String defaultV) {
		SharedPreferences mPre = PreferenceManager
				.getDefaultSharedPreferences(context);
		return mPre.getString(keyPre, defaultV);
	}

	public static final int DEFAULT_SPEED_SLIDESHOW = 4;

	/**
	 * commit writes to disk on the calling thread and returns only when the write has finished;
	 * every setter in this class works this way.
	 */
	public static void setPreferenceInt(Context context, String key, int value) {
		SharedPreferences mPre = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = mPre.edit();
		edit.putInt(key, value);
		edit.commit();
	}

	public static boolean getPreferenceBooleanWithDefaultValue(Context context,
			String keyPre, boolean defaultV) {
		SharedPreferences mPre = PreferenceManager
				.getDefaultSharedPreferences(context);
		return mPre.getBoolean(keyPre, defaultV);
	}

	/**
	 * Despite its name, this method takes no default argument; an absent key always reads as 0.
	 */
	public static int getPreferenceIntWithDefaultValue(Context context,
			String keyPre) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(
				keyPre, 0);
	}

	public static void setPreferenceBoolean(Context context, String keyPre,
			boolean value) {
		SharedPreferences mPre = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = mPre.edit();
		edit.putBoolean(keyPre, value);
		edit.commit();
	}

	/**
	 * An absent key reads as false, the same as getPreferenceBooleanWithDefaultValue called with
	 * false.
	 */
	public static boolean getPreferenceBoolean(Context context, String keyPre) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(keyPre, false);
	}

	public static void setPreferenceString(Context context, String keyPre,
			String value) {
		SharedPreferences mPre = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = mPre.edit();
		edit.putString(keyPre, value);
		edit.commit();
	}

	/**
	 * Because the default is NONE rather than null, the launchers below can call equals on the
	 * result directly.
	 */
	public static String getPreferenceString(Context context, String keyPre) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(keyPre, NONE);
	}
	
	// One eighth of the app's memory class, in bytes
	public static int getCacheSize(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		return (1024 * 1024 * activityManager.getMemoryClass()) / 8;
	}

	/**
	 * Starts PatternUnlocker in create mode; the result returns under _ReqCreatePattern.
	 */
	public static void setupLockPattern(Activity activity) {
		Intent intent = new Intent(activity, PatternUnlocker.class);
		intent.putExtra(PatternUnlocker._Mode,
				LockPatternActivity.LPMode.CreatePattern);
		activity.overridePendingTransition(0, 0);
		activity.startActivityForResult(intent, _ReqCreatePattern);
	}

	/**
	 * If the database cannot be opened, the helper reports the error, finishes the calling
	 * activity and starts nothing. Otherwise it passes the stored pattern and the
	 * invisible-pattern setting to PatternUnlocker in compare mode, and the result returns under
	 * _ReqSignIn.
	 */
	public static void startUnlockPattern(Activity activity) {
		DbHelper mDbHelper;
		try {
			mDbHelper = DbHelper.getInstance(activity);
		} catch (DbException e) {
			Util.handleDbException(activity);
			activity.finish();
			return;
		}
		Intent intent = new Intent(activity, PatternUnlocker.class);
		intent.putExtra(PatternUnlocker._Mode,
				LockPatternActivity.LPMode.ComparePattern);
		intent.putExtra(PatternUnlocker._Pattern,
				mDbHelper.getPassWordPattern());
		intent.putExtra(PatternUnlocker._InvisibleMode,
				mDbHelper.getInvisiblePattern());
		activity.startActivityForResult(intent, _ReqSignIn);
	}

	public static void startActivityUnlockPattern(Activity activity) {
		// If KEY_VALUES_PASSWORD has never been stored, getPreferenceString returns NONE and the
		// user is sent to create a pattern; any stored value leads to the compare screen instead.
		if (getPreferenceString(activity, KEY_VALUES_PASSWORD).equals(NONE)) {
			setupLockPattern(activity);
		} else {
			startUnlockPattern(activity);
		}
	}

	/**
	 * These paths are computed once at class load, so a later change in storage state does not
	 * update them.
	 */
	public static final String PATH_SDCARD = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * This gives "/Android/data/com.belrolia.photos-data/"; PATH_DEFAULT puts the external storage
	 * root in front of it.
	 */
	public final static String PATH_OUT_SDCARD = File.separator + "Android"
			+ File.separator + "data" + File.separator
			+ "com.belrolia.photos-data" + File.separator;
	public static final String PATH_DEFAULT = Environment
			.getExternalStorageDirectory() + PATH_OUT_SDCARD;
	
	
	/**
	 * Inside the DCIM directory, the method prefers "100MEDIA", then "100ANDRO", and otherwise
	 * uses "Camera", which it creates if missing. If DCIM itself is missing, the method goes
	 * straight to DCIM/Camera and calls mkdirs, which also creates DCIM. The mkdirs result is not
	 * checked, and the path always ends with a separator, e.g. ".../DCIM/Camera/".
	 */
	public static String pathCamera(){
		File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

		if (path.exists()) {
			File tmpFolder = new File(path, "100MEDIA");
			if (tmpFolder.exists()) {
				path = tmpFolder;
			} else {
				tmpFolder = new File(path, "100ANDRO");
				if (tmpFolder.exists()) {
					path = tmpFolder;
				} else {
					path = new File(path, "Camera");
					if (!path.exists()) {
						path.mkdirs();
					}
				}
			}
		} else {
			path = new File(path, "Camera");
			path.mkdirs();
		}
		
		return path+File.separator;
	}

	/**
	 * getPathExternal reads the "externalSdCard" key from this map, so the map must be filled
	 * before PATH_EXTERNAL is initialised below.
	 */
	public static Map<String, File> externalLocations = ExternalStorage
			.getAllStorageLocations();

	/**
	 * This value is fixed at class load and is NONE when no existing external card directory was
	 * found.
	 */
	public static String PATH_EXTERNAL = getPathExternal();

	/**
	 * The three classic-password launchers differ only in which extra key carries the NONE value
	 * and which request code comes back.
	 */
	public static void setupClassicPassWord(Activity activity) {
		Intent i = new Intent(activity, PassWordClassic.class);
		i.putExtra(KEY_SETUP_CLASSIC_PASSWORD, NONE);
		activity.startActivityForResult(i, REQUEST_CODE_SETUP_CLASSIC_PASSWORD);
	}

	public static void changeClassicPassWord(Activity activity) {
		Intent i = new Intent(activity, PassWordClassic.class);
		i.putExtra(KEY_CHANGE_PASS_CLASSIC_PASSWORD, NONE);
		activity.startActivityForResult(i,
				REQUEST_CODE_CHANGE_PASS_CLASSIC_PASSWORD);
	}

	public static void UnlockClassicPassWord(Activity activity) {
		Intent i = new Intent(activity, PassWordClassic.class);
		i.putExtra(KEY_UNLOCK_CLASSIC_PASSWORD, NONE);
		activity.startActivityForResult(i, REQUEST_CODE_UNLOCK_CLASSIC_PASSWORD);
	}

	/**
	 * Uses the same NONE test as the pattern launcher, applied to the classic password key: an
	 * unset value leads to setup, anything else leads to unlock.
	 */
	public static void startActivityUnlockClassic(Activity activity) {
		if (getPreferenceString(activity, KEY_VALUES_PASSWORD_CLASSIC).equals(
				NONE)) {
			setupClassicPassWord(activity);
		} else {
			UnlockClassicPassWord(activity);
		}
	}

	// Recovery Code
	public static String getPINRecoveryString(Context context) {
		return getPreferenceStringWithDefaultValue(context, KEY_PIN_RECOVERY,
				null);
	}

	public static void setPINRecoveryString(Context context, String value) {
		setPreferenceString(context, KEY_PIN_RECOVERY, value);
	}

	public static String getPatternRecoveryString(Context context) {
		return getPreferenceStringWithDefaultValue(context,
				KEY_PATTERN_RECOVERY, null);
	}

	public static void setPatternRecoveryString(Context context, String value) {
		setPreferenceString(context, KEY_PATTERN_RECOVERY, value);
	}

	/**
	 * The Dropbox settings use literal key strings, so any other code reading them must use the
	 * exact same spelling.
	 */
	public static void setDropboxAutoBackup(Context context, boolean value) {
		setPreferenceBoolean(context, "dropbox_auto_backup", value);
	}

	public static boolean getDropboxAutoBackup(Context context) {
		return getPreferenceBooleanWithDefaultValue(context, "dropbox_auto_backup", false);
	}

	public static void setValueDropboxAutoBackup(Context context, String value) {
		setPreferenceString(context, "dropbox_value_auto_backup", value);
	}

	/**
	 * Returns NONE, not null, while no auto-backup value has been saved.
	 */
	public static String getValueDropboxAutoBackup(Context context) {
		return getPreferenceStringWithDefaultValue(context, "dropbox_value_auto_backup", Config.NONE);
	}

	public static void setLinkToDropbox(Context context, boolean value) {
		setPreferenceBoolean(context, "keySync", value);
	}

	public static boolean getLinkToDropbox(Context context) {
		return getPreferenceBooleanWithDefaultValue(context,
				"keySync", false);
	}

	/**
	 * Sends an implicit broadcast, so only receivers registered for ACTION_SEND_PHOTO_CAMERA get
	 * the path.
	 */
	public static void sendBroadcastPhoto(Context context, String pathPhoto) {
		Intent i = new Intent();
		i.setAction(ACTION_SEND_PHOTO_CAMERA);
		i.putExtra(KEY_PATH_IMAGE_CAMERA, pathPhoto);
		context.sendBroadcast(i);
	}

	/**
	 * Uses the same action and extra as the broadcast, but targets SectosService directly through
	 * an explicit intent.
	 */
	public static void sendPhotoToService(Activity activity, String pathPhoto) {
		Intent i = new Intent(activity, SectosService.class);
		i.setAction(ACTION_SEND_PHOTO_CAMERA);
		i.putExtra(KEY_PATH_IMAGE_CAMERA, pathPhoto);
		activity.startService(i);
	}
	
}
