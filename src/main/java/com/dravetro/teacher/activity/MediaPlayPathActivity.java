/*
 * Plays the video named by the path extra. play is shared with MediaPlayActivity, so both screens
 * set up the VideoView the same way.
 */
package com.dravetro.teacher.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.R;

/**
 * 视频播放: plays the video at the "path" extra (a URL or a file) under the "title" extra.
 */
public class MediaPlayPathActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_play);
		initTitle(getIntent().getStringExtra("title"));
		play(this, getIntent().getStringExtra("path"));
	}

	/**
	 * setContentView with a layout containing R.id.video must already have run on a.
	 */
	static void play(BaseActivity a, String path) {
		VideoView video = (VideoView) a.findViewById(R.id.video);
		video.setMediaController(new MediaController(a));
		// Playback starts right away; the MediaController supplies pause and seek.
		video.setVideoURI(Uri.parse(path));
		video.start();
	}
}
