/*
 * Second step of password recovery. It shows the phone number handed over by step one, lets the
 * user request an SMS code for that phone, and asks the server to check the typed code before
 * opening FindPwdActivity3. isGetCode is set only by a successful send, so Next is refused until
 * at least one send has succeeded on this screen. The account from step one is kept only to pass
 * forward. Both requests read the phone back from the on-screen text.
 */
package com.dravetro.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.R;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.Tool;
import com.dravetro.util.MyCount;

import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FindPwdActivity2 extends BaseActivity {

	private TextView tvPhone;
	private TextView tvVercode;
	private EditText etVercode;
	private Button bt_next;
	/**
	 * Becomes true on the first successful SMS send and is never reset in this class. Later Next
	 * clicks therefore stay allowed.
	 */
	private boolean isGetCode  = false ;
	private String account ; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The account is not used by any request here. It is only forwarded to FindPwdActivity3.
		account = getIntent().getStringExtra("account") ;
		setContentView(R.layout.activity_findpwd2);
		initLayout();
	}

	private void initLayout() {
		initTitle("找回密码");
		tvPhone = (TextView) findViewById(R.id.tv_phone);
		tvPhone.setText(getIntent().getStringExtra("phone"));
		tvVercode = (TextView) findViewById(R.id.tv_vercode);
		tvVercode.setOnClickListener(this);
		etVercode = (EditText) findViewById(R.id.et_vercode);

		bt_next = (Button) findViewById(R.id.bt_next);
		bt_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_next:
			// This guard blocks verification until a send has succeeded. It runs before the typed
			// code is read.
			if(!isGetCode ){
				Tool.Toast(this,"请点击获取验证码");
				return;
			}
			
			String phone = Tool.getTvString(tvPhone);
			String smsCode = Tool.getTvString(etVercode);
			if(Tool.isEmpty(smsCode)){
				Tool.Toast(this,"请输入验证码");
				return;
			}
			verifyCode(phone,smsCode);
			break;
		case R.id.tv_vercode:
			// This is the phone placed in tvPhone from the "phone" extra, so it is the number step
			// one looked up.
			String tel = Tool.getTvString(tvPhone);
			RestVerCode(tel);
			break;
		}
	}

	// 获取验证码
	private void RestVerCode(String telPhone) {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("telPhone", telPhone);
		Http.post(this, getString(R.string.APP_SENDSMSCODE), ajaxParams,
				new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						// The flag is set only inside the success callback. A failed send leaves
						// Next blocked.
						isGetCode = true;
						Tool.Toast(getApplicationContext(), "验证码发送成功!");
						// tvVercode is passed together with 60000 ms and 1000 ms, which is sixty
						// one-second steps. This happens only after a send succeeds.
						MyCount mc = new MyCount(FindPwdActivity2.this,tvVercode, 60000, 1000);
						mc.start();
					}
				});
	}
	
	

	// 检测验证码
	private void verifyCode(String telPhone, String smsCode) {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("telPhone", telPhone);
		ajaxParams.put("smsCode", smsCode);
		Http.post(this, getString(R.string.APP_VALIDATESMSCODE), ajaxParams,
				new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						// The next screen opens only when the server accepts the code. Only the
						// account is passed on, not the phone or the code.
						Intent intent  = new Intent(FindPwdActivity2.this,FindPwdActivity3.class);
						intent.putExtra("account", account);
						startActivity(intent);
					}
				});
	}

}
