/*
 * Receiver entry for an outgoing message, holding a type code, an id and a display name. It is set
 * once in the constructor and has no accessors.
 */
package com.dravetro.teacher.bean;

/** 接收者 (receiveType 3 班级, 4 学生, 5 部门, 6 教师) */
public class ReceivePojo {
	private int receiveType;
	private long receiveId;
	private String receiveName;

	public ReceivePojo(int receiveType, long receiveId, String receiveName) {
		this.receiveType = receiveType;
		this.receiveId = receiveId;
		this.receiveName = receiveName;
	}
}
