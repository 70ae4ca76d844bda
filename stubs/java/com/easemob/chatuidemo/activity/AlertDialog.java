/*
 * Stand-in for the Easemob demo's confirm screen (part of the chat service's demo, not rebuilt): shows "msg";
 * 确定 returns RESULT_OK, 取消 (when "cancel") returns RESULT_CANCELED.
 */
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlertDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout box = new LinearLayout(this);
		box.setOrientation(LinearLayout.VERTICAL);
		TextView msg = new TextView(this);
		msg.setText(getIntent().getStringExtra("msg"));
		box.addView(msg);
		box.addView(button("确定", RESULT_OK));
		if (getIntent().getBooleanExtra("cancel", false)) box.addView(button("取消", RESULT_CANCELED));
		setContentView(box);
	}

	private Button button(String text, final int result) {
		Button b = new Button(this);
		b.setText(text);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(result);
				finish();
			}
		});
		return b;
	}
}
