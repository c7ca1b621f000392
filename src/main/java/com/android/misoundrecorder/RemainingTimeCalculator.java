package com.android.misoundrecorder;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Tells how many bytes a recording may still take: the free space of external storage, or what
 * is left of a file-size limit when that is smaller. The caller turns bytes into time with its
 * own bitrate.
 */
public class RemainingTimeCalculator {
	private File mFile;
	private long mMaxFileSize = -1;

	/**
	 * @return bytes left, or -100000 when external storage is not mounted
	 */
	public long timeRemaining() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// Marks unmounted storage; a limit already passed can make the result negative too.
			return -100000L;
		}
		long remaining = availableBytes();
		// -1 means no limit. With 50 MB free, a 10 MB limit and 4 MB written, 6 MB are left.
		if (mFile != null && mMaxFileSize != -1) {
			remaining = Math.min(remaining, mMaxFileSize - mFile.length());
		}
		return remaining;
	}

	public boolean diskSpaceAvailable() {
		return availableBytes() > 0;
	}

	private long availableBytes() {
		return new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath()).getAvailableBytes();
	}

	public void reset() {
		mFile = null;
		mMaxFileSize = -1;
	}

	/**
	 * Does nothing: the remaining time is counted in bytes.
	 */
	public void setBitRate(int bitrate, int sampleRate) {
	}

	public void setFileSizeLimit(File file, long maxFileSize) {
		mFile = file;
		mMaxFileSize = maxFileSize;
	}
}
