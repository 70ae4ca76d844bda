/*
 * Lets the signed-in user change their password. submit checks the three fields in order, and
 * modifyPwd posts the account and the MD5 hash of the new password only when every check passes.
 * On a successful reply the locally stored password is replaced with the new plain text, as is the
 * remembered input password if one was kept, and then the screen closes.
 */
package com.dravetro.teacher.activity;

import android.os.Bundle;
import android.view.View;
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

public class ModifyPassword extends BaseActivity{
	private static final String VERSION_FLAG = "2";
	private EditText et_oldpwd,et_newpwd1,et_newpwd2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		initLayout();
	}

	private void initLayout() {
		initTitle("密码管理");
		et_oldpwd = (EditText) findViewById(R.id.et_oldpwd);
		et_newpwd1 = (EditText) findViewById(R.id.et_newpwd1);
		et_newpwd2 = (EditText) findViewById(R.id.et_newpwd2);
	}
	
	/**
	 * Public and taking a View so it can serve as a click handler. Each check runs only if all
	 * earlier ones passed, so at most one message is shown per tap. The old password is compared
	 * with the value held by UserSP, not checked with the server.
	 */
	public void submit(View view){
		String oldPwd = Tool.getTvString(et_oldpwd);
		String newPwd1 = Tool.getTvString(et_newpwd1);
		String newPwd2 = Tool.getTvString(et_newpwd2);
		if(Tool.isEmpty(oldPwd)){
			Tool.Toast(this, "请输入原密码");
		}else if(!oldPwd.equals(UserSP.getPwd(this))){
			Tool.Toast(this, "请输入正确的原密码");
		}else if(Tool.isEmpty(newPwd1)){
			Tool.Toast(this, "请输入新密码");
		}else if(!Tool.isUserPwd(this, newPwd1)){
			Tool.Toast(this, "新密码格式不正确");
		}else if(Tool.isEmpty(newPwd2)){
			Tool.Toast(this, "请再次输入新密码");
		}else if(!newPwd1.equals(newPwd2)){
			Tool.Toast(this, "两次输入的新密码不一致");
		}else{
			modifyPwd(newPwd1);
		}
	}
	private void modifyPwd(final String newPwd) {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("account", UserSP.getAccount(this));
		ajaxParams.put("password", MD5.md5(newPwd));
		ajaxParams.put("versionFlag", VERSION_FLAG);
		Http.post(this, getString(R.string.APP_UPDATEPASSWORD), ajaxParams, new AjaxCallBack<Map<String,Object>>() {
			@Override
			public void onSuccess(Map<String, Object> t) {
				super.onSuccess(t);
				UserSP.setInputPwd(ModifyPassword.this, Tool.isEmpty(UserSP.getInputPwd(ModifyPassword.this)) ? "" : newPwd); // 记住密码时才更新
				UserSP.setPwd(ModifyPassword.this, newPwd);
				Tool.Toast(getApplicationContext(), "修改成功!");
				finish();
			}
		});
	}
}
