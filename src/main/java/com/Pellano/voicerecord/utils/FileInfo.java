/*
 * Holds one list entry as a serializable bean: the file, a checked flag, a display duration
 * string, a link flag and two share-related strings. All state is set through plain setters, with
 * no checks.
 */
package com.Pellano.voicerecord.utils;

import java.io.File;
import java.io.Serializable;

public class FileInfo implements Serializable {

	private File file;
	private boolean isCheck;
	private String totalTime;
	/**
	 * Defaults to false for the no-arg constructor; timeShare and expire start as empty strings,
	 * and totalTime starts null.
	 */
	private boolean isLink = false;
	private String timeShare = "";
	private String expire = "";

	public FileInfo() {
		super();
	}

	/**
	 * Leaves timeShare and expire at their empty-string defaults.
	 */
	public FileInfo(File file, boolean isCheck, String totalTime, boolean isLink) {
		this.file = file;
		this.isCheck = isCheck;
		this.totalTime = totalTime;
		this.isLink = isLink;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public String getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(String totalTime) {
		this.totalTime = totalTime;
	}

	public boolean isLink() {
		return isLink;
	}

	public void setLink(boolean isLink) {
		this.isLink = isLink;
	}

	public String getTimeShare() {
		return timeShare;
	}

	public void setTimeShare(String timeShare) {
		this.timeShare = timeShare;
	}

	public String getExpire() {
		return expire;
	}

	public void setExpire(String expire) {
		this.expire = expire;
	}
}
