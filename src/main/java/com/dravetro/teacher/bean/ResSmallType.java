/*
 * Leaf of the resource category tree, holding only an id and a name with no child list.
 */
package com.dravetro.teacher.bean;

public class ResSmallType {
	private long resSmallTypeId;
	private String resSmallTypeName;

	public long getResSmallTypeId() {
		return resSmallTypeId;
	}

	public void setResSmallTypeId(long resSmallTypeId) {
		this.resSmallTypeId = resSmallTypeId;
	}

	public String getResSmallTypeName() {
		return resSmallTypeName;
	}

	public void setResSmallTypeName(String resSmallTypeName) {
		this.resSmallTypeName = resSmallTypeName;
	}

}
