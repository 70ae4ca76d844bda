/*
 * Draws a header view over the top of an expandable list while the first visible group is
 * expanded, copying that group's text into it. The header is never added as a child: onLayout
 * measures and places it at the list's full width, and dispatchDraw paints it over the rows on
 * every draw.
 */
package com.dravetro.im;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

/**
 * 分组列表: an expandable list whose header view stays pinned at the top, naming the group being scrolled.
 * The header's first TextView shows the group's text (the adapter's group name).
 */
public class QQListView extends ExpandableListView {
	private View header;

	public QQListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHeaderView(View header) {
		this.header = header;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (header != null) {
			// Exactly the list's width, with the height left to the header's own needs.
			header.measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
			header.layout(0, 0, r - l, header.getMeasuredHeight());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The group of the first visible row, whether that row is the group itself or one of its
		// children; a negative group draws no header.
		int group = getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
		if (header == null || getExpandableListAdapter() == null || group < 0 || !isGroupExpanded(group)) return;
		// A fresh group view is built from the adapter only to read its text.
		View shown = getExpandableListAdapter().getGroupView(group, true, null, this);
		if (header instanceof TextView && shown instanceof TextView) {
			((TextView) header).setText(((TextView) shown).getText());
		}
		drawChild(canvas, header, getDrawingTime());
	}
}
