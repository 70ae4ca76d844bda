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
	private List<MessageReplyPhoto> replyFileList = new ArrayList<MessageReplyPhoto>();

	public long getId() {
		return id;
	}

	public long getReplier() {
		return replier;
	}

	public String getReplyName() {
		return replyName;
	}

	public String getFreplyName() {
		return freplyName;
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

	public List<MessageReplyPhoto> getReplyFileList() {
		return replyFileList;
	}
}
