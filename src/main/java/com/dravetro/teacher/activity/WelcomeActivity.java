/*
 * Shows a splash screen that fades in over one second and, when auto-login is stored, logs in
 * again with the saved account and password. On success it caches the returned profile through
 * UserSP, registers push tags and reloads the class list into the local database. The animation
 * listener and the class-list callback both call loadMainUi, which continues only once both
 * animationEnded and isFinishNetwork are true, so whichever finishes second moves on. Any failed
 * request, non-success code, missing data, wrong account type or exception sends the user to
 * LoginActivity instead.
 */
package com.dravetro.teacher.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.dravetro.teacher.R;
import com.dravetro.teacher.bean.ClassInfo;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.HttpConstant;
import com.dravetro.teacher.util.Tool;
import com.dravetro.teacher.util.UserSP;
import com.dravetro.util.MD5;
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

/**
 * 欢迎界面
 */
public class WelcomeActivity extends Activity implements HttpConstant{

	private static final String TAG = "JPush";

	/**
	 * Message code for the delayed tag retry that mTagsCallback posts to mHandler and mHandler
	 * handles.
	 */
	private static final int MSG_SET_TAGS = 1002;
	
	/* 账号类型（4：教师）*/
	private final static String ACCOUNTTYPE = "4";
	
	/* 版本标识 */
	private static final String VERSION_FLAG = "2";
	
	/**
	 * Read once in onCreate; it decides both whether Login runs and where the animation end leads.
	 */
	private boolean isAotuLogin;//是否自动登录
	/**
	 * Set on the main thread by the animation listener; together with isFinishNetwork it gates
	 * loadMainUi.
	 */
	private boolean animationEnded = false; // 动画效果是否结束
	/**
	 * Becomes true only after the class list has been saved in a committed transaction in
	 * getAllClass.
	 */
	private boolean isFinishNetwork = false;//网络请求是否成功
	/**
	 * Local database that getAllClass wipes and refills with ClassInfo rows.
	 */
	private FinalDb db;
	
	// 用户标签集
	private Set<String> tags = new LinkedHashSet<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(this, R.layout.welcome, null);
		setContentView(view);
		
		db = FinalDb.create(this);
		
		// Without auto-login no request is sent, and the animation end goes straight to the login
		// screen.
		isAotuLogin = UserSP.getLoginModeAotu(this);
		
		// 渐变展示启动屏
		AlphaAnimation aa = new AlphaAnimation(0.5f, 1.0f);
		aa.setDuration(1000);
		// Only onAnimationEnd matters; its loadMainUi call does nothing until the login chain has
		// also finished.
		aa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				//动画结束标志置为true
				animationEnded = true;
				if(isAotuLogin){
					loadMainUi();
				}else{
					openLoginActivity();
				} 
			}
		});
		// The animation and the login request start together, so the splash time overlaps the
		// network wait instead of adding to it.
		view.startAnimation(aa);
		
		if(isAotuLogin){
			String account = UserSP.getInputName(this);
			String password = UserSP.getInputPwd(this);
			// The response path is Login, then getAllClass, then loadMainUi. A failure at any step
			// opens the login screen, even while the animation is still running.
			Login(account, password);
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
	
	/**
	 * 登录
	 */
	private void Login(String account, final String password) {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("account", account);
		// Only the MD5 of the password is sent; the plain value is kept for UserSP.setPwd after a
		// successful response.
		ajaxParams.put("password", MD5.md5(password));
		ajaxParams.put("versionFlag", VERSION_FLAG);
		Http.postAlwaysCallBack(this, getString(R.string.APP_LOGIN), ajaxParams,
				new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						// The cast assumes the server sends code as a string; any other type
						// throws ClassCastException outside the inner try.
						String code = (String) t.get("code");
						if (SUCESS_CODE.equals(code)) {
							try {
								Object object = t.get("data");
								if(object==null) {
									openLoginActivity();
									return;
								}
								Map<String, Object> user = (Map<String, Object>) object;
								// getLongValue is compared with the string constant, so it must
								// return a String. Any other account type shows a toast and
								// returns to login without storing anything.
								if(ACCOUNTTYPE.equals(Tool.getLongValue(user.get("accountType")))) {
									//第一步拿到所有标签集
									tags.add(UserSP.getAccountId(WelcomeActivity.this));
									if(user.get("userId")!=null)
										tags.add(Tool.getLongValue(user.get("userId")));
									if(user.get("deptId")!=null)
										tags.add(Tool.getLongValue(user.get("deptId")));
									//步骤二：调用JPUSH API设置Tag
									JPushInterface.setTags(WelcomeActivity.this, tags, mTagsCallback);
									//用户标签集设置完毕
									UserSP.setUserName(WelcomeActivity.this.getApplicationContext(), Tool.getStringValue(user.get("name")));
									UserSP.setPwd(WelcomeActivity.this.getApplicationContext(), password);
									// userId is stored before getAllClass runs because that method
									// compares each class head against UserSP.getUserId.
									UserSP.setUserId(WelcomeActivity.this.getApplicationContext(), Tool.getLongValue(user.get("userId")));
									UserSP.setDeptId(WelcomeActivity.this.getApplicationContext(), Tool.getStringValue(user.get("deptId")));
									UserSP.setAccount(WelcomeActivity.this.getApplicationContext(), Tool.getStringValue(user.get("account")));
									UserSP.setAccountId(WelcomeActivity.this.getApplicationContext(), Tool.getLongValue(user.get("id")));
									
									
									UserSP.setEmail(WelcomeActivity.this.getApplicationContext(), Tool.getMapValue(user, "email"));
									UserSP.setNickName(WelcomeActivity.this.getApplicationContext(), Tool.getStringValue(user.get("nickName")));
									UserSP.setPhone(WelcomeActivity.this.getApplicationContext(), Tool.getStringValue(user.get("telephone")));
									UserSP.setOrgId(WelcomeActivity.this.getApplicationContext(), Tool.getLongValue(user.get("orgId")));
									UserSP.setOrgName(WelcomeActivity.this.getApplicationContext(), Tool.getStringValue(user.get("orgName")));
									UserSP.setUserImage(WelcomeActivity.this.getApplicationContext(), Tool.getStringValue(user.get("resCenterImage")));
									UserSP.setSex(WelcomeActivity.this.getApplicationContext(), Tool.getMapValue(user, "sex"));
									UserSP.setBirthdate(WelcomeActivity.this.getApplicationContext(), Tool.getMapValue(user, "birthDate"));
									UserSP.setHometown(WelcomeActivity.this.getApplicationContext(), Tool.getMapValue(user, "hometown"));
									UserSP.setIdcard(WelcomeActivity.this.getApplicationContext(), Tool.getMapValue(user, "idCard"));
									UserSP.setEducation(WelcomeActivity.this.getApplicationContext(), Tool.getMapValue(user, "education"));
									UserSP.setPolitics(WelcomeActivity.this.getApplicationContext(), Tool.getMapValue(user, "political"));
									
									// The module list is written only when present, so an empty
									// value leaves any earlier stored list in place.
									if(!Tool.isEmpty(Tool.getStringValue(user.get("modelCodeList")))){
										UserSP.setAppManagement(WelcomeActivity.this, Tool.getStringValue(user.get("modelCodeList")));
									}
									// Navigation waits for the class list; loadMainUi is not
									// called from here.
									getAllClass();
								}else {
									Tool.Toast(WelcomeActivity.this, "请用教师账号登录");
									openLoginActivity();
									return;
								}
								
							} catch (Exception e) {
								// An exception anywhere in the parsing or storing, such as a
								// failed cast, is treated like a rejected login.
								openLoginActivity();
							}
						} else {
							openLoginActivity();
						}
					}
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						openLoginActivity();
					}
				});
	}
	
	/**
	 * 打开登录页面
	 */
	@SuppressLint("InlinedApi")
	public void openLoginActivity() {
		// finish() only marks the activity to close, so the intent below still starts. CLEAR_TASK
		// with NEW_TASK makes LoginActivity the only activity in a fresh task.
		finish();
		/* 打开登录页面，并清除之前打开过的Activity的痕迹 */
		Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);  
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);//清空当前所有Activity
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	/**
	 * 获取班级列表
	 */
	private void getAllClass() {
		// Old rows are deleted before the request, so a failed request leaves the table empty
		// rather than stale.
		db.deleteAll(ClassInfo.class);
		AjaxParams params = new AjaxParams();
		// Uses the account id that Login has just stored.
		params.put("accountId", UserSP.getAccountId(WelcomeActivity.this));
		Http.postAlwaysCallBack(this, getString(R.string.APP_GET_CLASSINFO), params,
		  new AjaxCallBack<Map<String, Object>>() {
			@Override
            public void onSuccess(Map<String, Object> t) {
				super.onSuccess(t);
				String code = (String) t.get("code");
				if(SUCESS_CODE.equals(code)){
					try {
						Gson gson = new Gson();
						List<Map<String, Object>> list = (List<Map<String, Object>>) t.get("data");
						// All saves happen in one transaction. db.success() runs only if every row
						// saved and the preference was written; otherwise db.end() in finally
						// closes it without that mark.
						db.begin();
						try {
							List<Map<String, Object>> headClasses = new ArrayList<Map<String, Object>>(); // 班主任的班级
							for (Map<String, Object> map2 : list) {
								String json = gson.toJson(map2);
								ClassInfo classInfo = gson.fromJson(json, ClassInfo.class);
								db.save(classInfo);
								// Collects the classes where the user is the class head. For
								// example, if the user id is "12" and two of five classes have
								// classHeadId "12", the saved JSON is {"data":[those two maps]}.
								if (UserSP.getUserId(WelcomeActivity.this).equals(classInfo.getClassHeadId())) headClasses.add(map2);
							}
							SPUtils.put(WelcomeActivity.this, "teaId", gson.toJson(Collections.singletonMap("data", headClasses)));
							db.success();
						} finally {
							db.end();
						}
						//状态置为true
						isFinishNetwork = true;
						//更新UI方法
						loadMainUi();
					} catch (Exception e) {
						openLoginActivity();
					}
				}else{
					openLoginActivity();
				}
			}
			@Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				openLoginActivity();
			}
		 });
	}
	
	/**
	 * 加载主界面
	 */
	private void loadMainUi() {
		//网络数据回来并且动画结束后才继续，只走一次
		if (!isFinishNetwork || !animationEnded) return;
		// Reached only once both flags are true; a phone value that Tool.isPhoneNum rejects routes
		// to ModifyTelNumActivity_Step1 and passes the current value along.
		String phone = UserSP.getPhone(this);
		if(!Tool.isPhoneNum(phone)){
			Intent intent = new Intent(this, ModifyTelNumActivity_Step1.class);
			intent.putExtra("phone", phone);
			startActivity(intent);
		}else{
			//如果网络数据已经回来，并且动画时间结束了
			if(isFinishNetwork && animationEnded){
				// Closes the splash so that going back from MainActivity does not return here.
				finish();
				Tool.Jump(this, MainActivity.class);
			}
		}
	}
	
	/**
    -标签更新的回调
    - 1> 成功：记录日志
    -  2> 超时：有网络时60秒后重新发送给JPush
    */
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {
		// Runs on every tag-setting result. Code 0 is logged as success, 6002 as a timeout, and
		// every other code is logged as an error with no retry.
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 0:
				String logs = "Set tag and alias success";
				Log.i(TAG, logs);
				break;

			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i(TAG, logs);
				
				// The retry is scheduled only when connected, 60 × 1000 = 60000 ms later, carrying
				// the same tag set as the message object. Each later timeout schedules another
				// retry.
				if (PushUtil.isConnected(getApplicationContext())) {
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(MSG_SET_TAGS, tags),
							1000 * 60);
				} else {
					Log.i(TAG, "No network");
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
			}
		}
	};

	/**
	 * Created during activity construction on the main thread, so delayed retries run on the main
	 * looper.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_TAGS:
				Log.d(TAG, "Set tags in handler.");
				// The alias is passed as null and the tags come back from the message; the same
				// callback handles the result, which can schedule another retry.
				JPushInterface.setAliasAndTags(getApplicationContext(), null,
						(Set<String>) msg.obj, mTagsCallback);
				break;

			default:
				Log.i(TAG, "Unhandled msg - " + msg.what);
			}
		}
	};

}
