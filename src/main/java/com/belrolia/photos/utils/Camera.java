/*
 * Keeps one camera capture's state in static fields that all the methods share. startCamera builds
 * a timestamped target path in the album folder, sets sFilePath, CurrentFile and CurrentUri,
 * snapshots the gallery's display names into GalleryList, and sends the capture intent with that
 * URI as output. onResultCamera then reads CurrentFile, records the photo in the private camera
 * album through DbHelper, and calls deleteLastPhoto to pull in a larger gallery copy and drop its
 * MediaStore row. prepareCamera makes sure the private camera folder, its .nomedia file and its
 * album record exist. onResultCamera relies on the state startCamera set, and nothing clears that
 * state afterwards.
 */
package com.belrolia.photos.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.belrolia.photos.R;
import com.belrolia.photos.db.DbException;
import com.belrolia.photos.db.DbHelper;
import com.belrolia.photos.model.ModelAlbum;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class Camera {
    /**
     * sFilePath, CurrentFile and CurrentUri are only changed together, by setsFilePath, and the
     * last two are null whenever the path is empty.
     */
    public static String sFilePath = "";
    public static File CurrentFile = null;
    public static Uri CurrentUri = null;
    /**
     * Holds the display names of the external MediaStore images as they were just before capture.
     * deleteLastPhoto treats any image whose name is not in this list as the camera app's own
     * copy.
     */
    public static ArrayList<String> GalleryList = new ArrayList<String>();
    public static int idPositionCam = 0;

    /**
     * Finds the first MediaStore image whose display name was not in GalleryList. If that image is
     * larger than CurrentFile, its bytes replace CurrentFile; the MediaStore row is deleted unless
     * that copy fails. Nothing happens if CurrentFile is null or empty.
     */
    public static void deleteLastPhoto(Context context, final File CurrentFile) {
        // The cursor getters below read by position (0 size, 1 display name, 2 data path, 3 id),
        // so reordering this array breaks them.
        String[] projection = new String[] { MediaStore.Images.ImageColumns.SIZE,
                MediaStore.Images.ImageColumns.DISPLAY_NAME,
                MediaStore.Images.ImageColumns.DATA,
                BaseColumns._ID,
        };
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;

        Cursor c = null;

        Uri u = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        if (CurrentFile != null) {
            if ((u != null) && (CurrentFile.length() > 0)) {
                c = context.getContentResolver().query(u, projection, selection,
                        selectionArgs, sortOrder);
            }
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        boolean bFound = false;
                        for (String sGallery : GalleryList) {
                            if (sGallery == null) continue;
                            // Names are matched case-insensitively, and a single match anywhere in
                            // the snapshot marks the row as pre-existing.
                            if (sGallery.equalsIgnoreCase(c.getString(1))) {
                                bFound = true;
                                break;
                            }
                        }

                        if (bFound == false) {
                            File f = new File(c.getString(2));
                            if (f.exists()) {
                                // A copy happens only when the gallery file is larger by byte
                                // count. For example, if CurrentFile holds 200000 bytes and the
                                // row reports 350000, the gallery bytes replace it; with 350000
                                // against 200000, nothing is copied.
                                if (CurrentFile.length() < (c.getLong(0))) {
                                    // CurrentFile is deleted before it is recreated and refilled.
                                    // If the copy then fails, CurrentFile may be left empty, and
                                    // the gallery row and its file are kept.
                                    if (CurrentFile.delete()) {
                                        try {
                                            CurrentFile.createNewFile();
                                            FileChannel source = null;
                                            FileChannel destination = null;

                                            try {
                                                source = new FileInputStream(f).getChannel();
                                                destination = new FileOutputStream(CurrentFile).getChannel();
                                                destination.transferFrom(source, 0, source.size());
                                            } finally {
                                                if (source != null) {
                                                    source.close();
                                                }
                                                if (destination != null) {
                                                    destination.close();
                                                }
                                            }
                                        } catch (IOException e) {
                                            // Leaves the do-while at once, so the delete below is
                                            // skipped and control goes on to c.close().
                                            break;
                                        }
                                    }
                                }
                            }

                            ContentResolver cr = context.getContentResolver();
                            // The row is removed unless a copy failed, also when none was
                            // needed, and only the first unmatched row is handled before the
                            // loop breaks.
                            cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    BaseColumns._ID + "="
                                            + c.getString(3), null);
                            break;
                        }
                    } while (c.moveToNext());
                }
                c.close();
            }
        }
    }

    /**
     * Replaces GalleryList with the display names of all external MediaStore images, in provider
     * order. A null name is added as is, and deleteLastPhoto skips it. If the query returns null,
     * the list stays empty.
     */
    public static void FillPhotoList (Context context)
    {
        // The list is cleared first so that names from an earlier capture cannot hide a new image.
        GalleryList.clear();
        String[] projection = new String[] { MediaStore.Images.ImageColumns.DISPLAY_NAME };
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;

        Cursor c = null;

        Uri u = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        if ( u != null ) {
            c = context.getContentResolver().query(u, projection, selection, selectionArgs, sortOrder);
        }

        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    GalleryList.add(c.getString(0));
                } while (c.moveToNext());
            }
            c.close();
        }
    }

    /**
     * Builds the path by plain concatenation, so albumFolderPath must end with a separator. For
     * example, "/x/a/" plus 1700000000000 gives "/x/a/1700000000000.sectos". Only the last folder
     * level is created.
     */
    public static String getTempFileString(Context context, String albumFolderPath) {
        File albumFolder = new File(albumFolderPath);
        if (!albumFolder.exists()) {
            albumFolder.mkdir();
        }
        String finalPath = albumFolderPath;
        finalPath = finalPath + String.valueOf(System.currentTimeMillis()) + ".sectos";
        return finalPath;
    }

    /**
     * All three fields are reset first, so a null or empty path leaves them null instead of
     * pointing at an earlier capture. A non-empty path gives a file: URI for the same file.
     */
    public static void setsFilePath(String path) {
        sFilePath = path;
        CurrentFile = null;
        CurrentUri = null;
        if (!TextUtils.isEmpty(sFilePath)) {
            CurrentFile = new File(sFilePath);
            CurrentUri = Uri.fromFile(CurrentFile);
        }
    }

    //prepare Camera
    public static File prepareCamera(Context context) {
        File cameraFolder = null;
        DbHelper mDbHelper = null;
        try {
            mDbHelper = DbHelper.getInstance(context);
        } catch (DbException e) {
            return cameraFolder;
        }
        cameraFolder = new File(mDbHelper.getSaveToFolder() + context.getString(R.string.album_private_camera));
        String outPathAlbum = "";
        // replace removes every occurrence of the prefix, not only a leading one. When both
        // prefixes match, the second result overwrites the first, and when neither matches,
        // outPathAlbum stays empty.
        if (cameraFolder.getAbsolutePath().indexOf(Config.PATH_SDCARD) != -1)
            outPathAlbum = cameraFolder.getAbsolutePath().replace(Config.PATH_SDCARD, "");
        if (cameraFolder.getAbsolutePath().indexOf(Config.PATH_EXTERNAL) != -1)
            outPathAlbum = cameraFolder.getAbsolutePath().replace(Config.PATH_EXTERNAL, "");
        if (!cameraFolder.exists()) {
            if (cameraFolder.mkdirs()) {
                // The .nomedia file is only attempted when mkdirs succeeds, and failing to create
                // it is only logged.
                File noMediaFile = new File(cameraFolder, ".nomedia");
                try {
                    noMediaFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The fixed id ID_ALBUM_CAMERA_DEFAUL marks the private camera album. On a fresh folder
            // the stored path gets a trailing separator, but on the existing-folder branch it
            // does not.
            mDbHelper.addNewAlbum(context.getString(R.string.album_private_camera), outPathAlbum + File.separator, Config.ID_ALBUM_CAMERA_DEFAUL);
        } else {
            // The loop scans all albums for the fixed camera id, and a row is added only when none
            // has it.
            ArrayList<ModelAlbum> albums = mDbHelper.getArrAlbum();
            boolean isExists = false;
            if (albums != null) {
                for (ModelAlbum album : albums) {
                    if (album.getmIdAlbum() == Config.ID_ALBUM_CAMERA_DEFAUL) {
                        isExists = true;
                    }
                }
            }
            if (!isExists) {
                mDbHelper.addNewAlbum(context.getString(R.string.album_private_camera), outPathAlbum, Config.ID_ALBUM_CAMERA_DEFAUL);
            }
        }
        return cameraFolder;
    }

    //start Camera
    public static void startCamera(Activity context, String pathAlbum) {
        boolean startSuccess = false;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The path and the gallery snapshot are set before the intent is sent. The caller must
        // match REQUEST_CODE_CAPTURE_IMAGE to route the result to onResultCamera.
        String finalPath = getTempFileString(context, pathAlbum);
        if ( finalPath != null ) {
            try {
                setsFilePath(finalPath);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, CurrentUri);
                FillPhotoList(context);
                context.startActivityForResult(intent, Config.REQUEST_CODE_CAPTURE_IMAGE);
                startSuccess = true;
            }
            catch (Throwable ignored) {
            }
        }

        if (startSuccess == false) {
            Toast.makeText(context, context.getString(R.string.can_not_open_camera), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Relies on CurrentFile from the last startCamera. mDbHelper is supplied by the caller rather
     * than fetched here.
     */
    public static void onResultCamera(Activity context, DbHelper mDbHelper) {
        String path = null;

        if (CurrentFile != null) {
            path = CurrentFile.getAbsolutePath();
        }

        if (path != null) {
            // Takes the text between the last "/" and the last ".". For example,
            // "/x/a/1700000000000.sectos" gives "1700000000000".
            String namePhotoCapture = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
            String inPathAlbum = "";
            String outPathAlbum = "";
            // Keeps the directory part with its trailing slash, so "/x/a/1700000000000.sectos"
            // gives "/x/a/".
            String pathCaptureOut = path.substring(0, path.lastIndexOf("/") + 1);
            // The matching input path in the camera folder uses the same name with a .jpg
            // extension.
            String pathCaptureIn = Config.pathCamera() + namePhotoCapture + ".jpg";
            if (pathCaptureIn.indexOf(Config.PATH_SDCARD) != -1)
                inPathAlbum = pathCaptureIn.replace(Config.PATH_SDCARD, "");
            if (pathCaptureIn.indexOf(Config.PATH_EXTERNAL) != -1)
                inPathAlbum = pathCaptureIn.replace(Config.PATH_EXTERNAL, "");
            if (pathCaptureOut.indexOf(Config.PATH_SDCARD) != -1)
                outPathAlbum = pathCaptureOut.replace(Config.PATH_SDCARD, "");
            if (pathCaptureOut.indexOf(Config.PATH_EXTERNAL) != -1)
                outPathAlbum = pathCaptureOut.replace(Config.PATH_EXTERNAL, "");
            Toast.makeText(context, context.getString(R.string.photo) + " " + namePhotoCapture + " " + context.getString(R.string.added_into) + " " + context.getString(R.string.album_private_camera), Toast.LENGTH_LONG).show();
            // The album record is written before deleteLastPhoto, and the broadcast and service
            // calls get the prefix-stripped relative path plus the name and ".sectos", not the
            // absolute path.
            mDbHelper.AddPhotosToPrivateAlbum(inPathAlbum, outPathAlbum, namePhotoCapture, ".sectos", Config.ID_ALBUM_CAMERA_DEFAUL);
            Camera.deleteLastPhoto(context, CurrentFile);
            Config.sendBroadcastPhoto(context, outPathAlbum + namePhotoCapture + ".sectos");
            Config.sendPhotoToService(context, outPathAlbum + namePhotoCapture + ".sectos");
        }
        else
            Toast.makeText(context, context.getString(R.string.can_not_save_photo), Toast.LENGTH_LONG).show();
    }
}
