/*
 * Hosts the four tab fragments and keeps their unread badges up to date. onCreate registers a
 * Handler_Main with MyApplication so pushes can refresh the badges and tabs, starts the chat login
 * and selects tab 0. A radio check leads to showTab, which builds the fragment for that index on
 * first use, hides the others and shows or adds it in one transaction. refreshNotReadMsgCount runs
 * on resume, on every tab switch and on each handler message.
 */
package com.dravetro.teacher.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.MyApplication;
import com.dravetro.teacher.R;
import com.dravetro.im.SelectorClassCircleActivity;
import com.dravetro.teacher.bean.ClassInfo;
import com.dravetro.teacher.fragment.Fragment1;
import com.dravetro.teacher.fragment.Fragment2;
import com.dravetro.teacher.fragment.Fragment3;
import com.dravetro.teacher.fragment.Fragment4;
import com.dravetro.teacher.util.UserSP;
import com.easemob.EMCallBack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主界面: the tab bar 首页 / 即时通讯 / 家校信息 / 我 over the tab's fragment.
 */
public class MainActivity extends BaseActivity {
	/**
	 * The order is shared: index i here is slot i in fragments and case i in newTab.
	 */
	private static final int[] TABS = { R.id.rb_home, R.id.rb_im, R.id.rb_msg, R.id.rb_me };
	/**
	 * Filled lazily by showTab; a null slot means that tab has never been shown.
	 */
	private final Fragment[] fragments = new Fragment[TABS.length];
	private RadioGroup tabBar;

	/** Push messages for the main screen arrive here: the badges and the home and 我 tabs refresh. */
	public class Handler_Main extends Handler {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Tabs 0 and 3 refresh only if they already exist. The casts rely on slot 0 holding
			// Fragment1 and slot 3 holding Fragment4.
			refreshNotReadMsgCount();
			if (fragments[0] != null) ((Fragment1) fragments[0]).refresh();
			if (fragments[3] != null) ((Fragment4) fragments[3]).refresh();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		MyApplication.getInstance().setHandlerMain(new Handler_Main());
		// Only success sets the app's chat-logged-in flag; an error leaves the flag unchanged, and
		// the tabs load either way.
		MyApplication.hxSDKHelper.login(UserSP.getAccount(this), UserSP.getPwd(this), new EMCallBack() { // 即时通讯登录
			public void onSuccess() {
				MyApplication.getInstance().setHXLogined(true);
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		});
		tabBar = (RadioGroup) findViewById(R.id.tab_bar);
		tabBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the checked id back to its index; an id not in TABS does nothing.
				for (int i = 0; i < TABS.length; i++) {
					if (TABS[i] == checkedId) {
						showTab(i);
					}
				}
			}
		});
		setTabSelection(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshNotReadMsgCount();
	}

	/** The class the class circle shows: {id, name, classHeadId} of the teacher's first class, or null. */
	public Map<String, Object> getCurrentClass() {
		List<ClassInfo> classes = MyApplication.finalDb.findAll(ClassInfo.class);
		// With no class stored in the local FinalDb this returns null, so callers must handle
		// null.
		if (classes.isEmpty()) {
			return null;
		}
		Map<String, Object> current = new HashMap<String, Object>();
		current.put("id", classes.get(0).getId());
		// Grade name comes first, e.g. 三年级 and 2班 give 三年级2班.
		current.put("name", classes.get(0).getGradeName() + classes.get(0).getName());
		current.put("classHeadId", classes.get(0).getClassHeadId());
		return current;
	}

	/** 切换班级: the class-circle class picker. */
	public void setTabSelectorClassCircle() {
		openActivity(SelectorClassCircleActivity.class);
	}

	/**
	 * The unread counts on the tabs: 首页 its tiles', 家校信息 homework and school messages, 我 its rows'. The list that
	 * the 家校信息 tab shows counts as read.
	 */
	public void refreshNotReadMsgCount() {
		MyApplication app = MyApplication.getInstance();
		// Only while 家校信息 is checked, the counter of the list Fragment3.TAB_CURRENT_INDEX names is
		// zeroed before the badges are drawn.
		if (tabBar.getCheckedRadioButtonId() == R.id.rb_msg) {
			if (Fragment3.TAB_CURRENT_INDEX == Fragment3.TAB_HOMEWORK) {
				app.setMsgNotReadCount_Homework(0);
			} else {
				app.setMsgNotReadCount_SchoolMsg(0);
			}
		}
		badge(R.id.tv_badge_home, app.getMsgNotReadCount_other() + app.getMsgNotReadCount_SchoolNotice() + app.getMsgNotReadCount_Moral());
		badge(R.id.tv_badge_msg, app.getMsgNotReadCount_Homework() + app.getMsgNotReadCount_SchoolMsg());
		badge(R.id.tv_badge_me, app.getMsgNotReadCount_userCenter() + app.getMsgNotReadCount_feedback());
	}

	private void badge(int id, int count) {
		TextView badge = (TextView) findViewById(id);
		// 120 shows 99+. Zero uses INVISIBLE, so the badge's space is kept in the layout.
		badge.setText(count > 99 ? "99+" : String.valueOf(count));
		badge.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	/** Selects tab index (0 首页, 1 即时通讯, 2 家校信息, 3 我). */
	public void setTabSelection(int index) {
		// If the radio is already checked, setChecked would not fire the listener, so showTab is
		// called directly. Otherwise checking it fires onCheckedChanged, which calls showTab.
		if (tabBar.getCheckedRadioButtonId() == TABS[index]) {
			showTab(index);
		} else {
			((RadioButton) findViewById(TABS[index])).setChecked(true);
		}
	}

	private void showTab(int index) {
		if (fragments[index] == null) {
			fragments[index] = newTab(index);
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Hiding every other created fragment keeps exactly one visible in R.id.content.
		for (Fragment fragment : fragments) {
			if (fragment != null && fragment != fragments[index]) {
				transaction.hide(fragment);
			}
		}
		// Each fragment is added once and only shown or hidden after that, so its view and state
		// survive tab switches.
		if (fragments[index].isAdded()) {
			transaction.show(fragments[index]);
		} else {
			transaction.add(R.id.content, fragments[index]);
		}
		// Lets a switch commit even after state was saved, at the cost of that switch being lost
		// if the activity is recreated.
		transaction.commitAllowingStateLoss();
		refreshNotReadMsgCount();
	}

	private Fragment newTab(int index) {
		switch (index) {
		case 0:
			return new Fragment1();
		case 1:
			return new Fragment2();
		case 2:
			return new Fragment3();
		// Any index outside 0 to 2 yields Fragment4.
		default:
			return new Fragment4();
		}
	}
}
