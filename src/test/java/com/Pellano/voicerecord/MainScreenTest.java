/*
 * Records half a second from the fake microphone on the main screen, then exercises what the
 * screen offers for that last recording: the rename dialog shown on stop, playback with its seek
 * bar and time labels, sharing through a chooser, and deletion. The second test checks the player
 * lifecycle: a finished player is released, replaced players are released, and destroying the
 * screen leaves nothing timed on the main looper. There is no @Before, so each test mounts storage
 * and installs the microphone itself.
 */
package com.Pellano.voicerecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.misoundrecorder.RecorderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The last recording is renamed, played, shared and deleted from the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * Types a name and presses OK; a refused name leaves the dialog open, so the same dialog can
	 * be tried again.
	 */
	private static void rename(Dialog dialog, String name) {
		((EditText) dialog.findViewById(R.id.edt_file_name)).setText(name);
		dialog.findViewById(R.id.btn_ok).performClick();
	}

	@Test
	public void lastRecordingIsRenamedPlayedSharedAndDeleted() throws Exception {
		AppTestSupport.mountStorage();
		AppTestSupport.Microphone mic = AppTestSupport.microphone(44100);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_record).performClick();
		mic.feed(0.5);
		mic.awaitRead();
		// The second click stops recording, and idling lets the rename dialog appear.
		main.findViewById(R.id.btn_record).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		File recorded = new File(RecorderService.getFilePath());
		// Written after recording so that its name collides when used for the rename.
		File taken = AppTestSupport.recording("taken.mp3", 10, 1000);

		Dialog dialog = ShadowDialog.getLatestDialog();
		// An empty name is refused and the dialog stays open.
		rename(dialog, "");
		assertTrue(dialog.isShowing());
		// A name already in use is refused with the file-exists warning, and the recorded file
		// keeps its old name.
		rename(dialog, "taken");
		assertEquals(main.getString(R.string.title_warning_file_exist),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(recorded.exists());
		// taken.mp3 was written to the save folder, so its parent is where talk.mp3 is expected.
		rename(dialog, "talk");
		File talk = new File(taken.getParentFile(), "talk.mp3");
		assertFalse(dialog.isShowing());
		assertFalse(recorded.exists());
		assertTrue(talk.exists());
		assertEquals(talk.getAbsolutePath(), text(main, R.id.recoder_status));

		// The player shadow needs media info for a path before it can play it, and the renamed
		// file has none yet; 5000 ms gives it a 5 s length.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(talk.getAbsolutePath()),
				new ShadowMediaPlayer.MediaInfo(5000, 0));
		main.findViewById(R.id.btn_play).performClick();
		// After 1 s of the 5 s file: max 5000, progress 1000, labels 00:01 and 00:05.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		SeekBar seekBar = (SeekBar) main.findViewById(R.id.progressBar_recorder_player);
		assertEquals(View.VISIBLE, seekBar.getVisibility());
		assertEquals(5000, seekBar.getMax());
		assertEquals(1000, seekBar.getProgress());
		assertEquals("00:01", text(main, R.id.tv_recorder_start_time_play));
		assertEquals("00:05", text(main, R.id.tv_recorder_end_time_play));
		// Clicking play again stops playback: the seek bar hides, and record and rename are
		// available again.
		main.findViewById(R.id.btn_play).performClick();
		assertEquals(View.GONE, seekBar.getVisibility());
		assertTrue(main.findViewById(R.id.btn_record).isEnabled());
		assertEquals(View.VISIBLE, main.findViewById(R.id.img_bar_rename).getVisibility());

		main.findViewById(R.id.img_bar_share).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(talk), send.getParcelableExtra(Intent.EXTRA_STREAM));

		main.findViewById(R.id.img_bar_del).performClick();
		// Confirming the deletion resets the screen: no file, empty status, play disabled and the
		// delete icon hidden.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(talk.exists());
		assertFalse(main.findViewById(R.id.btn_play).isEnabled());
		assertEquals("", text(main, R.id.recoder_status));
		assertEquals(View.GONE, main.findViewById(R.id.img_bar_del).getVisibility());
	}

	@Test
	public void playingAgainReleasesTheEarlierPlayerAndLeavingStopsTheTimeUpdates() throws Exception {
		AppTestSupport.mountStorage();
		AppTestSupport.Microphone mic = AppTestSupport.microphone(44100);
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Collects each MediaPlayer's shadow as it is created, so the test can count players and
		// read their states.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = screen.get();
		main.findViewById(R.id.btn_record).performClick();
		mic.feed(0.5);
		mic.awaitRead();
		main.findViewById(R.id.btn_record).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Cancel keeps the generated name; that path then gets a 2000 ms length for the player
		// shadow.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RecorderService.getFilePath()),
				new ShadowMediaPlayer.MediaInfo(2000, 0));

		View play = main.findViewById(R.id.btn_play);
		play.performClick();
		// 2.5 s is longer than the 2 s file, so the first player has played to its end and is
		// expected to be released (State.END).
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		play.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		play.performClick();
		play.performClick();
		play.performClick();
		// Five clicks in all leave three players, the second of them released once another took
		// its place.
		assertEquals(3, players.size());
		assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
		// After the clicks settle, a single time-update loop is expected, and destroying the
		// screen has to cancel it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		AppTestSupport.assertOneTimedTask();
		AppTestSupport.assertDestroyLeavesNothingScheduled(screen);
	}
}
