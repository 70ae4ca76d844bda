/*
 * Lets the teacher fill in sex, birthday, hometown, ID number, education and politics, with a "完成"
 * title button that closes this screen and opens MainActivity. Shown values come from UserSP. Each
 * tap opens UpdateUserInfoActivity with a Bundle naming the field, except the birthday, which is
 * chosen in a date dialog and posted straight to the server. The server's init-info response is
 * cached as JSON under "uilist", and education and politics open their editor only once that cache
 * exists. Resumes after the first re-read the store, so edits made on other screens appear on
 * return.
 */
package com.dravetro.teacher.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.R;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.Tool;
import com.dravetro.teacher.util.UserSP;
import com.dravetro.util.SPUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 修改个人信息
 * 
 */
public class UserInfoPersonActivity extends BaseActivity {
	private TextView userinfo_teachersex, userinfo_teacherbirthday, userinfo_teachernativeplace,
			userinfo_teacherIdCard, userinfo_teachereducation, userinfo_teacherpolitics;
	/**
	 * onCreate already calls initda, so this flag makes the first onResume skip a repeat; after
	 * that every resume refreshes.
	 */
	private boolean isFirst = true;
	private static final String VERSION_FLAG = "2";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfoperson);
		initLayout();
		initda();
	}

	private void initLayout() {
		// The right-hand title text is handled in onClick under R.id.tv_right. An empty "uilist"
		// cache starts a background fetch here.
		initTitle("个人信息", "完成");
		// 本地没有缓存的数据时从服务器获取
		if (TextUtils.isEmpty("" + SPUtils.get(this, "uilist", "")))
			getUserInfoData();

		userinfo_teachersex = (TextView) findViewById(R.id.userinfo_teachersex);
		userinfo_teacherbirthday = (TextView) findViewById(R.id.userinfo_teacherbirthday);
		userinfo_teachernativeplace = (TextView) findViewById(R.id.userinfo_teachernativeplace);
		userinfo_teacherIdCard = (TextView) findViewById(R.id.userinfo_teacherIdCard);
		userinfo_teachereducation = (TextView) findViewById(R.id.userinfo_teachereducation);
		userinfo_teacherpolitics = (TextView) findViewById(R.id.userinfo_teacherpolitics);

		userinfo_teachersex.setOnClickListener(this);
		userinfo_teacherbirthday.setOnClickListener(this);
		userinfo_teachernativeplace.setOnClickListener(this);
		userinfo_teacherIdCard.setOnClickListener(this);
		userinfo_teachereducation.setOnClickListener(this);
		userinfo_teacherpolitics.setOnClickListener(this);
	}

	/**
	 * Sex maps "0" to 男 and "1" to 女, and any other value leaves the label alone. With the masking
	 * below, a 15-character "123456789012345" is shown as "123456********2345".
	 */
	private void initda() {
		if ("0".equals(UserSP.getSex(this)))
			userinfo_teachersex.setText("男"); // 设置性别
		else if ("1".equals(UserSP.getSex(this)))
			userinfo_teachersex.setText("女"); // 设置性别
		if (!TextUtils.isEmpty(UserSP.getBirthdate(this)))
			userinfo_teacherbirthday.setText(UserSP.getBirthdate(this)); // 设置出生日期
		if (!TextUtils.isEmpty(UserSP.getHometown(this)))
			userinfo_teachernativeplace.setText(UserSP.getHometown(this)); // 设置籍贯
		// The first 6 and the last 4 characters stay (an 18- or 15-digit number), and 8 stars replace
		// the middle; a number under 10 characters leaves the field unchanged.
		if (UserSP.getIdcard(this).length() >= 10)
			userinfo_teacherIdCard
			.setText(UserSP.getIdcard(this).substring(0, 6) + "********" + UserSP.getIdcard(this).substring(UserSP.getIdcard(this).length() - 4));
		if (!TextUtils.isEmpty(UserSP.getEducation(this)))
			userinfo_teachereducation.setText(UserSP.getEducation(this)); // 设置学历
		if (!TextUtils.isEmpty(UserSP.getPolitics(this)))
			userinfo_teacherpolitics.setText(UserSP.getPolitics(this)); // 设置政治面貌

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// finish() only marks this activity to close, so MainActivity is still started after it.
		case R.id.tv_right:
			finish();
			openActivity(MainActivity.class);
			break;
		case R.id.userinfo_teachersex:
			// The key present in the Bundle (sex, cnative, cidcard, ceducation or cpolitical)
			// tells UpdateUserInfoActivity which field to edit. The first three also pass the
			// current value under "value".
			Bundle b_ps = new Bundle();
			b_ps.putString("sex", "sex");
			b_ps.putString("value", UserSP.getSex(this));
			openActivity(UpdateUserInfoActivity.class, b_ps);
			break;
		case R.id.userinfo_teacherbirthday:
			// The dialog for id 0 is built once by onCreateDialog and reused on later taps.
			showDialog(0);
			break;
		case R.id.userinfo_teachernativeplace:
			Bundle b_cnp = new Bundle();
			b_cnp.putString("cnative", "hometown");
			b_cnp.putString("value", userinfo_teachernativeplace.getText().toString());
			openActivity(UpdateUserInfoActivity.class, b_cnp);
			break;
		case R.id.userinfo_teacherIdCard:
			Bundle b_cic = new Bundle();
			b_cic.putString("cidcard", "idCard");
			b_cic.putString("value", userinfo_teacherIdCard.getText().toString());
			openActivity(UpdateUserInfoActivity.class, b_cic);
			break;
		case R.id.userinfo_teachereducation:
			// Without the "uilist" cache this only starts the fetch, and the user must tap again
			// once it has finished.
			if (TextUtils.isEmpty("" + SPUtils.get(this, "uilist", ""))) {
				getUserInfoData();
			} else {
				Bundle b_d = new Bundle();
				b_d.putString("ceducation", "education");
				openActivity(UpdateUserInfoActivity.class, b_d);
			}
			break;
		case R.id.userinfo_teacherpolitics:
			if (TextUtils.isEmpty("" + SPUtils.get(this, "uilist", ""))) {
				getUserInfoData();
			} else {
				Bundle b_pol = new Bundle();
				b_pol.putString("cpolitical", "political");
				openActivity(UpdateUserInfoActivity.class, b_pol);
			}
			break;
		}
	}

	/**
	 * 修改信息，上传接口
	 * key=...&value=...，成功后更新出生日期
	 */
	private void updateUserInfo(final String key, final String value) {
		// The key/value pair is written for the teacher named by teaId, with versionFlag "2".
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("key", key);
		ajaxParams.put("value", value);
		ajaxParams.put("versionFlag", VERSION_FLAG);
		ajaxParams.put("teaId", UserSP.getUserId(this));
		// Only onSuccess is handled. It writes the sent value into the birthday label and the
		// stored birthdate, which fits because only the birthday picker calls this method.
		Http.post(UserInfoPersonActivity.this, getString(R.string.APP_UPDATE_PERINFO), ajaxParams, new AjaxCallBack<Map<String, Object>>() {

			@Override
			public void onSuccess(Map<String, Object> t) {
				super.onSuccess(t);
				Tool.Toast(UserInfoPersonActivity.this, "修改成功");
				userinfo_teacherbirthday.setText(value);
				UserSP.setBirthdate(UserInfoPersonActivity.this, value);
			}

		});
	}

	// 从服务器获取数据
	private void getUserInfoData() {
		// The whole response map is serialized by Gson and saved under "uilist" for the education
		// and politics editors.
		AjaxParams ajaxParams = new AjaxParams();
		Http.post(this, getString(R.string.APP_INIT_INFO), ajaxParams, new AjaxCallBack<Map<String, Object>>() {

			@Override
			public void onSuccess(Map<String, Object> t) {
				super.onSuccess(t);
				String strJson = new GsonBuilder().enableComplexMapKeySerialization().create().toJson(t);
				SPUtils.put(UserInfoPersonActivity.this, "uilist", strJson);
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Starts at today, or at the label's date when it parses as yyyy-MM-dd. A parse error is
		// printed and today is kept.
		Calendar calendar = Calendar.getInstance();
		if (!TextUtils.isEmpty(userinfo_teacherbirthday.getText().toString())) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date date = null;
			try {
				date = sdf.parse(userinfo_teacherbirthday.getText().toString());//需要解析的日期
				calendar.setTime(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		Dialog dateDialog = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {

			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				String f = "-";
				// Months from DatePicker count from 0. The unpadded result, such as "1990-3-2",
				// still parses as yyyy-MM-dd.
				int month = monthOfYear + 1;
				String birthday = year + f + month + f + dayOfMonth;
				updateUserInfo("birthDate", birthday);
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		return dateDialog;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skips the first resume, which follows onCreate, and refreshes the labels on every later
		// one.
		if (!isFirst)
			initda();
		isFirst = false;
	}
}
