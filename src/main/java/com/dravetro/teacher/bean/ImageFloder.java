/*
 * Built through setters; only dir can be read back, while firstImagePath and count have setters
 * only.
 */
package com.dravetro.teacher.bean;

/** 媒体文件夹: a folder, its first file and how many it holds. */
public class ImageFloder {
	private String dir;
	private String firstImagePath;
	/**
	 * The number of files in dir, stored exactly as given to setCount.
	 */
	private int count;

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public void setFirstImagePath(String firstImagePath) {
		this.firstImagePath = firstImagePath;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
