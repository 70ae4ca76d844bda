/*
 * Second step of changing the phone number, for the number received from step one. A code is
 * requested on entry and again each time tv_vercode is tapped. Submitting a non-empty code posts
 * it for checking, and the number change is posted only from that call's onSuccess. The new number
 * is saved in UserSP only after the server accepts the change.
 */
package com.dravetro.teacher.activity;

import android.os.Bundle;
import android.view.View;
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

public class ModifyTelNumActivity_Step2 extends BaseActivity {
	private static final String VERSION_FLAG = "2";
	private TextView tv_content ,tvVercode;
	private String newPhone ;
	private EditText et_code;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mod_telnum_step2);
		
		newPhone = getIntent().getStringExtra("phone");
		tv_content = (TextView) findViewById(R.id.tv_content);
		et_code = (EditText) findViewById(R.id.et_code);
		tvVercode = (TextView) findViewById(R.id.tv_vercode);
		tvVercode.setOnClickListener(this);
		findViewById(R.id.bt_next).setOnClickListener(this);
		
		initTitle("填写验证码");
		
		// Sending at once means the user does not have to tap tv_vercode for the first code.
		RestVerCode(newPhone);
	}

	@Override
	public void onClick(View v) {
		// The superclass sees every click first; only bt_next and tv_vercode are handled here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_next:
			String smsCode = Tool.getTvString(et_code);
			if (Tool.isEmpty(smsCode)) {
				Tool.Toast(this, "请输入验证码");
			}else {
				//验证码验证
				verifyCode(newPhone,smsCode);
			}
			break;
		case R.id.tv_vercode:
			RestVerCode(newPhone);
			break;
			
		}
	}
	/***
	 * 发送验证码
	 * @param phone 
	 */
	private void RestVerCode(String phone){
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("telPhone", phone);
		Http.post(this, getString(R.string.APP_SENDSMSCODE), ajaxParams, new AjaxCallBack<Map<String,Object>>() {
			@Override
			public void onSuccess(Map<String, Object> t) {
				super.onSuccess(t);
				Tool.Toast(getApplicationContext(), "验证码发送成功!");
				tv_content.setText("我们已经给你的手机号码"+newPhone+"发送了一条验证短信");
				// A new MyCount driving tvVercode is created after each successful send, with
				// 60000 and 1000 as its numeric arguments; nothing is started when the send fails.
				MyCount mc = new MyCount(ModifyTelNumActivity_Step2.this, tvVercode, 60000, 1000);
				mc.start();
			}
		});
	}

	/***
	 * 验证验证码
	 * @param telPhone
	 * @param smsCode
	 */
	private void verifyCode(String telPhone,String smsCode){
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("telPhone", telPhone);
		ajaxParams.put("smsCode", smsCode);
		Http.post(this, getString(R.string.APP_VALIDATESMSCODE), ajaxParams, new AjaxCallBack<Map<String,Object>>() {
			@Override
			public void onSuccess(Map<String, Object> t) {
				super.onSuccess(t);
				modPhone();
			}
		});
	}
	
	private void modPhone() {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("accountId", UserSP.getAccountId(this));
		ajaxParams.put("telephone", newPhone);
		ajaxParams.put("versionFlag", VERSION_FLAG);
		Http.post(this, getString(R.string.APP_UPDATE_PHONE), ajaxParams, new AjaxCallBack<Map<String,Object>>() {
			@Override
			public void onSuccess(Map<String, Object> t) {
				super.onSuccess(t);
				Tool.Toast(ModifyTelNumActivity_Step2.this, "绑定成功");
				// Stored only on success, so a failed update keeps the old number locally.
				UserSP.setPhone(ModifyTelNumActivity_Step2.this, newPhone);
				Tool.Jump(ModifyTelNumActivity_Step2.this, MainActivity.class);
			}
		});
	}
	
}
