package com.belrolia.photos.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.belrolia.photos.R;
import com.belrolia.photos.model.ModelGallery;
import com.belrolia.photos.utils.Config;
import com.belrolia.photos.utils.LocaleUtil;
import com.belrolia.photos.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Turns one photo (extra key_object_photo) left or right. Save writes the turned image over the
 * file, and over its Thumb/name.Thumb when there is one, and returns RESULT_OK.
 */
public class EditPhoto extends BaseActivity implements View.OnClickListener {

	private static final int PREVIEW_SIZE = 1024;

	private ImageView mImageView;
	private Bitmap mPreview;
	private String mPath, mPathThumb;
	private int mDegrees = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocaleUtil.setLocale(this);
		setContentView(R.layout.activity_edit_photo);

		ModelGallery photo = getIntent().getParcelableExtra(Config.KEY_OBJECT_PHOTO);
		if (photo != null) {
			mPath = photo.getmPath() + photo.getmNamePhoto() + photo.getmExetension();
			mPathThumb = photo.getmPath() + Config.THUMBNAIL + File.separator
					+ photo.getmNamePhoto() + Config.EXETENSION_THUMBNAIL;
			mPreview = decode(mPath, PREVIEW_SIZE);
		}
		if (mPreview == null) {
			Toast.makeText(this, R.string.locks_photo_not_loaded, Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		mImageView = (ImageView) findViewById(R.id.imageEditPhoto);
		mImageView.setImageBitmap(mPreview);
		findViewById(R.id.btnRotateLeft).setOnClickListener(this);
		findViewById(R.id.btnRotateRight).setOnClickListener(this);
		findViewById(R.id.btnSavePhoto).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRotateLeft:
			turn(-90);
			break;
		case R.id.btnRotateRight:
			turn(90);
			break;
		case R.id.btnSavePhoto:
			if (save()) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		default:
			break;
		}
	}

	private void turn(int degrees) {
		mDegrees = (mDegrees + degrees + 360) % 360;
		mPreview = rotate(mPreview, degrees);
		mImageView.setImageBitmap(mPreview);
	}

	/** Writes the turned photo and thumbnail; nothing to write when the turns add up to none. */
	private boolean save() {
		if (mDegrees == 0) {
			return true;
		}
		try {
			write(rotate(BitmapFactory.decodeFile(mPath), mDegrees), mPath);
			if (new File(mPathThumb).exists()) {
				write(rotate(BitmapFactory.decodeFile(mPathThumb), mDegrees), mPathThumb);
			}
			return true;
		} catch (OutOfMemoryError e) {
			Util.toastOutOfMemory(this);
		} catch (Exception e) {
			Toast.makeText(this, R.string.locks_photo_not_saved, Toast.LENGTH_LONG).show();
		}
		return false;
	}

	private static Bitmap rotate(Bitmap source, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
				matrix, true);
	}

	/** JPEG into a temporary file beside the target, then renamed over it. */
	private static void write(Bitmap bitmap, String path) throws IOException {
		File tmp = new File(path + ".tmp");
		FileOutputStream out = new FileOutputStream(tmp);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} finally {
			out.close();
		}
		if (!tmp.renameTo(new File(path))) {
			tmp.delete();
			throw new IOException("cannot replace " + path);
		}
	}

	/** Decodes the file scaled down by powers of two until both sides fit maxSize; null if none. */
	private static Bitmap decode(String path, int maxSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (options.outWidth / sample > maxSize || options.outHeight / sample > maxSize) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
}
