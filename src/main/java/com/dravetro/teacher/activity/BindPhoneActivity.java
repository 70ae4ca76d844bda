/*
 * Binds a new phone number to the account through three chained server requests. Tapping the code
 * button checks the number, requests an SMS code, and then starts a countdown on that button.
 * Tapping submit checks the number and code and asks the server to validate the pair. From that
 * request's success callback, it posts the number as the account's telephone; the number is stored
 * in UserSP and the screen closes from the last callback.
 */
package com.dravetro.teacher.activity;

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
import com.dravetro.teacher.util.UserSP;
import com.dravetro.util.MyCount;

import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class BindPhoneActivity extends BaseActivity {
	private EditText bindphone_etphone;
	private EditText bindphone_etcode;
	private TextView bindphone_codebtn;
	private Button bindphone_btnpost;
	/**
	 * Sent as versionFlag with the phone update request.
	 */
	private static final String VERSION_FLAG = "2";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindphone);
		findviewid();
	}

	/**
	 * Both buttons are routed to this activity's onClick, which dispatches by view id after
	 * BaseActivity's own handling.
	 */
	public void findviewid() {
		initTitle("绑定手机");
		bindphone_etphone = (EditText) findViewById(R.id.bindphone_etphone);
		bindphone_etcode = (EditText) findViewById(R.id.bindphone_etcode);
		bindphone_codebtn = (TextView) findViewById(R.id.bindphone_codebtn);
		bindphone_btnpost = (Button) findViewById(R.id.bindphone_btnpost);

		// 获取验证码按钮
		bindphone_codebtn.setOnClickListener(this);

		// 提交按钮
		bindphone_btnpost.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bindphone_codebtn:// 获取验证码
			// Emptiness is checked before format, so a blank field gets the empty-number message
			// rather than the format one.
			if (!TextUtils.isEmpty(bindphone_etphone.getText().toString()
					.trim())) {
				if (Tool.isPhoneNum(bindphone_etphone.getText().toString()
						.trim())) { // 判断手机号格式
					// 发送获取验证码请求
					RestVerCode(bindphone_etphone.getText().toString().trim());
				} else
					Tool.Toast(this, "请输入正确的手机号码");
			} else
				Tool.Toast(this, "手机号码不能为空");
			break;
		case R.id.bindphone_btnpost:// 提交
			if (!TextUtils.isEmpty(bindphone_etphone.getText().toString()
					.trim())) {
				if (Tool.isPhoneNum(bindphone_etphone.getText().toString()
						.trim())) {// 判断手机号格式
					// Only a non-empty code is required here; whether it is correct is decided by
					// the validate request.
					if (!TextUtils.isEmpty(bindphone_etcode.getText()
							.toString().trim())) {
						verifyCode(
								bindphone_etphone.getText().toString().trim(),
								bindphone_etcode.getText().toString().trim());
					} else
						Tool.Toast(this, "请输入验证码");
				} else
					Tool.Toast(this, "请输入正确的手机号码");
			} else
				Tool.Toast(this, "手机号码不能为空");
			break;
		default:
			break;
		}
	}

	// 获取验证码
	private void RestVerCode(final String phone) {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("telPhone", phone);
		Http.post(this, getString(R.string.APP_SENDSMSCODE), ajaxParams,
				new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						Tool.Toast(getApplicationContext(), "验证码发送成功!");
						// The countdown starts only after the send callback, built with a 60000 ms
						// total and a 1000 ms step on the code button.
						MyCount mc = new MyCount(BindPhoneActivity.this,
								bindphone_codebtn, 60000, 1000);
						mc.start();
					}
				});
	}

	// 验证验证码
	private void verifyCode(final String telPhone, final String smsCode) {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("telPhone", telPhone);
		ajaxParams.put("smsCode", smsCode);
		Http.post(this, getString(R.string.APP_VALIDATESMSCODE), ajaxParams,
				new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						// The update is started only from this success callback, so it always
						// follows the validate request for the same number.
						modPhone(telPhone);
					}
				});
	}

	private void modPhone(final String phone) {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("accountId", UserSP.getAccountId(this));
		ajaxParams.put("telephone", phone);
		ajaxParams.put("versionFlag", VERSION_FLAG);
		Http.post(this, getString(R.string.APP_UPDATE_PHONE), ajaxParams,
				new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						Tool.Toast(BindPhoneActivity.this, "绑定成功");
						// The local copy in UserSP changes only here, after the update request's
						// success callback fires.
						UserSP.setPhone(BindPhoneActivity.this, phone);
						BindPhoneActivity.this.finish();
					}
				});
	}
}
