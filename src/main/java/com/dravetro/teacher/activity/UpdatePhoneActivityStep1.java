/*
 * First step of changing the phone number. The user enters a number, requests an SMS code, then
 * submits the number and code together for server validation. Sending a code starts a 60-second
 * countdown on the code button. A successful validation opens UpdatePhoneActivityStep2 and closes
 * this screen, so the second step is reached only through a server-accepted code.
 */
package com.dravetro.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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

public class UpdatePhoneActivityStep1 extends BaseActivity {
	private EditText updatephone_step1_etphone;// 手机号码输入框
	private EditText updatephone_step1_etcode;// 验证码输入框
	private TextView updatephone_step1_codebtn;// 获取验证码按钮
	private Button updatephone_step1_btnpost;// 提交按钮

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatephone_step1);
		findviewid();
		initview();
	}

	public void findviewid() {
		initTitle("更换手机号码");
		updatephone_step1_etphone = (EditText) findViewById(R.id.updatephone_step1_etphone);
		updatephone_step1_etcode = (EditText) findViewById(R.id.updatephone_step1_etcode);
		updatephone_step1_codebtn = (TextView) findViewById(R.id.updatephone_step1_codebtn);
		updatephone_step1_btnpost = (Button) findViewById(R.id.updatephone_step1_btnpost);
		updatephone_step1_codebtn.setOnClickListener(this);
		updatephone_step1_btnpost.setOnClickListener(this);
	}

	public void initview() {
		// 把原手机号码显示出来
		updatephone_step1_etphone.setText(getIntent().getStringExtra(
				"phonenumber"));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// 获取验证码
		case R.id.updatephone_step1_codebtn:
			// Checks for an empty number first, so each failure gets its own toast.
			if (!TextUtils.isEmpty(updatephone_step1_etphone.getText()
					.toString().trim())) {
				if (Tool.isPhoneNum(updatephone_step1_etphone.getText()
						.toString().trim())) {
					RestVerCode(updatephone_step1_etphone.getText().toString()
							.trim());
				} else {
					Tool.Toast(UpdatePhoneActivityStep1.this, "请输入正确的手机号码");
				}
			} else {
				Tool.Toast(UpdatePhoneActivityStep1.this, "手机号码不能为空");
			}
			break;
		// 下一步
		case R.id.updatephone_step1_btnpost:
			// The next step needs a valid number and a non-empty code; only the server checks the
			// code's format.
			if (!TextUtils.isEmpty(updatephone_step1_etphone.getText()
					.toString().trim())) {
				if (Tool.isPhoneNum(updatephone_step1_etphone.getText()
						.toString().trim())) {
					if (!TextUtils.isEmpty(updatephone_step1_etcode.getText()
							.toString().trim())) {
						verifyCode(updatephone_step1_etphone.getText()
								.toString().trim(), updatephone_step1_etcode
								.getText().toString().trim());
					} else {
						Tool.Toast(UpdatePhoneActivityStep1.this, "请输入验证码");
					}

				} else {
					Tool.Toast(UpdatePhoneActivityStep1.this, "请输入正确的手机号码");
				}
			} else {
				Tool.Toast(UpdatePhoneActivityStep1.this, "手机号码不能为空");
			}
			break;
		}
	}

	/**
	 * 获取验证码
	 * 
	 * @param telPhone
	 */
	private void RestVerCode(String telPhone) {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("telPhone", telPhone);
		Http.post(this,getString( R.string.APP_SENDSMSCODE), ajaxParams,
				new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						Tool.Toast(getApplicationContext(), "验证码发送成功!");
						// Counts down 60000 ms in 1000 ms ticks, which is 60 ticks, on the code
						// button, and starts only after the server reports the SMS as sent.
						MyCount mc = new MyCount(UpdatePhoneActivityStep1.this,
								updatephone_step1_codebtn, 60000, 1000);
						mc.start();
					}
				});
	}

	/**
	 * 提交验证码
	 */
	private void verifyCode(String telPhone, String smsCode) {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("telPhone", telPhone);
		ajaxParams.put("smsCode", smsCode);
		Http.post(this,getString( R.string.APP_VALIDATESMSCODE), ajaxParams,
				new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						Tool.Toast(getApplicationContext(), "验证成功!");
						// This intent carries no extras, so step 2 receives neither the number nor
						// the code from here.
						Intent i_next = new Intent();
						i_next.setClass(UpdatePhoneActivityStep1.this,
								UpdatePhoneActivityStep2.class);
						startActivity(i_next);
						// Finishing here means Back from step 2 does not return to this screen.
						finish();
					}
				});
	}

}
