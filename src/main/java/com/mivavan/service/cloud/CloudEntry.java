/*
 * Holds the name, path and parent of a cloud entry. contains checks a list for a name
 * case-insensitively and skips entries whose name is null or empty.
 */
package com.mivavan.service.cloud;

import android.text.TextUtils;

import java.util.List;

public class CloudEntry {
	public String name;
	public String path;
	public String parent;
	
	public static boolean contains(List<CloudEntry> list, String name){
		for(CloudEntry e : list){
			if(!TextUtils.isEmpty(e.name) && e.name.equalsIgnoreCase(name)){
				return true;
			}
		}
		
		return false;
	}
}
