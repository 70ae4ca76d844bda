/*
 * Stand-in for the Easemob chat screen (a chat service is not rebuilt): a plain screen naming whom the chat is
 * with ("userId") and the message it was asked to forward ("forward_msg_id"), if any.
 */
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ChatActivity extends Activity {
	public static ChatActivity activityInstance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityInstance = this;
		TextView text = new TextView(this);
		String forward = getIntent().getStringExtra("forward_msg_id");
		text.setText("与" + getIntent().getStringExtra("userId") + "聊天" + (forward == null ? "" : "，转发消息" + forward));
		setContentView(text);
	}

	@Override
	protected void onDestroy() {
		if (activityInstance == this) activityInstance = null;
		super.onDestroy();
	}
}
