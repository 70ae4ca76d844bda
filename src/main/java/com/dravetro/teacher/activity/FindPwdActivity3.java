/*
 * Last input step of password recovery. The user enters the new password twice, and local checks
 * run in order: both fields filled, then format, then match. The password is MD5-hashed and posted
 * with the account and VERSION_FLAG. On success the account and the plain password are stored
 * through UserSP, and FindPwdActivity4 is opened.
 */
package com.dravetro.teacher.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.R;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.Tool;
import com.dravetro.teacher.util.UserSP;
import com.dravetro.util.MD5;

import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FindPwdActivity3 extends BaseActivity {

	/**
	 * Sent unchanged as the "versionFlag" parameter with every password update.
	 */
	private static final String VERSION_FLAG = "2";
	private EditText et_pwd;
	private EditText et_pwd2;
	private Button bt_next;
	private String account ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The account comes from the "account" extra set by FindPwdActivity2. It is the only
		// identifier sent with the update.
		account = getIntent().getStringExtra("account");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpwd3);
		initLayout();
	}

	private void initLayout() {
		initTitle("找回密码");
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_pwd2 = (EditText) findViewById(R.id.et_pwd2);
		bt_next = (Button) findViewById(R.id.bt_next);
		bt_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_next:
			final String pwd = Tool.getTvString(et_pwd);
			String pwd2 = Tool.getTvString(et_pwd2);
			// The first failing check shows its toast and returns, so only one message appears per
			// click.
			if (Tool.isEmpty(pwd)) {
				Tool.Toast(this, "新密码不能为空");
				return;
			}
			
			if (Tool.isEmpty(pwd2)) {
				Tool.Toast(this, "请再次输入新密码!");
				return;
			}
			
			// Only the first field goes through the format check. The second field must then equal
			// it exactly, with case sensitivity, through equals.
			if (!Tool.isUserPwd(this, pwd)) {
				Tool.Toast(this, "新密码格式不正确");
				return;
			}
			
			if (!pwd.equals(pwd2)) {
				Tool.Toast(this, "两次输入的密码不一致");
				return;
			}
			
			modifyPwd(pwd);
			break;
		default:
			break;
		}
	}

	
	private void modifyPwd(final String newPwd) {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("account", account);
		// Only the MD5 hash of the password goes into the request.
		ajaxParams.put("password", MD5.md5(newPwd));
		ajaxParams.put("versionFlag", VERSION_FLAG);
		Http.post(this, getString(R.string.APP_UPDATEPASSWORD), ajaxParams,
				new AjaxCallBack<Map<String, Object>>(){
					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						UserSP.setInputName(FindPwdActivity3.this, account);
						// UserSP receives the plain newPwd, not the hash. newPwd is final so that
						// the callback can capture it.
						UserSP.setInputPwd(FindPwdActivity3.this, newPwd);
						Tool.Toast(getApplicationContext(), "修改成功!");
						Tool.Jump(FindPwdActivity3.this, FindPwdActivity4.class);
					}
				});
	}
}
