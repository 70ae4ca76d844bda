/*
 * Lets the user edit their email address, prefilled from the "email" extra. A valid address is
 * posted along with the account id and a fixed version flag. On success the stored email is
 * updated and the screen closes.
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

import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class UpdateEmailActivity extends BaseActivity {
	/**
	 * Sent as the versionFlag parameter on every update request.
	 */
	private static final String VERSION_FLAG = "2";
	private EditText update_el_et;
	private Button update_el_btn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_email);
		findviewid();
		initview();
	}

	public void findviewid() {
		initTitle("修改邮箱");
		update_el_et = (EditText) findViewById(R.id.update_el_et);
		update_el_btn = (Button) findViewById(R.id.update_el_btn);
		update_el_btn.setOnClickListener(this);
	}

	public void initview() {
		update_el_et.setText(getIntent().getStringExtra("email"));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.update_el_btn:// 确认按钮
			// Only addresses that pass Tool.isEmail are submitted; the trimmed text is checked and
			// then sent.
			if (Tool.isEmail(this,update_el_et.getText().toString().trim()))
				updateEmail(update_el_et.getText().toString().trim());
			break;
		}
	}

	/**
	 * 提交邮箱号码
	 * 
	 * @param email
	 */
	private void updateEmail(final String email) {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("accountId", UserSP.getAccountId(this));
		ajaxParams.put("email", email);
		ajaxParams.put("versionFlag", VERSION_FLAG);
		Http.post(this,getString( R.string.APP_UPDATE_EMAIL), ajaxParams,
				new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						Tool.Toast(UpdateEmailActivity.this, "修改成功");
						// The locally stored email changes only after the server reports success,
						// so a failed request leaves it unchanged.
						UserSP.setEmail(UpdateEmailActivity.this, email);
						finish();
					}
				});
	}
}
