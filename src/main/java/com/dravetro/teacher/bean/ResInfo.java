/*
 * Attachment entry for an outgoing message; the one-argument constructor leaves resId at 0 and
 * resName null.
 */
package com.dravetro.teacher.bean;

/** 消息附带的图片 (an uploaded path) or pushed resource */
public class ResInfo {
	private long resId;
	private String resName;
	private String imgUrl;

	public ResInfo(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public ResInfo(long resId, String resName, String imgUrl) {
		this.resId = resId;
		this.resName = resName;
		this.imgUrl = imgUrl;
	}
}
