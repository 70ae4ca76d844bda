/*
 * Holds one message recipient: the message id, student and class details, avatars, student and
 * teacher counts, the receiver's identity, and feedback and read flags. It is Serializable for
 * passing between screens, and it contains only getters and setters.
 */
package com.dravetro.teacher.bean;

import java.io.Serializable;

/**
 * 消息接收人实体类
 */
public class MessageReceiver implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Links this recipient row to its message.
	 */
	private long infId;// 消息ID
	private String updateTime;
	private String stuName;
	private String stuImg;
	private String teaImg;
	private long stuId;
	private String className;
	/**
	 * stuCount and teaCount are plain ints and default to 0 when never set; updateTime is kept as
	 * the raw string, not parsed.
	 */
	private int stuCount;
	private int teaCount;

	private String receiveName;
	private long receiveId;
	/**
	 * Kept as a string code with "1" for head teacher, "2" for teacher and "3" for parent, so
	 * callers compare with string equality.
	 */
	private String receiveType;//-- 接收人身份：1班主任 2 老师 3 家长 代表
	/**
	 * "0" or "1" as strings, not booleans; an unset field is null rather than "0".
	 */
	private String isFeedBack;//--是否支持反馈：0 否 1 是
	private String resCenterImage;
	/**
	 * Same string "0"/"1" convention as isFeedBack; null when never set.
	 */
	private String isRead;//--是否已读：0 否 1 是

	
	
	public String getResCenterImage() {
		return resCenterImage;
	}

	public void setResCenterImage(String resCenterImage) {
		this.resCenterImage = resCenterImage;
	}


	public int getTeaCount() {
		return teaCount;
	}

	public void setTeaCount(int teaCount) {
		this.teaCount = teaCount;
	}

	public long getInfId() {
		return infId;
	}

	public void setInfId(long infId) {
		this.infId = infId;
	}

	public String getStuName() {
		return stuName;
	}

	public void setStuName(String stuName) {
		this.stuName = stuName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	
	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public long getStuId() {
		return stuId;
	}

	public void setStuId(long stuId) {
		this.stuId = stuId;
	}

	public int getStuCount() {
		return stuCount;
	}

	public void setStuCount(int stuCount) {
		this.stuCount = stuCount;
	}

	public String getIsFeedBack() {
		return isFeedBack;
	}

	public void setIsFeedBack(String isFeedBack) {
		this.isFeedBack = isFeedBack;
	}

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}

	public String getReceiveType() {
		return receiveType;
	}

	public void setReceiveType(String receiveType) {
		this.receiveType = receiveType;
	}

	public long getReceiveId() {
		return receiveId;
	}

	public void setReceiveId(long receiveId) {
		this.receiveId = receiveId;
	}

	public String getReceiveName() {
		return receiveName;
	}

	public void setReceiveName(String receiveName) {
		this.receiveName = receiveName;
	}

	public String getStuImg() {
		return stuImg;
	}

	public void setStuImg(String stuImg) {
		this.stuImg = stuImg;
	}

	public String getTeaImg() {
		return teaImg;
	}

	public void setTeaImg(String teaImg) {
		this.teaImg = teaImg;
	}
}
