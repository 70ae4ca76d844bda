/*
 * Hosts a create-notice form in one fragment container and opens on the school notice form, index
 * 2. replaceFragment writes the index to the shared static Fragment3.TAB_CURRENT_INDEX. It then
 * swaps in the homework form for index 1 or the school notice form for index 2, creating each
 * fragment once and reusing it. The back key and the tvBack button both leave through back(),
 * which sets result code 200 and closes with a slide animation.
 */
package com.dravetro.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;

import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.R;
import com.dravetro.teacher.fragment.Fragment3;
import com.dravetro.teacher.fragment.Fragment3_Homework_Create;
import com.dravetro.teacher.fragment.Fragment3_SchoolMsg_Create;

/**
 * 新建通知页面，可切换新建“作业通知”和“学校通知”
 */
public class CreateMessageActivity extends BaseActivity {

	private FragmentManager childFragmentManager;
	private Fragment3_Homework_Create homework_Create;
	private Fragment3_SchoolMsg_Create schoolMsg_Create;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_layout_fragment_container_head);
		childFragmentManager = getSupportFragmentManager();
		// This also sets the shared static Fragment3.TAB_CURRENT_INDEX to 2, which other code
		// reading it will see. A recreated screen keeps the fragment restored with its input.
		if (savedInstanceState == null) {
			replaceFragment(2);
		}
		initLayout();
	}

	private void initData() {
		// Reads the shared tab index, shows the matching form, and checks the radio button of the
		// same number.
		int types = Fragment3.TAB_CURRENT_INDEX;
		replaceFragment(types);
		switch (types) {
		case 1:
			RadioButton rb1 = (RadioButton) findViewById(R.id.btn_1);
			rb1.setChecked(true);
			break;

		case 2:
			RadioButton rb2 = (RadioButton) findViewById(R.id.btn_2);
			rb2.setChecked(true);
			break;
		}
	}

	private void initLayout() {
		initTitle("新建学校通知");
	}

	private void replaceFragment(int i) {
		// The index is stored before the switch, so any value other than 1 or 2 is still recorded,
		// and the committed transaction swaps nothing.
		Fragment3.TAB_CURRENT_INDEX = i;
		FragmentTransaction transaction = childFragmentManager.beginTransaction();
		switch (Fragment3.TAB_CURRENT_INDEX) {
		case 1:// 作业通知
			// Created lazily and reused, so switching back to a tab shows the same fragment
			// instance.
			if (homework_Create == null)
				homework_Create = new Fragment3_Homework_Create();
			transaction.replace(R.id.fragment_container, homework_Create);
			break;

		case 2:// 学校通知
			if (schoolMsg_Create == null)
				schoolMsg_Create = new Fragment3_SchoolMsg_Create();
			transaction.replace(R.id.fragment_container, schoolMsg_Create);
			break;
		}
		// The swap is recorded on the back stack, but back key presses are consumed in onKeyDown
		// and close the screen instead.
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();// 其他返回处理
			// Returning true stops the default back handling, so back() is the only effect of the
			// key.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回上一页
		case R.id.tvBack:
			back();
			break;
		}
	}

	private void back() {
		Intent intent = new Intent();
		// Sends result code 200 with an empty intent to whichever screen started this one for a
		// result.
		setResult(200, intent);
		finish();
		// The animation is applied after finish() so it covers the transition to the previous
		// screen.
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}
}
