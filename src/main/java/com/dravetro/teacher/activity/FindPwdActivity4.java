/*
 * Shows the final recovery layout, and its one button opens login while dropping every earlier
 * screen from the task.
 */
package com.dravetro.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.R;

/**
 * 找回密码 step 4: the new password is set; 去登录 goes back to the login screen.
 */
public class FindPwdActivity4 extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpwd4);
		initTitle("找回密码");
		findViewById(R.id.bt_login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.bt_login) {
			Intent intent = new Intent(this, LoginActivity.class);
			// CLEAR_TASK together with NEW_TASK empties the task first, so Back from login cannot
			// return to the recovery steps.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		}
	}
}
