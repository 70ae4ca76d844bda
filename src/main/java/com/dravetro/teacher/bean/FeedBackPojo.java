/*
 * Builds the body of a feedback reply. The constructor takes the message, reply and comment ids,
 * the text and the image list, and it fills the replier id and name from the signed-in account
 * read through UserSP. replyWay is fixed to "2", the feedback code, though setters can change any
 * field afterwards.
 */
package com.dravetro.teacher.bean;

import android.content.Context;

import com.dravetro.teacher.util.Tool;
import com.dravetro.teacher.util.UserSP;

import java.util.List;

public class FeedBackPojo {
	private long infId;// 消息ID（必须）
	private String replyContent;// 回复内容（必须）
	private long replier;// 回复人ID（必须）
	private String replyName;// 回复人姓名（必须）
	/**
	 * A string code with "1" for survey and "2" for feedback; the constructor always sets "2".
	 */
	private String replyWay;// 回复方式（必须）1：调查，2：反馈

	private long replyId;// 回复唯一标识（反馈时必须）
	private long commentId;// 评论ID（反馈时必须）
	/**
	 * Stored as passed in, so null or later changes by the caller show through here.
	 */
	private List<FeedBackImagePojo> replyResList;// 回复图片（调查时非必须）

	public FeedBackPojo(Context ctx, long infId, long replyId, long commentId,String replyContent, List<FeedBackImagePojo> replyResList) {
		this.infId=infId;
		this.replyContent = replyContent;
		// The account id is held as a string and converted with Tool.parseLong; what a missing or
		// non-numeric id yields depends on Tool.
		this.replier = Tool.parseLong(UserSP.getAccountId(ctx));
		this.replyName = UserSP.getUserName(ctx);
		this.replyId=replyId;
		this.commentId=commentId;
		this.replyWay = "2";
		this.replyResList = replyResList;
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

	public String getReplyWay() {
		return replyWay;
	}

	public void setReplyWay(String replyWay) {
		this.replyWay = replyWay;
	}

	public long getReplyId() {
		return replyId;
	}

	public void setReplyId(long replyId) {
		this.replyId = replyId;
	}

	public long getCommentId() {
		return commentId;
	}

	public void setCommentId(long commentId) {
		this.commentId = commentId;
	}

	public List<FeedBackImagePojo> getReplyResList() {
		return replyResList;
	}

	public void setReplyResList(List<FeedBackImagePojo> replyResList) {
		this.replyResList = replyResList;
	}
}
