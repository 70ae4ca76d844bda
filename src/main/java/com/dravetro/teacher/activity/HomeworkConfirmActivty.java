/*
 * Shows confirmation details of a homework or notice message in two tabs, unconfirmed and
 * confirmed, each a fragment built on first use with the message and an optional "school" style.
 * Every tab switch is put on the back stack, but BACK and the tvBack button both go through
 * back(), which returns the current message with result code 220, closes the screen and plays a
 * slide animation. setMessage replaces the message that back() returns.
 */
package com.dravetro.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.R;
import com.dravetro.teacher.bean.Message;
import com.dravetro.teacher.fragment.HomeworkConfirmFragmnet1;
import com.dravetro.teacher.fragment.HomeworkConfirmFragmnet2;

/** 类的用途：通知确认详情 **/

public class HomeworkConfirmActivty extends BaseActivity {
	private FragmentManager childFragmentManager;
	private Message message;

	private HomeworkConfirmFragmnet1 fragmnet1;
	private HomeworkConfirmFragmnet2 fragmnet2;
	private RadioButton button0;
	private RadioButton button1;
	private static final int RESULTCODE = 220;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		message = (Message) getIntent().getSerializableExtra("message");
		// Read counts become the tab labels: 15 read and 5 unread give 未确认(5) and 已确认(15).
		int isReadCount = message.getIsReadCount();
		int unReadCount = message.getUnReadCount();
		setContentView(R.layout.activity_twotab);
		childFragmentManager = getSupportFragmentManager();
		// Any non-empty "title" extra picks the notice title; its value is not shown.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("title")))
			initTitle("通知确认详情");
		else {
			initTitle("作业确认详情");
		}
		button0 = (RadioButton) findViewById(R.id.btn_0);
		button1 = (RadioButton) findViewById(R.id.btn_1);

		button0.setText("未确认" + "(" + unReadCount + ")");

		button1.setText("已确认" + "(" + isReadCount + ")");

		replaceChildFragment(1);
		initLayout();
	}

	private void initLayout() {
		RadioGroup group = (RadioGroup) findViewById(R.id.radio);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			// 监听点击事件
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int id = group.getCheckedRadioButtonId();
				switch (id) {
				case R.id.btn_0:
					replaceChildFragment(1);

					break;
				case R.id.btn_1:
					replaceChildFragment(2);
					break;
				}
			}
		});

	}

	// 替换节点Fragment
	private void replaceChildFragment(int i) {

		FragmentTransaction transaction = childFragmentManager
				.beginTransaction();
		switch (i) {
		case 1:
			if (fragmnet1 == null) {
				fragmnet1 = new HomeworkConfirmFragmnet1();
				Bundle bundle1 = new Bundle();
				bundle1.putSerializable("data", message);
				// The style argument is set only for "school"; other values leave it out.
				if ("school".equals(getIntent().getStringExtra("style")))
					bundle1.putString("style", "school");
				fragmnet1.setArguments(bundle1);
			}
			transaction.replace(R.id.fragment_container, fragmnet1);
			break;
		case 2:
			if (fragmnet2 == null) {
				fragmnet2 = new HomeworkConfirmFragmnet2();
				Bundle bundle2 = new Bundle();
				bundle2.putSerializable("data", message);
				if ("school".equals(getIntent().getStringExtra("style")))
					bundle2.putString("style", "school");
				fragmnet2.setArguments(bundle2);
			}
			transaction.replace(R.id.fragment_container, fragmnet2);
			break;
		default:
			break;
		}
		// Each switch joins the back stack, though BACK itself is taken by onKeyDown.
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming BACK skips the default handling, including popping tab switches, and returns
		// the message instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Only tvBack is handled here; other ids do nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvBack:
			back();
			break;
		default:
			break;
		}

	}

	/**
	 * Whatever message is set last is the one back() returns.
	 */
	public void setMessage(Message message) {
		this.message = message;
	}

	public void back() {
		Intent intent = new Intent();
		intent.putExtra("message", message);
		setResult(RESULTCODE, intent);
		finish();
		// Called after finish so the closing slide animation applies.
		overridePendingTransition(R.anim.slide_in_from_left,
				R.anim.slide_out_to_right);

	}

}
