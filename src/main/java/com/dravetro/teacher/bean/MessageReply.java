/*
 * Read-only bean for one reply to a message, with the images attached to it and the comments
 * posted under it. It has getters only, so none of its own code ever sets a field.
 */
package com.dravetro.teacher.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** 家长对作业的回复, or a comment on a resource push */
public class MessageReply implements Serializable {
	private static final long serialVersionUID = 1L;
	private long id;
	private long replier;
	private String replyName;
	private String replyContent;
	private String replyDate;
	private String resCenterImage;
	private String stuName;
	private long commentId;
	private long replyId;
	private long replyClassId;
	private long infId;
	/**
	 * Starts as an empty list, so a reply with no images can still be iterated;
	 * getFeedBackFileList returns this list itself.
	 */
	private List<MessageReplyPhoto> feedBackFileList = new ArrayList<MessageReplyPhoto>();
	/**
	 * Same default for the comments under the reply.
	 */
	private List<MessageReplyTwo> replyList = new ArrayList<MessageReplyTwo>();

	public long getId() {
		return id;
	}

	public long getReplier() {
		return replier;
	}

	public String getReplyName() {
		return replyName;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public String getReplyDate() {
		return replyDate;
	}

	public String getResCenterImage() {
		return resCenterImage;
	}

	public String getStuName() {
		return stuName;
	}

	public long getCommentId() {
		return commentId;
	}

	public long getReplyId() {
		return replyId;
	}

	public long getReplyClassId() {
		return replyClassId;
	}

	public long getInfId() {
		return infId;
	}

	public List<MessageReplyPhoto> getFeedBackFileList() {
		return feedBackFileList;
	}

	public List<MessageReplyTwo> getReplyList() {
		return replyList;
	}
}
