/*
 * Serializable, so one message can travel in an Intent between screens. Most fields have getters
 * only; the read counts, sending and isRead also have setters, so a screen can update a message it
 * is showing. The three lists start as empty ArrayLists, so a Message made with new always has
 * lists to iterate.
 */
package com.dravetro.teacher.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** 消息: a homework, school message or notice, as the backend sends it */
public class Message implements Serializable {
	private static final long serialVersionUID = 1L;
	private long id;
	private long creator;
	private String creatorName;
	private String createTime;
	private String content;
	private String receiveNames;
	private String resCenterImage;
	/**
	 * Read and unread totals for the message's receivers, with setters so a screen can change
	 * them.
	 */
	private int isReadCount;
	private int unReadCount;
	/**
	 * A local flag with a setter, marking a message still on its way to the server.
	 */
	private boolean sending;
	/**
	 * A String, not a boolean, so it must be compared as text.
	 */
	private String isRead;
	private long classId;
	private long receiveId;
	private String commentStatus;
	/**
	 * Starts empty, so a newly constructed message returns an empty list here, not null.
	 */
	private List<ResOrPhoto> resOrPhoto = new ArrayList<ResOrPhoto>();
	private List<Enclosure> enclosureList = new ArrayList<Enclosure>();
	private List<MessageReply> reply = new ArrayList<MessageReply>();

	public long getId() {
		return id;
	}

	public long getCreator() {
		return creator;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getContent() {
		return content;
	}

	public String getReceiveNames() {
		return receiveNames;
	}

	public String getResCenterImage() {
		return resCenterImage;
	}

	public int getIsReadCount() {
		return isReadCount;
	}

	public void setIsReadCount(int isReadCount) {
		this.isReadCount = isReadCount;
	}

	public int getUnReadCount() {
		return unReadCount;
	}

	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}

	public boolean isSending() {
		return sending;
	}

	public void setSending(boolean sending) {
		this.sending = sending;
	}

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	public long getClassId() {
		return classId;
	}

	public long getReceiveId() {
		return receiveId;
	}

	public String getCommentStatus() {
		return commentStatus;
	}

	public List<ResOrPhoto> getResOrPhoto() {
		return resOrPhoto;
	}

	public List<Enclosure> getEnclosureList() {
		return enclosureList;
	}

	public List<MessageReply> getReply() {
		return reply;
	}
}
