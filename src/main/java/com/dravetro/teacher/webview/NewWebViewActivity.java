/*
 * Reuses WebviewActivity's screen. When the "showHead" extra is false (the default is true), it
 * hides the parent view of tvTitle, which acts as the title bar.
 */
package com.dravetro.teacher.webview;

import android.os.Bundle;
import android.view.View;

import com.dravetro.teacher.R;
import com.dravetro.teacher.activity.WebviewActivity;

/**
 * 网页: the page at "url" under "title"; with "showHead" false the page fills the screen without the title bar.
 */
public class NewWebViewActivity extends WebviewActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// findViewById can only find tvTitle once a content view is set, so this check stays after
		// super.onCreate.
		if (!getIntent().getBooleanExtra("showHead", true)) {
			((View) findViewById(R.id.tvTitle).getParent()).setVisibility(View.GONE);
		}
	}
}
