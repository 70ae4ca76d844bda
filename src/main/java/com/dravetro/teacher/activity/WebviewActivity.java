/*
 * Loads the url extra into a WebView with JavaScript on, under the title extra.
 */
package com.dravetro.teacher.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.R;

/**
 * 网页: shows the page at the "url" extra under the "title" extra.
 */
public class WebviewActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		initTitle(getIntent().getStringExtra("title"));
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link taps inside this WebView instead of passing them to a
		// browser app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
