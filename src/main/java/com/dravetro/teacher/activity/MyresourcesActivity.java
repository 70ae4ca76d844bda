/*
 * Swaps three resource lists in one container by radio button, creating a new fragment on each
 * change and replacing whatever was shown.
 */
package com.dravetro.teacher.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.RadioGroup;

import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.R;
import com.dravetro.teacher.resource.MyBuyResFragment;
import com.dravetro.teacher.resource.MyCollectionResFragment;
import com.dravetro.teacher.resource.MyUpdataResFragment;

/**
 * 我的资源: tabs 我的上传 (MyUpdataResFragment), 已学习 (MyBuyResFragment) and 我的收藏 (MyCollectionResFragment).
 */
public class MyresourcesActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myresources);
		initTitle("我的资源");
		RadioGroup tabs = (RadioGroup) findViewById(R.id.radio);
		tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// btn_1 gives MyBuyResFragment, btn_2 gives MyCollectionResFragment, and any other
				// id gives MyUpdataResFragment. Since a new instance is built each time, a
				// revisited tab loads again from scratch.
				Fragment tab = checkedId == R.id.btn_1 ? new MyBuyResFragment()
						: checkedId == R.id.btn_2 ? new MyCollectionResFragment() : new MyUpdataResFragment();
				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, tab).commit();
			}
		});
		// The upload list is put in place directly at start, since no radio change has fired yet;
		// it matches the fallback branch above.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new MyUpdataResFragment()).commit();
	}
}
