/*
 * Has no setters, so name and value stay as they were when filled.
 */
package com.dravetro.teacher.bean;

/** 个人信息选项: an entry of the education or politics list (a name shown, a value sent). */
public class InitUserInfo {
	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
