/*
 * Wraps one MediaRecorder per recording: start builds and starts a fresh recorder, and stop ends
 * and releases it. stop then clears the field, so a second stop does nothing and the next start
 * begins from scratch.
 */
package com.dravetro.teacher.webview;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * 录音: records the microphone to an AMR file until stopped.
 */
public class AudioRecorder {
	private MediaRecorder recorder;

	/** Starts recording into path (the file is made at once, and filled as the recording goes). */
	public void start(String path) throws IOException {
		// createNewFile throws IOException when the folder is missing, before any recorder is
		// made.
		new File(path).createNewFile();
		recorder = new MediaRecorder();
		// MediaRecorder needs source, output format, encoder and output file set in this order
		// before prepare.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(path);
		recorder.prepare();
		recorder.start();
	}

	public void stop() {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// stopped at once: nothing was recorded
			}
			// The recorder is released even when stop threw, so it never holds the microphone
			// afterwards.
			recorder.release();
			recorder = null;
		}
	}
}
