/*
 * Shows company information: on creation it sets the title and finds the text view, then posts a
 * request with no parameters and renders the summary field of the response's data map as HTML in
 * that view.
 */
package com.dravetro.teacher.activity;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.R;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.Tool;
import com.dravetro.util.Utils;

import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class AboutUsActivity extends BaseActivity {
	private TextView tv_us;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		initLayout();
		RestData();
	}

	private void initLayout() {
		initTitle("关于我们");
		tv_us = (TextView) findViewById(R.id.tv_us);

	}

	/**
	 * Runs after initLayout, since the callback writes into tv_us; the summary value goes through
	 * Utils.getHtml before Html.fromHtml parses it into styled text.
	 */
	private void RestData() {
		AjaxParams ajaxParams = new AjaxParams();
		Http.post(this, getString(R.string.APP_GET_GETCOMPANYINFO), ajaxParams,
				new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						@SuppressWarnings("unchecked")
						Map<String, Object> user = (Map<String, Object>) t
								.get("data");
						tv_us.setText(Html.fromHtml(Utils.getHtml(Tool
								.getStringValue(user.get("summary")))));
					}
				});
	}

}
