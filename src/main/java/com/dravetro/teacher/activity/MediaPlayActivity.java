/*
 * Unpacks the SerializableMap under the resource extra, uses its resName as the title and hands
 * its path to MediaPlayPathActivity.play.
 */
package com.dravetro.teacher.activity;

import android.os.Bundle;

import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.R;
import com.dravetro.teacher.bean.SerializableMap;
import com.dravetro.teacher.util.Tool;

import java.util.Map;

/**
 * 资源视频播放: plays the video of the "resource" map (its path) under its resName.
 */
public class MediaPlayActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_play);
		// Without a resource extra the cast yields null and getMap throws, so callers must always
		// send it.
		Map<String, Object> resource = ((SerializableMap) getIntent().getSerializableExtra("resource")).getMap();
		initTitle(Tool.getStringValue(resource.get("resName")));
		// This works because both activities inflate activity_media_play, which holds the
		// R.id.video view that play looks up.
		MediaPlayPathActivity.play(this, Tool.getStringValue(resource.get("path")));
	}
}
