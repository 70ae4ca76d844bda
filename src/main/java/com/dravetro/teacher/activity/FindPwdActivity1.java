/*
 * First step of password recovery. The user types an account and the characters shown in a locally
 * drawn image code, and both fields are checked on the device. When they pass, the account is
 * posted to the server to look up its phone number, and that phone and the account are forwarded
 * to FindPwdActivity2. showCode sets both the picture and the expected text in code, so it has to
 * run before any Next click can compare against it.
 */
package com.dravetro.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.R;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.Tool;
import com.dravetro.util.Code;

import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FindPwdActivity1 extends BaseActivity {

	private EditText et_account;
	private EditText et_vercode;
	private ImageView iv_yanzhengma;
	private ImageButton btn_change;
	private Button bt_next;

	/**
	 * Expected text of the image code currently on screen. It is replaced on every showCode call
	 * and read by the Next check.
	 */
	private String code;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpwd1);
		initLayout();
	}

	private void initLayout() {
		initTitle("找回密码");

		et_account = (EditText) findViewById(R.id.et_account);
		et_vercode = (EditText) findViewById(R.id.et_vercode);
		iv_yanzhengma = (ImageView) findViewById(R.id.iv_yanzhengma);
		btn_change = (ImageButton) findViewById(R.id.btn_change);
		bt_next = (Button) findViewById(R.id.bt_next);

		bt_next.setOnClickListener(this);
		btn_change.setOnClickListener(this);

		// Drawing the first code here guarantees that code is set before Next can be pressed.
		showCode();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_next:
			String account = Tool.getTvString(et_account);
			String verCode = Tool.getTvString(et_vercode);
			// Each failed check shows a toast and returns without sending a request. The combined
			// check comes first so that two blank fields get a single message.
			if (Tool.isEmpty(account) && Tool.isEmpty(verCode)) {
				Tool.Toast(this, "请输入账号和验证码");
				return;
			}
			if (Tool.isEmpty(account)) {
				Tool.Toast(this, "请输入账号");
				return;
			}
			if (Tool.isEmpty(verCode)) {
				Tool.Toast(this, "请输入验证码");
				return;
			}

			// The comparison ignores case, so a code drawn as "aB3k" is accepted when typed as
			// "AB3K".
			if (!code.equalsIgnoreCase(verCode)) {
				Tool.Toast(this, "验证码错误");
				return;
			}
			getPhoneByAccount(account);
			break;
		case R.id.btn_change:
			showCode();
			break;
		}
	}

	private void showCode() {
		iv_yanzhengma.setImageBitmap(Code.getInstance().createBitmap());
		// code is read after createBitmap, from the same Code instance that drew the picture just
		// shown.
		code = Code.getInstance().getCode();
	}

	private void getPhoneByAccount(String account) {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("account", account);
		Http.post(this, getString(R.string.APP_GET_TEL), ajaxParams,
				new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						// The phone number comes from the "telephone" entry of the nested "data"
						// map. It travels to the next screen as the "phone" extra, and the account
						// as the "account" extra.
						String phone = Tool.getStringValue(((Map<?, ?>) t
								.get("data")).get("telephone"));
						Intent intent = new Intent(FindPwdActivity1.this,
								FindPwdActivity2.class);
						intent.putExtra("phone", phone);
						intent.putExtra("account", account);
						startActivity(intent);
					}
				});

	}
}
