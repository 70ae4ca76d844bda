/*
 * Shows the signed-in teacher's profile and starts the edits for it. Personal fields are read from
 * UserSP, while school, department, job, class and subject come from the "data" map in the
 * launching Intent. Tapping a field opens an editing screen, with a Bundle that says which field
 * to edit. The birthday is instead picked in a date dialog and posted to the server, and on
 * success its label and stored value are updated. The server's init-info response is cached as
 * JSON under "uilist", and the education and politics editors open only once that cache exists.
 * Each resume after the first re-runs initData, so values changed on other screens appear on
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.MyApplication;
import com.dravetro.teacher.R;
import com.dravetro.teacher.util.DialogUtil;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.Tool;
import com.dravetro.teacher.util.UserSP;
import com.dravetro.util.SPUtils;
import com.dravetro.util.ViewUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 修改个人信息
 *
 */
public class UserInfoActivity extends BaseActivity {
	private ImageView userinfo_imagehead;
	private RelativeLayout userinfo_imagehead_rl;
	private LinearLayout userinfo_teacher_ll;
	private TextView userinfo_accountid, userinfo_teacherSchool, userinfo_teacherdepartment, userinfo_teacherjob,
			userinfo_teacherclass, userinfo_teachersubject, userinfo_phone, userinfo_teacherimfor, userinfo_teachername,
			userinfo_teachersex, userinfo_teacherbirthday, userinfo_teachernativeplace, userinfo_teacherIdCard,
			userinfo_teachereducation, userinfo_teacherpolitics, userinfo_teacheremail;
	/**
	 * onCreate already calls initData, so this flag makes the first onResume skip a second
	 * fill-in; after that it stays false.
	 */
	private boolean isFirst = true;
	/**
	 * Sent as versionFlag with every update request.
	 */
	private static final String VERSION_FLAG = "2";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pinnedsectionlistview_head);
		initLayout();
		initData();
	}

	private void initLayout() {
		initTitle("个人信息");
		// 本地没有缓存的数据时从服务器获取
		if (TextUtils.isEmpty("" + SPUtils.get(this, "uilist", ""))) {
			getUserInfoData();
		}
        
		userinfo_imagehead = (ImageView) findViewById(R.id.userinfo_imagehead);
		userinfo_teacher_ll = (LinearLayout) findViewById(R.id.userinfo_teacher_ll);
		userinfo_accountid = (TextView) findViewById(R.id.userinfo_accountid);
		userinfo_teacherSchool = (TextView) findViewById(R.id.userinfo_teacherSchool);
		userinfo_teacherdepartment = (TextView) findViewById(R.id.userinfo_teacherdepartment);
		userinfo_teacherjob = (TextView) findViewById(R.id.userinfo_teacherjob);
		userinfo_teacherclass = (TextView) findViewById(R.id.userinfo_teacherclass);
		userinfo_teachersubject = (TextView) findViewById(R.id.userinfo_teachersubject);
		userinfo_imagehead_rl = (RelativeLayout) findViewById(R.id.userinfo_imagehead_rl);
		userinfo_phone = (TextView) findViewById(R.id.userinfo_phone);
		userinfo_teacherimfor = (TextView) findViewById(R.id.userinfo_teacherimfor);
		userinfo_teachername = (TextView) findViewById(R.id.userinfo_teachername);
		userinfo_teachersex = (TextView) findViewById(R.id.userinfo_teachersex);
		userinfo_teacherbirthday = (TextView) findViewById(R.id.userinfo_teacherbirthday);
		userinfo_teachernativeplace = (TextView) findViewById(R.id.userinfo_teachernativeplace);
		userinfo_teacherIdCard = (TextView) findViewById(R.id.userinfo_teacherIdCard);
		userinfo_teachereducation = (TextView) findViewById(R.id.userinfo_teachereducation);
		userinfo_teacherpolitics = (TextView) findViewById(R.id.userinfo_teacherpolitics);
		userinfo_teacheremail = (TextView) findViewById(R.id.userinfo_teacheremail);

		// Every editable field sends its clicks to this activity's onClick. The account, school,
		// department, job, class and subject labels get no listener, so they are read-only here.
		userinfo_imagehead_rl.setOnClickListener(this);
		userinfo_phone.setOnClickListener(this);
		userinfo_teacherimfor.setOnClickListener(this);
		userinfo_teachername.setOnClickListener(this);
		userinfo_teachersex.setOnClickListener(this);
		userinfo_teacherbirthday.setOnClickListener(this);
		userinfo_teachernativeplace.setOnClickListener(this);
		userinfo_teacherIdCard.setOnClickListener(this);
		userinfo_teachereducation.setOnClickListener(this);
		userinfo_teacherpolitics.setOnClickListener(this);
		userinfo_teacheremail.setOnClickListener(this);
	}

	/**
	 * Runs from onCreate and again on later resumes, so it re-reads the store each time. A field
	 * whose stored value is empty keeps its current text instead of being cleared.
	 */
	private void initData() {
		//获取上一页传过来的数据
		HashMap<String, Object> teacherInfo = (HashMap<String, Object>) getIntent().getSerializableExtra("data");
		
		// The head image is loaded from the stored image address by the shared finalBitmap loader.
		if (!Tool.isEmpty(UserSP.getUserImage(this))) {
			MyApplication.finalBitmap.display(userinfo_imagehead, UserSP.getUserImage(this)); // 设置头像
		}
		
		// A phone number that is empty or starts with "121" is shown as 未绑定. onClick repeats the
		// same test to choose between binding a number and changing it.
		if (TextUtils.isEmpty(UserSP.getPhone(this)) || "121".equals(UserSP.getPhone(this).substring(0,3))) {
			userinfo_phone.setText("未绑定"); // 设置手机号
		} else {
		userinfo_phone.setText(UserSP.getPhone(this)); // 设置手机号
		}
		userinfo_accountid.setText(UserSP.getAccount(this)); // 设置账号
		
		if (!TextUtils.isEmpty(UserSP.getUserName(this))) {
			userinfo_teachername.setText(UserSP.getUserName(this)); // 设置教师姓名
		}
		
		// Sex is stored as "0" or "1". Any other value leaves the label as it was.
		if ("0".equals(UserSP.getSex(this))) {
			userinfo_teachersex.setText("男"); // 设置性别
		} else if ("1".equals(UserSP.getSex(this))) {
			userinfo_teachersex.setText("女"); // 设置性别
		}
		
		if (!TextUtils.isEmpty(UserSP.getBirthdate(this))) {
			userinfo_teacherbirthday.setText(UserSP.getBirthdate(this)); // 设置出生日期
		}
		
		if (!TextUtils.isEmpty(UserSP.getHometown(this))) {
			userinfo_teachernativeplace.setText(UserSP.getHometown(this)); // 设置籍贯
		}
		
		if (!TextUtils.isEmpty(UserSP.getIdcard(this))) {
			// Keeps characters 0–5 and 14–17 and puts eight stars between them. For example,
			// "123456789012345678" is shown as "123456********5678". This masked text is also what
			// the ID editor later receives as its current value.
			userinfo_teacherIdCard
			.setText(UserSP.getIdcard(this).substring(0, 6) + "********" + UserSP.getIdcard(this).substring(14, 18)); // 显示打码后的身份证号
		}
		
		if (!TextUtils.isEmpty(UserSP.getEducation(this))) {
			userinfo_teachereducation.setText(UserSP.getEducation(this)); // 设置学历
		}
		
		if (!TextUtils.isEmpty(UserSP.getPolitics(this))) {
			userinfo_teacherpolitics.setText(UserSP.getPolitics(this)); // 设置政治面貌
		}
		
		if (!TextUtils.isEmpty(UserSP.getEmail(this))) {
			userinfo_teacheremail.setText(UserSP.getEmail(this)); // 设置邮箱
		}
		
		//上一页传过来的数据
		if (!Tool.isEmpty("" + teacherInfo.get("orgName"))) {
			userinfo_teacherSchool.setText("" + teacherInfo.get("orgName")); // 设置学校
		}
		
		if (!Tool.isEmpty("" + teacherInfo.get("deptname"))) {
			userinfo_teacherdepartment.setText("" + teacherInfo.get("deptname")); // 设置院系
		}

		if (!Tool.isEmpty("" + teacherInfo.get("jobName"))) {
			userinfo_teacherjob.setText("" + teacherInfo.get("jobName")); //职务
		}
		
		if (!Tool.isEmpty("" + teacherInfo.get("className"))) {
			userinfo_teacherclass.setText("" + teacherInfo.get("className")); // 设置班级
		}
		
		if (!Tool.isEmpty("" + teacherInfo.get("subName"))) {
			userinfo_teachersubject.setText("" + teacherInfo.get("subName")); // 设置科目
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.userinfo_imagehead_rl://修改头像
				// The bottom dialog offers photo, album and cancel, and every button dismisses it
				// first. Cancel matches no case, so it only closes the dialog.
				final Dialog dialog = DialogUtil.createDialogBottom(
						UserInfoActivity.this, R.layout.dialog_select_image);
				View.OnClickListener clickListener = new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
						switch (v.getId()) {
							case R.id.tv_photo://照相
								Bundle bundle=new Bundle();
								// The action_photo extra tells the clipping screen to start from
								// the camera. The album choice opens the single-image picker with
								// no extras.
								bundle.putString("action_photo","action_photo");
								openActivity(ClipPictrueActivity.class,bundle);
								break;
							case R.id.tv_albums://从相册中选择
								openActivity(SelectImageSingleActivity.class);
								break;
						}
					}
				};
				dialog.findViewById(R.id.tv_photo)//照相
						.setOnClickListener(clickListener);
				dialog.findViewById(R.id.tv_albums)//从相册中选择
						.setOnClickListener(clickListener);
				dialog.findViewById(R.id.tv_cancel).setOnClickListener(
						clickListener);
				dialog.show();
				break;
			case R.id.userinfo_phone://号码修改
				if (TextUtils.isEmpty(UserSP.getPhone(this)) || 
						"121".equals(UserSP.getPhone(this).substring(0,3))) {//没有绑定过号码
					//去绑定手机
					openActivity(BindPhoneActivity.class);
				}else{
					//获取原来的号码
					Bundle b_update = new Bundle();
					// The current number is passed to the first step of the change-number flow.
					b_update.putString("phonenumber", UserSP.getPhone(this));
					//进行修改手机
					openActivity(UpdatePhoneActivityStep1.class, b_update);
				}
				break;
			case R.id.userinfo_teacheremail://修改邮箱
			//获取原来的邮箱号码
				Bundle b_email = new Bundle();
				// The email is taken from the label, trimmed, so an unset email is passed as "".
				b_email.putString("email", userinfo_teacheremail.getText()
						.toString().trim());
				//进行邮箱修改
				openActivity(UpdateEmailActivity.class,b_email);
				break;
			case R.id.userinfo_teacherimfor:
				//显示全部信息还是隐藏部分信息
				if (userinfo_teacher_ll.getVisibility() == View.VISIBLE) {
					ViewUtil.setArrowOrUpBtn(this, false, userinfo_teacherimfor);
					userinfo_teacher_ll.setVisibility(View.GONE);
				} else {
					ViewUtil.setArrowOrUpBtn(this, true, userinfo_teacherimfor);
					userinfo_teacher_ll.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.userinfo_teachersex://性别添加
				// UpdateUserInfoActivity is told which field to edit by which key is present: sex,
				// cnative, cidcard, ceducation or cpolitical. Sex, hometown and ID number also
				// pass the current value under "value".
				Bundle b_ps = new Bundle();
				b_ps.putString("sex", "sex");
				b_ps.putString("value", UserSP.getSex(this));
				openActivity(UpdateUserInfoActivity.class, b_ps);
				break;
			case R.id.userinfo_teacherbirthday://生日添加
				// Activity keeps managed dialogs by id, so onCreateDialog builds the picker only
				// on the first call. Later taps reuse it with its last date.
				showDialog(0);
				break;
			case R.id.userinfo_teachernativeplace://籍贯添加
				Bundle b_cnp = new Bundle();
				b_cnp.putString("cnative", "hometown");
				b_cnp.putString("value", userinfo_teachernativeplace.getText()
						.toString());
				openActivity(UpdateUserInfoActivity.class, b_cnp);
				break;
			case R.id.userinfo_teacherIdCard://身份证添加
				Bundle b_cic = new Bundle();
				b_cic.putString("cidcard", "idCard");
				b_cic.putString("value", userinfo_teacherIdCard.getText()
						.toString());
				openActivity(UpdateUserInfoActivity.class, b_cic);
				break;
			case R.id.userinfo_teachereducation://学历添加
				// Without the "uilist" cache, a tap only starts the fetch. The user must tap again
				// after it completes to open the editor.
				if (TextUtils
						.isEmpty("" + SPUtils.get(this, "uilist", ""))) {
					getUserInfoData();
				} else {
					Bundle b_d = new Bundle();
					b_d.putString("ceducation", "education");
					openActivity(UpdateUserInfoActivity.class, b_d);
				}
				break;
			case R.id.userinfo_teacherpolitics://政治面貌添加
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
	 * 修改信息，上传接口 key=...&value=...，成功后更新出生日期
	 */
	private void updateUserInfo(final String key, final String value) {
		// teaId identifies whose record the key/value pair is written to.
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("key", key);
		ajaxParams.put("value", value);
		ajaxParams.put("versionFlag", VERSION_FLAG);
		ajaxParams.put("teaId", UserSP.getUserId(this));

		// Only onSuccess is handled here. It writes the sent value into the birthday label and the
		// stored birthdate whatever the key, and only the birthday picker calls this method.
		Http.post(this, getString(R.string.APP_UPDATE_PERINFO), ajaxParams, new AjaxCallBack<Map<String, Object>>() {

			@Override
			public void onSuccess(Map<String, Object> t) {
				super.onSuccess(t);
				Tool.Toast(UserInfoActivity.this, "修改成功");
				userinfo_teacherbirthday.setText(value);
				UserSP.setBirthdate(UserInfoActivity.this, value);
			}

		});
	}

	// 从服务器获取数据
	private void getUserInfoData() {
		// Posts with no parameters. The whole response map is serialized by Gson, with complex map
		// keys enabled, and stored under "uilist" for the education and politics editors.
		AjaxParams ajaxParams = new AjaxParams();
		Http.post(this, getString(R.string.APP_INIT_INFO), ajaxParams,
				new AjaxCallBack<Map<String, Object>>() {

					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						String strJson = new GsonBuilder()
								.enableComplexMapKeySerialization().create()
								.toJson(t);
						SPUtils.put(UserInfoActivity.this, "uilist", strJson);
					}
				});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The picker starts at today unless the birthday label parses as yyyy-MM-dd. If parsing
		// fails, the error is printed and today is kept.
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
		Dialog dateDialog = new DatePickerDialog(this,
				AlertDialog.THEME_HOLO_LIGHT,
				new DatePickerDialog.OnDateSetListener() {

					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						String f = "-";
						// DatePicker months count from 0, hence the +1. Nothing is zero-padded, so
						// 2 March 1990 becomes "1990-3-2", which the yyyy-MM-dd parse above still
						// reads back.
						int month = monthOfYear + 1;
						String birthday = year + f + month + f + dayOfMonth;
						updateUserInfo("birthDate", birthday);
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		return dateDialog;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skipped on the first resume, because onCreate has just filled the views.
		if (!isFirst) {
			initData();
		}
		isFirst = false;
	}
	
}
