package com.dravetro.util;

import android.content.Context;
import android.graphics.Color;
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
			lv.addHeaderView(notFound, null, false);
		} else if (!show && notFound != null) {
			lv.removeHeaderView(notFound);
			NOT_FOUND.remove(lv);
		}
	}
}
