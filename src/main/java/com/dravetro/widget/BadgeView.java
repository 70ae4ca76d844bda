/*
 * Styles itself as a red rounded count and starts hidden; show and hide switch its visibility. The
 * target constructor puts a FrameLayout where the target was in its parent, with the target's
 * layout params. It then adds the target to fill the frame and the badge on top of it.
 * setBadgePosition takes effect only while the badge sits in a FrameLayout.
 */
package com.dravetro.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 未读角标: a small red count over a view (1 top left, 2 top right, 3 bottom left, 4 bottom right, 5 centre).
 * Made for a target it wraps the target; in a layout it stands where it is put.
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		style();
	}

	public BadgeView(Context context, View target) {
		super(context);
		style();
		// The target must already have a parent, or this throws.
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams params = target.getLayoutParams();
		// The target comes out before the frame goes in at the same index, so the siblings keep
		// their order.
		parent.removeView(target);
		FrameLayout frame = new FrameLayout(context);
		parent.addView(frame, index, params);
		frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The badge is added last so it draws above the target.
		frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private void style() {
		GradientDrawable round = new GradientDrawable();
		round.setColor(Color.rgb(0xe5, 0x39, 0x35));
		round.setCornerRadius(40);
		setBackground(round);
		setTextColor(Color.WHITE);
		setTextSize(11);
		setGravity(Gravity.CENTER);
		setPadding(10, 0, 10, 0);
		// The badge stays hidden until show(), even after text is set.
		setVisibility(GONE);
	}

	public void setBadgePosition(int position) {
		if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
			// Index 0 is filler so positions 1 to 5 match the table; any value outside 0 to 5
			// throws ArrayIndexOutOfBoundsException.
			int[] gravity = { 0, Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT, Gravity.BOTTOM | Gravity.LEFT,
					Gravity.BOTTOM | Gravity.RIGHT, Gravity.CENTER };
			((FrameLayout.LayoutParams) getLayoutParams()).gravity = gravity[position];
		}
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(GONE);
	}
}
