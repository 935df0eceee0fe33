package com.belrolia.photos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.belrolia.photos.model.ModelFolderBackup;

import java.util.ArrayList;

/**
 * One single-choice row per folder name; the row picked with setSelected is checked. The list is
 * shared with the caller, who changes it and calls notifyDataSetChanged.
 */
public class FolderBackupAdapter extends ArrayAdapter<ModelFolderBackup> {
	private ArrayList<ModelFolderBackup> mList;
	private LayoutInflater mInflater;
	/** The picked item itself, so the mark follows it when the caller inserts rows above it. */
	private ModelFolderBackup mSelected;

	public FolderBackupAdapter(Context context, ArrayList<ModelFolderBackup> list) {
		super(context, android.R.layout.simple_list_item_single_choice, list);
		this.mList = list;
		this.mInflater = LayoutInflater.from(context);
	}

	public void setSelected(int position) {
		// Any position outside the list, such as -1, clears the mark so that no row is checked.
		mSelected = (position >= 0 && position < mList.size()) ? mList.get(position) : null;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows come in here, so setChecked below must always run to clear a mark left by
		// another item.
		CheckedTextView row = (CheckedTextView) convertView;
		if (row == null) {
			row = (CheckedTextView) mInflater.inflate(
					android.R.layout.simple_list_item_single_choice, parent, false);
		}
		ModelFolderBackup item = mList.get(position);
		row.setText(item.getmFolderBackup());
		// This compares identity, not equals, so another item with the same folder name stays
		// unchecked.
		row.setChecked(item == mSelected);
		return row;
	}
}
