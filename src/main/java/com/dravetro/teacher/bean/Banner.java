/*
 * Getters only: nothing in the class sets imgUrl, title or linkUrl.
 */
package com.dravetro.teacher.bean;

/** 首页横幅: 图片, 标题, 点击打开的网页 */
public class Banner {
	private String imgUrl;
	private String title;
	private String linkUrl;

	public String getImgUrl() {
		return imgUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getLinkUrl() {
		return linkUrl;
	}
}
