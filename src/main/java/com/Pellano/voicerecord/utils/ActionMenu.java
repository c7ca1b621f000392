/*
 * Sends in-app broadcasts through LocalBroadcastManager using the stored Context, so only
 * receivers registered in the same process get them.
 */
package com.Pellano.voicerecord.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class ActionMenu {
	Context context;

	public ActionMenu(Context context) {
		this.context = context;
	}

	/**
	 * Sends an intent with no extras; receivers registered for BROADCAT_UPLOAD_FILE act on the
	 * action alone.
	 */
	public void sendBroadUploadFile() {
		Intent bcIntent = new Intent(ActCode.BROADCAT_UPLOAD_FILE);
		LocalBroadcastManager.getInstance(context).sendBroadcast(bcIntent);
	}

	/**
	 * Reuses the stop-and-save action, so list receivers reload just as they would after a
	 * recording is saved.
	 */
	public void sendReloadListFile() {
		Intent bcIntent = new Intent(
				ActCode.BROADCAT_ACTION_STOP_RECORD_AND_SAVE_FILE);
		LocalBroadcastManager.getInstance(context).sendBroadcast(bcIntent);
	}
	
}
