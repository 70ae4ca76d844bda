/*
 * First step of changing the bound phone number. It shows the current number from the "phone"
 * extra, checks the new number with Tool.isPhoneNum and passes it to step two under the same extra
 * key. Leaving this screen by the back key or the tvBack view always returns to MainActivity
 * rather than to the previous screen.
 */
package com.dravetro.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.R;
import com.dravetro.teacher.util.Tool;

public class ModifyTelNumActivity_Step1 extends BaseActivity {

	private EditText et_phonenum ;
	private TextView tv_content ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mod_telnum_step1);
		
		String oldNum = getIntent().getStringExtra("phone");
		tv_content = (TextView) findViewById(R.id.tv_content);
		et_phonenum = (EditText) findViewById(R.id.et_phonenum) ;
		
		tv_content.setText("您当前绑定的手机号码是"+oldNum+",请您更改手机号码!");
		findViewById(R.id.bt_next).setOnClickListener(this);
		
		initTitle("获取验证码");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_next:
			String phoneNum = Tool.getTvString(et_phonenum);
			if (Tool.isPhoneNum(phoneNum)) {
				Intent intent = new Intent(this, ModifyTelNumActivity_Step2.class);
				intent.putExtra("phone", phoneNum);
				startActivity(intent);
			}else{
				Tool.Toast(this, "号码填写错误");
			}
			break;
		case R.id.tvBack:
			Tool.Jump(this, MainActivity.class);
			finish();
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the default finish-only behaviour is skipped;
		// other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Tool.Jump(this, MainActivity.class);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
