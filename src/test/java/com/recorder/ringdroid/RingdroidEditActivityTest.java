/*
 * Cuts MP3s with the editor screen. Each test writes a 3 s mono sine, encoded by jump3r, into the
 * save directory, opens the editor on it, types start and end times in seconds and presses save.
 * The checks cover the clip's length and bytes, the original left unchanged, the toast, whether
 * the screen closes, and the file list of an open player screen.
 */
package com.recorder.ringdroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.Pellano.voicerecord.AppTestSupport;
import com.Pellano.voicerecord.PlayerActivity;
import com.Pellano.voicerecord.R;
import com.Pellano.voicerecord.adapter.ListFileArrayAdapter;
import com.android.misoundrecorder.SoundRecorderPreferenceActivity;

import de.sciss.jump3r.lowlevel.LameEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;

@RunWith(RobolectricTestRunner.class)
public class RingdroidEditActivityTest {
	/**
	 * The recordings directory from the saved preference. It is created before each test so the
	 * sample files can be written into it.
	 */
	private File dir;

	@Before
	public void setUp() {
		AppTestSupport.mountStorage();
		dir = new File(SoundRecorderPreferenceActivity.getSavePath(RuntimeEnvironment.getApplication()));
		dir.mkdirs();
	}

	@Test
	public void savesTheMiddleSecondBesideTheOriginal() throws Exception {
		File original = sineMp3("2024_05_06_07_08_09.mp3", 44100);
		byte[] before = Files.readAllBytes(original.toPath());
		// Opened before the editor, so that its file list can be checked afterwards for the new
		// clip.
		PlayerActivity list = Robolectric.buildActivity(PlayerActivity.class).setup().get();
		RingdroidEditActivity editor = open(original);
		((EditText) editor.findViewById(R.id.starttext)).setText("1");
		((EditText) editor.findViewById(R.id.endtext)).setText("2");
		editor.findViewById(R.id.save).performClick();
		// Drains the main looper, so work queued by the save has run before the toast and the list
		// are checked.
		shadowOf(Looper.getMainLooper()).idle();

		// The clip takes the original's name with _1 added and stays in the same directory.
		File cut = new File(dir, "2024_05_06_07_08_09_1.mp3");
		assertEquals(1.0, new Mp3Frames(cut).getSeconds(), 0.05);
		assertArrayEquals(before, Files.readAllBytes(original.toPath()));
		assertEquals(editor.getString(R.string.file_was_saved, cut.getName()),
				ShadowToast.getTextOfLatestToast());
		assertTrue(editor.isFinishing());
		ListFileArrayAdapter rows = (ListFileArrayAdapter) ((ListView) list.findViewById(R.id.list_file))
				.getAdapter();
		assertTrue(rows.getListFile().stream().anyMatch(row -> row.getFile().equals(cut)));
	}

	@Test
	public void startAfterEndWritesNothing() throws Exception {
		RingdroidEditActivity editor = open(sineMp3("low.mp3", 16000));
		EditText end = (EditText) editor.findViewById(R.id.endtext);
		// MPEG-2 frames hold 576 samples each.
		assertEquals(3.0, Double.parseDouble(end.getText().toString()), 0.2);
		((EditText) editor.findViewById(R.id.starttext)).setText("2");
		end.setText("1");
		editor.findViewById(R.id.save).performClick();

		// Only low.mp3 itself is in the directory, so no clip was written.
		assertEquals(1, dir.list().length);
		assertEquals(editor.getString(R.string.too_small_error), ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());
	}

	@Test
	public void cutLeavesOutALameInfoFrame() throws Exception {
		File file = sineMp3("tagged.mp3", 44100);
		byte[] audio = Files.readAllBytes(file.toPath());
		// An Info frame as LAME puts first: the audio's frame header without padding, mono side
		// information (17 bytes of zeros), then the tag.
		byte[] info = new byte[144000 * 64 / 44100];
		// The header comes from the audio's first frame, which is 44.1 kHz at 64 kbps. That makes
		// the Info frame 144000 * 64 / 44100 = 208 bytes after integer division.
		System.arraycopy(audio, 0, info, 0, 4);
		// Clearing the padding bit keeps the header's frame length at exactly those 208 bytes.
		info[2] &= ~2;
		// The 4 header bytes plus 17 bytes of side information put the tag at offset 21.
		System.arraycopy("Info".getBytes("US-ASCII"), 0, info, 4 + 17, 4);
		ByteArrayOutputStream tagged = new ByteArrayOutputStream();
		tagged.write(info);
		tagged.write(audio);
		Files.write(file.toPath(), tagged.toByteArray());

		RingdroidEditActivity editor = open(file);
		((EditText) editor.findViewById(R.id.starttext)).setText("0");
		((EditText) editor.findViewById(R.id.endtext)).setText("2");
		editor.findViewById(R.id.save).performClick();

		byte[] cut = Files.readAllBytes(new File(dir, "tagged_1.mp3").toPath());
		// The clip must begin with the audio's own first frame, byte for byte, which shows the
		// Info frame was not copied.
		assertArrayEquals(Arrays.copyOf(audio, cut.length), cut);
		assertEquals(2.0, new Mp3Frames(new File(dir, "tagged_1.mp3")).getSeconds(), 0.03);
	}

	private static RingdroidEditActivity open(File file) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RingdroidEditActivity.class)
				.putExtra("pathAudio", file.getAbsolutePath());
		return Robolectric.buildActivity(RingdroidEditActivity.class, intent).setup().get();
	}

	/** 3 s of a 440 Hz sine, mono 16-bit, encoded by jump3r at 64 kbit/s. */
	private File sineMp3(String name, int sampleRate) throws Exception {
		// Two bytes per sample for 3 s: at 44100 Hz that is 264600 bytes, or 132300 samples.
		byte[] pcm = new byte[sampleRate * 3 * 2];
		for (int i = 0; i < pcm.length / 2; i++) {
			// An amplitude of 8000 stays well inside the 16-bit range. Each sample is stored low
			// byte first, which matches the signed little-endian format given to the encoder.
			short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / sampleRate));
			pcm[2 * i] = (byte) s;
			pcm[2 * i + 1] = (byte) (s >> 8);
		}
		// At 16000 Hz MPEG-1 is not possible, so the frames come out as MPEG-2, which
		// startAfterEndWritesNothing relies on.
		LameEncoder encoder = new LameEncoder(new AudioFormat(sampleRate, 16, 1, true, false), 64,
				LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
		ByteArrayOutputStream mp3 = new ByteArrayOutputStream();
		byte[] buf = new byte[encoder.getMP3BufferSize()];
		// Feeds the PCM in chunks no larger than the encoder's buffer and writes however many MP3
		// bytes each call returns. The last chunk may be shorter than the rest.
		for (int off = 0; off < pcm.length; off += encoder.getPCMBufferSize()) {
			int n = Math.min(encoder.getPCMBufferSize(), pcm.length - off);
			mp3.write(buf, 0, encoder.encodeBuffer(pcm, off, n, buf));
		}
		// Flushes what the encoder still holds, so the file includes its last frames.
		mp3.write(buf, 0, encoder.encodeFinish(buf));
		encoder.close();
		File file = new File(dir, name);
		Files.write(file.toPath(), mp3.toByteArray());
		return file;
	}
}
