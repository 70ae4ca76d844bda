/*
 * A ViewPager that catches the IllegalArgumentException its base touch interception can throw, and
 * treats that touch as not intercepted.
 */
package com.dravetro.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 图片浏览的ViewPager: a touch that a zoomed page's multi-touch confuses is dropped instead of crashing.
 */
public class PhotoViewPager extends ViewPager {

	public PhotoViewPager(Context context) {
		super(context);
	}

	public PhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Returning false leaves the event with the child page, for example a zoomed image
			// handling a multi-touch gesture.
			return false;
		}
	}
}
