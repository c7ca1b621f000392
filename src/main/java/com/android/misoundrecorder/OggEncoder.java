/*
 * Loads libvorbisenc once per process through JNA and keeps the library's state in zeroed native
 * blocks owned by each encoder. The constructor sets up a mono VBR encoder and writes the three
 * header packets onto their own pages. encode converts 16-bit samples to scaled floats, hands them
 * to the analysis buffer and drains each finished block, through packets, into Ogg pages in the
 * file. close marks the end of the stream, drains the last pages and clears the native state in
 * the reverse order of setup.
 */
package com.android.misoundrecorder;

import com.sun.jna.Library;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * Encodes 16-bit mono PCM to an Ogg Vorbis file with the system's libvorbis, called through JNA.
 * The library structs are zeroed memory blocks of ample size; only ogg_page is read here.
 */
class OggEncoder implements Recorder.Encoder {
	/**
	 * The functions of libvorbisenc and of libvorbis and libogg, which it links to and which its
	 * handle resolves too.
	 */
	interface Vorbis extends Library {
		void vorbis_info_init(Pointer vi);

		int vorbis_encode_init_vbr(Pointer vi, long channels, long rate, float quality);

		void vorbis_comment_init(Pointer vc);

		int vorbis_analysis_init(Pointer vd, Pointer vi);

		int vorbis_block_init(Pointer vd, Pointer vb);

		int vorbis_analysis_headerout(Pointer vd, Pointer vc, Pointer op, Pointer opComment, Pointer opCode);

		Pointer vorbis_analysis_buffer(Pointer vd, int vals);

		int vorbis_analysis_wrote(Pointer vd, int vals);

		int vorbis_analysis_blockout(Pointer vd, Pointer vb);

		int vorbis_analysis(Pointer vb, Pointer op);

		int vorbis_bitrate_addblock(Pointer vb);

		int vorbis_bitrate_flushpacket(Pointer vd, Pointer op);

		int vorbis_block_clear(Pointer vb);

		void vorbis_dsp_clear(Pointer vd);

		void vorbis_comment_clear(Pointer vc);

		void vorbis_info_clear(Pointer vi);

		int ogg_stream_init(Pointer os, int serialno);

		int ogg_stream_packetin(Pointer os, Pointer op);

		int ogg_stream_pageout(Pointer os, Pointer og);

		int ogg_stream_flush(Pointer os, Pointer og);

		int ogg_stream_clear(Pointer os);
	}

	private static final int STRUCT_SIZE = 1024;
	/**
	 * Loaded by the first encoder and shared by all later ones.
	 */
	private static Vorbis sVorbis;
	private final Vorbis mVorbis;
	private final Memory mInfo = block();
	private final Memory mComment = block();
	private final Memory mDsp = block();
	private final Memory mBlock = block();
	private final Memory mStream = block();
	private final Memory mPage = block();
	private final Memory mPacket = block();
	private final float mScale;
	private final FileOutputStream mOut;
	/**
	 * Grows only, and is reused across encode calls.
	 */
	private float[] mSamples = new float[0];

	OggEncoder(File file, int sampleRate, int quality, float scale) throws IOException {
		if (sVorbis == null) {
			// A failed load throws and leaves sVorbis null, so the next encoder tries again.
			sVorbis = Native.load("libvorbisenc.so.2", Vorbis.class);
		}
		mVorbis = sVorbis;
		// Folds the 16-bit full scale into the gain: with scale 1, sample 16384 becomes 0.5.
		mScale = scale / 32768f;
		mVorbis.vorbis_info_init(mInfo);
		// LAME's quality 0 (best) to 9 maps to Vorbis quality 0.9 to 0.
		int result = mVorbis.vorbis_encode_init_vbr(mInfo, 1, sampleRate, (9 - quality) / 10f);
		if (result != 0) {
			// Only the info struct is set up at this point, so only it is cleared before the
			// constructor throws.
			mVorbis.vorbis_info_clear(mInfo);
			throw new IllegalArgumentException("vorbis_encode_init_vbr failed: " + result);
		}
		mVorbis.vorbis_comment_init(mComment);
		mVorbis.vorbis_analysis_init(mDsp, mInfo);
		mVorbis.vorbis_block_init(mDsp, mBlock);
		// A random serial number identifies the logical stream inside the Ogg file.
		mVorbis.ogg_stream_init(mStream, new Random().nextInt());
		// Opened before the headers because writePage needs the stream.
		mOut = new FileOutputStream(file);
		Memory comment = block();
		Memory codebooks = block();
		mVorbis.vorbis_analysis_headerout(mDsp, mComment, mPacket, comment, codebooks);
		mVorbis.ogg_stream_packetin(mStream, mPacket);
		mVorbis.ogg_stream_packetin(mStream, comment);
		mVorbis.ogg_stream_packetin(mStream, codebooks);
		// flush emits a page even when it is not full, so the headers finish on their own pages
		// before any audio packet enters the stream.
		while (mVorbis.ogg_stream_flush(mStream, mPage) != 0) {
			writePage();
		}
	}

	private static Memory block() {
		Memory memory = new Memory(STRUCT_SIZE);
		memory.clear();
		return memory;
	}

	@Override
	public void encode(short[] samples, int count) throws IOException {
		if (mSamples.length < count) {
			mSamples = new float[count];
		}
		for (int i = 0; i < count; i++) {
			mSamples[i] = samples[i] * mScale;
		}
		// The buffer call returns one float array per channel. For mono, only the first pointer is
		// used.
		Pointer channels = mVorbis.vorbis_analysis_buffer(mDsp, count);
		channels.getPointer(0).write(0, mSamples, 0, count);
		// Tells the library how many of the buffered values are real samples.
		mVorbis.vorbis_analysis_wrote(mDsp, count);
		writeBlocks();
	}

	@Override
	public void close() throws IOException {
		try {
			// A count of zero marks the end of input, so writeBlocks also drains the final blocks
			// and the last page.
			mVorbis.vorbis_analysis_wrote(mDsp, 0);
			writeBlocks();
		} finally {
			// The file and the native state are released even when the final drain fails.
			mOut.close();
			mVorbis.ogg_stream_clear(mStream);
			mVorbis.vorbis_block_clear(mBlock);
			mVorbis.vorbis_dsp_clear(mDsp);
			mVorbis.vorbis_comment_clear(mComment);
			mVorbis.vorbis_info_clear(mInfo);
		}
	}

	private void writeBlocks() throws IOException {
		// blockout returns 1 while a block is ready for analysis.
		while (mVorbis.vorbis_analysis_blockout(mDsp, mBlock) == 1) {
			// The null packet hands the output to the bitrate manager, and flushpacket collects it
			// from there.
			mVorbis.vorbis_analysis(mBlock, null);
			mVorbis.vorbis_bitrate_addblock(mBlock);
			while (mVorbis.vorbis_bitrate_flushpacket(mDsp, mPacket) == 1) {
				mVorbis.ogg_stream_packetin(mStream, mPacket);
				// pageout returns a page only once enough data has gathered, so the remainder
				// waits for later packets or the end of the stream.
				while (mVorbis.ogg_stream_pageout(mStream, mPage) != 0) {
					writePage();
				}
			}
		}
	}

	/** Writes ogg_page's header and body: a pointer and a length of 8 bytes each. */
	private void writePage() throws IOException {
		// Each length is narrowed to int for getByteArray.
		mOut.write(mPage.getPointer(0).getByteArray(0, (int) mPage.getLong(8)));
		mOut.write(mPage.getPointer(16).getByteArray(0, (int) mPage.getLong(24)));
	}
}
