/*
 * A bean filled through setters; key and URL can be read back, while the name has a setter only.
 */
package com.dravetro.teacher.bean;

/** 应用按钮 (FinalDb table AppButton): a server app on the home grid, by its key and address. */
public class AppButton {
	/**
	 * Named id, which afinal's FinalDb uses as the table's primary key.
	 */
	private int id;
	private String appName;
	private String appKey;
	private String appUrl;

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}
}
