/*
 * Plain holder for one address-book contact, filled and read through getters and setters with no
 * checks or derived values.
 */
package com.dravetro.sortlist;

/** 通讯录联系人: a teacher (type 0) or a parent (type 1) of a class, with the letter it sorts under. */
public class SortModel {
	/**
	 * The contact's own name; PinyinComparator sorts by it only when stuName is empty.
	 */
	private String name;
	private String image;
	private String telephone;
	private String account;
	private String headteacher;
	private String teachSubject;
	private String relationship;
	/**
	 * When non-empty, PinyinComparator sorts by this instead of name, and QQListAdapter labels
	 * such a contact as this name plus "家长".
	 */
	private String stuName;
	/**
	 * The letter group; "#" sorts after all letters in PinyinComparator, and contacts with the
	 * same letter fall back to pinyin order. It must be set before sorting, since compare() calls
	 * equals on it.
	 */
	private String sortLetters;
	private long accountId;
	private int _id;
	private int type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getHeadteacher() {
		return headteacher;
	}

	public void setHeadteacher(String headteacher) {
		this.headteacher = headteacher;
	}

	public String getTeachSubject() {
		return teachSubject;
	}

	public void setTeachSubject(String teachSubject) {
		this.teachSubject = teachSubject;
	}

	public String getRelationship() {
		return relationship;
	}

	public void setRelationship(String relationship) {
		this.relationship = relationship;
	}

	public String getStuName() {
		return stuName;
	}

	public void setStuName(String stuName) {
		this.stuName = stuName;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public long getAccountId() {
		return accountId;
	}

	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
