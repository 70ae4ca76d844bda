/*
 * Holds one attachment: a resource name, a file reference, the owning infId, a type string and a
 * size stored as a double. It is Serializable so it can travel in intent extras or bundles, and it
 * has only plain accessors.
 */
package com.dravetro.teacher.bean;

import java.io.Serializable;

/** 附件 */
public class Enclosure implements Serializable {
	private static final long serialVersionUID = 1L;
	private String resName;
	private String enclosureFile;
	private long infId;
	private String type;
	private double fileSize;
	
	public String getResName() {
		return resName;
	}

	public void setResName(String resName) {
		this.resName = resName;
	}

	public String getEnclosureFile() {
		return enclosureFile;
	}

	public void setEnclosureFile(String enclosureFile) {
		this.enclosureFile = enclosureFile;
	}

	public long getInfId() {
		return infId;
	}

	public void setInfId(long infId) {
		this.infId = infId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public double getFileSize() {
		return fileSize;
	}

	public void setFileSize(double fileSize) {
		this.fileSize = fileSize;
	}

}
