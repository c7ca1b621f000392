/*
 * Drives the settings screen opened from the main screen's settings icon. Each choice is checked
 * in the stored preferences and in the text of its row. Short recordings then confirm that the
 * chosen quality reaches the MP3 frame headers. Link rows are checked only by the view intent they
 * start, never by a page opening.
 */
package com.Pellano.voicerecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.Pellano.voicerecord.utils.Utils;
import com.android.misoundrecorder.RecorderService;
import com.android.misoundrecorder.SoundRecorderPreferenceActivity;
import com.recorder.ringdroid.Mp3Frames;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

/**
 * The settings screen's choices and links.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private MainActivity main;
	private SettingActivity settings;

	@Before
	public void setUp() {
		AppTestSupport.mountStorage();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.img_bar_settings).performClick();
		// Every test works on the activity that the icon's click started, as AppTestSupport.next
		// returns it.
		settings = AppTestSupport.next(main, SettingActivity.class);
	}

	/**
	 * Clicks a row, picks the item at the given position in the list dialog that the row shows,
	 * then drains the main looper so any work the choice queued has run before the caller reads
	 * the preference or the row.
	 */
	private void choose(int row, int item) {
		settings.findViewById(row).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) settings.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks a link row and returns the data URI of the intent it started, failing if that intent
	 * is not ACTION_VIEW.
	 */
	private String opened(int row) {
		settings.findViewById(row).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	@Test
	public void fileTypeAndQualityAreStoredShownAndRecordedWith() throws Exception {
		choose(R.id.layout_record_type, 1);
		assertTrue(SoundRecorderPreferenceActivity.getIsOgg(settings));
		assertEquals("OGG", text(R.id.sumary_file_type));
		choose(R.id.layout_record_type, 0);
		assertFalse(SoundRecorderPreferenceActivity.getIsOgg(settings));
		assertEquals("MP3", text(R.id.sumary_file_type));

		// Item 3 must store 32 kbps, and the row shows that item's label from the quality array.
		choose(R.id.recording_quality, 3);
		assertEquals(32, SoundRecorderPreferenceActivity.getBitrate(settings));
		assertEquals(settings.getResources().getStringArray(R.array.prefEntries_quality)[3], text(R.id.tv_quality));

		byte[] mp3 = recordHalfSecond();
		// The first frame header's bitrate index 1 is 32 kbps for MPEG-1 layer III.
		assertEquals(1, (mp3[2] >> 4) & 15);

		choose(R.id.recording_quality, 4);
		mp3 = recordHalfSecond();
		// MPEG-1 has no 16 kbps: the frames are MPEG-2 or 2.5, where bitrate index 2 is 16 kbps.
		assertTrue(((mp3[1] >> 3) & 3) != 3);
		// The version sits in bits 4-3 of the second header byte, where 3 would mean MPEG-1, and
		// the bitrate index sits in the top four bits of the third byte. The check reads only the
		// first frame, so the file must start with a frame header.
		assertEquals(2, (mp3[2] >> 4) & 15);
		// Half a second fed must come back as about 0.5 s, within 0.1, at this lower rate as well.
		assertEquals(0.5, new Mp3Frames(new File(RecorderService.getFilePath())).getSeconds(), 0.1);
	}

	/**
	 * Starts a recording with the main screen's record button, feeds 0.5 s of 44.1 kHz microphone
	 * input and waits until it has been read, then stops with the same button. Returns the bytes
	 * of the file at the path the service reports.
	 */
	private byte[] recordHalfSecond() throws Exception {
		AppTestSupport.Microphone mic = AppTestSupport.microphone(44100);
		main.findViewById(R.id.btn_record).performClick();
		mic.feed(0.5);
		mic.awaitRead();
		main.findViewById(R.id.btn_record).performClick();
		return Files.readAllBytes(new File(RecorderService.getFilePath()).toPath());
	}

	@Test
	public void linksOpenStorePagesAndTheNotificationRowFlipsItsToggle() {
		// Each link row must start exactly this market URI; the rate row points at the app's own
		// package name.
		assertEquals("market://details?id=com.ramo.callrecording", opened(R.id.layout_call_recorder));
		assertEquals("market://search?q=music+player", opened(R.id.layout_music_player));
		assertEquals("market://search?q=pub:Pellano", opened(R.id.layout_more_app));
		assertEquals("market://details?id=com.Pellano.voicerecordpro", opened(R.id.layout_remove_ads));
		assertEquals("market://details?id=" + settings.getPackageName(), opened(R.id.layout_rate_star));

		// The toggle starts from whatever the stored setting holds, so the test checks that two
		// clicks flip it and flip it back, not that it reaches a fixed value.
		CompoundButton toggle = (CompoundButton) settings.findViewById(R.id.toggle_show_notification);
		boolean shown = toggle.isChecked();
		settings.findViewById(R.id.layout_enable_notification).performClick();
		assertEquals(!shown, toggle.isChecked());
		settings.findViewById(R.id.layout_enable_notification).performClick();
		assertEquals(shown, toggle.isChecked());
	}

	@Test
	public void theStorageRootItselfShortensToAnEmptyPath() {
		// Shortening the external storage root itself must give an empty string.
		assertEquals("", Utils.getShortFilePath(main, Environment.getExternalStorageDirectory().getAbsolutePath()));
	}
}
