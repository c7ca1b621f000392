package com.google.speech.levelmeter;

/**
 * Receives each frame of 16-bit PCM read from the microphone while recording.
 */
public interface MicrophoneInputListener {
	/**
	 * Called on the recording thread; a full frame's array is overwritten later.
	 */
	void processAudioFrame(short[] audioFrame);
}
