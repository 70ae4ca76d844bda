/*
 * Both fields are set once in the constructor, and nothing in the class changes or reads them.
 */
package com.dravetro.teacher.bean;

/** 回复图片: a name made from the time, and the uploaded path */
public class FeedBackImagePojo {
	private String fileName;
	private String filePath;

	public FeedBackImagePojo(String fileName, String filePath) {
		this.fileName = fileName;
		this.filePath = filePath;
	}
}
