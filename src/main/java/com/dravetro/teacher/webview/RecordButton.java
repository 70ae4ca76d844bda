/*
 * A push-to-talk button. Pressing it starts the shared AudioRecorder into a new file in the cache
 * directory. Releasing or cancelling stops the recording and passes its path and whole seconds to
 * the listener. The path field also serves as the recording flag: it is set only after a
 * successful start and cleared when start failed or once the end has been reported. setAudioRecord
 * must be called before the first touch.
 */
package com.dravetro.teacher.webview;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import java.io.File;
import java.io.IOException;

/**
 * 按住说话: records while pressed; on release the listener gets the file and its length in seconds (at least 1).
 */
public class RecordButton extends Button {
	private AudioRecorder recorder;
	private RecordListener listener;
	private String path;
	private long startedAt;

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("按住 说话");
	}

	public void setAudioRecord(AudioRecorder recorder) {
		this.recorder = recorder;
	}

	public void setRecordListener(RecordListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The timestamp in the name gives every recording a new file.
			path = new File(getContext().getCacheDir(), "voice" + System.currentTimeMillis() + ".amr").getPath();
			try {
				recorder.start(path);
				startedAt = SystemClock.elapsedRealtime();
				setText("松开 结束");
			} catch (IOException e) {
				// With path cleared, the following UP or CANCEL does nothing, so a failed start is
				// never reported.
				path = null;
			}
			// Returning true for DOWN keeps the matching UP or CANCEL coming to this view.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (path != null) {
				recorder.stop();
				setText("按住 说话");
				// Whole seconds round down, with a minimum of 1: 2500 ms gives 2, and 400 ms gives
				// 1.
				int seconds = (int) Math.max(1, (SystemClock.elapsedRealtime() - startedAt) / 1000);
				if (listener != null) listener.recordEnd(path, seconds);
				path = null;
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	public interface RecordListener {
		void recordEnd(String filePath, int seconds);
	}
}
