/*
 * Requests media-store scans of single files under external storage through one
 * MediaScannerConnection. addPath filters and queues paths, and performScan opens the connection
 * only when at least one path was kept. The connect callback submits every queued path, and the
 * completion callback counts results against the queue size. minimize is a separate static helper
 * that drops paths already covered by a listed directory.
 */
package com.belrolia.photos.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Collects files, connects once, scans each path, and disconnects when the last scan completes.
 */
public class MediaStoreScanScanner implements MediaScannerConnection.MediaScannerConnectionClient{
	
	/**
	 * Resolved once at class load; isOnSDCard compares paths against this prefix.
	 */
	public static final String SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();
	
	public static void scan(Context context, String path){
		new MediaStoreScanScanner(context).addPath(path).performScan();
	}
	
	public static void scan(Context context, String path, String name){
		new MediaStoreScanScanner(context).addPath(path, name).performScan();
	}
	
	private MediaScannerConnection mConnection;
	private ArrayList<String> mPaths;
	/**
	 * Counts completion callbacks against mPaths.size(), so the list must not grow after
	 * performScan.
	 */
	private int mCompleted;

	public MediaStoreScanScanner(Context context) {
		mConnection = new MediaScannerConnection(context, this);
		mPaths = new ArrayList<String>();
	}

	public MediaStoreScanScanner addPath(String path){
		// Keeps only existing regular files whose path starts with SDCARD. Directories and missing
		// files are dropped silently, and this is returned for chaining.
		if(!TextUtils.isEmpty(path) && isOnSDCard(path) && new File(path).exists() && new File(path).isFile())
			mPaths.add(path);
		return this;
	}
	
	public MediaStoreScanScanner addPath(String parent, String name){
		return addPath(parent + File.separatorChar + name);
	}
	
	public void performScan(){
		if(!mPaths.isEmpty()) mConnection.connect();
	}

	@Override
	public void onMediaScannerConnected() {
		for(String path : mPaths){
			mConnection.scanFile(path, null);
		}
	}

	@Override
	public synchronized void onScanCompleted(String path, Uri uri) {
		// Synchronized so the increment is not lost if completions arrive concurrently. With two
		// paths, the second completion makes mCompleted 2 and disconnects.
		if (++mCompleted == mPaths.size())
			mConnection.disconnect();
	}
	
	public static ArrayList<String> minimize(ArrayList<String> paths){
		ArrayList<String> new_items = new ArrayList<String>();
		for(String path : paths) new_items.add(correct(path));
		// Sorting by length puts every possible parent before its children, so each path only
		// needs checking against earlier entries.
		new_items = sortLength(new_items);
		
		// Walks from the longest path down, so removing index i does not shift entries still to
		// visit. For example, [/a/, /c.jpg, /a/b.jpg] drops /a/b.jpg because /a/ is a directory
		// prefix.
		for(int i = new_items.size() - 1 ; i >= 0 ; i--){
			String path = new_items.get(i);
			boolean skip = false;
			for(int j = i - 1 ; j >= 0 ; j--){
				String shorterPath = new_items.get(j);
				if(isDirectory(shorterPath) && path.startsWith(shorterPath)) {
					skip = true;
					break;
				}
			}
			if(skip){
				new_items.remove(i);
			}
		}
		return new_items;
	}
	
	private static String correct(String path){
		// Appends a slash to real directories, because isDirectory checks only the trailing
		// separator; it also keeps /a/ from matching /ab.
		if(new File(path).isDirectory() && lastChar(path)!='/')
			return path + "/";
		return path;
	}
	
	private static ArrayList<String> sortLength(ArrayList<String> array){
		Collections.sort(array, new Comparator<String>() {

			@Override
			public int compare(String lhs, String rhs) {
				return lhs.length()-rhs.length();
			}
		});
		return array;
	}
	
	private static boolean isDirectory(String path){
		return lastChar(path)==File.separatorChar;
	}
	
	private static char lastChar(String path){
		return TextUtils.isEmpty(path)?0:path.charAt(path.length()-1);
	}
	
	public static boolean isOnSDCard(String path){
		// isEmpty is tested first so charAt(0) has a character to read; the path must be absolute
		// and under SDCARD.
		return !TextUtils.isEmpty(path) && path.charAt(0)==File.separatorChar && path.startsWith(SDCARD);
	}
}
