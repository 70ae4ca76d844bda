/*
 * Shows two child lists, homework and school notices, in one container and switches between them
 * as the radio group changes. It also routes results from the create, detail and confirm screens
 * back to the right child. replaceChildFragment creates each child on first use and keeps it in a
 * field, so later switches reuse the same instance. It also stores the active tab in the static
 * TAB_CURRENT_INDEX and asks MainActivity to refresh its unread count after each switch. initData
 * must run before any switch because it fetches the child fragment manager that
 * replaceChildFragment uses.
 */
package com.dravetro.teacher.fragment;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dravetro.teacher.BaseFragment;
import com.dravetro.teacher.R;
import com.dravetro.teacher.activity.CreateMessageActivity;
import com.dravetro.teacher.activity.MainActivity;
import com.dravetro.teacher.bean.Message;

/**
 * 家校信息
 */
public class Fragment3 extends BaseFragment {

	/**
	 * Tab identifiers passed to replaceChildFragment and stored in TAB_CURRENT_INDEX.
	 */
	public final static int TAB_HOMEWORK = 1; // 家庭作业
	public final static int TAB_SCHOOLMSG = 2; // 学校通知
	private FragmentManager childFragmentManager;
	private Fragment3_Homework fragment3_Homework;
	private Fragment3_SchoolMsg fragment3_SchoolMsg;

	/**
	 * Static, so it is shared by every instance of this fragment; onActivityResult reads it to
	 * decide which tab to reshow after a message is created.
	 */
	public static int TAB_CURRENT_INDEX = TAB_HOMEWORK;

	public int initData() {
		// Must be set before the first replaceChildFragment call, which begins a transaction on
		// this manager.
		childFragmentManager = getChildFragmentManager();
		replaceChildFragment(TAB_HOMEWORK);
		return R.layout.fragment3;
	}

	public void initLayout() {
		initTitle("家校信息", R.drawable.add);
		tvBack.setVisibility(View.GONE);
		RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radio);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) view.findViewById(radioButtonId);
				// Tabs are told apart by the button label rather than by id, so a label that
				// matches neither string switches nothing.
				if ("家庭作业".equals(rb.getText())) {
					replaceChildFragment(TAB_HOMEWORK);
				} else if ("学校通知".equals(rb.getText())) {
					replaceChildFragment(TAB_SCHOOLMSG);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The right title button, given the add icon in initLayout, opens the create screen with
		// request code 100; result codes 200, 220 and 240 for that request are handled in
		// onActivityResult.
		case R.id.btnRight:
			Intent intent = new Intent(getActivity(), CreateMessageActivity.class);
			startActivityForResult(intent, 100);
			getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			break;
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 110 comes from the homework child, which starts its detail and confirm screens
		// through getParentFragment(), so their results arrive here and not in the child. Results
		// 210 and 220 replace the child's selected row, and 230 removes it.
		if (requestCode == 110 && resultCode == 210) {
			Message message = (Message) data.getSerializableExtra("message");
			fragment3_Homework.onRefreshReply(message);
		}

		if (requestCode == 110 && resultCode == 220) {
			Message message = (Message) data.getSerializableExtra("message");
			fragment3_Homework.onRefreshReply(message);
		}
		if (requestCode == 110 && resultCode == 230) {
			Message message = (Message) data.getSerializableExtra("message");
			fragment3_Homework.onRefreshHomeWork(message);
		}

		// The school-message child exists only once its tab has been opened.
		if (requestCode == 100 && resultCode == 240 && fragment3_SchoolMsg != null) {
			Message message = (Message) data.getSerializableExtra("message");
			fragment3_SchoolMsg.onRefreshSchoolMsg(message);
		}

		if (requestCode == 100 && resultCode == 220 && fragment3_SchoolMsg != null) {
			Message message = (Message) data.getSerializableExtra("message");
			fragment3_SchoolMsg.onRefreshReply(message);
		}

		// After a message is created, the current tab is shown again and refreshed, and its radio
		// button is checked so the tab bar matches. For example, TAB_CURRENT_INDEX 2 reshows the
		// school-notice child and checks btn_2.
		if (requestCode == 100 && resultCode == 200) {
			switch (TAB_CURRENT_INDEX) {
			case TAB_HOMEWORK:
				if (fragment3_Homework == null) {
					replaceChildFragment(TAB_HOMEWORK);
				} else {
					replaceChildFragment(TAB_HOMEWORK);
					fragment3_Homework.onRefresh();
				}
				RadioButton radioButton1 = (RadioButton) view.findViewById(R.id.btn_1);
				radioButton1.setChecked(true);
				break;

			case TAB_SCHOOLMSG:
				if (fragment3_SchoolMsg == null) {
					replaceChildFragment(TAB_SCHOOLMSG);
				} else {
					replaceChildFragment(TAB_SCHOOLMSG);
					fragment3_SchoolMsg.onRefresh();
				}
				RadioButton radioButton2 = (RadioButton) view.findViewById(R.id.btn_2);
				radioButton2.setChecked(true);
				break;
			}

		}
	}

	private void replaceChildFragment(int index) {
		// Set first because the switch below reads the field rather than the parameter.
		TAB_CURRENT_INDEX = index;
		FragmentTransaction transaction = childFragmentManager.beginTransaction();
		switch (TAB_CURRENT_INDEX) {
		case TAB_HOMEWORK:
			if (fragment3_Homework == null) {
				fragment3_Homework = new Fragment3_Homework();
			} else if (fragment3_Homework.getmData().isEmpty()) {
				fragment3_Homework.onRefresh();
			}
			transaction.replace(R.id.fragment_container, fragment3_Homework);
			break;

		case TAB_SCHOOLMSG:
			if (fragment3_SchoolMsg == null) {
				fragment3_SchoolMsg = new Fragment3_SchoolMsg();
			} else if (fragment3_SchoolMsg.getmData().isEmpty()) {
				fragment3_SchoolMsg.onRefresh();
			}
			transaction.replace(R.id.fragment_container, fragment3_SchoolMsg);
			break;
		}
		// Each switch is pushed onto the back stack. commitAllowingStateLoss lets the commit go
		// through even after the host has saved its state, for example when called from
		// onActivityResult, but the change may then be lost on restore.
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
		((MainActivity) getActivity()).refreshNotReadMsgCount();
	}
}
