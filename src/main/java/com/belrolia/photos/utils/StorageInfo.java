/*
 * Builds a static list of storage mount points when the class loads and answers size questions
 * about storage and memory. The static block fills STORAGES from /proc/mounts, tagging the primary
 * external directory as INTERNAL or EXTERNAL by API level and removability, and other vold-mounted
 * paths as EXTERNAL. It then appends "/" as ROOT. isMountable checks a path against that list. The
 * stat methods return three-element arrays of total, available and used bytes, taken from
 * /proc/meminfo with ActivityManager or from StatFs.
 */
package com.belrolia.photos.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.belrolia.photos.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Scanner;

public class StorageInfo {
	
	public enum STORAGETYPE {
		INTERNAL, EXTERNAL, ROOT, SYSTEM;
		
		/**
		 * ROOT falls to the default branch and yields an empty string.
		 */
		public String getName(Context context) {
			String name = "";
			switch (this){
			case INTERNAL:
				name = context.getString(R.string.internal_storage);
				break;
			case EXTERNAL:
				name = context.getString(R.string.external_storage);
				break;
			case SYSTEM:
				name = context.getString(R.string.system_storage);
				break;
			default:
				break;
			}
			return name;
		}
	}
	
	/**
	 * Filled once by the static initializer; the root entry is always added last.
	 */
	public static ArrayList<StorageInfo> STORAGES = new ArrayList<StorageInfo>();

	
	public String path;
	public STORAGETYPE type;
	
	static {
		getStorageInformation();
	}
	
	private StorageInfo(String path, STORAGETYPE type){
		this.path = path;
		this.type = type;
	}
	
	/**
	 * Returns false when path lies under any listed storage other than root. For example, with
	 * STORAGES [/sdcard, /], /sdcard/DCIM gives false and /mnt/usb gives true. Matching is by
	 * plain prefix.
	 */
	public static boolean isMountable(String path){
		for(StorageInfo info : STORAGES){
			if(!info.path.equals("/") && path.startsWith(info.path)){
				return false; 
			}
		}
		return true;
	}
	
	public boolean isValid(){
		File root = new File(path);
		return root.exists() && root.isDirectory() && root.canRead();
	}

	private static void getStorageInformation() {
		try{
			readMountsFile();
		}catch(Throwable t){
			// On failure the partial list is discarded and only the primary external directory is
			// kept, tagged EXTERNAL.
			STORAGES.clear();
			STORAGES.add(new StorageInfo(Environment.getExternalStorageDirectory().getPath(), STORAGETYPE.EXTERNAL));
		}
		
		// add root
		STORAGES.add(new StorageInfo("/", STORAGETYPE.ROOT));
	}
	
	@SuppressLint("NewApi")
	private static void readMountsFile() {
		ArrayList<String> mountPaths = new ArrayList<String>();
		String default_sdcard = Environment.getExternalStorageDirectory().getPath();
		mountPaths.add(default_sdcard);
		
		// Each line reads "device mountpoint fstype ...". Only vold block devices are kept, and
		// the second space-separated field is the mount point.
		try(Scanner scanner = new Scanner(new File("/proc/mounts"))){
			while (scanner.hasNext()) {
				String line = scanner.nextLine();
				if (line.startsWith("/dev/block/vold/")) {
					String mountPoint = line.split(" ")[1];
					if (!mountPoint.equals(default_sdcard)) {
						mountPaths.add(mountPoint);
					}
				}
			}
		}catch(Throwable t){}

		// Index 0 is the primary external directory added above; later entries come from
		// /proc/mounts.
		if (mountPaths.size() > 0){
			String default_storage = mountPaths.get(0);
			// Removable/emulated queries exist only from Gingerbread and Honeycomb, hence the checks.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD){
				/*Below 2.3*/
				STORAGES.add(new StorageInfo(default_storage, STORAGETYPE.EXTERNAL));				
			}else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
				/*2.3 up to 3.0*/
				if (Environment.isExternalStorageRemovable()){
					STORAGES.add(new StorageInfo(default_storage, STORAGETYPE.EXTERNAL));
				}else{
					STORAGES.add(new StorageInfo(default_storage, STORAGETYPE.INTERNAL));
				}
			}else{
				/*3.0>*/
				if(Environment.isExternalStorageRemovable() && !Environment.isExternalStorageEmulated()){
					/*Remove & !Emu*/
					STORAGES.add(new StorageInfo(default_storage, STORAGETYPE.EXTERNAL));
				}else{
					/*Remove & Emu*/
					/*!Remove*/
					STORAGES.add(new StorageInfo(default_storage, STORAGETYPE.INTERNAL));
				}
			}

			if(mountPaths.size()>1){
				for(int i=1 ; i<mountPaths.size() ;i++){
					STORAGES.add(new StorageInfo(mountPaths.get(i),STORAGETYPE.EXTERNAL));
				}
			}
		}
	}
	
	public static long[] getMemoryStat(Context context) {
		/*total, available, used*/
		long[] out = new long[3];
		try {
			final String mem = "/proc/meminfo";
			final BufferedReader memReader = new BufferedReader(new InputStreamReader(new FileInputStream(mem)), 1000);
			String line = memReader.readLine();
			memReader.close();
			// The first line of /proc/meminfo is MemTotal in kilobytes, and field 1 after
			// splitting on whitespace is the number. For example, "MemTotal: 2000000 kB" gives
			// 2048000000 bytes.
			out[0] = Long.parseLong(line.split("\\s+")[1]) * 1024;

			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			activityManager.getMemoryInfo(mi);
			out[1] = mi.availMem;
			// Used memory is derived as total minus ActivityManager's available memory. On an
			// IOException the array keeps its zero defaults.
			out[2] = out[0] - out[1];
		} catch (IOException e) {
		}
		return out;
	}

	public static long[] getSystemSpaceStat(){
		return getUsageStat(Environment.getDataDirectory().getPath());
	}
	
	public static long[] getSDCardStat(){
		return getUsageStat(Environment.getExternalStorageDirectory().getPath());
	}
	
	public static long[] getUsageStat(String path){
		long[] stats = new long[3];
		StatFs stat = new StatFs(path);
		// Widening to long before multiplying keeps large volumes from overflowing int. Available
		// blocks are those usable by apps. For example, 4096-byte blocks with 1000 total and 250
		// available give 4096000 total, 1024000 available and 3072000 used.
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		long freeblocks = stat.getAvailableBlocks();
		stats[0] = blockSize * totalBlocks;
		stats[1] = blockSize * freeblocks;
		stats[2] = stats[0] - stats[1];
		return stats;
	}
}
