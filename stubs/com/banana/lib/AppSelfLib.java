/*
 * Stand-in for the maker's store-link library. The open* calls start an ACTION_VIEW intent for a
 * market:// store page and let ActivityNotFoundException reach the caller; the rate prompt does
 * nothing.
 */
package com.banana.lib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppSelfLib {
	private static void openStorePage(Context context, String query) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + query)));
	}

	public static void openGooglePlayNewApp(Context context) {
		openStorePage(context, "search?q=pub:Pellano");
	}

	public static void openGooglePlayMusic(Context context) {
		openStorePage(context, "search?q=music+player");
	}

	public static void openGooglePlayCallRecorder(Context context) {
		openStorePage(context, "details?id=com.ramo.callrecording");
	}

	public static void showRateActivityNewStyleHighScore(Context context, int launches, String email,
			String appName) {
	}

	public static void showRateActivityNewStyleHighScore(Context context, String email, String appName) {
	}
}
