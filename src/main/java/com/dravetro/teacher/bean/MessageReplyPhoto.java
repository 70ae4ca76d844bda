/*
 * Serializable holder for the file path of one reply image, with a getter only.
 */
package com.dravetro.teacher.bean;

import java.io.Serializable;

/** 回复的图片 */
public class MessageReplyPhoto implements Serializable {
	private static final long serialVersionUID = 1L;
	private String filePath;

	public String getFilePath() {
		return filePath;
	}
}
