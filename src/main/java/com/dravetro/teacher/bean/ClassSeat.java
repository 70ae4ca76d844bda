/*
 * Holds one seat cell for attendance and seat adjustment; axesX and axesY place it in the grid. A
 * new seat starts with type 1 and status NORMAL. The student, name, position and status all have
 * setters, so seats can be filled and rearranged, while id is read-only.
 */
package com.dravetro.teacher.bean;

import com.dravetro.teacher.attendance.AdjustSeatActivity;

import java.io.Serializable;

/** 座位: a seat of a class's grid (column axesX, row axesY), its student, today's mark type ("1" normal) and, while seats are adjusted, its state. */
public class ClassSeat implements Serializable {
	private static final long serialVersionUID = 1L;
	private long id;
	/**
	 * Has a setter so a student can be moved to another seat while id stays with the seat.
	 */
	private long stuId;
	private String name;
	/**
	 * Defaults to "1", so a seat nobody has marked reads as normal.
	 */
	private String type = "1";
	/**
	 * Only a getter exists, so this keeps whatever value it was given when filled.
	 */
	private String typeCopy;
	private int axesX;
	private int axesY;
	/**
	 * Uses AdjustSeatActivity's enum, so this bean depends on that activity; each seat starts
	 * NORMAL.
	 */
	private AdjustSeatActivity.ItemStatus status = AdjustSeatActivity.ItemStatus.NORMAL;

	public long getId() {
		return id;
	}

	public long getStuId() {
		return stuId;
	}

	public void setStuId(long stuId) {
		this.stuId = stuId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypeCopy() {
		return typeCopy;
	}

	public int getAxesX() {
		return axesX;
	}

	public void setAxesX(int axesX) {
		this.axesX = axesX;
	}

	public int getAxesY() {
		return axesY;
	}

	public void setAxesY(int axesY) {
		this.axesY = axesY;
	}

	public AdjustSeatActivity.ItemStatus getStatus() {
		return status;
	}

	public void setStatus(AdjustSeatActivity.ItemStatus status) {
		this.status = status;
	}
}
