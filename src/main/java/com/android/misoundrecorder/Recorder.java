package com.android.misoundrecorder;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.google.speech.levelmeter.MicrophoneInputListener;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * Records the microphone to an MP3 or OGG file on a background thread. The running recording is
 * kept by RecorderService, so a Recorder made later (by a new activity) sees and stops it.
 */
public class Recorder {
	/** The file could not be written. */
	private static final int ERROR_STORAGE = 1;
	/** The microphone, the encoder or its library could not be started. */
	private static final int ERROR_INTERNAL = 2;

	/** What the recording thread hands its audio to. */
	interface Encoder {
		/**
		 * Only the first count samples are valid; count may be less than samples.length.
		 */
		void encode(short[] samples, int count) throws IOException;

		/** Flushes the encoder and closes the file. */
		void close() throws IOException;
	}

	private final Context mContext;
	private File mSampleFile;
	private int mState;
	private int mError;
	private AudioRecord mAudioRecord;
	private Encoder mEncoder;
	private Thread mThread;
	private volatile boolean mRunning;
	private volatile MicrophoneInputListener mListener;
	private boolean mEncoded;

	public Recorder(Context context) {
		mContext = context;
		Recorder running = RecorderService.sRecorder;
		// A new Recorder joins a recording already running: it takes its file and state and moves
		// the level meter to the new context.
		if (running != null) {
			mSampleFile = running.mSampleFile;
			mState = 1;
			if (context instanceof MicrophoneInputListener) {
				running.mListener = (MicrophoneInputListener) context;
			}
		}
	}

	public boolean startRecording(String fileName, String extension, long maxFileSize, int mode,
			int sampleRate, int bitrate, int quality, float scale, boolean isOgg) {
		mSampleFile = new File(SoundRecorderPreferenceActivity.getSavePath(mContext) + "/" + fileName + extension);
		int bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
		if (mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
			mAudioRecord.startRecording();
		}
		if (mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
			mAudioRecord.release();
			return fail(ERROR_INTERNAL);
		}
		try {
			if (isOgg) {
				mEncoder = new OggEncoder(mSampleFile, sampleRate, quality, scale);
			} else {
				mEncoder = new Mp3Encoder(mSampleFile, mode, sampleRate, bitrate, quality, scale);
			}
		} catch (IOException e) {
			mAudioRecord.release();
			return fail(ERROR_STORAGE);
		} catch (RuntimeException | UnsatisfiedLinkError e) {
			mAudioRecord.release();
			return fail(ERROR_INTERNAL);
		}
		if (mContext instanceof MicrophoneInputListener) {
			mListener = (MicrophoneInputListener) mContext;
		}
		// bufferSize bytes hold bufferSize / 2 shorts, so each read takes half the AudioRecord
		// buffer; 3528 bytes give 1764 samples.
		final short[] buffer = new short[bufferSize / 2];
		mRunning = true;
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				record(buffer);
			}
		}, "Recorder");
		// Cleared so that audio is encoded from the first read, whatever a previous recording
		// left.
		RecorderService.FLAG_ON_PAUSE_STATE = false;
		RecorderService.setFilePath(mSampleFile.getAbsolutePath());
		// Published before the thread starts, so stopRecording from any activity finds this
		// recording.
		RecorderService.sRecorder = this;
		setState(1);
		mThread.start();
		RecorderService.sendState(mContext, true);
		return true;
	}

	private boolean fail(int error) {
		setError(error);
		RecorderService.sendError(mContext, error);
		return false;
	}

	/**
	 * The recording thread: every frame goes to the level meter; frames read while paused are
	 * not encoded.
	 */
	private void record(short[] buffer) {
		try {
			while (mRunning) {
				int count = mAudioRecord.read(buffer, 0, buffer.length);
				// A negative count is an AudioRecord error; the loop ends and the file is still
				// closed.
				if (count < 0) {
					break;
				}
				if (count == 0) {
					continue;
				}
				MicrophoneInputListener listener = mListener;
				if (listener != null) {
					// A short read is copied so the listener sees only the samples read; a full
					// buffer is passed as is and overwritten by the next read.
					listener.processAudioFrame(count == buffer.length ? buffer : Arrays.copyOf(buffer, count));
				}
				if (!RecorderService.FLAG_ON_PAUSE_STATE) {
					mEncoder.encode(buffer, count);
					mEncoded = true;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			setError(ERROR_STORAGE);
			RecorderService.sendError(mContext, ERROR_STORAGE);
		} finally {
			// The microphone and encoder are released however the loop ends.
			mAudioRecord.stop();
			mAudioRecord.release();
			try {
				mEncoder.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A file without audio can't be played.
			if (!mEncoded) {
				mSampleFile.delete();
			}
		}
	}

	/**
	 * Stops the running recording, whichever Recorder started it, and returns once its file is
	 * closed.
	 */
	public void stopRecording() {
		Recorder running = RecorderService.sRecorder;
		if (running == null) {
			return;
		}
		// The running thread may belong to another Recorder; only its own flag ends its loop.
		running.mRunning = false;
		try {
			// Waits until the encoder has flushed and closed the file, or deleted it when nothing
			// was encoded.
			running.mThread.join();
		} catch (InterruptedException e) {
			// On interrupt the flag is restored and stopping goes on without waiting for the file.
			Thread.currentThread().interrupt();
		}
		RecorderService.sRecorder = null;
		setState(0);
		RecorderService.sendState(mContext, false);
	}

	public File sampleFile() {
		return mSampleFile;
	}

	public void setState(int state) {
		mState = state;
	}

	public void setError(int error) {
		mError = error;
	}
}
