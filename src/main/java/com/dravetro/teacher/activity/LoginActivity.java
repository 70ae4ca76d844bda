/*
 * Handles teacher sign-in: it restores the saved account and password, checks the input and
 * agreement box, and posts the hashed password to the login endpoint. A successful reply must
 * carry the teacher account type. The user's fields are then cached through UserSP, and the
 * account, user and department ids are registered as push tags. Next the class list is fetched and
 * rewritten into the local FinalDb table before `loadMainUi` picks the next screen. The
 * `isFinishGetAllClass` flag and the `user_first` preference tie these asynchronous steps
 * together.
 */
package com.dravetro.teacher.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.MyApplication;
import com.dravetro.teacher.R;
import com.dravetro.teacher.bean.ClassInfo;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.Tool;
import com.dravetro.teacher.util.UserSP;
import com.dravetro.util.BadgeUtil;
import com.dravetro.util.DateUtil;
import com.dravetro.util.MD5;
import com.dravetro.util.NullStringToEmptyAdapterFactory;
import com.dravetro.util.PushUtil;
import com.dravetro.util.SPUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class LoginActivity extends BaseActivity{
	private static final int MSG_SET_TAGS = 1002;

	private EditText et_name;
	private EditText et_pwd;
	private Button bt_login;
	private TextView tv_find_pwd;
	private CheckBox cb;
	private SharedPreferences setting;
	/**
	 * Read once in onCreate and reused by loadMainUi; true until a login reaches loadMainUi for
	 * the first time.
	 */
	private Boolean user_first;
	private static final String SHARE_APP_TAG = "FIRST";// 判断是否第一次登陆
	private static final String ACCOUNTTYPE = "4";// 账户类型 教师 = 4
	private static final String VERSION_FLAG = "2";// 教师app = 2
	private TextView tv_loginpa;
    private TextView tv_delete;
	/**
	 * Holds the ClassInfo table that getAllClass clears and refills on every login.
	 */
	private FinalDb db;// afinal框架数据库
	private CheckBox cb_loginagree;// 登录页面 同意用户协议
	private static final String TAG = "JPush";
	// 推送标签集合
    private Set<String> tags = new LinkedHashSet<String>();
    // 班级列表是否已加载完成
    private boolean isFinishGetAllClass = false;
    

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initLayout();
		db = FinalDb.create(LoginActivity.this);
		// 初始化聊天状态
		MyApplication.getInstance().setHXLogined(false);
		MyApplication.getInstance().setLogined(false);
		setting = this.getSharedPreferences(SHARE_APP_TAG, MODE_PRIVATE);
		// The preference defaults to true, so on a fresh install the agreement box starts
		// unchecked and must be ticked before login.
		user_first = setting.getBoolean(SHARE_APP_TAG, true);
		if (user_first) {
			cb_loginagree.setChecked(false);
		} else {
			cb_loginagree.setChecked(true);
		}

	}

	private void initLayout() {
		BadgeUtil.resetBadgeCount(LoginActivity.this);
		String inputName = UserSP.getInputName(this);// 读取上次输入的name
		String inputPwd = UserSP.getInputPwd(this);// 读取上次输入的pwd
		et_name = (EditText) findViewById(R.id.et_name);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		bt_login = (Button) findViewById(R.id.bt_login);
		tv_find_pwd = (TextView) findViewById(R.id.tv_find_pwd);
		cb = (CheckBox) findViewById(R.id.tv_save_pwd);
		tv_loginpa = (TextView) findViewById(R.id.tv_loginpa);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
		cb_loginagree = (CheckBox) findViewById(R.id.cb_loginagree);
		// The "save password" box mirrors whether a password was stored, because the password is
		// saved only when the box was checked at the last login.
		cb.setChecked(Tool.isEmpty(inputPwd) ? false : true);
		et_name.setText(inputName);
		et_pwd.setText(inputPwd);
		tv_find_pwd.setOnClickListener(this);
		bt_login.setOnClickListener(this);
		tv_loginpa.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        // The clear button shows only when the name has non-blank text, both on first layout and
        // after each edit below.
        if(et_name.getText().toString().trim().length()==0){
            tv_delete.setVisibility(View.GONE);
        }else{
            tv_delete.setVisibility(View.VISIBLE);
        }
        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                 if(s.toString().trim().length()==0){
                     tv_delete.setVisibility(View.GONE);
                 }else{
                     tv_delete.setVisibility(View.VISIBLE);
                 }
            }
        });
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_delete:
			et_name.setText("");
			break;
		case R.id.tv_loginpa:
			Intent intent = new Intent(LoginActivity.this, WebviewActivity.class);
			intent.putExtra("url",
					getString(R.string.ip) + getString(R.string.APP_USER_AGREEMENT));
			intent.putExtra("title", "用户使用协议");
			startActivity(intent);
			break;
		case R.id.tv_find_pwd:
			Tool.Jump(this, FindPwdActivity1.class);
			break;
		case R.id.bt_login:
			// Ignores rapid repeat taps so a single tap cannot send two login requests.
			if (!DateUtil.isFastDoubleClick()) {
				String name = Tool.getTvString(et_name);
				String pwd = Tool.getTvString(et_pwd);
				// Checks run in this order, so an empty name and password give one combined
				// message before the agreement box is even looked at.
				if (Tool.isEmpty(name) && Tool.isEmpty(pwd)) {
					Tool.Toast(this, "请输入用户名和密码");
				} else if (Tool.isEmpty(name)) {
					Tool.Toast(this, "请输入用户名");
				} else if (Tool.isEmpty(pwd)) {
					Tool.Toast(this, "请输入密码");
				} else if (!cb_loginagree.isChecked()) {
					Tool.Toast(getApplicationContext(),"请先阅读并同意用户使用协议");
				} else {
					Login(name, pwd);
				}
			}
			break;

		default:
			break;
		}
	}

	private void Login(final String account, final String password) {
		AjaxParams params = new AjaxParams();
		params.put("account", account);
		// Only the MD5 digest of the password is sent; the plain text is kept for the local saves
		// in the success callback.
		params.put("password", MD5.md5(password));
		params.put("versionFlag", VERSION_FLAG);
		Http.post(this, getString(R.string.APP_LOGIN), params,
				new AjaxCallBack<Map<String, Object>>() {

					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						// The response's "data" map holds the user fields used below; the cast
						// assumes the server sends an object there.
						Map<String, Object> user = (Map<String, Object>) t
								.get("data");
						// The account type is turned into a string and compared with "4", so a
						// non-teacher account gets only a toast and nothing is saved.
						if (ACCOUNTTYPE
								.equals(Tool.getLongValue(user.get("accountType")))) {
							String userId = Tool.getLongValue(user.get("userId"));//获得userId
							String deptId = Tool.getStringValue(user.get("deptId"));//获得 deptId
							// deptId is a comma-separated list, for example "12,34" gives the tags
							// "12" and "34" next to the account id and user id.
							String[] deptIds = deptId.split(",");
							tags.add(Tool.getLongValue(user.get("id")));
                            tags.add(userId);
							for(String string:deptIds){
								tags.add(string);
							}
						    // Tag registration is asynchronous; its outcome arrives in
						    // mTagsCallback and does not hold up the saves and class fetch below.
						    JPushInterface.setTags(LoginActivity.this, tags, mTagsCallback);

							// An empty string clears any stored password when the save box is
							// unchecked, and initLayout then leaves the box unchecked next time.
							UserSP.setInputPwd(getApplicationContext(), cb
									.isChecked() ? password : "");
							UserSP.setUserName(getApplicationContext(),
									Tool.getStringValue(user.get("name")));
							UserSP.setDeptId(getApplicationContext(), deptId);
							UserSP.setInputName(getApplicationContext(),
									account);
							UserSP.setPwd(getApplicationContext(), password);
							UserSP.setUserId(getApplicationContext(), userId);
							UserSP.setAccount(getApplicationContext(),
									Tool.getStringValue(user.get("account")));
							UserSP.setAccountId(getApplicationContext(),
									Tool.getLongValue(user.get("id")));
							UserSP.setEmail(getApplicationContext(),
									Tool.getMapValue(user, "email"));
							UserSP.setNickName(getApplicationContext(),
									Tool.getStringValue(user.get("nickName")));
							UserSP.setPhone(getApplicationContext(),
									Tool.getStringValue(user.get("telephone")));
						    UserSP.setOrgId(getApplicationContext(), Tool.getLongValue(user.get("orgId")));
						    UserSP.setOrgName(getApplicationContext(),
									Tool.getStringValue(user.get("orgName")));
						    UserSP.setUserImage(getApplicationContext(),
									Tool.getStringValue(user.get("resCenterImage")));

							// 个人信息
							UserSP.setSex(getApplicationContext(),
									Tool.getMapValue(user, "sex"));
							UserSP.setBirthdate(getApplicationContext(),
									Tool.getMapValue(user, "birthDate"));
							UserSP.setHometown(getApplicationContext(),
									Tool.getMapValue(user, "hometown"));
							UserSP.setIdcard(getApplicationContext(),
									Tool.getMapValue(user, "idCard"));
							UserSP.setEducation(getApplicationContext(),
									Tool.getMapValue(user, "education"));
							UserSP.setPolitics(getApplicationContext(),
									Tool.getMapValue(user, "political"));
							// The module list is written only when present, so an empty value
							// leaves any earlier stored value as it was.
							if(!Tool.isEmpty(Tool.getStringValue(user.get("modelCodeList")))){
								UserSP.setAppManagement(LoginActivity.this,Tool.getStringValue(user.get("modelCodeList")));
						    }
							// Runs only after the account id has been stored, because getAllClass
							// reads it back from UserSP.
							getAllClass();
						} else {
							Tool.Toast(LoginActivity.this, "请用教师账号登录");
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}
	private void getAllClass(){
		// Old rows are deleted before the request, so if the request fails the table stays empty.
		db.deleteAll(ClassInfo.class);
		AjaxParams params = new AjaxParams();
		params.put("accountId", UserSP.getAccountId(this));
		Http.post(this, getString(R.string.APP_GET_CLASSINFO), params, new AjaxCallBack<Map<String, Object>>() {
			
			@Override
			public void onSuccess(Map<String, Object> t) {
				super.onSuccess(t);
				// The factory is registered so null strings in the server maps become empty
				// strings when they are turned into ClassInfo objects.
				Gson gson = new GsonBuilder().registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory())
						.create();
				List<Map<String, Object>> list = (List<Map<String, Object>>) t.get("data");
				// Every save happens in one transaction; if a save throws, success() is skipped
				// and end() still runs in the finally block.
				db.begin();
				try {
					ClassInfo classinfo = null;
					List<Map<String, Object>> headClasses = new ArrayList<Map<String, Object>>(); // 班主任的班级
					for (Map<String, Object> map : list) {
						String json = gson.toJson(map);
						classinfo = gson.fromJson(json, ClassInfo.class);
						db.save(classinfo);
						// A class counts as one the teacher heads when its head id equals the
						// stored user id; those raw maps are collected unchanged.
						if (UserSP.getUserId(LoginActivity.this).equals(classinfo.getClassHeadId())) headClasses.add(map);
					}
					// Stored under "teaId" as JSON shaped like {"data":[...]}, holding the head
					// classes, which may be an empty list.
					SPUtils.put(LoginActivity.this, "teaId", gson.toJson(Collections.singletonMap("data", headClasses)));
					db.success();
				} finally {
					db.end();
				}
				// Set before loadMainUi so the main screen can open; a failed fetch leaves it
				// false.
				isFinishGetAllClass = true;
				loadMainUi();
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// With the flag still false, this call only marks first use done and, for a bad
				// phone number, opens the phone change screen.
				loadMainUi();
			}
		});
		
	}
	
	/**
	 * Reached from both class-list callbacks, so it must cope with the list being loaded or not.
	 */
	private void loadMainUi(){
		if (user_first) {
			// Written only once, so later launches start with the agreement box already checked.
			setting.edit().putBoolean(SHARE_APP_TAG, false).commit();
		} 
		String phone = UserSP.getPhone(this);
		// A stored phone that is not a valid number sends the user to change it first, and this
		// screen stays open under it.
		if(!Tool.isPhoneNum(phone)){
			Bundle bdl = new Bundle();
			bdl.putString("phone", phone);
			openActivity(ModifyTelNumActivity_Step1.class,bdl);
		}else{
          if(isFinishGetAllClass){
              finish();
              // Auto-login mode follows the save password box at the time of leaving.
              UserSP.setLoginModeAotu(this, cb.isChecked());
              // A first login for this account opens the account info screen, any later one opens
              // the main screen.
              openActivity(UserSP.isFirstLogin(this, UserSP.getAccountId(this)) ? UserInfoAccountActivity.class : MainActivity.class);
          }
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back ends the whole process instead of returning to an earlier screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			System.exit(0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Receives the result of each tag registration, including the retries started by mHandler.
	 */
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {


        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs ;
            switch (code) {
                case 0:
                    break;
                // Code 6002 is the retry case: it schedules another try only while the network is
                // connected, otherwise this attempt is dropped.
                case 6002:
                    // 超时后在网络可用时60秒后重试
                    if (PushUtil.isConnected(getApplicationContext())) {
                        // Waits 1000 * 60 = 60000 ms and passes the same tag set along in the
                        // message.
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
                    } 
                    break;
                default:
                    // Any other non-zero code only builds a local string, which is not read
                    // afterwards.
                    logs = "Failed with errorCode = " + code;
            }

        }

    };

    /**
     * Runs the delayed tag retries that mTagsCallback schedules.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_TAGS:
                    // Retries with a null alias and the same callback, so another timeout
                    // schedules a further retry after 60 seconds.
                    JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj, mTagsCallback);
                   break;

                default:
                    break;
            }
        }
    };
}
