/*
 * Stand-in for the Easemob chat screen (a chat service is not rebuilt): the messages sent to "userId" on this device,
 * a box to send another, and 转发 on a message, which opens the forward picker as the Easemob demo does. Started
 * with "forward_msg_id", it sends that message to userId.
 */
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravetro.im.MyForwardMessageActivity;
import com.easemob.chatuidemo.DemoHXSDKHelper;

import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends Activity {
	public static ChatActivity activityInstance;
	private String userId;
	private ArrayAdapter<String> adapter;
	private final List<String> shown = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityInstance = this;
		// The screen shows only texts sent from this device, not messages received through the
		// Easemob server.
		userId = getIntent().getStringExtra("userId");
		String forward = getIntent().getStringExtra("forward_msg_id");
		if (forward != null && DemoHXSDKHelper.message(forward) != null) DemoHXSDKHelper.send(userId, DemoHXSDKHelper.message(forward));
		LinearLayout screen = new LinearLayout(this);
		screen.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText("与" + userId + "聊天");
		screen.addView(title);
		ListView messages = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, shown);
		messages.setAdapter(adapter);
		messages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(ChatActivity.this, MyForwardMessageActivity.class)
						.putExtra("forward_msg_id", DemoHXSDKHelper.CONVERSATIONS.get(userId).get(position)[0]));
			}
		});
		screen.addView(messages, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		final EditText text = new EditText(this);
		screen.addView(text);
		Button send = new Button(this);
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DemoHXSDKHelper.send(userId, text.getText().toString());
				text.setText("");
				show();
			}
		});
		screen.addView(send);
		setContentView(screen);
		show();
	}

	private void show() {
		shown.clear();
		if (DemoHXSDKHelper.CONVERSATIONS.containsKey(userId))
			for (String[] m : DemoHXSDKHelper.CONVERSATIONS.get(userId)) shown.add(m[1]);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		if (activityInstance == this) activityInstance = null;
		super.onDestroy();
	}
}
