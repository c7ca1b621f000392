package com.android.misoundrecorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.Pellano.voicerecord.utils.ActCode;

/**
 * The recorder's settings store: static getters and setters over the default SharedPreferences.
 */
public class SoundRecorderPreferenceActivity extends PreferenceActivity {
	private static final String SAVE_FOLDER = "VoiceRecorder";
	private static final String KEY_MODE = "PREFERENCE_MODE_KEY_VALUE";
	private static final String KEY_BITRATE = "PREFERENCE_BITRATE_KEY_VALUE";
	private static final String KEY_QUALITY = "PREFERENCE_QUALITY_KEY_VALUE";
	private static final String KEY_SCALE = "PREFERENCE_SCALE_KEY_VALUE";
	private static final String KEY_IS_OGG = "PREFERENCE_IS_OGG_KEY_VALUE";
	/** LAME's channel mode for mono. */
	private static final int MODE_MONO = 3;

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * The folder recordings are saved in, under the external storage root.
	 */
	public static String getSavePath(Context context) {
		// Only builds the path; nothing here creates the folder, and a missing one makes Recorder
		// fail with a storage error.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + SAVE_FOLDER;
	}

	public static int getMode(Context context) {
		// Stored as an MPEGMode ordinal for Mp3Encoder; mono by default.
		return prefs(context).getInt(KEY_MODE, MODE_MONO);
	}

	/**
	 * Sample rate in Hz, one of ActCode.SAMPLE_RATE.
	 */
	public static int getSampleRate(Context context) {
		return prefs(context).getInt(ActCode.PREFERENCE_SAMPLE_RATE_KEY_VALUE, 44100);
	}

	/**
	 * Bitrate in kbps.
	 */
	public static int getBitrate(Context context) {
		return prefs(context).getInt(KEY_BITRATE, 128);
	}

	/**
	 * LAME quality, 0 (best) to 9.
	 */
	public static int getQuality(Context context) {
		return prefs(context).getInt(KEY_QUALITY, 2);
	}

	public static float getScale(Context context) {
		return prefs(context).getFloat(KEY_SCALE, 1.0f);
	}

	public static boolean getIsOgg(Context context) {
		return prefs(context).getBoolean(KEY_IS_OGG, false);
	}

	public static void setIsOgg(Context context, boolean isOgg) {
		// commit writes to disk before returning.
		prefs(context).edit().putBoolean(KEY_IS_OGG, isOgg).commit();
	}

	/**
	 * Stores a quality row's LAME quality (0, 2, 5, 7 or 9) with its bitrate (160, 128, 64, 32 or 16
	 * kbps).
	 */
	public static void setBitrate(Context context, int quality) {
		int bitrate;
		switch (quality) {
		case 0:
			bitrate = 160;
			break;
		case 5:
			bitrate = 64;
			break;
		case 7:
			// 32 and 16 kbps: 16 lies below MPEG-1's bitrates, so Mp3Encoder leaves the output
			// sample rate to LAME.
			bitrate = 32;
			break;
		case 9:
			bitrate = 16;
			break;
		// Any other value, 2 included, is stored as quality 2 at 128 kbps.
		default:
			quality = 2;
			bitrate = 128;
		}
		prefs(context).edit().putInt(KEY_QUALITY, quality).putInt(KEY_BITRATE, bitrate).commit();
	}
}
