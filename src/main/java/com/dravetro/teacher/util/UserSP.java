/*
 * Keeps the logged-in user's profile fields and one-time flags in the private preferences file
 * "user", through static accessors that each open the file from the given Context. Setters write
 * one key and commit synchronously; getters return "" for an unset string key. The login password
 * is the exception: it lives only in a static field, and any stored copy is removed. The version-
 * and account-keyed checks at the end read a marker key and then write it, so their answer changes
 * after the first call and each query is itself a write.
 */
package com.dravetro.teacher.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.dravetro.util.AppUtils;

public class UserSP {

	/**
	 * Every key below shares this one file, so key names must stay distinct; the flag methods
	 * build keys by appending to a version name or an accountId.
	 */
	private static final String FILE_NAME = "user";

	public static void setUserName(Context context, String userName) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("userName", userName);
		// commit() writes to disk before returning; its boolean result is not checked.
		editor.commit();
	}

	public static String getUserName(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		// Returns "" when unset; storing null through the setter removes the key, so the default
		// applies again.
		return sp.getString("userName", "");
	}
	public static void setUserId(Context context, String userId) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("userId", userId);
		editor.commit();
	}
	
	public static String getUserId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString("userId", "");
	}
	public static void setNickName(Context context, String nickName) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("nickName", nickName);
		editor.commit();
	}
	
	public static String getNickName(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString("nickName", "");
	}
	
	
	/**
	 * inputName and inputPwd are keys separate from userName and pwd; setPwd never touches
	 * inputPwd.
	 */
	public static void setInputName(Context context, String inputName) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("inputName", inputName);
		editor.commit();
	}

	public static String getInputName(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString("inputName", "");
	}
	
	public static void setInputPwd(Context context, String inputPwd) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("inputPwd", inputPwd);
		editor.commit();
	}

	public static String getInputPwd(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString("inputPwd", "");
	}

	public static void setAccount(Context context, String account) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("account", account);
		editor.commit();
	}

	/**
	 * Read by Http.initFinalHttp for the kaixue8-account header each time a FinalHttp is built.
	 */
	public static String getAccount(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString("account", "");
	}

	/**
	 * isFirstLogin takes its accountId as an argument and does not read this key.
	 */
	public static void setAccountId(Context context, String accountId) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("accountId", accountId);
		editor.commit();

	}

	public static String getAccountId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString("accountId", "");
	}

	/**
	 * Held only in this static field, so it is "" at process start and lost when the process ends;
	 * all callers share it regardless of Context.
	 */
	private static String pwd = ""; // 登录密码只留在内存中，不写入文件

	public static void setPwd(Context context, String pwd) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// Removes any "pwd" entry left in the file before keeping the new value in memory; the
		// commit runs even when the key was absent.
		editor.remove("pwd");
		editor.commit();
		UserSP.pwd = pwd;
	}

	public static String getPwd(Context context) {
		// The context is unused; the value comes from the static field.
		return pwd;
	}

	public static void setPhone(Context context, String phone) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("phone", phone);
		editor.commit();
	}

	public static String getPhone(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString("phone", "");
	}

	public static void setEmail(Context context, String email) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("email", email);
		editor.commit();
	}

	public static String getEmail(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString("email", "");
	}

	public static void setSex(Context context, String sex) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("sex", sex);
		editor.commit();
	}

	public static String getSex(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString("sex", "");
	}

	public static void setBirthdate(Context context, String birthdate) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("birthdate", birthdate);
		editor.commit();

	}

	public static String getBirthdate(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString("birthdate", "");
	}

	public static void setHometown(Context context, String hometown) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("hometown", hometown);
		editor.commit();

	}

	public static String getHometown(Context context) {

		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString("hometown", "");
	}

	public static void setIdcard(Context context, String idcard) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("idcard", idcard);
		editor.commit();

	}

	public static String getIdcard(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString("idcard", "");
	}

	public static void setEducation(Context context, String education) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("education", education);
		editor.commit();

	}

	public static String getEducation(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString("education", "");
	}

	public static void setPolitics(Context context, String politics) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("politics", politics);
		editor.commit();

	}

	public static String getPolitics(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString("politics", "");
	}

	public static void setOrgId(Context context, String orgId) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// Stored under "OrgId" with a capital O, unlike most keys; getOrgId reads the same
		// spelling, and Http sends the value as the orgId header.
		editor.putString("OrgId", orgId);
		editor.commit();

	}

	public static String getOrgId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString("OrgId", "");
	}
	
	public static void setOrgName(Context context, String orgName) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("OrgName", orgName);
		editor.commit();

	}
	
	public static String getOrgName(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString("OrgName", "");
	}
	
	public static void setDeptId(Context context, String deptId) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// Capitalized key, read back by getDeptId with the same spelling.
		editor.putString("DeptId", deptId);
		editor.commit();
		
	}
	
	public static String getDeptId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString("DeptId", "");
	}
	public static void setUserImage(Context context, String userImage) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("UserImage", userImage);
		editor.commit();
		
	}
	
	public static String getUserImage(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		return sp.getString("UserImage", "");
	}
	
	public static void setAppManagement(Context context, String appManagement) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("appManagement", appManagement);
		editor.commit();
		
	}
	
	public static String getAppManagement(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		// When unset, this returns "1,2,3,4,5,6" rather than "".
		return sp.getString("appManagement", "1,2,3,4,5,6");
	}
	
	public static void setLoginModeAotu(Context context, boolean isLoginModeAotu) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// Saved under a fixed key; getLoginModeAotu reads it only once the current version's
		// marker exists.
		editor.putBoolean("isLoginModeAotu", isLoginModeAotu);
		editor.commit();
		
	}
	
	public static boolean getLoginModeAotu(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		// The marker key joins the version name and isLoginModeAotu, e.g. version 2.0 gives
		// "2.0isLoginModeAotu". The first call for a version reads the default "" and then writes
		// the marker. Tool.isEmpty on that read picks the branch, so when it treats "" as empty,
		// the first call returns false whatever flag was saved, and later calls return the stored
		// flag, defaulting to false.
		String versionName = AppUtils.getVersionName(context) + "isLoginModeAotu";;
		String isAot = sp.getString(versionName,"");
		Editor editor = sp.edit();
		editor.putString(versionName,versionName);
		editor.commit();
		if(Tool.isEmpty(isAot)){
			return false;
		}else{
		return sp.getBoolean("isLoginModeAotu", false);
		}
	}
	//当前版本是否需要删除数据库
	public static boolean hasNeedDropDb(Context context) {
		// The marker key is the version name plus dropDb. The result is Tool.isEmpty of the value
		// read before the marker is written, so only the first call per version sees the unset ""
		// and every later call sees the marker. Callers must act on the first answer, because the
		// question cannot be asked again for that version.
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		String versionName = AppUtils.getVersionName(context) + "dropDb";
		String hasNeed = sp.getString(versionName,"");
		Editor editor = sp.edit();
		editor.putString(versionName,versionName);
		editor.commit();
		return Tool.isEmpty(hasNeed);
	}
	//该账号是否第一次登录
	public static boolean isFirstLogin(Context context,String accountId) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		// Keyed per account: accountId "42" uses "42isFirstLogin". A null accountId concatenates
		// to "nullisFirstLogin", which all null callers share.
		String isFirstLogin = sp.getString(accountId + "isFirstLogin", "");
		Editor editor = sp.edit();
		// Written before returning, so a second call for the same account reads the marker rather
		// than "".
		editor.putString(accountId + "isFirstLogin", accountId + "isFirstLogin");
		editor.commit();
		return Tool.isEmpty(isFirstLogin);
	}
	//是否第一次使用Bjq，isOver为true时记录为已使用
	public static boolean isFirstUseBjq(Context context,boolean isOver) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		// The old value is read before any write, so the call that passes isOver true still
		// answers from the earlier state.
		String isFirstLogin = sp.getString("isFirstUseBjq", "");
		// Calls with isOver false never record use, so they keep answering from the unset "" until
		// one call passes true.
		if(isOver){
			Editor editor = sp.edit();
			editor.putString("isFirstUseBjq", "isFirstUseBjq");
			editor.commit();
		}
		return Tool.isEmpty(isFirstLogin);
	}




}
