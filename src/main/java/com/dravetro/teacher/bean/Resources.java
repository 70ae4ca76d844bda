/*
 * Plain row bean in which every value is a string, the id included. resourceId and type can be
 * set, but only type, name, author and classification can be read back.
 */
package com.dravetro.teacher.bean;

/** 资源 (a row of MyResourcesFragment) */
public class Resources {
	private String resourceId;
	private String resourceName;
	private String author;
	private String type;
	private String classification;

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public String getClassification() {
		return classification;
	}

	public void setClassification(String classification) {
		this.classification = classification;
	}
}
