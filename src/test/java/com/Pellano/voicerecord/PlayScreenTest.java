/*
 * Opens the play screen from a list row and drives its controls: play and pause, seeking, forward
 * and rewind, stepping to the previous and next file, and cut, share and delete on the current
 * file. The first test uses an mp3 and an ogg of 2048 bytes and 20 s each. The second makes one
 * file fail to open, then checks that the screen stays stopped on it, plays again on the good
 * file, and leaves no timed task once destroyed. The click helper idles half a second after every
 * click so the screen's posted updates run before asserts.
 */
package com.Pellano.voicerecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.misoundrecorder.SoundRecorderPreferenceActivity;
import com.recorder.ringdroid.RingdroidEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Date;

/**
 * The play screen opened from a row of the list.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayScreenTest {
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static void click(FilePlayActivity play, int id) {
		play.findViewById(id).performClick();
		// Half a second of main-looper time after each click lets the screen's posted updates run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static void assertShows(FilePlayActivity play, File file) {
		View screen = play.getWindow().getDecorView();
		assertEquals(file.getName(), text(screen, R.id.file_name));
		// 2048 bytes is expected as 2.0 KB, with one decimal place, unlike the list's whole-KB
		// labels.
		assertEquals("2.0 KB", text(screen, R.id.file_size));
		assertEquals(file.getAbsolutePath(), text(screen, R.id.file_path));
		assertEquals(new Date(file.lastModified()).toString(), text(screen, R.id.tv_created_time));
		// 20,000 ms is expected as 00:20.
		assertEquals("00:20", text(screen, R.id.tv_duration));
		// The cut button is hidden for .ogg files and shown otherwise.
		assertEquals(file.getName().endsWith(".ogg") ? View.GONE : View.VISIBLE,
				play.findViewById(R.id.btn_cut).getVisibility());
	}

	private static int playPauseIcon(FilePlayActivity play) {
		// Compares the button image by the drawable resource it was created from.
		return shadowOf(((ImageView) play.findViewById(R.id.btn_play_pause)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void playScreenPlaysStepsThroughTheListAndActsOnItsFile() throws Exception {
		AppTestSupport.mountStorage();
		AppTestSupport.recording("a.mp3", 2048, 20000);
		AppTestSupport.recording("b.ogg", 2048, 20000);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_play_list).performClick();
		PlayerActivity list = AppTestSupport.next(main, PlayerActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.list_file);
		String folder = SoundRecorderPreferenceActivity.getSavePath(main);
		// Rows are read by position, so the test does not assume whether a.mp3 or b.ogg comes
		// first.
		File first = new File(folder, text(rows.getChildAt(0), R.id.tv_file_name));
		File second = new File(folder, text(rows.getChildAt(1), R.id.tv_file_name));
		rows.getChildAt(0).findViewById(R.id.my_rl2).performClick();
		FilePlayActivity play = AppTestSupport.next(list, FilePlayActivity.class);
		assertShows(play, first);
		// The screen starts playing as it opens, so it shows the pause icon.
		assertEquals(R.drawable.btn_pause, playPauseIcon(play));

		click(play, R.id.btn_play_pause);
		assertEquals(R.drawable.btn_play, playPauseIcon(play));
		SeekBar seekBar = (SeekBar) play.findViewById(R.id.seekbar);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// Touches the middle of the bar; the progress is in seconds and is checked loosely,
			// between 4 and 16 of 20.
			seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, seekBar.getWidth() / 2, 1, 0));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		int seconds = seekBar.getProgress();
		assertTrue(seconds > 3 && seconds < 17);
		assertEquals(String.format("00:%02d", seconds), text(play.getWindow().getDecorView(), R.id.current_time));
		// Paused, the position does not move during the 500 ms idles, so forward and rewind can be
		// checked as exact 3 s steps.
		click(play, R.id.btn_forward);
		assertEquals(seconds + 3, seekBar.getProgress());
		click(play, R.id.btn_rewind);
		assertEquals(seconds, seekBar.getProgress());
		click(play, R.id.btn_play_pause);
		assertEquals(R.drawable.btn_pause, playPauseIcon(play));

		// From the first row there is no previous file, so a toast says so; next then shows the
		// second file, and a further next has nothing to go to.
		click(play, R.id.btn_previous);
		assertEquals(play.getString(R.string.nothing_to_previous), ShadowToast.getTextOfLatestToast());
		click(play, R.id.btn_next);
		assertShows(play, second);
		click(play, R.id.btn_next);
		assertEquals(play.getString(R.string.nothing_to_next), ShadowToast.getTextOfLatestToast());
		// If the second file is the ogg, step back to the mp3 so that cut is visible; cut, share
		// and delete then all act on a.mp3.
		if (second.getName().endsWith(".ogg")) {
			click(play, R.id.btn_previous);
		}
		File mp3 = new File(folder, "a.mp3");
		click(play, R.id.btn_cut);
		Intent cut = shadowOf(play).getNextStartedActivity();
		assertEquals(RingdroidEditActivity.class.getName(), cut.getComponent().getClassName());
		// The editor receives the file path in the pathAudio extra.
		assertEquals(mp3.getAbsolutePath(), cut.getStringExtra("pathAudio"));

		click(play, R.id.btn_share);
		Intent chooser = shadowOf(play).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(mp3), send.getParcelableExtra(Intent.EXTRA_STREAM));

		click(play, R.id.btn_delete);
		// Confirming deletes a.mp3 and finishes the play screen, and the list behind it drops to
		// one row.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(mp3.exists());
		assertTrue(play.isFinishing());
		assertEquals(1, rows.getAdapter().getCount());
	}

	@Test
	public void aFileThatCannotBeOpenedStaysStoppedAndLeavingStopsTheTimeUpdates() throws Exception {
		AppTestSupport.mountStorage();
		File bad = AppTestSupport.recording("bad.mp3", 2048, 20000);
		AppTestSupport.recording("good.mp3", 2048, 20000);
		// The player shadow throws this IOException when bad.mp3 is set as a data source, so that
		// file never gets prepared.
		ShadowMediaPlayer.addException(DataSource.toDataSource(bad.getAbsolutePath()), new IOException("corrupt"));
		// As on a device, a player that was never prepared refuses to start.
		ShadowMediaPlayer.setCreateListener(
				(player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_play_list).performClick();
		PlayerActivity list = AppTestSupport.next(main, PlayerActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.list_file);
		// The bad file may be either row; toGood steps from it toward the other one.
		int badRow = text(rows.getChildAt(0), R.id.tv_file_name).equals("bad.mp3") ? 0 : 1;
		rows.getChildAt(badRow).findViewById(R.id.my_rl2).performClick();
		ActivityController<FilePlayActivity> screen = Robolectric
				.buildActivity(FilePlayActivity.class, shadowOf(list).getNextStartedActivity()).setup();
		FilePlayActivity play = screen.get();
		// Opened on the unreadable file, the screen shows the play icon, and pressing play does
		// not change it.
		assertEquals(R.drawable.btn_play, playPauseIcon(play));
		click(play, R.id.btn_play_pause);
		assertEquals(R.drawable.btn_play, playPauseIcon(play));

		int toGood = badRow == 0 ? R.id.btn_next : R.id.btn_previous;
		click(play, toGood);
		// Moving to the good file starts playback, shown by the pause icon.
		assertEquals(R.drawable.btn_pause, playPauseIcon(play));
		// Steps to the bad file and back to the good one within 200 ms, then pauses; after this,
		// one time-update loop may remain, and destroying the screen has to clear it.
		play.findViewById(badRow == 0 ? R.id.btn_previous : R.id.btn_next).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		play.findViewById(toGood).performClick();
		click(play, R.id.btn_play_pause);
		AppTestSupport.assertOneTimedTask();
		AppTestSupport.assertDestroyLeavesNothingScheduled(screen);
	}
}
