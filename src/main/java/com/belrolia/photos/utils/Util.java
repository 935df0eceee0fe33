/*
 * Static helpers that move media files into and out of a private album folder under a hidden
 * extension, share those files, and check storage, network and telephony state. The
 * moveImageToMyAlbum methods strip the storage root from both paths to get album-relative paths,
 * make sure the output folder and an album record exist in DbHelper, write a JPEG thumbnail for
 * images, then rename the file to name plus ".sectos" or ".vsectos" (or copy and delete the source
 * when rename fails), record it in the private album and pass idPhoto to DBProvider.
 * moveImageToStockAlbum runs the same move in the other direction. ShareFileTask uses a background
 * thread to turn hidden files into shareable URIs, then hands them to shareFile or
 * shareFileMultiple. Config.IS_PUBLIC_PRIVATE decides whether files are copied and whether a
 * progress dialog appears.
 */
package com.belrolia.photos.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.belrolia.photos.R;
import com.belrolia.photos.activity.MainActivity;
import com.belrolia.photos.db.DBProvider;
import com.belrolia.photos.db.DbException;
import com.belrolia.photos.db.DbHelper;
import com.belrolia.photos.model.ModelAlbum;
import com.belrolia.photos.model.ModelAlbumViews;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class Util {

	/**
	 * Height for a 4:3 frame, truncated by integer division: 100 gives 75 and 10 gives 30/4 = 7.
	 * w*3 is evaluated first, so w must stay below Integer.MAX_VALUE / 3 to avoid overflow.
	 */
	public static int w2h (int w){
		return w*3/4;
	}
            
	/**
	 * Runs in three steps in AsyncTask order. onPreExecute shows a dialog on the UI thread,
	 * doInBackground builds the URI list, and onPostExecute dismisses the dialog, shares, and
	 * empties the list the caller passed in.
	 */
	public static class ShareFileTask extends AsyncTask<Void, Void, Void> {

		private Activity activity;
		private ProgressDialog mProgressDialog;
		private ArrayList<ModelAlbumViews> mArrAlbumViews;
		/**
		 * Assigned in doInBackground and read in onPostExecute; AsyncTask runs onPostExecute only
		 * after doInBackground returns, so the list is set before it is read.
		 */
		private ArrayList<Uri> mArrPath;

		public ShareFileTask(Activity activity, ArrayList<ModelAlbumViews> mArrAlbumViews) {
			super();
			this.activity = activity;
			this.mArrAlbumViews = mArrAlbumViews;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (Config.IS_PUBLIC_PRIVATE == Config.PRIVATE) {
				// Shown only in private mode; onPostExecute dismisses it under the same check, so
				// the two conditions must stay matched.
				mProgressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.waiting_for_load));
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			String from, to;
			mArrPath = new ArrayList<Uri>();
			for (ModelAlbumViews item : mArrAlbumViews) {
				// The path is concatenated with no separator, so getmFilePath must already end
				// with one, as moveImageToMyAlbum stores outPath.
				from = item.getmFilePath() + item.getmNamePhoto() + item.getmExetension();

				File folderTmp = new File(activity.getExternalCacheDir(), "tmpShady");
				// The cache folder is created once, and the ".nomedia" marker placed in it tells
				// the Android media scanner to skip its files.
				if (!folderTmp.exists()) {
					folderTmp.mkdirs();
					File noMediaFile = new File(folderTmp, ".nomedia");
					try {
						noMediaFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Reset for each item. If the extension is neither hidden one, to stays "" and new
				// File("") does not exist. The copy to "" then fails inside copyFile, so that item
				// is left out of the list.
				to = "";
				if (Config.IS_PUBLIC_PRIVATE == Config.PRIVATE) {
					if (item.getmExetension() != null && item.getmExetension().equals(".sectos")) {
						// Hidden images always get a ".png" name and hidden videos an ".mp4" name,
						// whatever their format was before they were hidden.
						to = folderTmp.getAbsolutePath() + File.separator + item.getmNamePhoto() + ".png";
					} else if (item.getmExetension() != null && item.getmExetension().equals(".vsectos")) {
						to = folderTmp.getAbsolutePath() + File.separator + item.getmNamePhoto() + ".mp4";
					}

					File mFileTo = new File(to);
					// A file already in the cache under that name is shared as it is, without
					// copying again.
					if (!mFileTo.exists()) {
						if (copyFile(from, to)) {
							if (mFileTo.exists()) {
								mArrPath.add(Uri.parse("file://" + to));
							}
						}
					} else {
						mArrPath.add(Uri.parse("file://" + to));
					}
				} else {
					// In public mode no copy is made, and the URI is built from getmFilePath
					// alone, with no name or extension appended.
					to = item.getmFilePath();
					mArrPath.add(Uri.parse("file://" + to));
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (Config.IS_PUBLIC_PRIVATE == Config.PRIVATE) {
				mProgressDialog.dismiss();
			}

			// One URI goes out through ACTION_SEND and several through ACTION_SEND_MULTIPLE. An
			// empty list shares nothing.
			if (mArrPath.size() == 1) {
				shareFile(activity, mArrPath.get(0));
			} else if (mArrPath.size() > 1) {
				shareFileMultiple(activity, mArrPath);
			}

			// Empties the caller's list, so the selection it passed in is gone once sharing
			// starts.
			mArrAlbumViews.clear();
		}

	}

	/**
	 * Returns false when oldPath does not exist or on any failure, which can leave a partial
	 * target file.
	 */
	public static boolean copyFile(String oldPath, String newPath) {

		boolean result = false;
		try {
			int byteread;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) { // file exists

				try (InputStream inStream = new FileInputStream(oldPath); // read file
						FileOutputStream fs = new FileOutputStream(newPath)) {

					// Copies in 1024-byte chunks until read returns -1 at end of stream.
					byte[] buffer = new byte[1024];
					while ((byteread = inStream.read(buffer)) != -1) {
						fs.write(buffer, 0, byteread);
					}
				}
				// Set only once try-with-resources has closed both streams without an exception;
				// the catch below swallows every Throwable.
				result = true;
			}
		} catch (Throwable e) {
		}
		return result;
	}

	/** Where the file name of a path ends before its extension: its last '.', or the path's end. */
	public static int nameEnd(String path) {
		// With "/a/b.c/photo", the last '.' is at 4 and the last '/' at 6, so the result is the
		// length, 12. With "/a/p.jpg", it is the index of the '.', 4. A path with neither
		// character compares -1 with -1 and also returns the length.
		return path.lastIndexOf(".") > path.lastIndexOf("/") ? path.lastIndexOf(".") : path.length();
	}

	/**
	 * Returns the value of AddPhotosToPrivateAlbum cast to int. It returns 0 when either path is
	 * null, when the database can't be opened, or when both the rename and the copy fail. The
	 * album is always the default one, found by its localized name.
	 */
	public static int moveImageToMyAlbumDefault(Context context, int idPhoto, String inPath, String outPath,
			boolean isVideo) {

		String inPathAlbum = "", outPathAlbum = "", pathDefault = null;

		// album id used when the default album has to be created
		int idAlbumDefault = Config.ID_ALBUM_DEFAUL;
		int result = 0;

		if (inPath != null && outPath != null) {

			// If inPath contains both roots, the PATH_EXTERNAL check runs second and wins. If it
			// contains neither, pathDefault stays null, and string concatenation later gives a
			// thumbnail path that starts with "null".
			if (inPath.indexOf(Config.PATH_SDCARD) != -1) {
				inPathAlbum = inPath.replace(Config.PATH_SDCARD, "");
				pathDefault = Config.PATH_SDCARD;
			}

			if (inPath.indexOf(Config.PATH_EXTERNAL) != -1) {
				inPathAlbum = inPath.replace(Config.PATH_EXTERNAL, "");
				pathDefault = Config.PATH_EXTERNAL;
			}

			// outPathAlbum stays "" when outPath is under neither root.
			if (outPath.indexOf(Config.PATH_SDCARD) != -1) {
				outPathAlbum = outPath.replace(Config.PATH_SDCARD, "");
			}

			if (outPath.indexOf(Config.PATH_EXTERNAL) != -1) {
				outPathAlbum = outPath.replace(Config.PATH_EXTERNAL, "");
			}

			// Keeps the whole inPath as the name if the substring below throws.
			String namePhoto = inPath;
			DbHelper mDbHelper;
			try {
				mDbHelper = DbHelper.getInstance(context);
			} catch (DbException e) {
				e.printStackTrace();
				handleDbException(context);
				// The toast has already been shown, so the caller only sees 0.
				return 0;
			}
			try {
				// Name runs from after the last '/' to the last '.' of the file name, or to its end
				// when the file name has no '.'.
				namePhoto = inPath.substring(inPath.lastIndexOf("/") + 1, nameEnd(inPath));
			} catch (Throwable e) {
			}

			File fileIn = new File(inPath);
			File fileOut;
			if (isVideo) {
				// outPath is joined directly, so it must end with a separator:
				// "/sd/Sectos/Default/" with inPath "/sd/DCIM/a.jpg" gives
				// "/sd/Sectos/Default/a.vsectos".
				fileOut = new File(outPath + namePhoto + ".vsectos");
			} else {
				fileOut = new File(outPath + namePhoto + ".sectos");
			}

			File outFolder = new File(outPath);
			// For a new folder, ".nomedia" is written only if mkdirs succeeds, but the album
			// record is added with Config.ID_ALBUM_DEFAUL either way. Every error is swallowed.
			if (!outFolder.exists()) {
				try {
					if (outFolder.mkdirs()) {
						File noMediaFile = new File(outFolder, ".nomedia");
						noMediaFile.createNewFile();
					}
					mDbHelper.addNewAlbum(context.getString(R.string.album_default), outPathAlbum, idAlbumDefault);
				} catch (Throwable e) {
				}
			} else {
				// For an existing folder, looks for an album whose name matches the default name,
				// ignoring case, and adopts its id. An album is added only when none matches.
				ArrayList<ModelAlbum> mArrAlbum = mDbHelper.getArrAlbum();
				boolean isExists = false;
				if (mArrAlbum != null) {
					for (ModelAlbum item : mArrAlbum) {
						if (item.getmNameAlbum().equalsIgnoreCase(context.getString(R.string.album_default))) {
							isExists = true;
							idAlbumDefault = item.getmIdAlbum();
							break;
						}
					}
				}
				if (!isExists) {
					mDbHelper.addNewAlbum(context.getString(R.string.album_default), outPathAlbum, idAlbumDefault);
				}
			}

			// Only images get a thumbnail, fetched from the content resolver by idPhoto. A failure
			// is logged and does not stop the move.
			if (!isVideo) {
				try {
					Bitmap bitmapThumb = BitmapUtils.getThumbnailById(context.getContentResolver(), idPhoto);
					if (bitmapThumb != null) {
						File thumbFolder = new File(outFolder.getAbsoluteFile() + File.separator + "Thumb");
						Log.e("dictOutThumb", thumbFolder.getAbsolutePath());
						if (!thumbFolder.exists()) {
							thumbFolder.mkdirs();
						}
						// Built from pathDefault + outPathAlbum, not outFolder, with no separator
						// before "Thumb"; it lands in thumbFolder only when outPath ends with a
						// separator.
						File fileThumb = new File(
								pathDefault + outPathAlbum + "Thumb" + File.separator + namePhoto + ".Thumb");
						// An existing thumbnail is kept, whereas moveImageToMyAlbum always writes
						// it again.
						if (!fileThumb.exists()) {
							FileOutputStream mStream = new FileOutputStream(fileThumb);
							bitmapThumb.compress(Bitmap.CompressFormat.JPEG, 100, mStream);
							mStream.flush();
							mStream.close();

						}
					}
				} catch (Throwable e1) {
					e1.printStackTrace();
				}
			}

			// File.renameTo can fail, for example across file systems, so a failure falls through
			// to the copy-and-delete path below.
			Boolean isSuccessful = fileIn.renameTo(fileOut);
			if (isSuccessful) {
				ModelAlbumViews item = new ModelAlbumViews();
				item.setmFilePath(outPath);
				item.setmNamePhoto(namePhoto);

				if (isVideo) {
					// Stores the album-relative source and target paths with the hidden extension,
					// then passes idPhoto to DBProvider.deleteVideos.
					result = (int) mDbHelper.AddPhotosToPrivateAlbum(inPathAlbum, outPathAlbum, namePhoto,
							".vsectos", idAlbumDefault);
					item.setmExetension(".vsectos");
					DBProvider.deleteVideos(context, idPhoto);
				} else {
					result = (int) mDbHelper.AddPhotosToPrivateAlbum(inPathAlbum, outPathAlbum, namePhoto,
							".sectos", idAlbumDefault);
					item.setmExetension(".sectos");
					DBProvider.deletePhotos(context, idPhoto);
				}
			} else {
				// The copy counts only when copyFile succeeds and the target exists.
				if (copyFile(fileIn.getAbsolutePath(), fileOut.getAbsolutePath())) {
					if (fileOut.exists()) {
						ModelAlbumViews item = new ModelAlbumViews();
						item.setmFilePath(outPath);
						item.setmNamePhoto(namePhoto);
						// The source is deleted only after the copy is confirmed to exist.
						if (fileIn.exists()) {
							fileIn.delete();
						}

						if (isVideo) {
							result = (int) mDbHelper.AddPhotosToPrivateAlbum(inPathAlbum, outPathAlbum, namePhoto,
									".vsectos", idAlbumDefault);
							item.setmExetension(".vsectos");
							DBProvider.deleteVideos(context, idPhoto);
						} else {
							result = (int) mDbHelper.AddPhotosToPrivateAlbum(inPathAlbum, outPathAlbum, namePhoto,
									".sectos", idAlbumDefault);
							item.setmExetension(".sectos");
							DBProvider.deletePhotos(context, idPhoto);
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Follows the same steps as moveImageToMyAlbumDefault, but for the album the caller names. On
	 * success it appends a ModelAlbumViews record to mArrAlbumViews when that list is not null.
	 * Unlike the default variant, it opens the database before checking the paths.
	 */
	public static int moveImageToMyAlbum(Context context, int idPhoto, String inPath, String outPath, boolean isVideo,
			int idAlbum, String nameAlbum, ArrayList<ModelAlbumViews> mArrAlbumViews) {

		String inPathAlbum = "", outPathAlbum = "", pathDefault = null;

		DbHelper mDbHelper;
		try {
			mDbHelper = DbHelper.getInstance(context);
		} catch (DbException e) {
			e.printStackTrace();
			handleDbException(context);
			return 0;
		}
		int result = 0;
		if (inPath != null && outPath != null) {
			if (inPath != null && outPath != null) {
				if (inPath.indexOf(Config.PATH_SDCARD) != -1) {
					inPathAlbum = inPath.replace(Config.PATH_SDCARD, "");
					pathDefault = Config.PATH_SDCARD;
				}

				if (inPath.indexOf(Config.PATH_EXTERNAL) != -1) {
					inPathAlbum = inPath.replace(Config.PATH_EXTERNAL, "");
					pathDefault = Config.PATH_EXTERNAL;
				}

				if (outPath.indexOf(Config.PATH_SDCARD) != -1) {
					outPathAlbum = outPath.replace(Config.PATH_SDCARD, "");
				}

				if (outPath.indexOf(Config.PATH_EXTERNAL) != -1) {
					outPathAlbum = outPath.replace(Config.PATH_EXTERNAL, "");
				}
			}

			// This cuts at the last '.', so "a.b.jpg" gives "a.b"; a file name with no '.' is kept
			// whole.
			String namePhoto = inPath.substring(inPath.lastIndexOf("/") + 1, nameEnd(inPath));
			File fileIn = new File(inPath);
			File fileOut = new File(outPath);
			File fileOutFinal;
			if (isVideo) {
				fileOutFinal = new File(outPath + namePhoto + ".vsectos");
			} else {
				fileOutFinal = new File(outPath + namePhoto + ".sectos");
			}

			Log.e("outPathAlbum", "" + outPathAlbum);

			// For a new folder, the album record is added only when mkdirs succeeds.
			if (!fileOut.exists()) {
				try {
					if (fileOut.mkdirs()) {
						mDbHelper.addNewAlbum(nameAlbum, outPathAlbum, idAlbum);
						File noMediaFile = new File(fileOut, ".nomedia");
						noMediaFile.createNewFile();
					}
				} catch (Throwable e1) {
				}
			} else {
				// For an existing folder, an album found by name, ignoring case, replaces the
				// idAlbum passed in.
				ArrayList<ModelAlbum> mArrAlbum = mDbHelper.getArrAlbum();
				boolean isExists = false;
				if (mArrAlbum != null) {
					for (ModelAlbum item : mArrAlbum) {
						if (item.getmNameAlbum().equalsIgnoreCase(nameAlbum)) {
							isExists = true;
							idAlbum = item.getmIdAlbum();
							break;
						}
					}
				}
				if (!isExists) {
					mDbHelper.addNewAlbum(nameAlbum, outPathAlbum, idAlbum);
				}
			}

			if (!isVideo) {
				try {
					Bitmap bitmapThumb = BitmapUtils.getThumbnailById(context.getContentResolver(), idPhoto);
					if (bitmapThumb != null) {
						// Here the folder path puts a separator before "Thumb", but the file path
						// below does not.
						File thumbFolder = new File(pathDefault + outPathAlbum + File.separator + "Thumb");
						if (!thumbFolder.exists()) {
							thumbFolder.mkdirs();
						}
						File fileThumb = new File(
								pathDefault + outPathAlbum + "Thumb" + File.separator + namePhoto + ".Thumb");
						// The thumbnail is written every time, replacing any existing one.
						FileOutputStream mStream = new FileOutputStream(fileThumb);
						bitmapThumb.compress(Bitmap.CompressFormat.JPEG, 100, mStream);
						mStream.flush();
						mStream.close();
					}
				} catch (Throwable e1) {
					e1.printStackTrace();
				}
			}
			Boolean isSuccessful = fileIn.renameTo(fileOutFinal);
			if (isSuccessful) {
				ModelAlbumViews item = new ModelAlbumViews();
				item.setmFilePath(outPath);
				item.setmNamePhoto(namePhoto);

				if (isVideo) {
					result = (int) mDbHelper.AddPhotosToPrivateAlbum(inPathAlbum, outPathAlbum, namePhoto,
							".vsectos", idAlbum);
					item.setmExetension(".vsectos");
					DBProvider.deleteVideos(context, idPhoto);
				} else {
					result = (int) mDbHelper.AddPhotosToPrivateAlbum(inPathAlbum, outPathAlbum, namePhoto,
							".sectos", idAlbum);
					item.setmExetension(".sectos");
					DBProvider.deletePhotos(context, idPhoto);
				}

				// The caller's list receives the record only when the move succeeded.
				if (mArrAlbumViews != null) {
					mArrAlbumViews.add(item);
				}
			} else {
				if (copyFile(fileIn.getAbsolutePath(), fileOutFinal.getAbsolutePath())) {
					if (fileOutFinal.exists()) {
						ModelAlbumViews item = new ModelAlbumViews();
						item.setmFilePath(outPath);
						item.setmNamePhoto(namePhoto);
						if (fileIn.exists()) {
							fileIn.delete();
						}
						if (isVideo) {
							result = (int) mDbHelper.AddPhotosToPrivateAlbum(inPathAlbum, outPathAlbum, namePhoto,
									".vsectos", idAlbum);
							item.setmExetension(".vsectos");
							DBProvider.deleteVideos(context, idPhoto);
						} else {
							result = (int) mDbHelper.AddPhotosToPrivateAlbum(inPathAlbum, outPathAlbum, namePhoto,
									".sectos", idAlbum);
							item.setmExetension(".sectos");
							DBProvider.deletePhotos(context, idPhoto);
						}
						if (mArrAlbumViews != null) {
							mArrAlbumViews.add(item);
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Moves a file back out of the private folder. Here outPath is the source and inPath the
	 * destination, so fileOut is read and fileIn is written.
	 */
	public static boolean moveImageToStockAlbum(Context context, int idPhoto, String inPath, String outPath,
			String nameAlbum) {

		DbHelper mDbHelper;
		try {
			mDbHelper = DbHelper.getInstance(context);
		} catch (DbException e1) {
			e1.printStackTrace();
			handleDbException(context);
			return false;
		}
		File fileOut, fileIn = null;
		fileOut = new File(outPath);
		// "/sd/DCIM/a.jpg" gives in = "/sd/DCIM/" and namePhoto = "/a.jpg", so the name keeps its
		// leading '/'.
		String in = inPath.substring(0, inPath.lastIndexOf("/") + 1);
		String namePhoto = inPath.substring(inPath.lastIndexOf("/"), inPath.length());
		File fIn = new File(in);
		// If the original folder is gone, the file goes under Sectos/<nameAlbum>/ on internal or
		// external storage, as chosen by getStorage.
		if (!fIn.exists()) {
			try {
				if ("internal".equals(mDbHelper.getStorage())) {
					in = Config.PATH_SDCARD + File.separator + "Sectos" + File.separator + nameAlbum + File.separator;
				} else {
					in = Config.PATH_EXTERNAL + File.separator + "Sectos" + File.separator + nameAlbum + File.separator;
				}

				File fInSectos = new File(in);
				if (!fInSectos.exists()) {
					fInSectos.mkdirs();
				}

				// File.toString drops the trailing separator, so the leading '/' of namePhoto
				// joins the two parts: "/sd/Sectos/Trip" plus "/a.jpg".
				fileIn = new File(fInSectos + namePhoto);
			} catch (Throwable e) {
			}
		} else {
			fileIn = new File(inPath);
		}

		// The return value is the rename result only, so a successful copy fallback still returns
		// false.
		boolean isSuccessful = fileOut.renameTo(fileIn);

		if (isSuccessful) {

			mDbHelper.removeItemPhotoById(idPhoto);
			// Removes the private record by idPhoto, then passes the name, with its leading '/',
			// and the new absolute path to DBProvider.insertPhotoVideo.
			DBProvider.insertPhotoVideo(context, namePhoto, fileIn.getAbsolutePath());
		} else {
			if (copyFile(fileOut.getAbsolutePath(), fileIn.getAbsolutePath())) {
				if (fileOut.exists()) {
					fileOut.delete();
				}
				mDbHelper.removeItemPhotoById(idPhoto);
				DBProvider.insertPhotoVideo(context, namePhoto, fileIn.getAbsolutePath());
			}
		}
		return isSuccessful;
	}

	/**
	 * Treats both mounted and mounted read-only as readable; any other state or an exception gives
	 * false.
	 */
	public static boolean isSdReadable() {

		boolean mExternalStorageAvailable = false;

		try {
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				// We can read and write the media
				mExternalStorageAvailable = true;
				Log.i("isSdReadable", "External storage card is readable.");
			} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
				// We can only read the media
				Log.i("isSdReadable", "External storage card is readable.");
				mExternalStorageAvailable = true;
			} else {
				// Something else is wrong. It may be one of many other states,
				// but all we need to know is we can neither read nor write
				mExternalStorageAvailable = false;
			}

		} catch (Throwable e) {
		}

		return mExternalStorageAvailable;
	}

	/**
	 * Only six image extensions count, compared ignoring case, so "a.JPG" is an image.
	 */
	public static boolean checkIsImage(String inPath) {
		boolean result = false;
		if (inPath != null) {
			String extension = getFileExtension(inPath);
			if (extension != null && (extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg")
					|| extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("bmp")
					|| extension.equalsIgnoreCase("gif") || extension.equalsIgnoreCase("webp"))) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * Takes the text after the last '.', unless that '.' is at index 0. A dot in a folder name
	 * counts too: "/a.b/c" gives "b/c". An empty result, as for "a.", falls back to
	 * MimeTypeMap.getFileExtensionFromUrl.
	 */
	private static String getFileExtension(String path) {
		String extension = null;
		if (path != null && path.indexOf(".") != -1) {
			int i = path.lastIndexOf('.');
			if (i > 0) {
				extension = path.substring(i + 1);
			}
			if (TextUtils.isEmpty(extension)) {
				extension = MimeTypeMap.getFileExtensionFromUrl(path);
			}
		}

		return extension;
	}

	/**
	 * Only six video extensions count, compared ignoring case; a null extension gives false.
	 */
	public static boolean checkIsVideo(String inPath) {
		boolean result = false;
		if (inPath != null) {
			String extension = getFileExtension(inPath);
			if (extension != null && (extension.equalsIgnoreCase("3gp") || extension.equalsIgnoreCase("mp4")
					|| extension.equalsIgnoreCase("webm") || extension.equalsIgnoreCase("mkv")
					|| extension.equalsIgnoreCase("mov") || "avi".equalsIgnoreCase(extension))) {
				result = true;
			}
		}
		return result;
	}

	public static void shareFile(Activity activity, Uri to) {
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);

		shareIntent.putExtra(Intent.EXTRA_STREAM, to);
		shareIntent.setType("*/*");
		// onActivityResult receives REQUEST_CODE_SHARE_FILE when the chooser returns.
		activity.startActivityForResult(Intent.createChooser(shareIntent, activity.getResources().getText(R.string.share)),
				Config.REQUEST_CODE_SHARE_FILE);
	}

	public static void shareFileMultiple(Activity activity, ArrayList<Uri> mArrPath) {
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
		// Puts the whole list as EXTRA_STREAM, which ACTION_SEND_MULTIPLE requires.
		shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mArrPath);
		shareIntent.setType("*/*");
		activity.startActivityForResult(Intent.createChooser(shareIntent, activity.getResources().getText(R.string.share)),
				Config.REQUEST_CODE_SHARE_FILE);

	}

	/**
	 * True only when the mobile or the Wi-Fi network reports connected. Other network types are
	 * not checked, and a null context or manager gives false.
	 */
	public static final boolean isNetworkConnected(Context context) {
		boolean isWifiConn = false;
		boolean isMobileConn = false;

		boolean connected = false;
		if (context != null) {
			ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (mgr != null) {
				NetworkInfo mMobile = mgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo mWifi = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (mMobile != null) {
					isMobileConn = mMobile.isConnected();
				}
				if (mWifi != null) {
					isWifiConn = mWifi.isConnected();
				}
				if (isMobileConn || isWifiConn) {
					connected = true;
				}
			}

		}
		return connected;
	}

	public static boolean isDialSupport(Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// PHONE_TYPE_NONE means no telephony radio.
		return manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Shows a different message depending on whether external storage is readable.
	 */
	public static void handleDbException(Context context) {
		if (isSdReadable()) {
			Toast.makeText(context, R.string.datavase_error_sdcard, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(context, R.string.datavase_error_read_sdcard, Toast.LENGTH_LONG).show();
		}
	}

	public static void toastOutOfMemory(Context context) {
		Toast.makeText(context, R.string.outofmemoryerror, Toast.LENGTH_LONG).show();
		// System.gc only requests a collection; the runtime may ignore it.
		System.gc();
	}

	public static void restartApp(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// NEW_TASK is needed when context is not an Activity. CLEAR_TOP finishes any activities
		// above an existing MainActivity in its task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
