/*
 * Middle level of the resource category tree: an id, a name and its list of leaf small categories.
 * It sits inside a big category's list, and its own list is null until set.
 */
package com.dravetro.teacher.bean;

import java.util.List;

public class ResMiddleType {
	private long resMiddleTypeId;
	private List<ResSmallType> resSmallTypeList;
	private String resMiddleTypeName;

	public long getResMiddleTypeId() {
		return resMiddleTypeId;
	}

	public void setResMiddleTypeId(long resMiddleTypeId) {
		this.resMiddleTypeId = resMiddleTypeId;
	}

	public List<ResSmallType> getResSmallTypeList() {
		return resSmallTypeList;
	}

	public void setResSmallTypeList(List<ResSmallType> resSmallTypeList) {
		this.resSmallTypeList = resSmallTypeList;
	}

	public String getResMiddleTypeName() {
		return resMiddleTypeName;
	}

	public void setResMiddleTypeName(String resMiddleTypeName) {
		this.resMiddleTypeName = resMiddleTypeName;
	}
}
