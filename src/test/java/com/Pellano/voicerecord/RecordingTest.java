package com.Pellano.voicerecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.misoundrecorder.Recorder;
import com.android.misoundrecorder.RecorderService;
import com.android.misoundrecorder.SoundRecorderPreferenceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Recording through the main screen's buttons: the microphone hears a sine while the test feeds
 * it, and the files written are checked for their audio.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
	private static final int[] MPEG1_LAYER3_KBPS = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 };
	private final Context app = RuntimeEnvironment.getApplication();
	private AppTestSupport.Microphone mic;
	private final List<ActivityController<MainActivity>> screens = new ArrayList<>();

	@Before
	public void setUp() {
		AppTestSupport.mountStorage();
		mic = AppTestSupport.microphone(44100);
	}

	/** Stops what a failed test left running and closes the screens, whose receivers are global. */
	@After
	public void tearDown() {
		if (RecorderService.isRecording()) {
			new Recorder(app).stopRecording();
		}
		idle();
		for (ActivityController<MainActivity> screen : screens) {
			screen.pause().stop().destroy();
		}
	}

	private MainActivity open() {
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		screens.add(screen);
		return screen.get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(MainActivity main, int id) {
		main.findViewById(id).performClick();
		idle();
	}

	private void hear(double seconds) throws InterruptedException {
		mic.feed(seconds);
		mic.awaitRead();
		idle();
	}

	private RecorderService startRecording(MainActivity main) {
		click(main, R.id.btn_record);
		assertTrue(RecorderService.isRecording());
		return AppTestSupport.runStartedService(RecorderService.class);
	}

	private String notificationText() {
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(62343238);
		return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	/** Counts the lit segments the level meter draws. */
	private static int litSegments(View meter) {
		final int[] lit = new int[1];
		meter.draw(new Canvas() {
			@Override
			public void drawRect(float left, float top, float right, float bottom, Paint paint) {
				if (paint.getColor() != Color.DKGRAY) {
					lit[0]++;
				}
			}
		});
		return lit[0];
	}

	/**
	 * Walks the MP3's frames (44.1 kHz MPEG-1 layer III, 1152 samples each) to its end. The
	 * frames hold the audio plus LAME's delay and last frame's rest, together under 0.06 s.
	 */
	private static double mp3Seconds(File file) throws Exception {
		byte[] data = Files.readAllBytes(file.toPath());
		int frames = 0;
		for (int i = 0; i < data.length; frames++) {
			assertEquals("frame sync", 0xFFFA, ((data[i] & 0xFF) << 8 | data[i + 1] & 0xFE));
			int kbps = MPEG1_LAYER3_KBPS[(data[i + 2] >> 4) & 15];
			i += 144000 * kbps / 44100 + ((data[i + 2] >> 1) & 1);
		}
		return frames * 1152 / 44100.0;
	}

	private static File onlyRecording() {
		File[] files = new File(SoundRecorderPreferenceActivity.getSavePath(RuntimeEnvironment.getApplication()))
				.listFiles();
		assertEquals(1, files.length);
		assertEquals(files[0].getAbsolutePath(), RecorderService.getFilePath());
		return files[0];
	}

	@Test
	public void recordButtonWritesADatedMp3WithNotificationAndLevel() throws Exception {
		MainActivity main = open();
		startRecording(main);
		assertEquals(app.getString(R.string.notification_recording), notificationText());
		hear(3);
		assertTrue(litSegments(main.findViewById(R.id.bar_level_drawable_view)) > 0);

		click(main, R.id.btn_record);
		assertFalse(RecorderService.isRecording());
		File file = onlyRecording();
		assertTrue(file.getName(), file.getName().matches("\\d{4}(_\\d\\d){5}\\.mp3"));
		assertEquals(3.03, mp3Seconds(file), 0.03);
		Dialog rename = ShadowDialog.getLatestDialog();
		assertTrue(rename.isShowing());
		assertEquals(file.getName().replace(".mp3", ""),
				((EditText) rename.findViewById(R.id.edt_file_name)).getText().toString());
		assertEquals(app.getString(R.string.notification_stopped), notificationText());
		main.onBackPressed();
		assertEquals(null, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(62343238));
	}

	@Test
	public void oggSettingRecordsAVorbisStream() throws Exception {
		SoundRecorderPreferenceActivity.setIsOgg(app, true);
		MainActivity main = open();
		startRecording(main);
		hear(3);
		click(main, R.id.btn_record);

		File file = onlyRecording();
		assertTrue(file.getName(), file.getName().endsWith(".ogg"));
		byte[] data = Files.readAllBytes(file.toPath());
		// The first page's one packet, after its 27-byte header and 1-byte segment table.
		assertEquals("\u0001vorbis", new String(data, 28, 7, StandardCharsets.ISO_8859_1));
		int lastPage = new String(data, StandardCharsets.ISO_8859_1).lastIndexOf("OggS");
		long granule = 0;
		for (int i = 7; i >= 0; i--) {
			granule = granule << 8 | data[lastPage + 6 + i] & 0xFF;
		}
		assertEquals(3 * 44100, granule);
	}

	@Test
	public void pauseButtonAndPhoneCallsLeaveTheirAudioOut() throws Exception {
		MainActivity main = open();
		RecorderService service = startRecording(main);
		hear(1);
		click(main, R.id.btn_pause_record);
		hear(1);
		click(main, R.id.btn_pause_record);
		hear(1);
		TelephonyManager phone = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		idle();
		assertTrue(RecorderService.FLAG_ON_PAUSE_STATE);
		hear(1);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		idle();
		assertFalse(RecorderService.FLAG_ON_PAUSE_STATE);
		hear(1);
		click(main, R.id.btn_record);

		assertEquals(3.03, mp3Seconds(onlyRecording()), 0.03);
	}

	@Test
	public void remainingTimeComesFromFreeSpaceAndFullStorageStopsTheRecording() throws Exception {
		MainActivity main = open();
		TextView remain = (TextView) main.findViewById(R.id.recoder_remain);
		// 1 GiB free at 128 kbps (16 KiB a second) is 65536 s.
		assertEquals("Remaining: 18:12:16", remain.getText().toString());
		startRecording(main);
		hear(1);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 0, 0);
		for (int tick = 0; tick < 30 && RecorderService.isRecording(); tick++) {
			Thread.sleep(100);
			idle();
		}

		assertFalse(RecorderService.isRecording());
		assertEquals("Remaining: 0B", remain.getText().toString());
		AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.storage_is_full), shadowOf(warning).getMessage().toString());
		assertEquals(1.03, mp3Seconds(onlyRecording()), 0.03);
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void returningDuringARecordingShowsTheRemainingTimeAtItsBitrate() throws Exception {
		SoundRecorderPreferenceActivity.setBitrate(app, 7);
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		screens.add(screen);
		startRecording(screen.get());
		screen.pause().resume();
		// 1 GiB free at 32 kbps (4 KiB a second) is 262144 s.
		assertEquals("Remaining: 72:49:04",
				((TextView) screen.get().findViewById(R.id.recoder_remain)).getText().toString());
	}

	@Test
	public void withoutStorageRecordWarnsAndWritesNothing() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		MainActivity main = open();
		click(main, R.id.btn_record);
		Thread.sleep(1500);
		idle();
		assertEquals("00:00", ((TextView) main.findViewById(R.id.recoder_timer)).getText().toString());

		assertFalse(RecorderService.isRecording());
		AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.insert_sd_card), shadowOf(warning).getMessage().toString());
		assertFalse(new File(SoundRecorderPreferenceActivity.getSavePath(app)).exists());
	}

	@Test
	public void aRecordingThatCannotStartLeavesTheScreenStopped() throws Exception {
		File inTheWay = new File(SoundRecorderPreferenceActivity.getSavePath(app));
		inTheWay.getParentFile().mkdirs();
		assertTrue(inTheWay.createNewFile());
		MainActivity main = open();
		click(main, R.id.btn_record);

		assertFalse(RecorderService.isRecording());
		assertEquals(View.GONE, main.findViewById(R.id.btn_pause_record).getVisibility());
	}

	@Test
	public void everyMinuteTheTimerTakesTheFilesLengthAndReleasesThePlayerThatReadIt() throws Exception {
		List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		MainActivity main = open();
		startRecording(main);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RecorderService.getFilePath()),
				new ShadowMediaPlayer.MediaInfo(65000, 0));
		idle();
		RecorderService.count = 59;
		for (int tick = 0; tick < 30 && players.isEmpty(); tick++) {
			Thread.sleep(100);
			idle();
		}

		assertEquals(65, RecorderService.count);
		assertEquals(1, players.size());
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
	}

	@Test
	public void aNewMainScreenStopsTheRecordingAnEarlierOneStarted() throws Exception {
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		startRecording(first.get());
		hear(1);
		first.pause().stop().destroy();

		MainActivity main = open();
		assertEquals(RecorderService.getFilePath(),
				((TextView) main.findViewById(R.id.recoder_status)).getText().toString());
		hear(1);
		click(main, R.id.btn_record);

		assertFalse(RecorderService.isRecording());
		assertEquals(2.03, mp3Seconds(onlyRecording()), 0.03);
	}
}
