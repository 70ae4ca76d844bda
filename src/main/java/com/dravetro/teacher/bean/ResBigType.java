/*
 * Top level of a three-level resource category tree: an id, a name and a list of middle
 * categories, each of which holds small categories. The list is null until set.
 */
package com.dravetro.teacher.bean;

import java.util.List;

public class ResBigType {
	private long resBigTypeId;
	private List<ResMiddleType> resMiddleTypeList;
	private String resBigTypeName;

	public long getResBigTypeId() {
		return resBigTypeId;
	}

	public void setResBigTypeId(long resBigTypeId) {
		this.resBigTypeId = resBigTypeId;
	}

	public List<ResMiddleType> getResMiddleTypeList() {
		return resMiddleTypeList;
	}

	public void setResMiddleTypeList(List<ResMiddleType> resMiddleTypeList) {
		this.resMiddleTypeList = resMiddleTypeList;
	}

	public String getResBigTypeName() {
		return resBigTypeName;
	}

	public void setResBigTypeName(String resBigTypeName) {
		this.resBigTypeName = resBigTypeName;
	}

}
