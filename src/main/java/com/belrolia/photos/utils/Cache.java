package com.belrolia.photos.utils;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.belrolia.photos.R;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Memory cache of list thumbnails keyed by file path. A miss shows the default image and, unless
 * the list is scrolling, is decoded on a background thread; the caller's notify runnable then
 * runs on the UI thread so the list draws again and finds the bitmap.
 */
public class Cache {

	/**
	 * Two daemon threads are shared by every Cache, so decoding never keeps the process alive.
	 */
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(2,
			new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "thumbnail-cache");
					t.setDaemon(true);
					return t;
				}
			});

	private final LruCache<String, Bitmap> mMemoryCache;
	private final Set<String> mLoading = Collections.synchronizedSet(new HashSet<String>());
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final int mWidth, mHeight;

	public Cache(int maxBytes, int width, int height) {
		mWidth = width;
		mHeight = height;
		mMemoryCache = new LruCache<String, Bitmap>(maxBytes) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// The limit is counted in bytes. A 200x150 ARGB_8888 bitmap is 800 x 150 = 120000.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	/**
	 * @param mode Config.PUBLIC for gallery files, Config.PRIVATE for the album's own files
	 *            (whose Thumb/name.Thumb is tried first)
	 */
	public void loadBitmap(final int mode, final boolean isVideo, final ContentResolver cr,
			final String path, int id, ImageView imageView, boolean isScrolling,
			final Runnable notify) {
		Bitmap bitmap = path == null ? null : mMemoryCache.get(path);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// The default image is set first so that a recycled ImageView never keeps another row's
		// bitmap.
		imageView.setImageResource(R.drawable.ic_images_default);
		// one decode per path at a time
		if (path == null || isScrolling || !mLoading.add(path)) {
			// While scrolling, nothing is queued; a later call that is not scrolling decodes it.
			// add fails when this path is already being decoded.
			return;
		}
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap b = decode(mode, isVideo, cr, path);
				if (b != null) {
					mMemoryCache.put(path, b);
				}
				// The path is released even on failure, so a later call retries it. Failures are
				// never cached.
				mLoading.remove(path);
				// Notify is posted only on success, so a file that never decodes does not cause
				// another redraw.
				if (b != null && notify != null) {
					mHandler.post(notify);
				}
			}
		});
	}

	private Bitmap decode(int mode, boolean isVideo, ContentResolver cr, String path) {
		// For private files, the stored thumbnail is tried first. If it is missing or does not
		// decode, the file itself is used.
		if (mode == Config.PRIVATE) {
			Bitmap b = null;
			File thumb = thumbnailOf(path);
			if (thumb != null && thumb.exists()) {
				b = BitmapUtils.decodeFile(thumb.getAbsolutePath(), mWidth, mHeight);
			}
			if (b == null) {
				b = isVideo ? BitmapUtils.createThumbnailVideos(path)
						: BitmapUtils.decodeFile(path, mWidth, mHeight);
			}
			return b;
		}
		return isVideo ? BitmapUtils.getThumbnailVideosByPath(cr, path)
				: BitmapUtils.decodeFile(path, mWidth, mHeight);
	}

	/**
	 * The private thumbnail of a file: folder/Thumb/name.Thumb for folder/name.sectos.
	 */
	private static File thumbnailOf(String path) {
		File file = new File(path);
		File folder = file.getParentFile();
		if (folder == null) {
			return null;
		}
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		// dot > 0 keeps a name that starts with a dot whole. "a.sectos" becomes "a", giving
		// Thumb/a.Thumb.
		if (dot > 0) {
			name = name.substring(0, dot);
		}
		return new File(new File(folder, Config.THUMBNAIL), name + Config.EXETENSION_THUMBNAIL);
	}
}
