/*
 * Serializable bean for one comment under a reply. It carries the same ids, names, text and date
 * as MessageReply, plus freplyName, and keeps its images in replyFileList. Most fields have
 * setters, so a comment can be built locally.
 */
package com.dravetro.teacher.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** 回复下的评论 */
public class MessageReplyTwo implements Serializable {
	private static final long serialVersionUID = 1L;
	private long id;
	private long replier;
	private String replyName;
	private String freplyName;
	private String replyContent;
	private String replyDate;
	private String resCenterImage;
	private long commentId;
	private long replyId;
	private long replyClassId;
	private long infId;
	/**
	 * Starts empty, and getReplyFileList hands out this same list, so images are added through the
	 * returned list; there is no setter.
	 */
	private List<MessageReplyPhoto> replyFileList = new ArrayList<MessageReplyPhoto>();

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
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

	public String getFreplyName() {
		return freplyName;
	}

	public void setFreplyName(String freplyName) {
		this.freplyName = freplyName;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	/**
	 * replyDate and resCenterImage have getters but no setters, so a comment built through the
	 * setters keeps them null.
	 */
	public String getReplyDate() {
		return replyDate;
	}

	public String getResCenterImage() {
		return resCenterImage;
	}

	public long getCommentId() {
		return commentId;
	}

	public void setCommentId(long commentId) {
		this.commentId = commentId;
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

	public long getInfId() {
		return infId;
	}

	public void setInfId(long infId) {
		this.infId = infId;
	}

	public List<MessageReplyPhoto> getReplyFileList() {
		return replyFileList;
	}
}
