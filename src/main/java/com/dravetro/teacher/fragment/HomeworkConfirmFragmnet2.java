package com.dravetro.teacher.fragment;

/**
 * 已确认: the receivers of the "data" Message who have read it, with the time they did.
 */
public class HomeworkConfirmFragmnet2 extends HomeworkConfirmFragmnet1 {

	@Override
	protected boolean showsRead() {
		return true;
	}
}
