package com.belrolia.photos.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.File;

/**
 * Scaled decoding of photos and video frames; every method returns null when nothing decodes.
 */
public class BitmapUtils {

	/**
	 * Looks the photo's file up in MediaStore by its id and decodes it at thumbnail size.
	 */
	public static Bitmap getThumbnailById(ContentResolver cr, int id) {
		String path = null;
		// If the cursor is null or has no row, path stays null and decodeFile returns null.
		Cursor c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA },
				MediaStore.Images.Media._ID + " = ?",
				new String[] { String.valueOf(id) }, null);
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					path = c.getString(0);
				}
			} finally {
				c.close();
			}
		}
		return decodeFile(path, Config.MAX_PIXELS_WIDTH, Config.MAX_PIXELS_HEIGHT);
	}

	public static Bitmap getThumbnailByPath(ContentResolver cr, String path) {
		return decodeFile(path, Config.MAX_PIXELS_WIDTH, Config.MAX_PIXELS_HEIGHT);
	}

	public static Bitmap getThumbnailVideosByPath(ContentResolver cr, String path) {
		return createThumbnailVideos(path);
	}

	/**
	 * A frame of the video at the path, whatever its extension, through ThumbnailUtils.
	 */
	public static Bitmap createThumbnailVideos(String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		try {
			// Any error, OutOfMemoryError included, yields null like a missing file.
			return ThumbnailUtils.createVideoThumbnail(path,
					MediaStore.Images.Thumbnails.MINI_KIND);
		} catch (Throwable e) {
			return null;
		}
	}

	/**
	 * Decodes the image at the path with the largest power-of-two sample size that keeps both
	 * sides at least reqWidth x reqHeight.
	 */
	public static Bitmap decodeFile(String path, int reqWidth, int reqHeight) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// This pass reads only the size, without allocating pixels.
			BitmapFactory.decodeFile(path, options);
			// A file that is not an image gets no size and returns null here; getThumbFromDisk
			// relies on that to try a video frame.
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				return null;
			}
			int sample = 1;
			// Example: 4000x3000 with 200x200 requested. Sample 8 gives 500x375, and 16 would give
			// 250x187, which is below 200, so 8 is used.
			while (options.outWidth / (sample * 2) >= reqWidth
					&& options.outHeight / (sample * 2) >= reqHeight) {
				sample *= 2;
			}
			options.inSampleSize = sample;
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(path, options);
		} catch (Throwable e) {
			// OutOfMemoryError included: the caller shows its default image
			return null;
		}
	}

	/**
	 * Thumbnail of a file restored to disk: the photo scaled down, or for a video a frame of it.
	 */
	public static Bitmap getThumbFromDisk(String path, int width, int height) {
		// Photos decode on the first try. Videos give null there and fall through to a frame.
		Bitmap b = decodeFile(path, width, height);
		if (b == null) {
			b = createThumbnailVideos(path);
		}
		return b;
	}
}
