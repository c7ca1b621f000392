/*
 * Checks that each screen opens through clicks on the app's own controls, with storage mounted
 * before every test. Each test builds the main screen, clicks a control, then passes the clicked
 * screen to AppTestSupport.next, which asserts the class of the next started activity and runs it
 * up to resumed. Chained this way, the tests walk main to list to play, and main to settings to
 * about.
 */
package com.Pellano.voicerecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.misoundrecorder.SoundRecorderPreferenceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Each screen opens through the app's own navigation.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Before
	public void setUp() {
		// Runs before every test, so each starts with external storage mounted and 1 GiB free
		// instead of reading as removed.
		AppTestSupport.mountStorage();
	}

	@Test
	public void mainScreenShowsTitleRecordButtonAndRemainingTime() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Recorder", ((TextView) main.findViewById(R.id.tv_player_title)).getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_record).getVisibility());
		String remain = ((TextView) main.findViewById(R.id.recoder_remain)).getText().toString();
		// Only the prefix is pinned down; the rest of the text is left unchecked.
		assertTrue(remain, remain.startsWith("Remaining:"));
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void listAndPlayScreensShowARecording() throws Exception {
		// 5000 bytes is expected to show as 5KB (ListScreenTest expects 2048 bytes as 3KB); both
		// fit integer division by 1024 plus one, here 5000 / 1024 = 4, plus 1 = 5.
		File file = AppTestSupport.recording("talk.mp3", 5000, 3000);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_play_list).performClick();
		PlayerActivity list = AppTestSupport.next(main, PlayerActivity.class);
		View row = ((ListView) list.findViewById(R.id.list_file)).getChildAt(0);
		assertEquals("talk.mp3", ((TextView) row.findViewById(R.id.tv_file_name)).getText().toString());
		assertEquals("5KB", ((TextView) row.findViewById(R.id.tv_kb)).getText().toString());

		// The my_rl2 area of the row is what opens the play screen; a click on the row itself only
		// selects it.
		row.findViewById(R.id.my_rl2).performClick();
		FilePlayActivity play = AppTestSupport.next(list, FilePlayActivity.class);
		assertEquals("talk.mp3", text(play, R.id.file_name));
		assertEquals(file.getAbsolutePath(), text(play, R.id.file_path));
	}

	@Test
	public void settingsAndAboutOpenFromTheTitleBar() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.img_bar_settings).performClick();
		SettingActivity settings = AppTestSupport.next(main, SettingActivity.class);
		// Expected values when nothing has been saved in settings: MP3, high quality, and the save
		// path the preference class reports for this context.
		assertEquals("MP3", text(settings, R.id.sumary_file_type));
		assertEquals("High (128 kbps)", text(settings, R.id.tv_quality));
		assertEquals(SoundRecorderPreferenceActivity.getSavePath(settings), text(settings, R.id.tv_save_path));

		settings.findViewById(R.id.layout_about).performClick();
		AboutActivity about = AppTestSupport.next(settings, AboutActivity.class);
		assertEquals("Voice Recorder", text(about, R.id.tv_app_name));
		assertEquals("Version 1.0", text(about, R.id.version));
	}
}
