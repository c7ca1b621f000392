package com.Pellano.voicerecord;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;

import com.android.misoundrecorder.SoundRecorderPreferenceActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Robolectric setup shared by the tests: Robolectric plays the device.
 */
public final class AppTestSupport {
	private AppTestSupport() {
	}

	/** External storage reads "removed" under Robolectric until a test mounts it. */
	public static void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Writes a file of the given size into the save folder and lets the media shadows play it and
	 * report its length.
	 */
	public static File recording(String name, int bytes, int durationMs) throws IOException {
		File folder = new File(SoundRecorderPreferenceActivity.getSavePath(RuntimeEnvironment.getApplication()));
		folder.mkdirs();
		File file = new File(folder, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[bytes]);
		}
		DataSource source = DataSource.toDataSource(file.getAbsolutePath());
		ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(durationMs, 0));
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION,
				String.valueOf(durationMs));
		return file;
	}

	/** Starts the activity that the given one asked for, as the system would, and runs it up to resumed. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}
}
