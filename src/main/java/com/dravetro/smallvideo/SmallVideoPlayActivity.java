/*
 * Fills the screen with a VideoView that has playback controls and starts the "path" video at
 * once.
 */
package com.dravetro.smallvideo;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * 播放小视频: plays the video at the "path" extra (a local file when "flag" is "local", else a URL).
 */
public class SmallVideoPlayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoView video = new VideoView(this);
		setContentView(video);
		String path = getIntent().getStringExtra("path");
		video.setMediaController(new MediaController(this));
		// Only "local" is read as a file path; any other flag, or none, parses the path as a URI.
		video.setVideoURI("local".equals(getIntent().getStringExtra("flag")) ? Uri.fromFile(new java.io.File(path)) : Uri.parse(path));
		video.start();
	}
}
