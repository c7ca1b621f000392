package com.Pellano.voicerecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;

import com.android.misoundrecorder.SoundRecorderPreferenceActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Robolectric setup shared by the tests: Robolectric plays the device.
 */
public final class AppTestSupport {
	private AppTestSupport() {
	}

	/**
	 * External storage reads "removed" under Robolectric until a test mounts it; mounted, it has
	 * 1 GiB free (StatFs reads no space until told).
	 */
	public static void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Shadow StatFs blocks are 4 KiB, so 2^20 blocks give 4 GiB in all and 2^18 free and
		// available blocks give 1 GiB.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 18, 1 << 18);
	}

	/**
	 * Writes a file of the given size into the save folder and lets the media shadows play it and
	 * report its length.
	 */
	public static File recording(String name, int bytes, int durationMs) throws IOException {
		// The folder is whatever the app's save-path setting gives, so tests and screens agree on
		// where recordings live; mkdirs leaves an existing folder as it is.
		File folder = new File(SoundRecorderPreferenceActivity.getSavePath(RuntimeEnvironment.getApplication()));
		folder.mkdirs();
		File file = new File(folder, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The content is all zeros and is never decoded; only the byte count shows, as file
			// size.
			out.write(new byte[bytes]);
		}
		// The shadows look media up by this source, so the info applies only when the file is
		// opened by this same absolute path.
		DataSource source = DataSource.toDataSource(file.getAbsolutePath());
		// A prepare delay of 0 makes preparation finish at once.
		ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(durationMs, 0));
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION,
				String.valueOf(durationMs));
		return file;
	}

	/** Starts the activity that the given one asked for, as the system would, and runs it up to resumed. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		// Taking the intent consumes it, so the next call sees the following start; with none
		// started this fails on null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Built from the started intent so its extras reach the screen; setup runs it through
		// create, start and resume.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Asserts that the main looper's timed tasks are all one task's, as one self-reposting loop leaves. */
	public static void assertOneTimedTask() {
		// Both times are zero when nothing is scheduled, so an empty queue passes too; two loops
		// at different times fail.
		assertEquals(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime(),
				shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime());
	}

	/** Destroys the screen and asserts that it leaves nothing scheduled on the main looper. */
	public static void assertDestroyLeavesNothingScheduled(ActivityController<?> screen) {
		// Same order the system uses, so each stop step gets its chance to cancel work before
		// destroy.
		screen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	/** Runs the service the app asked to start last, as the system would. */
	public static <T extends Service> T runStartedService(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Flags 0 and start id 1 stand for a first, plain start.
		return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
	}

	/** Makes a microphone for the given sample rate the one every AudioRecord reads. */
	public static Microphone microphone(int rate) {
		Microphone microphone = new Microphone(rate);
		// Every AudioRecord gets this same source, whatever its settings.
		ShadowAudioRecord.setSourceProvider(record -> microphone);
		return microphone;
	}

	/**
	 * A microphone that hears a 440 Hz sine only for the time a test feeds it; in between, a read
	 * waits for more (0.1 s at most, as a real one blocks) and returns nothing.
	 */
	public static class Microphone implements ShadowAudioRecord.AudioRecordSource {
		private final int rate;
		private long position;
		private long end;
		private boolean drained;

		private Microphone(int rate) {
			this.rate = rate;
		}

		/** Lets the microphone hear the sine for the given seconds more. */
		public synchronized void feed(double seconds) {
			// Seconds become samples: 0.5 s at 44100 Hz adds 22050 to the end mark.
			end += Math.round(seconds * rate);
			// Cleared so awaitRead waits for this new portion rather than an earlier drain.
			drained = false;
			notifyAll();
		}

		/** Waits (10 s at most) until the reader has taken all that was fed and asked for more. */
		public synchronized void awaitRead() throws InterruptedException {
			long deadline = System.currentTimeMillis() + 10000;
			while (!drained && System.currentTimeMillis() < deadline) {
				// Short waits keep the deadline checked even if no notify comes.
				wait(10);
			}
			assertTrue("microphone read to its end", drained);
		}

		@Override
		public synchronized int readInShortArray(short[] data, int offset, int size, boolean blocking) {
			// Never more than asked for or left; the difference fits an int once capped by size.
			int count = (int) Math.min(size, end - position);
			if (count == 0) {
				// Set only when the reader asks with nothing left, which proves it took everything
				// fed.
				drained = true;
				notifyAll();
				try {
					// A feed wakes this early through notifyAll.
					wait(100);
				} catch (InterruptedException e) {
					// Keeps the interrupt visible so the reading thread can stop.
					Thread.currentThread().interrupt();
				}
				return 0;
			}
			for (int i = 0; i < count; i++, position++) {
				// The sample index runs on across reads, so the wave stays continuous; amplitude
				// 10000 stays inside the short range.
				data[offset + i] = (short) (10000 * Math.sin(2 * Math.PI * 440 * position / rate));
			}
			return count;
		}
	}
}
