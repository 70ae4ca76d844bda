/*
 * Shows a message's receivers split into two tabs, not fed back and fed back, each hosted by its
 * own fragment. Both fragments are built on first use with the message as their "data" argument
 * and swapped into fragment_container when the radio group changes; the tab labels start from the
 * message's read counts and showCounts can overwrite them.
 */
package com.dravetro.teacher.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.R;
import com.dravetro.teacher.bean.Message;
import com.dravetro.teacher.fragment.HomeWorkFeedBackFragment1;
import com.dravetro.teacher.fragment.HomeWorkFeedBackFragment2;

public class HomeWorkFeedBackInfoActivity extends BaseActivity {
	private FragmentManager childFragmentManager;
	private RadioGroup group;
	private RadioButton button0;
	private Message message;
	private RadioButton button1;
	/**
	 * Declared but not read in this class.
	 */
	private static final String ISFEEDBACK = "1";
	@Override
	public void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homeworkfeedback_info);		
		findviewid();
		initview();
	}
	private HomeWorkFeedBackFragment1 fragmnet1;
	private HomeWorkFeedBackFragment2 fragmnet2;
	private void findviewid() {
			button0 = (RadioButton) findViewById(R.id.btn_0);
			button1 = (RadioButton) findViewById(R.id.btn_1);
			group=(RadioGroup) findViewById(R.id.radio);
	}

	private void initview() {
		initTitle("作业反馈详情");
		message = (Message) getIntent().getSerializableExtra("message");
		childFragmentManager = getSupportFragmentManager();
		// Opens on the not-fed-back fragment.
		replaceChildFragment(1);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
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
		}) ;
		int isReadCount=message.getIsReadCount();
		int unReadCount=message.getUnReadCount();
		// Every receiver starts counted as not fed back: 12 read plus 8 unread gives 未反馈(20) and
		// 已反馈(0).
		int sum=isReadCount+unReadCount;
		int isFeedBack=0;
		int noFeedBack=sum-isFeedBack;
		button0.setText("未反馈(" + noFeedBack + ")");
		button1.setText("已反馈(" + isFeedBack + ")");
	}
	/** The tabs' counts, once the fragments have the receivers. */
	public void showCounts(int noFeedBack, int isFeedBack) {
		button0.setText("未反馈(" + noFeedBack + ")");
		button1.setText("已反馈(" + isFeedBack + ")");
	}
	// 替换节点Fragment
	private void replaceChildFragment(int i) {

		FragmentTransaction transaction = childFragmentManager.beginTransaction();
		switch (i) {
		case 1:
			// Fragments are kept in fields, so returning to a tab reuses the same instance and its
			// arguments are set once.
			if (fragmnet1 == null) {
				fragmnet1 = new HomeWorkFeedBackFragment1();
				Bundle bundle1 = new Bundle();
				bundle1.putSerializable("data", message);
				fragmnet1.setArguments(bundle1);
			}
			transaction.replace(R.id.fragment_container, fragmnet1);
			break;
		case 2:
			if (fragmnet2 == null) {
				fragmnet2 = new HomeWorkFeedBackFragment2();
				Bundle bundle2 = new Bundle();
				bundle2.putSerializable("data", message);
				fragmnet2.setArguments(bundle2);	
			}
			transaction.replace(R.id.fragment_container, fragmnet2);
			break;
		default:
			break;
		}
		// No switch is added to the back stack, so BACK closes the screen.
		transaction.commit();
	}
}
