/*
 * Has no screen of its own: it starts the system video capture at once, writing to a new file in
 * the external cache, and finishes on any result. Only a successful capture whose file exists
 * returns 200, with the path in a one-item list; otherwise no result is set.
 */
package com.dravetro.smallvideo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

/**
 * 拍摄小视频: records a short video with the device's camera and returns 200 with its path in "data".
 */
public class SmallRcordActivity extends Activity {
	private static final int RECORD = 1;
	private File video;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The current time in the name gives each recording its own file.
		video = new File(getExternalCacheDir(), "video" + System.currentTimeMillis() + ".mp4");
		Intent camera = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(video));
		// Capture length limit; MediaStore reads this extra in seconds.
		camera.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
		startActivityForResult(camera, RECORD);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RECORD && resultCode == RESULT_OK && video.exists()) {
			ArrayList<String> paths = new ArrayList<String>();
			paths.add(video.getPath());
			setResult(200, new Intent().putExtra("data", paths));
		}
		finish();
	}
}
