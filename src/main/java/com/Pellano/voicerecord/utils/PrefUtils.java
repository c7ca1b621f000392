/*
 * Four empty-by-default static strings that any class can read or overwrite.
 */
package com.Pellano.voicerecord.utils;

public class PrefUtils {
	public static String time1 = "";
	public static String time2 = "";
	public static String time3 = "";
	public static String time4 = "";
	
	
}
