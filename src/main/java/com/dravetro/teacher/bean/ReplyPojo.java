/*
 * Builds the body of a reply to a message. The constructor takes the message id and text, fills
 * the replier id and name from the stored account through UserSP, and sets replyId, replyClassId
 * and stuId to 0. Callers set those with setters when a reply needs them. Unlike the feedback
 * body, it carries no reply-way code or images.
 */
package com.dravetro.teacher.bean;

import android.content.Context;

import com.dravetro.teacher.util.Tool;
import com.dravetro.teacher.util.UserSP;

public class ReplyPojo {
	private String replyContent;// 回复内容（必须）
	private long replier;// 回复人ID（必须）
	private String replyName;// 回复人姓名（必须）
	private long replyId;// 回复唯一标识（反馈时必须）
	private long replyClassId;// 班级ID（反馈时必须）
	private long infId;//发送Id
	private long stuId;//学生Id
     
	public ReplyPojo(Context ctx,long infId,String replyContent) {
		this.infId=infId;
		this.replyContent = replyContent;
		// The account id is converted from its stored string by Tool.parseLong, so the result for
		// a bad value depends on Tool.
		this.replier = Tool.parseLong(UserSP.getAccountId(ctx));
		this.replyName = UserSP.getUserName(ctx);
		// 0 means unset; per the field comments, feedback replies need replyId and replyClassId,
		// so these must be set after construction.
		this.replyId=0;
		this.replyClassId=0;
		this.stuId=0;
	}

	public long getStuId() {
		return stuId;
	}

	public void setStuId(long stuId) {
		this.stuId = stuId;
	}

	public long getInfId() {
		return infId;
	}

	public void setInfId(long infId) {
		this.infId = infId;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public long getReplier() {
		return replier;
	}

	public void setReplier(long replier) {
		this.replier = replier;
	}

	public String getReplyName() {
		return replyName;
	}

	public void setReplyName(String replyName) {
		this.replyName = replyName;
	}

	public long getReplyId() {
		return replyId;
	}

	public void setReplyId(long replyId) {
		this.replyId = replyId;
	}

	public long getReplyClassId() {
		return replyClassId;
	}

	public void setReplyClassId(long replyClassId) {
		this.replyClassId = replyClassId;
	}
}
