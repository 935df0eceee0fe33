/*
 * Static queries and edits over the MediaStore image and video tables on external storage, grouped
 * by bucket (album). getArrAlbum makes one album per image bucket, using the newest image as
 * cover, and then adds buckets that hold only videos, using the newest video. It sets the unused
 * cover path to "_NONE_", which ShadyPhotosAdapter checks. The per-album list methods return all
 * images first and then all videos, each group ordered newest first by date modified. Path lookups
 * return the last matching row or a default of "" or 0. The delete and insert helpers ignore any
 * Throwable.
 */
package com.belrolia.photos.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.belrolia.photos.model.ModelAlbum;
import com.belrolia.photos.model.ModelAlbumViews;
import com.belrolia.photos.model.ModelGallery;
import com.belrolia.photos.utils.Util;

import java.util.ArrayList;

public class DBProvider {

	public static ArrayList<ModelAlbum> getArrAlbum(Context context) {
		ArrayList<ModelAlbum> albums = new ArrayList<ModelAlbum>();
		
		/////////////////////image//////////////////////////
		String[] project = new String[] { " DISTINCT bucket_display_name",
				MediaStore.Images.ImageColumns.BUCKET_ID };
		Cursor mCursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, project,
				null, null, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME
						+ " asc");

		if (mCursor != null) {
			try {
				while (mCursor.moveToNext()) {
					ModelAlbum item = new ModelAlbum();
					
					item.setmNameAlbum(mCursor.getString(0));
					item.setmIdAlbum(mCursor.getInt(1));
					
					// Item count covers both tables, e.g. 10 images and 2 videos give 12.
					item.setmNumberPhoto(numberPhoto(context, item.getmIdAlbum()) + numberVideo(context, item.getmIdAlbum()));
					
					// Adding "limit 1" to the sort order returns at most one row: the image
					// modified most recently in this bucket.
					Cursor coverCursor = context.getContentResolver().query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new String[] { "_data", "_id" },
							"bucket_id =?",
							new String[] { String
									.valueOf(mCursor.getInt(1)) },
							MediaStore.Images.ImageColumns.DATE_MODIFIED	+ " DESC limit 1");
					
					// If the bucket returns no cover row, the item keeps its default path and id
					// values.
					if (coverCursor != null && coverCursor.getCount() > 0) {
						while (coverCursor.moveToNext()) {
							item.setmPathPhoto(coverCursor.getString(0));
							item.setmPathVideo("_NONE_");
							item.setmIdPhotos(coverCursor.getInt(1));
						}
					}
					coverCursor.close();
					albums.add(item);
				}

			} finally {
				closeCursor(mCursor);
			}
		}
		
		////////////////////video/////////////////////////
		String[] projectVideo = new String[] { " DISTINCT bucket_display_name",
				MediaStore.Video.VideoColumns.BUCKET_ID };
		Cursor mCursorVideo = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projectVideo,
				null, null, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME
						+ " asc");

		if (mCursorVideo != null) {
			try {
				while (mCursorVideo.moveToNext()) {
					ModelAlbum item = new ModelAlbum();
					boolean isExists = false; 
					
					//check is exists
					for (ModelAlbum mItem : albums) {
						if (mItem.getmIdAlbum() == mCursorVideo.getInt(1)) {
							isExists = true;
						}
					}
					
					if ( isExists == false) {
						item.mNameAlbum = mCursorVideo.getString(0);
						item.mIdAlbum = mCursorVideo.getInt(1);

						// A video-only bucket's count is the video count added to the new item's
						// starting count.
						item.setmNumberPhoto(item.getmNumberPhoto()  + numberVideo(context, item.getmIdAlbum()));

						// Only _data is read, so video-only albums never have setmIdPhotos called
						// and keep the default id.
						Cursor coverCursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] { "_data" },
								"bucket_id =?",	new String[] {String.valueOf(mCursorVideo.getInt(1)) },
								MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC limit 1");
						
						if (coverCursor != null && coverCursor.getCount() > 0) {
							while (coverCursor.moveToNext()) {
								// The photo path set to "_NONE_" sends this album to the adapter's
								// video branch.
								item.setmPathVideo(coverCursor.getString(0));
								item.setmPathPhoto("_NONE_");
							}
						}
						coverCursor.close();
						albums.add(item);
					}
				}

			} finally {
				closeCursor(mCursorVideo);
			}
		}
		return albums;

	}

	/**
	 * Closes a possibly null cursor and ignores any Throwable, so the finally blocks that call it
	 * never throw from here.
	 */
	private static void closeCursor(Cursor cursor) {
		try {
			if (cursor != null) {
				cursor.close();
			}
		} catch (Throwable e) {
		}

	}

	/**
	 * The count(*) projection yields one row whose first column is the number of images in the
	 * bucket; a null cursor gives 0.
	 */
	public static int numberPhoto(Context context, int idAlbum) {
		int result = 0;
		String[] project = new String[] { " count(*) " };
		Cursor mCursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, project,
				"bucket_id = " + idAlbum + "  ", null, null);

		if (mCursor != null) {
			try {
				while (mCursor.moveToNext()) {

					result = mCursor.getInt(0);
				}

			} finally {
				closeCursor(mCursor);
			}
		}
		return result;
	}

	/**
	 * Same as numberPhoto, but counts rows in the video table.
	 */
	public static int numberVideo(Context context, int idAlbum) {
		int result = 0;
		String[] project = new String[] { " count(*) " };
		Cursor mCursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, project,
				"bucket_id = " + idAlbum + "  ", null, null);

		if (mCursor != null) {
			try {
				while (mCursor.moveToNext()) {

					result = mCursor.getInt(0);
				}

			} finally {
				closeCursor(mCursor);
			}
		}
		return result;
	}

	/*
	 * get path photos by album's id
	 */
	public static ArrayList<ModelGallery> getPathPhotosByIdAlbum(
			Context context, int idAlbum) {
		
		/////////////////image///////////////////
		Cursor mCursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
						"_id", "_data", "_display_name" }, " bucket_id = '"
						+ idAlbum + "'  ", null,
						MediaStore.Images.ImageColumns.DATE_MODIFIED	+ " DESC ");

		ArrayList<ModelGallery> mArrPhotos = new ArrayList<ModelGallery>();
		if (mCursor != null) {
			try {
				while (mCursor.moveToNext()) {
					ModelGallery item = new ModelGallery();

					item.setmId(mCursor.getInt(0));

					// Only rows with a display name get name, extension and folder; other rows
					// carry just the id.
					if (mCursor.getString(2) != null) {
						String data = mCursor.getString(1);
						// The extension starts at the file name's last '.', and is empty without one.
						int dot = Util.nameEnd(data);
						item.setmIdPhoto(mCursor.getInt(0));
						// Example: "/sd/DCIM/IMG_1.jpg" gives name "IMG_1", extension ".jpg", and
						// the folder "/sd/DCIM/" once "IMG_1.jpg" is removed from the path.
						item.setmNamePhoto(data.substring(data.lastIndexOf("/") + 1, dot));
						item.setmExetension(data.substring(dot,data.length()));
						item.setmPath(mCursor.getString(1).replace(item.getmNamePhoto()	+ item.getmExetension(), ""));

					}
					// Images are added before any video, so isVideo tells the two groups apart in
					// the combined list.
					item.isVideo = false;//image
					mArrPhotos.add(item);
				}

			} finally {
				closeCursor(mCursor);
			}
		}
		
		////////////////////////video////////////////////
		Cursor mCursorVideo = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] {
						"_id", "_data", "_display_name" }, " bucket_id = '"
						+ idAlbum + "'  ", null,
						MediaStore.Images.ImageColumns.DATE_MODIFIED	+ " DESC ");

		if (mCursorVideo != null) {
			try {
				while (mCursorVideo.moveToNext()) {
					ModelGallery item = new ModelGallery();

					item.setmId(mCursorVideo.getInt(0));

					// Splits video paths the same way as images; only the isVideo flag differs.
					if (mCursorVideo.getString(2) != null) {
						item.setmIdPhoto(mCursorVideo.getInt(0));
						String data = mCursorVideo.getString(1);
						int dot = Util.nameEnd(data);
						item.setmNamePhoto(data.substring(data.lastIndexOf("/") + 1, dot));
						item.setmExetension(data.substring(dot,data.length()));
						item.setmPath(mCursorVideo.getString(1).replace(item.getmNamePhoto()	+ item.getmExetension(), ""));
					}
					item.isVideo = true;//video
					mArrPhotos.add(item);
				}

			} finally {
				closeCursor(mCursorVideo);
			}
		}
		return mArrPhotos;

	}

	/**
	 * Like getPathPhotosByIdAlbum, but keeps the raw path and display name without splitting; only
	 * video items set isVideo, so image items keep its default.
	 */
	public static ArrayList<ModelAlbumViews> getArrAlbumViews(Context context, int idAlbum) {
		
		///////////////////image///////////////////
		Cursor mCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
						"_id", "_data", "_display_name" }, " bucket_id = '"
						+ idAlbum + "'  ", null,
				MediaStore.Images.ImageColumns.DATE_MODIFIED	+ " DESC ");

		ArrayList<ModelAlbumViews> mArrAlbumViews = new ArrayList<ModelAlbumViews>();

		if (mCursor != null) {
			try {
				while (mCursor.moveToNext()) {
					ModelAlbumViews item = new ModelAlbumViews();
					item.setmIdPhotos(mCursor.getInt(0));
					item.setmFilePath(mCursor.getString(1));
					item.setmNamePhoto(mCursor.getString(2));
					mArrAlbumViews.add(item);
				}

			} finally {
				closeCursor(mCursor);
			}
		}
		
		//////////////////////////video//////////////////////////
		Cursor mCursorVideo = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] {
						"_id", "_data", "_display_name" }, " bucket_id = '"
						+ idAlbum + "'  ", null,
						MediaStore.Images.ImageColumns.DATE_MODIFIED	+ " DESC ");

		if (mCursorVideo != null) {
			try {
				while (mCursorVideo.moveToNext()) {
					ModelAlbumViews item = new ModelAlbumViews();
					item.setmFilePath(mCursorVideo.getString(1));
					item.setmIdPhotos(mCursorVideo.getInt(0));
					item.setmNamePhoto(mCursorVideo.getString(2));
					item.isVideo = true;
					mArrAlbumViews.add(item);
				}

			} finally {
				closeCursor(mCursorVideo);
			}
		}
		return mArrAlbumViews;

	}

	/*
	 * get thumbnail by id photos
	 */
	public static Bitmap getThumbnailByIdImage(Context context, int idImage) {
		// Asks MediaStore for the mini-size thumbnail of the image with this id, passing no decode
		// options.
		return MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), idImage,
				MediaStore.Images.Thumbnails.MINI_KIND, null);
	}

	/**
	 * Finds the image id whose _data equals the path and deletes thumbnail rows with that
	 * image_id; with no match it only closes the cursor.
	 */
	public static void deleteThumbnail(ContentResolver cr, String path) {
		Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { "_id" }, "_data=?", new String[] { path }, null);
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex("_id"));
			cursor.close();
			cr.delete(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
					"image_id = ?", new String[] { id + "" });
		} else if (cursor != null) {
			cursor.close();
		}

	}

	
	/**
	 * Sorting by _ID descending puts the largest image id in the first row; with no rows or no
	 * cursor the result is 0.
	 */
	public static int getLastImageId(Context context) {
		int id = 0;
		
	    final String[] imageColumns = { MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA };
	    final String imageOrderBy = MediaStore.Images.ImageColumns._ID + " DESC";
	    Cursor imageCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns,
	            null, null, imageOrderBy);

	    if(imageCursor != null) {
		    try{
			    if (imageCursor.moveToFirst()) {
			        id = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
			        // Reads the path column and discards the value; only the id is returned.
			        imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
			        imageCursor.close();
			        return id;
			    } else {
			        return id;
			    }
		    }finally{
		    	closeCursor(imageCursor);
		    }
	    }
	    return id;
	}

    public static void removeImage(Context context,int id){
    	ContentResolver cr = context.getContentResolver();
    	
    	// The int id is passed as a string selection argument in the form of a Long.
    	cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=?", new String[]{Long.toString(id)});
    }
    
	/**
	 * Returns the DATA column of the first row for the URI, or "" when there is no row.
	 */
	public static String getFilePathFromContentUri(Uri selectedVideoUri,
			ContentResolver contentResolver) {
		String filePath = "";
		String[] filePathColumn = { MediaStore.MediaColumns.DATA };

		Cursor cursor = contentResolver.query(selectedVideoUri, filePathColumn,
				null, null, null);

		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					filePath = cursor.getString(columnIndex);
				}

			} finally {
				closeCursor(cursor);
			}
		}
		return filePath;

	}
	
	/**
	 * Returns the bucket display name of the last image row whose path matches exactly, or "" if
	 * none matches.
	 */
	public static String getPathAlbumByPathPhoto(Context context, String path) {
		String result = "";
		Cursor mCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
				new String[] { MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME }, 
				" _data =?",
				new String[]{path},
				null);
		if (mCursor != null) {
			try {
				while (mCursor.moveToNext()) {
					result = mCursor.getString(0);
				}
			} finally {
				closeCursor(mCursor);
			}
		}
		return result;
	}
	
	/**
	 * Returns the bucket id of the last matching image row, or 0.
	 */
	public static int getIdAlbumByPathPhoto(Context context, String path) {
		int result = 0;
		Cursor mCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
				new String[] { MediaStore.Images.ImageColumns.BUCKET_ID }, 
				" _data =? ",
				new String[]{path},
				null);
		if (mCursor != null) {
			try {
				while (mCursor.moveToNext()) {
					result = mCursor.getInt(0);
				}
			} finally {
				closeCursor(mCursor);
			}
		}
		return result;
	}
	
	/**
	 * Returns the _ID of the last matching image row, or 0.
	 */
	public static int getIdPhotoByPathPhoto(Context context, String path) {
		int result = 0;
		Cursor mCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
				new String[] { MediaStore.Images.ImageColumns._ID }, 
				" _data = ?",
				new String[]{path},
				null);
		if (mCursor != null) {
			try {
				while (mCursor.moveToNext()) {
					result = mCursor.getInt(0);
				}
			} finally {
				closeCursor(mCursor);
			}
		}
		return result;
	}
	
	/**
	 * Video counterpart of getPathAlbumByPathPhoto.
	 */
	public static String getPathAlbumByPathVideo(Context context, String path) {
		String result = "";
		Cursor mCursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 
				new String[] { MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME }, 
				" _data = ?",
				new String[]{path},
				null);
		if (mCursor != null) {
			try {
				while (mCursor.moveToNext()) {
					result = mCursor.getString(0);
				}
			} finally {
				closeCursor(mCursor);
			}
		}
		return result;
	}
	
	/**
	 * Video counterpart of getIdAlbumByPathPhoto; returns 0 when no row matches.
	 */
	public static int getIdAlbumByPathVideo(Context context, String path) {
		int result = 0;
		Cursor mCursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 
				new String[] { MediaStore.Video.VideoColumns.BUCKET_ID }, 
				" _data = ?",
				new String[]{path},
				null);
		if (mCursor != null) {
			try {
				while (mCursor.moveToNext()) {
					result = mCursor.getInt(0);
				}
			} finally {
				closeCursor(mCursor);
			}
		}
		return result;
	}
	
	/**
	 * Deletes the image row with this _id; any failure is ignored and nothing reports whether a
	 * row was removed.
	 */
	public static void deletePhotos(Context context,int idPhoto)
	{
		try {
			context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI," _id = '" + idPhoto + "' ", null);
		} catch (Throwable e) {}
	}
	
	/**
	 * Same as deletePhotos, applied to the video table.
	 */
	public static void deleteVideos(Context context,int idVideo){
		try {
			context.getContentResolver().delete( MediaStore.Video.Media.EXTERNAL_CONTENT_URI," _id = '" + idVideo + "' ", null);
		} catch (Throwable e) {}
	}
	
	public static void insertPhotoVideo(Context context,String namephoto,String path)
	{
		try {
			// Util.checkIsImage picks the table; any path it does not class as an image is
			// inserted as a video with a wildcard MIME type.
			if(Util.checkIsImage(path)){
				ContentValues mContentValues = new ContentValues();
				mContentValues.put( MediaStore.Images.Media.DISPLAY_NAME, namephoto );
				mContentValues.put( MediaStore.Images.Media.MIME_TYPE, "image/*" );
				mContentValues.put( MediaStore.Images.Media.DATA, path );
				context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mContentValues);
				}else{
					//path video
					ContentValues mContentValues = new ContentValues();
					mContentValues.put( MediaStore.Video.Media.DISPLAY_NAME, namephoto );
					mContentValues.put( MediaStore.Video.Media.MIME_TYPE, "video/*" );
					mContentValues.put( MediaStore.Video.Media.DATA, path );
					context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mContentValues);
				}
		} catch (Throwable e) {}
	}
}
