/*
 * isConnected reports whether AppUtils sees a connected active network.
 */
package com.dravetro.util;

import android.content.Context;

/**
 * 推送工具
 */
public class PushUtil {

	public static boolean isConnected(Context context) {
		return AppUtils.isNetworkConnected(context);
	}
}
