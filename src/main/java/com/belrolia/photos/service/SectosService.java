/*
 * Runs Dropbox backup, restore and camera-upload work on IntentService's worker thread, one intent
 * at a time. onHandleIntent first gets the DbHelper and then dispatches on the action. Backup
 * hands every album path to BackupHelper.submitSync. Restore walks the remote folder and rebuilds
 * albums and thumbnails locally. The camera action uploads one file when Dropbox linking and auto
 * backup are both on. Restore progress and outcome go out as "action_status_restore" broadcasts,
 * and each newly created album goes out as an "action_send_album" broadcast carrying a ModelAlbum.
 */
package com.belrolia.photos.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;

import com.mivavan.service.cloud.BackupHelper;
import com.mivavan.service.cloud.CloudEntry;
import com.mivavan.service.cloud.SyncConst;
import com.mivavan.service.cloud.dropbox.DropboxConnection;
import com.belrolia.photos.R;
import com.belrolia.photos.db.DbException;
import com.belrolia.photos.db.DbHelper;
import com.belrolia.photos.model.ModelAlbum;
import com.belrolia.photos.utils.BitmapUtils;
import com.belrolia.photos.utils.Config;
import com.belrolia.photos.utils.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SectosService extends IntentService { 
    
	private DbHelper mDHelper;
	/**
	 * Created with the service's main-thread looper, so Runnables posted here run on the main
	 * thread, not the worker thread.
	 */
	private Handler handler = new Handler();
	
	private ArrayList<Integer> mArrIdPosition;
    public SectosService()  {
        // The name only labels the worker thread.
        super("MyService");
    }
   
    @Override
    protected void onHandleIntent(Intent intent) {
    	try {
			mDHelper = DbHelper.getInstance(getApplicationContext());
		} catch (DbException e) {
			// The database error handler runs on the main thread through the handler, and the
			// intent is then dropped with no further work.
			handler.post(new Runnable() {				
				@Override
				public void run() {
					Util.handleDbException(getApplicationContext());
				}
			});			
			return;
		}
    	if (intent.getAction().equals("com.belrolia.photos.action.backup.dropbox")) {
    		String nameFolderBackup = intent.getExtras().getString("key_name_folder_backup");
    		boolean isOverride = intent.getExtras().getBoolean("key_override_backup");
    		// A request without a folder name is ignored.
    		if (nameFolderBackup!=null) {
    			backupToDropbox(getApplicationContext(),nameFolderBackup,isOverride);
    		}
    	} else if (intent.getAction().equals("com.belrolia.photos.action.restore.dropbox")) {
    		String nameFolderBackup = intent.getExtras().getString("key_name_folder_backup");
    		boolean isOverride = intent.getExtras().getBoolean("key_override_restore");
    		if (nameFolderBackup!=null) {
    			restoreFromDropbox(getApplicationContext(),nameFolderBackup,isOverride);
    		}
    	} else if (intent.getAction().equals("action_send_photo_cam")) {
    		if (Config.getLinkToDropbox(getApplicationContext()) && Config.getDropboxAutoBackup(getApplicationContext())) {
	    		try{
	        		DropboxConnection mDropboxConnection = DropboxConnection.getInstance(getApplicationContext());
					if (mDropboxConnection!=null) {
						String fullPath ;
						// The stored camera path is relative; the storage setting chooses which
						// root it is appended to.
						if ("internal".equals(mDHelper.getStorage())) {
			        		fullPath = Config.PATH_SDCARD+intent.getExtras().getString("key_path_image_camera");	
						} else {
			        		fullPath = Config.PATH_EXTERNAL+intent.getExtras().getString("key_path_image_camera");					
						}
						// The remote target is the auto-backup folder plus the camera album's
						// localized name, with a trailing slash.
						String pathOutDrop = Config.getValueDropboxAutoBackup(getApplicationContext()) + "/" +getString(R.string.album_private_camera)+ "/";
						File mFileFullPath = new File(fullPath);
						CloudEntry cloudEntry = new CloudEntry();
						cloudEntry.path = pathOutDrop;
						mDropboxConnection.upload(mFileFullPath, cloudEntry, true);
					}
	    		} catch(Throwable e){
	    			// Any upload failure, including a missing extra, ends in a backup-fail
	    			// notification rather than a crash.
	    			e.printStackTrace();
	    			setNotification(getApplicationContext(), Config.ID_BACKUP_FAIL,
	    					getString(R.string.app_name), getString(R.string.backup_fail));
	    		}
    		}
    	}
    	
    }
    
    /**
     * Collects the path of every album (an empty list if the database has none) and submits them
     * as one Dropbox sync into nameFolderBackup.
     */
    private void backupToDropbox(Context context, String nameFolderBackup, boolean isOverride) {
    	ArrayList<ModelAlbum>mArrAlbums = mDHelper.getArrAlbum();
    	ArrayList<String> mArrListPathAlbum = new ArrayList<String>();
    	if (mArrAlbums!=null && mArrAlbums.size()>0) {
    		for (ModelAlbum modelAlbum : mArrAlbums) {
    			mArrListPathAlbum.add(modelAlbum.getmPathAlbum());
    		}
    	}
    	// overriding uses a different set of sync flags
    	if (isOverride) {
    		// Both calls carry FLAG_ENQUEUE_IF_PROGRESSING; override only adds FLAG_OVERWRITE_OLD.
    		BackupHelper.submitSync(context, mArrListPathAlbum, nameFolderBackup, "DROPBOX",
    				SyncConst.FLAG_OVERWRITE_OLD | SyncConst.FLAG_ENQUEUE_IF_PROGRESSING);
    	} else {
    		BackupHelper.submitSync(context, mArrListPathAlbum, nameFolderBackup, "DROPBOX",
    				SyncConst.FLAG_ENQUEUE_IF_PROGRESSING);
    	}
    }
    
    /**
     * Treats each child of /nameFolderBackup/ on Dropbox as an album. For each one it ensures a
     * local folder and album row, downloads each .sectos or .vsectos file, writes a JPEG thumbnail
     * under Thumb, and broadcasts a cover for albums that had no row before. Any throwable aborts
     * the whole restore and ends with STATUS_RESTORE_FAIL. Otherwise STATUS_RESTORE_COMPLETE is
     * sent, even when nothing was found.
     */
    private void restoreFromDropbox(Context context, String nameFolderBackup, boolean isOverride){
    	boolean isFail = false;
    	try {
			DropboxConnection mDropboxConnection = DropboxConnection.getInstance(context);
			DbHelper mDbHelper = DbHelper.getInstance(context);
    		CloudEntry pathBackup = new CloudEntry();
    		pathBackup.path = "/" + nameFolderBackup + "/";
			ArrayList<CloudEntry> mArrCloud = mDropboxConnection.getChilds(pathBackup);
			if (mArrCloud!=null && mArrCloud.size()>0) {
				for (CloudEntry cloudEntry : mArrCloud) {
					// Re-read on each pass, so albums added by earlier entries count as existing.
					ArrayList<ModelAlbum>mArrAlbums = mDbHelper.getArrAlbum();
					boolean isExist = false;
		    		if (mArrAlbums!=null) {
		    			for (ModelAlbum modelAlbum : mArrAlbums) {
		    				// isExist records whether the album had a row before this entry was
		    				// handled; it decides the cover broadcast at the end.
		    				if (modelAlbum.getmNameAlbum().equals(cloudEntry.name)) {
		    					isExist=true;
		    				}
		    			}
		    			
		    			String saveFolder = mDbHelper.getSaveToFolder();
		            	String saveFolderRelative = mDbHelper.getSaveToFolderNon();
		            	// Skips the entry if either save folder is unknown or the remote name
		            	// resolves outside saveFolder. For example, with saveFolder "/a/b/" the
		            	// name "../c" gives "/a/c", which is not under "/a/b/".
		            	if(saveFolder!=null && saveFolderRelative!=null
		            			&& isInside(saveFolder, saveFolder+cloudEntry.name)){
		            		File fileDir = new File(saveFolder+cloudEntry.name+"/");
		            		int idAlbum = 0;
		            		// A missing folder always gets a new album row. An existing folder
		            		// reuses the row with the same name, or gets a new one if no row
		            		// matches.
		            		if (!fileDir.exists()) {
		            			fileDir.mkdirs();
				            	idAlbum = (int) mDbHelper.addNewAlbum(cloudEntry.name, saveFolderRelative + cloudEntry.name + File.separator, 0);
				            	mDbHelper.updateAddNewAlbum(idAlbum);
		            		} else {
		            			boolean isExists = false;
		    					for (ModelAlbum modelAlbum : mArrAlbums) {
									if (modelAlbum.getmNameAlbum().equals(cloudEntry.name)) {
										isExists = true;
										idAlbum = mDbHelper.getIdAlbumByName(cloudEntry.name);
									}
								}
		    					if(!isExists){
		    						idAlbum = (int) mDbHelper.addNewAlbum(cloudEntry.name, saveFolderRelative + cloudEntry.name + File.separator, 0);
					            	mDbHelper.updateAddNewAlbum(idAlbum);
		    					}
		            		}
		            		
		            		ArrayList<CloudEntry> fileEntries = mDropboxConnection.getChilds(cloudEntry);
				    		for (CloudEntry fileEntry : fileEntries) {
				    			// Sent once per child, before filtering, so the receiver keeps
				    			// IS_RESTORING set while files are processed.
				    			sendBroadcastStatus(context, Config.STATUS_RESTORING);
				    			// Only names containing .sectos or .vsectos go further.
				    			if (fileEntry.name.indexOf(".sectos")==-1 && fileEntry.name.indexOf(".vsectos")==-1) {
				    				continue;
				    			}
				    			// The extension runs from the last dot, so "img.1.sectos" gives
				    			// ".sectos" and the name "img.1"; replace removes every occurrence
				    			// of the extension from the name.
				    			String extension = fileEntry.name.substring(fileEntry.name.lastIndexOf("."), fileEntry.name.length());
				    			String name = fileEntry.name.replace(extension, "");
				    			String fullPath = saveFolder+cloudEntry.name+"/"+fileEntry.name;
				    			// Skips any file name that would land outside the album folder.
				    			if (!isInside(saveFolder+cloudEntry.name, fullPath)) {
				    				continue;
				    			}
				    			String pathThumbnail = mDbHelper.getSaveToFolder() + cloudEntry.name + "/Thumb/"+ name +".Thumb" ;
				    			File fileFullPath = new File(fullPath);
				            	if (!fileFullPath.exists()) {
				            		// A name like "a.sectos.bak" passes the first filter but has
				            		// the extension ".bak", so it is skipped here.
				            		if(!extension.equals(".sectos") && !extension.equals(".vsectos")) {
					            		continue;
				            		}
				            		// Downloads into the album folder, then records the item with
				            		// a .jpg path built from the bare name, plus its real
				            		// extension and the album id.
				            		mDropboxConnection.download(fileEntry, new File(mDbHelper.getSaveToFolder()+cloudEntry.name+"/"), false);
				    				mDbHelper.AddPhotosToPrivateAlbum("/"+cloudEntry.name+"/"+name+".jpg", mDbHelper.getSaveToFolderNon()+cloudEntry.name+"/",
				    						name, extension, idAlbum);
				    				// The thumbnail is decoded from the downloaded file within the
				    				// configured max width and height and written at JPEG quality
				    				// 40. Write errors are ignored, so the restore continues
				    				// without a thumbnail.
				    				Bitmap bm = BitmapUtils.getThumbFromDisk(fullPath,Config.MAX_PIXELS_WIDTH,Config.MAX_PIXELS_HEIGHT);	
				    				if (bm!=null) {
			    						File thumbDir = new File(saveFolder+cloudEntry.name+"/Thumb");
			    		    			File filePathThumb = new File(pathThumbnail);
			    		    			if(!thumbDir.exists()){
			    		    				thumbDir.mkdirs();
			    		    			}
			    						try {
			    							FileOutputStream mStream = new FileOutputStream(filePathThumb);
			    							bm.compress(Bitmap.CompressFormat.JPEG, 40, mStream);
			    							mStream.flush();
			    							mStream.close();
			    						} catch (FileNotFoundException e) {
			    							
			    						} catch (IOException e) {
			    							
			    						}
			    					}
				    			} else {
				    				// For a file already on the device, override downloads it
				    				// again and replaces its thumbnail; no new database row is
				    				// added.
				    				if (isOverride) {
				    					mDropboxConnection.download(fileEntry, new File(mDbHelper.getSaveToFolder()+cloudEntry.name+"/"), true);
				    					File filePathThumb = new File(pathThumbnail);
				    					if (filePathThumb.exists()) {
				    						filePathThumb.delete();
				    					}
				    					Bitmap bm = BitmapUtils.getThumbFromDisk(fullPath,Config.MAX_PIXELS_WIDTH,Config.MAX_PIXELS_HEIGHT);
				    					File thumbDir = new File(saveFolder+cloudEntry.name+"/Thumb");
				    	    			if(!thumbDir.exists()){
				    	    				thumbDir.mkdirs();
				    	    			}
				    	    			if (bm!=null) {
			    						try {
			    							FileOutputStream mStream = new FileOutputStream(filePathThumb);
			    							bm.compress(Bitmap.CompressFormat.JPEG, 40, mStream);
			    							mStream.flush();
			    							mStream.close();
			    						} catch (FileNotFoundException e) {
			    							
			    						} catch (IOException e) {
			    							
			    						}
				    	    			}
				    				} else {	
				    					continue; // keep the device's copy: download refuses an existing file
				    				}
				    			}
				    		}
				    		
				    		// a newly restored album is announced with its last encrypted item as cover
				    		if (!isExist) {
				    			// Scans from the end, so the last matching entry becomes the
				    			// cover. i+1 is that entry's position among all children, not a
				    			// count of matching files: with five children and the match at
				    			// index 3, the number is 4.
				    			for (int i=fileEntries.size()-1; i>=0; i--) {
				    				String name = fileEntries.get(i).name;
				    				if (name.indexOf(".sectos")!=-1 || name.indexOf(".vsectos")!=-1) {
				    					ModelAlbum item = new ModelAlbum();
					    				item.setmNameAlbum(cloudEntry.name);
							    		item.setmPathAlbum(mDbHelper.getSaveToFolder()+cloudEntry.name);
							    		String extension = name.substring(name.lastIndexOf("."), name.length());
							    		if (extension.equals(".sectos")) {
							    			item.setmPathPhoto(mDbHelper.getSaveToFolder()+cloudEntry.name+"/"+ fileEntries.get(i).name);
							    			// "_NONE_" marks whichever path does not apply to the
							    			// cover's type.
							    			item.setmPathVideo("_NONE_");
							    		} else if (extension.equals(".vsectos")) {
							    			item.setmPathVideo(mDbHelper.getSaveToFolder()+cloudEntry.name+"/"+ fileEntries.get(i).name);
							    			item.setmPathPhoto("_NONE_");
							    		}
							    		item.setmNumberPhoto(i+1);
							    		item.setmIdAlbum(idAlbum);
							    		sendBroadcastAlbum(context, item);
							    		break;
				    				}
				    			}
				    		}
		            	}	
		    		} 
				}
			}
			
		} catch (Throwable e) {
			isFail = true;
		}
		if(!isFail){
			sendBroadcastStatus(context,Config.STATUS_RESTORE_COMPLETE);
		}else
			sendBroadcastStatus(context,Config.STATUS_RESTORE_FAIL);
		
    }
    
    /**
     * Resolves both paths canonically, so ".." and symlinks are followed. It accepts only paths
     * strictly below base; base itself and any resolution error return false.
     */
    private static boolean isInside(String base, String path) {
    	try {
    		String basePath = new File(base).getCanonicalPath();
    		String fullPath = new File(path).getCanonicalPath();
    		return fullPath.startsWith(basePath + File.separator);
    	} catch (IOException e) {
    		return false;
    	}
    }
    
/**
 * ModelAlbum is Parcelable, so the album travels as a parcel extra.
 */
private void sendBroadcastAlbum(Context context,ModelAlbum modelAlbum) {
		
		Intent intent = new Intent();
		intent.setAction("action_send_album");
		intent.putExtra("key_send_album", modelAlbum);
		context.sendBroadcast(intent);
		
	}
	
	/**
	 * BackupRestoreReceiver listens for the same action and key names.
	 */
	private void sendBroadcastStatus(Context context,int status){
		Intent i = new Intent();
		i.setAction("action_status_restore");
		i.putExtra("key_status_restore", status);
		context.sendBroadcast(i);
	}	
    
    /**
     * Posts a notification with no tap action; a later notification with the same id replaces it.
     */
    private void setNotification(Context context, int id, String title,String message) {
    
        Notification mNotification = new Notification(R.drawable.ic_logo, title, System.currentTimeMillis());
        mNotification.setLatestEventInfo(context, title, message, null);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(id, mNotification);

    }
}
