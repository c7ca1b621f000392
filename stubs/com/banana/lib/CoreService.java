/*
 * Stand-in for the maker's store-link library's package setup: both init calls do nothing.
 */
package com.banana.lib;

import android.content.Context;

public class CoreService {
	public static void initPackageName(Context context) {
	}

	public static void initCallRecorderPackageName(Context context) {
	}
}
