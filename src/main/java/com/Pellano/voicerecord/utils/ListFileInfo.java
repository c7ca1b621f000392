package com.Pellano.voicerecord.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Bundles a FileInfo list with a selected index into one serializable object.
 */
public class ListFileInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<FileInfo> listFile = new ArrayList<FileInfo>();
	/**
	 * Set only by the two-argument constructor and 0 otherwise, since no setter exists.
	 */
	private int mSelectedPosition;

	public ListFileInfo() {
		super();
	}

	/**
	 * Stores the caller's list reference directly, so later changes to that list show through
	 * here.
	 */
	public ListFileInfo(List<FileInfo> listFile, int currentSelected) {
		setListFile(listFile);
		mSelectedPosition = currentSelected;
	}

	public List<FileInfo> getListFile() {
		return listFile;
	}

	public void setListFile(List<FileInfo> listFile) {
		this.listFile = listFile;
	}

	public int getSelectedPosition() {
		return mSelectedPosition;
	}

}
