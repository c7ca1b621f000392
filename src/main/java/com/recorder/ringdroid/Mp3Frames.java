package com.recorder.ringdroid;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * The MPEG layer III frames of a file, read from their headers alone: where each frame starts in
 * the file and at what time in the audio.
 */
public class Mp3Frames {
	private static final int[] BITRATES_MPEG1 = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160,
			192, 224, 256, 320 };
	private static final int[] BITRATES_MPEG2 = { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112,
			128, 144, 160 };
	// Indexed by the header's version bits: MPEG-2.5, reserved, MPEG-2, MPEG-1.
	private static final int[][] SAMPLE_RATES = { { 11025, 12000, 8000 }, null,
			{ 22050, 24000, 16000 }, { 44100, 48000, 32000 } };

	private File file;
	private List<Integer> offsets = new ArrayList<Integer>();
	private List<Double> times = new ArrayList<Double>();
	private int endOffset;
	private double seconds;

	public Mp3Frames(File file) throws IOException {
		this.file = file;
		FileInputStream in = new FileInputStream(file);
		try {
			FileChannel channel = in.getChannel();
			ByteBuffer buf = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
			int pos = 0;
			if (buf.limit() >= 10 && buf.get(0) == 'I' && buf.get(1) == 'D' && buf.get(2) == '3') {
				// The ID3v2 size is four bytes of 7 bits each after a 10-byte header: 00 00 02 01
				// gives 10 + 257 = 267.
				pos = 10 + ((buf.get(6) & 0x7f) << 21 | (buf.get(7) & 0x7f) << 14
						| (buf.get(8) & 0x7f) << 7 | (buf.get(9) & 0x7f));
			}
			while (pos + 4 <= buf.limit()) {
				int b1 = buf.get(pos + 1) & 0xff;
				int b2 = buf.get(pos + 2) & 0xff;
				int version = (b1 >> 3) & 3;
				int bitrateIndex = b2 >> 4;
				int rateIndex = (b2 >> 2) & 3;
				// Parsing stops at anything but a layer III header (layer bits 01) with a valid
				// version, bitrate and sample rate.
				if ((buf.get(pos) & 0xff) != 0xff || (b1 & 0xe0) != 0xe0 || version == 1
						|| (b1 & 0x06) != 0x02 || bitrateIndex == 0 || bitrateIndex == 15
						|| rateIndex == 3) {
					break;
				}
				boolean mpeg1 = version == 3;
				int samples = mpeg1 ? 1152 : 576;
				int sampleRate = SAMPLE_RATES[version][rateIndex];
				int bitrate = (mpeg1 ? BITRATES_MPEG1 : BITRATES_MPEG2)[bitrateIndex] * 1000;
				// Samples / 8 × bitrate / rate, plus the padding bit: 1152 / 8 × 128000 / 44100 =
				// 417 bytes, 418 when padded.
				int length = samples / 8 * bitrate / sampleRate + ((b2 >> 1) & 1);
				// A truncated last frame is left out; endOffset then stays at its start.
				if (pos + length > buf.limit()) {
					break;
				}
				// A first frame that carries an Info or Xing tag after its side information holds
				// no audio, only the whole file's frame count; it belongs to no cut.
				int tag = pos + 4 + ((b1 & 1) == 0 ? 2 : 0)
						+ ((buf.get(pos + 3) & 0xc0) == 0xc0 ? (mpeg1 ? 17 : 9) : (mpeg1 ? 32 : 17));
				// Side information follows the 4-byte header and a 2-byte CRC when the protection
				// bit is 0: 32 bytes for MPEG-1 stereo, 17 for mono; 17 and 9 for MPEG-2.
				if (offsets.isEmpty() && tag + 4 <= pos + length && (isTag(buf, tag, "Info")
						|| isTag(buf, tag, "Xing"))) {
					pos += length;
					continue;
				}
				offsets.add(pos);
				times.add(seconds);
				seconds += (double) samples / sampleRate;
				pos += length;
			}
			// Bytes from endOffset on are never copied.
			endOffset = pos;
		} finally {
			in.close();
		}
	}

	public int getFrameCount() {
		return offsets.size();
	}

	public double getSeconds() {
		return seconds;
	}

	/**
	 * Copies the frames that start at or after start and before end, in seconds, to out.
	 */
	public void write(File out, double start, double end) throws IOException {
		long from = offsetAt(start);
		long count = offsetAt(end) - from;
		FileInputStream in = new FileInputStream(file);
		FileOutputStream os = new FileOutputStream(out);
		try {
			long done = 0;
			// transferTo may move fewer bytes than asked, so the copy repeats until all are done.
			while (done < count) {
				done += in.getChannel().transferTo(from + done, count - done, os.getChannel());
			}
		} finally {
			in.close();
			os.close();
		}
	}

	private static boolean isTag(ByteBuffer buf, int pos, String tag) {
		for (int i = 0; i < tag.length(); i++) {
			if (buf.get(pos + i) != tag.charAt(i)) {
				return false;
			}
		}
		return true;
	}

	private int offsetAt(double time) {
		for (int i = 0; i < times.size(); i++) {
			// The first frame starting at or after time; a time past the last frame gives
			// endOffset, so the cut runs to the end.
			if (times.get(i) >= time) {
				return offsets.get(i);
			}
		}
		return endOffset;
	}
}
