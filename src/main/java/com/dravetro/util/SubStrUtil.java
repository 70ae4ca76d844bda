/*
 * Splits the path or URL held in fileURL into name, extension and full file name, using the last
 * slash and the last dot. Each getter returns null while fileURL is unset.
 */
package com.dravetro.util;

/**
 * 字符串截取类
 *
 */
public class SubStrUtil {
	String fileURL;

	public SubStrUtil(String fileURL) {
		super();
		this.fileURL = fileURL;
	}

	public SubStrUtil() {
	}

	public String getFileURL() {
		return fileURL;
	}

	public void setFileURL(String fileURL) {
		this.fileURL = fileURL;
	}

	/**
	 * 截取文件名
	 */
	public String getFileName() {
		// For example, "a/b/photo.jpg" gives "photo". With no slash the name starts at index 0,
		// and the string needs a dot after the last slash.
		if (fileURL==null) {
			return null;
		}else return fileURL.substring(fileURL.lastIndexOf("/") + 1,
				fileURL.lastIndexOf("."));
	}

	/**
	 * 截取文件格式
	 */
	public String getFileFormat() {
		// With no dot, lastIndexOf gives -1, so the whole string is returned.
		if (fileURL==null) {
			return null;
		}else return fileURL.substring(fileURL.lastIndexOf(".") + 1,
				fileURL.length());
	}

	/**
	 * 得到文件全名
	 */
	public String getFullName() {
		if (fileURL==null) {
			return null;
		}else return fileURL.substring(fileURL.lastIndexOf("/") + 1,
				fileURL.length());
	}

}
