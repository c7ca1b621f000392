/*
 * Drives the recordings list through row selection, its bottom bar, the long-press menu and the
 * selected row's own buttons, and checks files on disk, dialogs, started intents and the main
 * screen's state. Every test starts from a resumed main screen over mounted storage and opens the
 * list with the main screen's list button. openList runs the list to resumed through
 * AppTestSupport.next, while listWithOneFile keeps the controller so a test can recreate or
 * destroy the screen. Helpers read the newest dialog or started intent from Robolectric shadows,
 * so each read has to follow its own action before another one replaces it. idle() runs queued
 * main-looper work so UI changes land before asserts.
 */
package com.Pellano.voicerecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Pellano.voicerecord.adapter.ListFileArrayAdapter;
import com.Pellano.voicerecord.adapter.ListMenuArrayAdapter;
import com.android.misoundrecorder.RecorderService;
import com.android.misoundrecorder.SoundRecorderPreferenceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/**
 * The recordings list and its actions on the selected row, and the rating counter.
 */
@RunWith(RobolectricTestRunner.class)
public class ListScreenTest {
	/**
	 * Stays alive while the list is open, so tests can check that list actions change its status
	 * text, play button and notifications.
	 */
	private MainActivity main;

	@Before
	public void setUp() {
		AppTestSupport.mountStorage();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private PlayerActivity openList() {
		main.findViewById(R.id.btn_play_list).performClick();
		return AppTestSupport.next(main, PlayerActivity.class);
	}

	/** Opens the list, as the main screen asks, on a folder holding a.mp3. */
	private ActivityController<PlayerActivity> listWithOneFile() throws Exception {
		// 10 bytes and 3000 ms; the tests using this helper depend on neither.
		AppTestSupport.recording("a.mp3", 10, 3000);
		main.findViewById(R.id.btn_play_list).performClick();
		// Builds from the started intent directly instead of through AppTestSupport.next, so the
		// caller keeps the controller for recreate and destroy.
		return Robolectric.buildActivity(PlayerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Rows are matched by shown name because their order follows the folder listing, which the
	 * tests leave unfixed.
	 */
	private static View row(PlayerActivity list, String name) {
		ListView listView = (ListView) list.findViewById(R.id.list_file);
		for (int i = 0; i < listView.getChildCount(); i++) {
			if (text(listView.getChildAt(i), R.id.tv_file_name).equals(name)) {
				return listView.getChildAt(i);
			}
		}
		// Fails with the missing name instead of returning null.
		throw new AssertionError("no row " + name);
	}

	/** The bottom bar's button; the selected row has buttons with the same ids. */
	private static View bottom(PlayerActivity list, int id) {
		// Searching inside rl_bottom_body first keeps findViewById from returning the selected
		// row's button with the same id.
		return list.findViewById(R.id.rl_bottom_body).findViewById(id);
	}

	private static void confirm() {
		// Presses the newest alert's positive button, then idles so the list refresh after the
		// action runs before asserts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static String warning() {
		// Message of the newest alert, used both for the refusals while recording and for the
		// prompt naming the file.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void rename(String name) {
		// The typed name has no extension; the tests expect the file to keep .mp3, so c becomes
		// c.mp3.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edt_file_name)).setText(name);
		dialog.findViewById(R.id.btn_ok).performClick();
		idle();
	}

	private static Uri sharedStream(Activity activity) {
		// Sharing goes through an ACTION_CHOOSER wrapping an ACTION_SEND; this unwraps both and
		// returns the stream Uri. getNextStartedActivity also removes the intent from the shadow's
		// queue, so each share is read once.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getParcelableExtra(Intent.EXTRA_STREAM);
	}

	private static AlertDialog longPress(PlayerActivity list, String name) {
		// Idles so a menu shown from posted work is up before the newest alert is read.
		row(list, name).performLongClick();
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void choose(AlertDialog menu, int item) {
		// Picks by position; the long-press test maps 0 to opening the file with ACTION_VIEW, 1 to
		// a prompt ending in the file name, 2 to rename and 3 to share.
		shadowOf(menu).clickOnItem(item);
		idle();
	}

	/** The name shown by the open rename dialog, which is then closed. */
	private static String renaming() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		String name = ((EditText) dialog.findViewById(R.id.edt_file_name)).getText().toString();
		// Closed without pressing OK, so the file keeps its name.
		dialog.dismiss();
		return name;
	}

	private static int playIcon(View row) {
		// Compares the icon by the drawable resource it was created from, so play and stop states
		// can be told apart by resource id.
		return shadowOf(row.findViewById(R.id.btn_listview_play).getBackground()).getCreatedFromResId();
	}

	@Test
	public void listShowsFilesAndTheBottomBarActsOnTheSelectedRow() throws Exception {
		// a.mp3 is 2048 bytes and 7,200,000 ms (2 h), b.mp3 is 3,600,000 ms (1 h); lengths of an
		// hour or more are expected as HH:MM:SS, e.g. 7200 s gives 02:00:00.
		File a = AppTestSupport.recording("a.mp3", 2048, 7200000);
		AppTestSupport.recording("b.mp3", 10, 3600000);
		PlayerActivity list = openList();
		assertEquals("01:00:00", text(row(list, "b.mp3"), R.id.tv_total_time));
		View rowA = row(list, "a.mp3");
		// The date label is expected in java.sql.Date form, year-month-day of the file's
		// modification time.
		assertEquals(new java.sql.Date(a.lastModified()).toString(), text(rowA, R.id.tv_time));
		// 2048 bytes is expected as 3KB, not 2KB.
		assertEquals("3KB", text(rowA, R.id.tv_kb));
		assertEquals("02:00:00", text(rowA, R.id.tv_total_time));

		// A plain click selects the row: its option panel opens, other rows keep theirs closed,
		// and its background turns dark orange.
		rowA.performClick();
		idle();
		rowA = row(list, "a.mp3");
		assertEquals(View.VISIBLE, rowA.findViewById(R.id.layout_row_option).getVisibility());
		assertEquals(View.GONE, row(list, "b.mp3").findViewById(R.id.layout_row_option).getVisibility());
		assertEquals(list.getColor(R.color.dark_orange),
				((ColorDrawable) rowA.findViewById(R.id.row_of_list_file).getBackground()).getColor());

		rowA.findViewById(R.id.btn_listview_play).performClick();
		idle();
		View seekBar = rowA.findViewById(R.id.progressBar_player_player);
		// A down and an up event one pixel inside the right padding seek close to the end of the 2
		// h track.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			seekBar.dispatchTouchEvent(
					MotionEvent.obtain(0, 0, action, seekBar.getWidth() - seekBar.getPaddingRight() - 1, 1, 0));
		}
		// One second of playback after the seek; the time label is expected between 01:50:00 and
		// 01:59:59 and the icon shows the playing state.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(R.drawable.play_stop, playIcon(rowA));
		String time = text(rowA, R.id.tv_player_start_time_play);
		assertTrue(time, time.matches("01:5\\d:\\d\\d"));
		// A second click pauses, and the icon returns to the play state.
		rowA.findViewById(R.id.btn_listview_play).performClick();
		assertEquals(R.drawable.player_play_state, playIcon(rowA));

		// The bottom bar's edit acts on the selected row, a.mp3, which is renamed on disk and
		// shown under its new name in the list.
		bottom(list, R.id.btn_player_edit).performClick();
		rename("c");
		File c = new File(a.getParentFile(), "c.mp3");
		assertFalse(a.exists());
		assertTrue(c.exists());
		row(list, "c.mp3");

		// Share and delete now act on c.mp3, the selected row under its new name.
		bottom(list, R.id.btn_player_send).performClick();
		assertEquals(Uri.fromFile(c), sharedStream(list));

		bottom(list, R.id.btn_player_delete).performClick();
		confirm();
		assertFalse(c.exists());
		// Only b.mp3 remains in the list.
		assertEquals(1, ((ListView) list.findViewById(R.id.list_file)).getAdapter().getCount());
	}

	@Test
	public void longPressMenuAndTheSelectedRowsOwnButtonsAct() throws Exception {
		File a = AppTestSupport.recording("a.mp3", 10, 3000);
		File b = AppTestSupport.recording("b.mp3", 10, 3000);
		PlayerActivity list = openList();
		AlertDialog menu = longPress(list, "a.mp3");
		// The long-press menu uses the app's menu adapter and has four entries.
		assertTrue(menu.getListView().getAdapter() instanceof ListMenuArrayAdapter);
		assertEquals(4, menu.getListView().getAdapter().getCount());
		choose(menu, 0);
		Intent view = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(a), view.getData());
		choose(longPress(list, "a.mp3"), 1);
		assertTrue(warning().endsWith("a.mp3"));
		choose(longPress(list, "a.mp3"), 2);
		assertEquals("a", renaming());
		choose(longPress(list, "a.mp3"), 3);
		assertEquals(Uri.fromFile(a), sharedStream(list));

		// Selecting b shows its own row buttons, which act on b just as the bottom bar acts on the
		// selection.
		row(list, "b.mp3").performClick();
		idle();
		View rowB = row(list, "b.mp3");
		rowB.findViewById(R.id.btn_player_send).performClick();
		idle();
		assertEquals(Uri.fromFile(b), sharedStream(list));
		rowB.findViewById(R.id.btn_player_edit).performClick();
		idle();
		assertEquals("b", renaming());
		rowB.findViewById(R.id.btn_player_delete).performClick();
		idle();
		confirm();
		assertFalse(b.exists());
		// Deleting b from its row leaves a untouched.
		assertTrue(a.exists());
	}

	@Test
	public void fileBeingRecordedIsRefusedAndTheMainScreensFileFollowsTheList() throws Exception {
		// At 44,100 Hz, the half second fed below is 22,050 samples.
		AppTestSupport.Microphone mic = AppTestSupport.microphone(44100);
		main.findViewById(R.id.btn_record).performClick();
		// The record click only asks for the service; running it here starts the recording that
		// reads the microphone.
		AppTestSupport.runStartedService(RecorderService.class);
		mic.feed(0.5);
		// Blocks until the recorder has taken all fed samples and asked for more, so recording is
		// under way before the list opens.
		mic.awaitRead();
		idle();
		PlayerActivity list = openList();
		// While recording, edit and delete on the selected file are refused with the recording
		// warnings.
		bottom(list, R.id.btn_player_edit).performClick();
		assertEquals(list.getString(R.string.rename_warning_recording), warning());
		bottom(list, R.id.btn_player_delete).performClick();
		assertEquals(list.getString(R.string.delete_warning_recording), warning());

		// A second record click stops recording; cancelling the dialog it shows keeps the
		// generated file name.
		main.findViewById(R.id.btn_record).performClick();
		idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		bottom(list, R.id.btn_player_edit).performClick();
		// With recording stopped, renaming from the list works and the main screen's status text
		// follows the new path.
		rename("talk");
		File talk = new File(SoundRecorderPreferenceActivity.getSavePath(main), "talk.mp3");
		TextView status = (TextView) main.findViewById(R.id.recoder_status);
		assertTrue(talk.exists());
		assertEquals(talk.getAbsolutePath(), status.getText().toString());
		bottom(list, R.id.btn_player_delete).performClick();
		// Deleting from the list clears the main screen's status, disables its play button and
		// leaves no notification.
		confirm();
		assertFalse(talk.exists());
		assertEquals("", status.getText().toString());
		assertFalse(main.findViewById(R.id.btn_play).isEnabled());
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void theRecordingFileIsSelectedAfterTheFilesOfASubfolder() throws Exception {
		// a.mp3 sits in the save folder, with s1/s1.mp3 and s2/s2.mp3 in two subfolders.
		File folder = AppTestSupport.recording("a.mp3", 10, 3000).getParentFile();
		for (String subfolder : new String[] { "s1", "s2" }) {
			new File(folder, subfolder).mkdir();
			AppTestSupport.recording(subfolder + "/" + subfolder + ".mp3", 10, 3000);
		}
		// The list walks the folder backwards; a subfolder other than the first walked holds the
		// recording file, so other files come before it.
		File[] walked = folder.listFiles();
		// With three entries this is index 1, or index 0 when index 1 is a.mp3; either way it is a
		// subfolder that is not the last entry.
		File inner = walked[walked.length - 2].isDirectory() ? walked[walked.length - 2] : walked[walked.length - 3];
		File recorded = new File(inner, inner.getName() + ".mp3");
		// Marks that file as the one being recorded without starting any recording.
		RecorderService.setFilePath(recorded.getAbsolutePath());
		PlayerActivity list = openList();

		ListFileArrayAdapter adapter = (ListFileArrayAdapter) ((ListView) list.findViewById(R.id.list_file)).getAdapter();
		// The selection is expected on the recorded file, even though other files are listed
		// before it.
		assertEquals(recorded, adapter.getListFile().get(adapter.getPosSelect()).getFile());
	}

	@Test
	public void aRecreatedListAnswersTheRowButtonsOnce() throws Exception {
		ActivityController<PlayerActivity> screen = listWithOneFile();
		PlayerActivity old = screen.get();
		// recreate destroys the first activity and builds a new one on the same controller; old
		// still points at the destroyed instance.
		screen.recreate();
		PlayerActivity list = screen.get();
		row(list, "a.mp3").performClick();
		idle();
		row(list, "a.mp3").findViewById(R.id.btn_player_delete).performClick();
		idle();

		// The delete prompt belongs to the new activity, and no dialog shown in the test may be
		// tied to the destroyed one.
		assertEquals(list, ((ContextWrapper) ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext());
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertTrue(((ContextWrapper) dialog.getContext()).getBaseContext() != old);
		}
	}

	@Test
	public void playingARowAgainKeepsOneTimeUpdateAndLeavingStopsIt() throws Exception {
		ActivityController<PlayerActivity> screen = listWithOneFile();
		// Four clicks, 300 ms apart, on the same row's play button; the test expects it to end in
		// the play (not playing) state.
		for (int click = 0; click < 4; click++) {
			row(screen.get(), "a.mp3").findViewById(R.id.btn_listview_play).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		}
		assertEquals(R.drawable.player_play_state, playIcon(row(screen.get(), "a.mp3")));
		// Replaying must not leave a second time-update loop, and destroying the list must cancel
		// the one that remains.
		AppTestSupport.assertOneTimedTask();
		AppTestSupport.assertDestroyLeavesNothingScheduled(screen);
	}

	@Test
	public void fourthOpeningAsksForARatingOnce() {
		// Expected stored count after each of five openings: 1, 2, 3, then 6 on the fourth,
		// unchanged on the fifth.
		int[] counts = { 1, 2, 3, 6, 6 };
		for (int count : counts) {
			openList();
			assertEquals(count, main.getSharedPreferences(PlayerActivity.PRE_SHARING_CLICKED_MORE_APP, 0)
					.getInt(PlayerActivity.PRE_SHARING_COUNT_RECORD, 0));
		}
	}
}
