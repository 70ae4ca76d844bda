/*
 * Saves an IP string in the private preferences file "ip" under the key "ip", and reads it back.
 * If nothing was saved, it falls back to the R.string.ip resource.
 */
package com.dravetro.teacher.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravetro.teacher.R;

public class IpConfig {

	public static String PATH_IMAG = "http://img.example/";// 默认的服务器地址

	/**
	 * 设置当次登录的ip
	 * 
	 * @param context
	 */
	public static void setIp(Context context, String ip) {
		SharedPreferences sp = context.getSharedPreferences(
				"ip", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("ip", ip);
		// commit writes to disk before returning.
		editor.commit();
	}

	/**
	 * 获取上次登录的ip
	 * 
	 * @param context
	 */
	public static String getIp(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"ip", Context.MODE_PRIVATE);
		return sp.getString("ip", context.getString(R.string.ip));
	}
}
