/*
 * Stand-in for the Easemob chat helper (a chat service is not rebuilt): keeps the chat id and password, logs in
 * whoever gives both, and holds the conversations of this device (who with, and the messages sent).
 */
package com.easemob.chatuidemo;

import android.content.Context;

import com.easemob.EMCallBack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DemoHXSDKHelper {
	/** Conversations by the other side's chat id; each message is {id, text}. */
	public static final Map<String, List<String[]>> CONVERSATIONS = new LinkedHashMap<String, List<String[]>>();
	private static int nextMessage;
	private String hxId;
	private String password;

	/**
	 * Here onInit only clears the stored conversations, while the Easemob demo helper starts the
	 * chat SDK.
	 */
	public void onInit(Context context) {
		CONVERSATIONS.clear();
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

	/** Logs hxId in with password: any account with a password is let in. */
	public void login(String hxId, String password, EMCallBack callback) {
		this.hxId = hxId;
		this.password = password;
		// Any non-empty id and password succeed without a server check, unlike an Easemob login,
		// which the server verifies.
		if (hxId == null || hxId.isEmpty() || password == null || password.isEmpty()) callback.onError(-1, "用户名或密码为空");
		else callback.onSuccess();
	}

	public void logout(boolean unbindDeviceToken, EMCallBack callback) {
		hxId = null;
		password = null;
		if (callback != null) callback.onSuccess();
	}

	/** Adds text to the conversation with userId; returns the new message's id. */
	public static String send(String userId, String text) {
		String id = "m" + (++nextMessage);
		if (!CONVERSATIONS.containsKey(userId)) CONVERSATIONS.put(userId, new ArrayList<String[]>());
		CONVERSATIONS.get(userId).add(new String[] { id, text });
		return id;
	}

	/** The text of message id, or null. */
	public static String message(String id) {
		for (List<String[]> messages : CONVERSATIONS.values())
			for (String[] m : messages) if (m[0].equals(id)) return m[1];
		return null;
	}
}
