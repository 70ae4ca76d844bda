/*
 * Serializable item in a message's attachment list, where type tells an image from other files.
 * imagePosition turns a row index in the mixed list into the index among images only.
 */
package com.dravetro.teacher.bean;

import java.io.Serializable;
import java.util.List;

/** 消息的图片或附件 */
public class ResOrPhoto implements Serializable {
	private static final long serialVersionUID = 1L;
	private long resId;
	private String imgUrl;
	private String type;
	private String resName;
	private double fileSize;
	private String filePath;

	/** The place of entry position of list among its images, as the image viewer numbers them. */
	public static int imagePosition(List<ResOrPhoto> list, int position) {
		int images = 0;
		for (int i = 0; i < position; i++) {
			// Counts only entries strictly before position whose type is exactly "img". For types
			// [img, file, img] and position 2 the result is 1. A null type never matches.
			if ("img".equals(list.get(i).getType())) {
				images++;
			}
		}
		return images;
	}

	public long getResId() {
		return resId;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getResName() {
		return resName;
	}

	public void setResName(String resName) {
		this.resName = resName;
	}

	public double getFileSize() {
		return fileSize;
	}

	public void setFileSize(double fileSize) {
		this.fileSize = fileSize;
	}

	public String getFilePath() {
		return filePath;
	}
}
