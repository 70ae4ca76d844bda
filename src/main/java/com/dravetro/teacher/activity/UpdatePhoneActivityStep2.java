/*
 * Collects a new phone number and an SMS code, then changes the account's phone through a chain of
 * three POST requests. A tap on the code button validates the number and asks the server to send a
 * code. A tap on submit validates the number and the code. Only a successful code check starts the
 * phone update, and only a successful update writes the new number to UserSP, replaces the saved
 * login name when that name passes the phone check, and closes the screen.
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

/**
 * 更换手机号码步骤2
 *
 */
public class UpdatePhoneActivityStep2 extends BaseActivity {
	private EditText updatephone_step2_etphone, updatephone_step2_etcode;
	private TextView updatephone_step2_codebtn;
	private Button updatephone_step2_btnpost;// 提交
	/**
	 * Sent as versionFlag with the phone update request.
	 */
	private final static String VERSION_FLAG = "2";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatephone_step2);
		findviewid();
		
	}
	public void findviewid(){
		initTitle("更换手机号码");
		this.updatephone_step2_etphone=(EditText) this.findViewById(R.id.updatephone_step2_etphone);
		this.updatephone_step2_etcode=(EditText) this.findViewById(R.id.updatephone_step2_etcode);
		this.updatephone_step2_codebtn=(TextView) this.findViewById(R.id.updatephone_step2_codebtn);
		this.updatephone_step2_btnpost=(Button) this.findViewById(R.id.updatephone_step2_btnpost);
		
		//设置监听
		this.updatephone_step2_codebtn.setOnClickListener(this);
		this.updatephone_step2_btnpost.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		
		case R.id.updatephone_step2_codebtn:
			// Checks run in order: empty first, then format. A blank field gets the empty-number
			// message and never reaches Tool.isPhoneNum.
			if(!TextUtils.isEmpty(updatephone_step2_etphone.getText().toString().trim())){
				if(Tool.isPhoneNum(updatephone_step2_etphone.getText().toString().trim())){
					RestVerCode(updatephone_step2_etphone.getText().toString().trim());
				}else{
					Tool.Toast(UpdatePhoneActivityStep2.this, "请输入正确的手机号码");
				}
			}else{
				Tool.Toast(UpdatePhoneActivityStep2.this, "手机号码不能为空");
			}
			break;
		case R.id.updatephone_step2_btnpost:
			if(!TextUtils.isEmpty(updatephone_step2_etphone.getText().toString().trim())){
				if(Tool.isPhoneNum(updatephone_step2_etphone.getText().toString().trim())){
					if(!TextUtils.isEmpty(updatephone_step2_etcode.getText().toString().trim())){
						// Both values are trimmed before they are sent, so spaces typed around the
						// number or the code are dropped.
						verifyCode(updatephone_step2_etphone.getText().toString().trim(),updatephone_step2_etcode.getText().toString().trim());
					}else{
						Tool.Toast(UpdatePhoneActivityStep2.this, "请输入验证码");
					}
				}else{
					Tool.Toast(UpdatePhoneActivityStep2.this, "请输入正确的手机号码");
				}
			}else{
				Tool.Toast(UpdatePhoneActivityStep2.this, "手机号码不能为空");
			}
			break;
		}
	}
	
	
	/**
	 * 发送验证码
	 */
	private void RestVerCode(final String phone){
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("telPhone", phone);
		Http.post(UpdatePhoneActivityStep2.this, getString(R.string.APP_SENDSMSCODE),
				ajaxParams, new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						Tool.Toast(getApplicationContext(), "验证码发送成功!");
						// Created only after the send request succeeds. It is bound to the code
						// button and started with 60000 ms in total and a 1000 ms step.
						MyCount mc = new MyCount(UpdatePhoneActivityStep2.this, updatephone_step2_codebtn, 60000L, 1000L);
						mc.start();
					}
				});
	}
	
	/**
	 * 验证验证码
	 */
	private void verifyCode(final String telPhone,String smsCode){
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("telPhone", telPhone);
		ajaxParams.put("smsCode", smsCode);
		Http.post(UpdatePhoneActivityStep2.this,getString(R.string.APP_VALIDATESMSCODE),
				ajaxParams,new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						// The update reuses the number that was verified, not whatever the field
						// holds when this callback runs.
						modPhone(telPhone);//修改手机号码
					}
				});
	}
	
	/**
	 *修改手机号码
	 */
	private void modPhone(final String phone){
		AjaxParams ajaxParams = new AjaxParams();
		// The account is identified by the id stored in UserSP, and the new number goes as
		// telephone.
		ajaxParams.put("accountId", UserSP.getAccountId(this));
		ajaxParams.put("telephone", phone);
		ajaxParams.put("versionFlag",VERSION_FLAG);
		Http.post(UpdatePhoneActivityStep2.this, getString(R.string.APP_UPDATE_PHONE),
				ajaxParams, new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						Tool.Toast(UpdatePhoneActivityStep2.this, "修改成功");
						
						UserSP.setPhone(UpdatePhoneActivityStep2.this, phone);
						
						// A login name that passes Tool.isPhoneNum is overwritten with the new
						// number. Any other login name stays as it was.
						String account = UserSP.getInputName(getApplicationContext());
						if(Tool.isPhoneNum(account)){
							//如果登录方式为手机号码登录，需要同步更换登录账号
							UserSP.setInputName(getApplicationContext(), phone);
						}
						
						UpdatePhoneActivityStep2.this.finish();
					}
				});
	}
}
