/*
 * Links jump3r's LAME modules to one another, sets up a mono constant-bitrate encoder, and only
 * then opens the output file. Each encode call widens 16-bit samples to ints, encodes them and
 * appends whatever MP3 bytes LAME returns. close flushes the frames LAME still holds and closes
 * the file. encode may run any number of times before close, which ends the encoder's use.
 */
package com.android.misoundrecorder;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Encodes 16-bit mono PCM to a constant-bitrate MP3 file with jump3r's LAME.
 */
class Mp3Encoder implements Recorder.Encoder {
	private final Lame mLame = new Lame();
	private final LameGlobalFlags mFlags;
	private final FileOutputStream mOut;
	private int[] mSamples = new int[0];
	/**
	 * Starts at 7200 bytes, the space the flush in close writes into; encode enlarges it together
	 * with the sample array.
	 */
	private byte[] mBuffer = new byte[7200];

	Mp3Encoder(File file, int mode, int sampleRate, int bitrate, int quality, float scale) throws IOException {
		GainAnalysis ga = new GainAnalysis();
		BitStream bs = new BitStream();
		Presets p = new Presets();
		QuantizePVT qupvt = new QuantizePVT();
		Quantize qu = new Quantize();
		VBRTag vbr = new VBRTag();
		Version ver = new Version();
		ID3Tag id3 = new ID3Tag();
		Reservoir rv = new Reservoir();
		Takehiro tak = new Takehiro();
		MPGLib mpg = new MPGLib();
		Interface intf = new Interface();
		Common common = new Common();
		// Every module is built first and linked after, since several refer to each other.
		mLame.setModules(ga, bs, p, qupvt, qu, vbr, ver, id3, mpg);
		bs.setModules(ga, mpg, ver, vbr);
		id3.setModules(bs, ver);
		p.setModules(mLame);
		qu.setModules(bs, rv, qupvt, tak);
		qupvt.setModules(tak, rv, mLame.enc.psy);
		rv.setModules(bs);
		tak.setModules(qupvt);
		vbr.setModules(mLame, bs, ver);
		mpg.setModules(intf, common);
		intf.setModules(vbr, common);

		mFlags = mLame.lame_init();
		mFlags.num_channels = 1;
		mFlags.in_samplerate = sampleRate;
		// MPEG-1 has no bitrate under 32 kbps: for those LAME picks an output rate that has it.
		if (bitrate >= 32) {
			// For example, 44100 Hz at 128 kbps keeps 44100 Hz, while at 16 kbps out_samplerate is
			// left unset for LAME to choose.
			mFlags.out_samplerate = sampleRate;
		}
		// mode is an index into MPEGMode's declared order. An index outside that range throws
		// before any file is opened.
		mFlags.mode = MPEGMode.values()[mode];
		mFlags.brate = bitrate;
		mFlags.quality = quality;
		mFlags.scale = scale;
		mFlags.write_id3tag_automatic = false;
		// The Xing/Info frame would need a rewrite of the file's start at the end.
		mFlags.bWriteVbrTag = false;
		// A negative result means LAME rejected the settings.
		if (mLame.lame_init_params(mFlags) < 0) {
			throw new IllegalArgumentException("LAME rejected its parameters");
		}
		// Opened last, so a rejected setting never creates the file.
		mOut = new FileOutputStream(file);
	}

	@Override
	public void encode(short[] samples, int count) throws IOException {
		// The arrays only grow. The MP3 buffer takes 1.25 bytes per sample plus 7200; for example,
		// 2048 samples give 2560 + 7200 = 9760 bytes.
		if (mSamples.length < count) {
			mSamples = new int[count];
			mBuffer = new byte[count * 5 / 4 + 7200];
		}
		for (int i = 0; i < count; i++) {
			// The int encoder expects full-scale 32-bit samples, so each 16-bit value moves into
			// the top half: 1 becomes 65536.
			mSamples[i] = samples[i] << 16;
		}
		// The same array is passed as both channels. The return value is the number of MP3 bytes
		// ready, which can be zero while LAME gathers a frame.
		int size = mLame.lame_encode_buffer_int(mFlags, mSamples, mSamples, count, mBuffer, 0, mBuffer.length);
		mOut.write(mBuffer, 0, size);
	}

	@Override
	public void close() throws IOException {
		// The finally block closes the file even if the flush or its write fails.
		try {
			int size = mLame.lame_encode_flush(mFlags, mBuffer, 0, mBuffer.length);
			mOut.write(mBuffer, 0, size);
			mLame.lame_close(mFlags);
		} finally {
			mOut.close();
		}
	}
}
