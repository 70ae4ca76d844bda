/* Stand-in for the Easemob chat helper (a chat service is not rebuilt): keeps the chat id and password; logout ends at once. */
package com.easemob.chatuidemo;

import android.content.Context;

import com.easemob.EMCallBack;

public class DemoHXSDKHelper {
	private String hxId;
	private String password;

	public void onInit(Context context) {
	}

	public String getHXId() {
		return hxId;
	}

	public void setHXId(String hxId) {
		this.hxId = hxId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void logout(boolean unbindDeviceToken, EMCallBack callback) {
		hxId = null;
		password = null;
		if (callback != null) callback.onSuccess();
	}
}
