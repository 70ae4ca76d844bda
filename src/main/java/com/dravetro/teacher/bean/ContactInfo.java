/*
 * A record of fields only, with no accessors or constructor, so code that stores or reads it works
 * on the fields directly.
 */
package com.dravetro.teacher.bean;

/** 通讯录缓存 (FinalDb table ContactInfo): a member of a class address book, as the server sends it. */
public class ContactInfo {
	/**
	 * Named _id, the form FinalDb accepts as a primary key.
	 */
	private int _id;
	private String name;
	private String image;
	private String telephone;
	private String account;
	private long accountId;
	private int type;
	private String headteacher;
	private String teachSubject;
	private String relationship;
	private String stuName;
}
