/*
 * Handles custom JPush messages. It parses the JSON extras into a map, raises the unread counter
 * that MyApplication holds for the message type, and forwards infId in a Bundle to whichever
 * Handlers the application holds. Resource, transcript and feedback pushes only raise their count,
 * while homework and both notice kinds also reach their list and detail handlers. Every push, of
 * any type, reaches the main handler.
 */
package com.dravetro.teacher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dravetro.teacher.MyApplication;
import com.dravetro.teacher.util.Tool;
import com.google.gson.Gson;

import java.util.Map;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送消息: a pushed message's extras carry msgType (MyApplication.MSG_*) and infId. The matching unread counter
 * goes up, and infId goes to the registered list and detail handlers and to the main screen's.
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only custom messages are handled; any other action delivered here is ignored.
		if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			return;
		}
		Map<?, ?> extras = new Gson().fromJson(intent.getStringExtra(JPushInterface.EXTRA_EXTRA), Map.class);
		// getLongValue returns a string, which send puts into the Bundle unchanged.
		String infId = Tool.getLongValue(extras.get("infId"));
		MyApplication app = MyApplication.getInstance();
		switch (Tool.getIntValue(extras.get("msgType"))) {
		case MyApplication.MSG_RESOURCE:
			app.setMsgNotReadCount_Resource(app.getMsgNotReadCount_Resource() + 1);
			break;
		case MyApplication.MSG_HOMEWORK:
			app.setMsgNotReadCount_Homework(app.getMsgNotReadCount_Homework() + 1);
			send(app.getHandlerHomework(), infId);
			send(app.getHandlerHomeworkInfo(), infId);
			break;
		case MyApplication.MSG_SCHOOLMSG:
			app.setMsgNotReadCount_SchoolMsg(app.getMsgNotReadCount_SchoolMsg() + 1);
			send(app.getHandlerSchoolMsg(), infId);
			send(app.getHandlerSchoolMsgInfo(), infId);
			break;
		case MyApplication.MSG_SCHOOLNOTICE:
			app.setMsgNotReadCount_SchoolNotice(app.getMsgNotReadCount_SchoolNotice() + 1);
			send(app.getHandlerSchoolNotice(), infId);
			send(app.getHandlerSchoolNoticeInfo(), infId);
			break;
		case MyApplication.MSG_TRANSCRIPT:
			app.setMsgNotReadCount_Transcript(app.getMsgNotReadCount_Transcript() + 1);
			break;
		case MyApplication.MSG_FEEDBACK:
			app.setMsgNotReadCount_feedback(app.getMsgNotReadCount_feedback() + 1);
			break;
		}
		// Runs after the switch for every type, including values no case matches.
		send(app.getHandlerMain(), infId);
	}

	private static void send(Handler handler, String infId) {
		// A Handler that is not set is skipped, so the push still updates the counters and the
		// other handlers.
		if (handler != null) {
			Message msg = handler.obtainMessage();
			Bundle data = new Bundle();
			data.putString("infId", infId);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
}
