/*
 * Hosts two notice lists, received and sent, as fragments that take turns in one container,
 * switched by a radio group. The title bar's right button opens the create-notice screen. When
 * that screen returns result 200, the sent-notice fragment is shown and refreshed.
 */
package com.dravetro.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.R;
import com.dravetro.teacher.fragment.SchoolNoticeFragmnet1;
import com.dravetro.teacher.fragment.SchoolNoticeFragmnet2;

public class SchoolNoticeActivity extends BaseActivity {
	private FragmentManager childFragmentManager;
	private SchoolNoticeFragmnet1 fragmnet1;
	private SchoolNoticeFragmnet2 fragmnet2;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_twotab);
		childFragmentManager = getSupportFragmentManager();
		initTitle("校内通知", R.drawable.add);
		// The received list is shown first, before the tab listener is attached.
		replaceChildFragment(1);
		initLayout();
	}
	private void initLayout() {
		initTitle("校内通知", R.drawable.add);
		RadioGroup radio=(RadioGroup) findViewById(R.id.radio);
		radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				int radioButtonId = arg0.getCheckedRadioButtonId();
				   //根据ID获取RadioButton的实例
				  RadioButton rb = (RadioButton)SchoolNoticeActivity.this.findViewById(radioButtonId);
				  // Tabs are matched by button text, so the labels in the layout must equal these
				  // strings exactly. A reused fragment is refreshed only when it holds no data and
				  // is still attached.
				  if ("我收到的".equals(rb.getText())) {
					replaceChildFragment(1);
					if (fragmnet1.getmData().isEmpty() && fragmnet1.getActivity() != null) {
						fragmnet1.onRefresh();
		}
			} else if ("我发送的".equals(rb.getText())) {
				replaceChildFragment(2);
				if (fragmnet2.getmData().isEmpty() && fragmnet2.getActivity() != null) {
					fragmnet2.onRefresh();
		}
					    
				  }
			}
		});
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnRight:
			Intent intent = new Intent(SchoolNoticeActivity.this, CreateSchoolNoticeActivity.class);
			startActivityForResult(intent, 100);
			overridePendingTransition(R.anim.slide_in_from_right,R.anim.slide_out_to_left);
			break;

		default:
			break;
		}
	}
	/**
	 * Fragments are created once and reused. No switch is added to the back stack, so BACK closes
	 * the screen. Any position other than 1 or 2 commits an empty transaction.
	 */
	private void replaceChildFragment(int position) {
		FragmentTransaction transaction = childFragmentManager.beginTransaction();
		switch (position) {
		case 1:
			if (fragmnet1 == null) {
				fragmnet1 = new SchoolNoticeFragmnet1();
			}
			transaction.replace(R.id.fragment_container, fragmnet1);
			break;
		case 2:
			if (fragmnet2 == null) {
				fragmnet2 = new SchoolNoticeFragmnet2();
			}
			transaction.replace(R.id.fragment_container, fragmnet2);
			break;
		}
		transaction.commit();

	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An existing sent-notice fragment is refreshed to show the new notice; when it does not
		// exist yet, replacing creates it without calling onRefresh.
		if (requestCode == 100 && resultCode ==200) {
			if (fragmnet2 == null) {
				replaceChildFragment(2);
			}else {
				replaceChildFragment(2);
				fragmnet2.onRefresh();
			}
			((RadioButton)findViewById(R.id.btn_1)).setChecked(true);
		}
	}
}
