/*
 * Collects feedback text and a type chosen in a radio group, then posts them with the account id,
 * the current time, the school name and a fixed phone type.
 */
package com.dravetro.teacher.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.R;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.Tool;
import com.dravetro.teacher.util.UserSP;
import com.dravetro.util.DateUtil;

import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 意见反馈界面
 */
public class FeekbackActivity extends BaseActivity {
	private EditText et_content;
	private Button bt_next;
	/**
	 * Starts at 2 and only the radio listener changes it, mapping the checked button's text to 1,
	 * 2 or 3 and setting the matching hint.
	 */
	private int feedBackType = 2; // 反馈类型(意见1,建议2,评价3)
	private static final String PHONETYPE = "2"; // 手机类型
	private RadioButton btn_0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);// 关联反馈界面
		initLayout(); // 初始化界面
	}

	// 初始化界面
	private void initLayout() {
		initTitle("意见反馈");
		et_content = (EditText) findViewById(R.id.et_content);
		btn_0 = (RadioButton) findViewById(R.id.btn_0);
		bt_next = (Button) findViewById(R.id.bt_next);
		bt_next.setText("确  定");
		bt_next.setOnClickListener(this);

		RadioGroup group = (RadioGroup) findViewById(R.id.radio);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// The checked button is found by id so its text can be compared; any other text
				// leaves the type and hint unchanged.
				int radioButtonId = group.getCheckedRadioButtonId();
				// 根据ID获取RadioButton,进而获取符合条件的RadioButton
				RadioButton rb = (RadioButton) FeekbackActivity.this.findViewById(radioButtonId);
				// 根据判断当前RadioButton的text,进而用来设置不同选项的提示语
				if (rb.getText().equals("意见")) {
					feedBackType = 1;
					et_content.setHint("请输入您的意见");
				}
				if (rb.getText().equals("建议")) {
					feedBackType = 2;
					et_content.setHint("请输入您的建议");
				}
				if (rb.getText().equals("评价")) {
					feedBackType = 3;
					et_content.setHint("请输入您的评价");
				}
			}
		});
	}

	/**
	 * 传递意见反馈信息
	 */
	private void RestData() {
		// Submission is refused while Tool.isEmpty reports the field empty.
		if (Tool.isEmpty(et_content.getText().toString())) {
			Tool.Toast(this, "请输入意见反馈内容");
		} else {
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put("accountId", UserSP.getAccountId(this));
			ajaxParams.put("createTime", DateUtil.formatNowDate());
			ajaxParams.put("content", et_content.getText().toString());
			// Sent as a string, so type 3 goes as "3".
			ajaxParams.put("feedBackType", feedBackType + "");
			ajaxParams.put("phoneType", PHONETYPE);
			ajaxParams.put("schoolName", UserSP.getOrgName(this));

			Http.post(this, getString(R.string.APP_FEEDBACK), ajaxParams, new AjaxCallBack<Map<String, Object>>() {
				@Override
				public void onSuccess(Map<String, Object> t) {
					super.onSuccess(t);
					Tool.Toast(FeekbackActivity.this, "提交成功");
					// Checking btn_0 fires the radio listener if the selection changes, resetting
					// type and hint to that button's text before the field is cleared for the next
					// entry.
					btn_0.setChecked(true);
					et_content.setText("");
				}
			});
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_next: // 按钮点击事件
			RestData(); // 传递意见反馈信息
			break;
		}
	}
}
