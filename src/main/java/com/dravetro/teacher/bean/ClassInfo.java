/*
 * Serializable, so a class can travel in an Intent; MainActivity reads id, gradeName, name and
 * classHeadId from the first stored row.
 */
package com.dravetro.teacher.bean;

import java.io.Serializable;

/** 班级 (FinalDb table ClassInfo) */
public class ClassInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * A String id, which FinalDb uses as this table's key.
	 */
	private String id;
	private String name;
	/**
	 * Shown before name, so 三年级 and 2班 display as 三年级2班.
	 */
	private String gradeName;
	private String semesterId;
	private String classHeadId;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGradeName() {
		return gradeName;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

	public String getSemesterId() {
		return semesterId;
	}

	public String getClassHeadId() {
		return classHeadId;
	}
}
