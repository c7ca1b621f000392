/*
 * Static helpers for formatting durations, renaming files, checking and preparing external
 * storage, shortening paths for display, and showing alert dialogs. Except for displayErrorAlert,
 * which needs an instance, each helper is static and keeps no state between calls. The G_ fields
 * and SAVE_WHERE are global values shared across the app.
 */
package com.Pellano.voicerecord.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.Log;

import com.Pellano.voicerecord.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {
	public static boolean G_MY_ON_PAUSE_STATE = false;
	public static boolean G_MY_ON_RESUME_STATE = false;

	public static byte[] G_BUFFER20S;
	public static String SAVE_WHERE = "save_where";
	
	public static String getTimeFromSecond(int seconds ) {
        // Formats the seconds as a time after the epoch in UTC, so no local offset is added and
        // the result reads as a duration.
        TimeZone tz = TimeZone.getTimeZone("UTC");
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss", Locale.US);
        // Adds the hour field only at 3600 seconds or more: 75 gives "01:15", and 3725 gives
        // "01:02:05".
        if(seconds >= 3600){
        	df = new SimpleDateFormat("HH:mm:ss", Locale.US);
        }else{
        	df = new SimpleDateFormat("mm:ss", Locale.US);
        }
        df.setTimeZone(tz);
        String newDateStr = df.format(new Date(seconds * 1000));
        return newDateStr;
	}
	
	/**
	 * Both names resolve inside the filePath directory; the result is whatever File.renameTo
	 * reports, false when the rename did not happen.
	 */
	public static boolean renameFile(String filePath, String from, String to){
		File root = new File(filePath);
		File  fromFile = new File( root, from);
		File toFile =  new File( root, to);
		boolean check = fromFile.renameTo(toFile);
		return check;
	}
	
	public void displayErrorAlert(Context context, String strHeader, String strDes) {

		// The cast requires context to be an Activity, or a ClassCastException is thrown.
		Activity activity = (Activity) context;
		// Skips the dialog when the activity is already finishing, so nothing is shown on a
		// closing screen.
		if (!activity.isFinishing()) {
			AlertDialog.Builder byeAlert = new AlertDialog.Builder(context);
			byeAlert.setTitle(strHeader);
			byeAlert.setMessage(strDes);
			byeAlert.setNegativeButton(context.getString(android.R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

						}
					});
			AlertDialog alertDispList = byeAlert.show();
			alertDispList.show();
		}
	}
	
	public static boolean isWritable(){
		String state = Environment.getExternalStorageState();
		// Returns true only for MEDIA_MOUNTED, so read-only media gives false.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		} else {
			return false;
		}
	}
	
	public static void makeFolder(String folderPath) {
		Log.d("makeFolder folderPath", folderPath);
		File sampleDir = new File(folderPath + "/");
		// Uses mkdirs, so missing parent folders are created as well.
		if (!sampleDir.exists()) {
			sampleDir.mkdirs();
		}
	}
	
	
	/**
	 * Strips the external storage root and its separator for display: with root
	 * "/storage/emulated/0", the path "/storage/emulated/0/Recorder/" becomes "Recorder".
	 */
	public static String getShortFilePath(Context context, String mFilePath) {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();

		String shortPath = null;
		if (mFilePath.startsWith(path)) {
			// Math.min keeps the index in range when the path equals the root exactly, which gives
			// an empty string.
			shortPath = mFilePath.substring(Math.min(path.length() + 1, mFilePath.length()));
		}

		if (shortPath != null && shortPath.endsWith("/")) {
			shortPath = shortPath.substring(0, shortPath.length() - 1);
		}

		// Paths outside the storage root are returned unchanged.
		if (shortPath == null) {
			shortPath = mFilePath;
		}

		return shortPath;
	}
	
	//show dialog help
	public static void showDialogHelp(Context mContext){
		// Shows the help text from resources, with a single button that dismisses the dialog.
		new AlertDialog.Builder(mContext)
		.setTitle(R.string.help)
		.setMessage(R.string.help_des)
		.setPositiveButton(android.R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				})
				.setIcon(android.R.drawable.ic_dialog_alert).show();
	}
	
}
