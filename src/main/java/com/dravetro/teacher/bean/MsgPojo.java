/*
 * Outgoing message body whose sender fields are read from UserSP once, in the constructor. The
 * account id and org id go through Tool.parseLong, while the user name stays a string.
 */
package com.dravetro.teacher.bean;

import android.content.Context;

import com.dravetro.teacher.util.Tool;
import com.dravetro.teacher.util.UserSP;

/** 发送的消息 (msgType 1 资源推送, 2 家庭作业, 3 学校通知, 4 校内通知); the sender is the stored user. */
public class MsgPojo {
	private String content;
	private int msgType;
	private long creator;
	private String creatorName;
	private long orgId;

	public MsgPojo(Context ctx, String content, int msgType) {
		this.content = content;
		this.msgType = msgType;
		this.creator = Tool.parseLong(UserSP.getAccountId(ctx));
		this.creatorName = UserSP.getUserName(ctx);
		this.orgId = Tool.parseLong(UserSP.getOrgId(ctx));
	}
}
