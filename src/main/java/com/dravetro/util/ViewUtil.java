/*
 * Helpers for TextView decoration, grid height and an empty-list placeholder. NOT_FOUND maps each
 * ListView to the placeholder header it was given. That lets showNotFoundView add at most one per
 * list and later remove that same view, and the weak keys let a discarded list's entry go away.
 */
package com.dravetro.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 视图工具
 */
public class ViewUtil {
	private static final Map<ListView, TextView> NOT_FOUND = new WeakHashMap<ListView, TextView>();

	/** Link text in the TextView's own colour, not underlined. */
	public static void setNoUnderline(TextView tv) {
		// Only the underline bit is cleared; the other paint flags are kept.
		tv.setPaintFlags(tv.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
		tv.setLinksClickable(false);
	}

	/** The arrow after text: up while the part it opens shows, down while hidden. */
	public static void setArrowOrUpBtn(Context context, boolean up, TextView tv) {
		tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, up ? com.dravetro.teacher.R.drawable.sel02 : com.dravetro.teacher.R.drawable.sel01, 0);
	}

	/** drawable after the text of tv when show, none otherwise. */
	public static void setdrawableRtBtn(Context context, TextView tv, int drawable, boolean show) {
		tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, show ? drawable : 0, 0);
	}

	/** A grid inside a scrolling list: as tall as all its rows. */
	public static void setGridViewHeightBasedOnChildren(GridView gv) {
		ListAdapter adapter = gv.getAdapter();
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		View item = adapter.getView(0, null, gv);
		int fixedHeight = item.getLayoutParams() == null ? 0 : item.getLayoutParams().height; // the item's own height
		// The width is left free, and the height is exact when the item declares a fixed pixel
		// height; only the first item is measured, so every row is taken to be that tall.
		item.measure(View.MeasureSpec.UNSPECIFIED, fixedHeight > 0
				? View.MeasureSpec.makeMeasureSpec(fixedHeight, View.MeasureSpec.EXACTLY) : View.MeasureSpec.UNSPECIFIED);
		int columns = Math.max(1, gv.getNumColumns());
		// This is ceiling division: 7 items in 3 columns give 3 rows.
		int rows = (adapter.getCount() + columns - 1) / columns;
		// The grid must already have layout params, that is, already sit in a layout.
		ViewGroup.LayoutParams params = gv.getLayoutParams();
		// Spacing counts only between rows: 3 rows of 100 px, spacing 10 and padding 5 top and
		// bottom give 330.
		params.height = rows * item.getMeasuredHeight() + (rows - 1) * gv.getVerticalSpacing() + gv.getPaddingTop()
				+ gv.getPaddingBottom();
		gv.setLayoutParams(params);
	}

	/** Shows 暂无数据 as the list's header while it has no rows. */
	public static void showNotFoundView(Context context, ListView lv, boolean show) {
		TextView notFound = NOT_FOUND.get(lv);
		if (show && notFound == null) {
			notFound = new TextView(context);
			NOT_FOUND.put(lv, notFound);
			notFound.setText("暂无数据");
			notFound.setTextColor(Color.GRAY);
			notFound.setGravity(Gravity.CENTER);
			notFound.setPadding(0, 80, 0, 80);
			// The header is not selectable, so tapping the placeholder does nothing.
			lv.addHeaderView(notFound, null, false);
		} else if (!show && notFound != null) {
			// Removed and forgotten together, so a later empty state builds a new placeholder.
			lv.removeHeaderView(notFound);
			NOT_FOUND.remove(lv);
		}
	}
}
