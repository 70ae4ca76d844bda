/*
 * Builds small dark horizontal menus in a PopupWindow below an anchor view. Each public method
 * gives show a set of labels and matching click actions, and show makes one TextView per label.
 * Every item dismisses the popup first and then runs its action; the copy action puts content on
 * the clipboard as plain text.
 */
package com.dravetro.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 弹出菜单 over a comment (复制, and 删除 for who may delete it) and the 班级圈 "+" menu (照片, 视频).
 */
public class PopupWindowUtil {

	/** 复制 and 删除 over anchor; 删除 runs delete. */
	public static void showPopUp2(Context context, View anchor, String content, List<Map<String, Object>> list,
			View.OnClickListener delete) {
		show(context, anchor, new String[] { "复制", "删除" }, new View.OnClickListener[] { copy(context, content), delete });
	}

	/** 复制 over anchor. */
	public static void showPopUp3(Context context, View anchor, String content, List<Map<String, Object>> list) {
		show(context, anchor, new String[] { "复制" }, new View.OnClickListener[] { copy(context, content) });
	}

	/** 照片 and 视频 under anchor. */
	public static void showSelectBjqPopUp(Context context, View anchor, View.OnClickListener photo, View.OnClickListener video) {
		show(context, anchor, new String[] { "照片", "视频" }, new View.OnClickListener[] { photo, video });
	}

	/**
	 * context and content are captured here, and the clipboard is written only when the item is
	 * tapped.
	 */
	private static View.OnClickListener copy(final Context context, final String content) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
						.setPrimaryClip(ClipData.newPlainText("content", content));
			}
		};
	}

	private static void show(Context context, View anchor, String[] labels, final View.OnClickListener[] actions) {
		LinearLayout menu = new LinearLayout(context);
		menu.setBackgroundColor(0xEE333333);
		// Making the popup focusable lets the back key and outside taps dismiss it.
		final PopupWindow popup = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// labels and actions are parallel, so an actions array shorter than labels throws.
		for (int i = 0; i < labels.length; i++) {
			TextView item = new TextView(context);
			item.setText(labels[i]);
			item.setTextColor(0xFFFFFFFF);
			item.setGravity(Gravity.CENTER);
			item.setPadding(32, 20, 32, 20);
			// Copied into a final local so each item's listener keeps its own action.
			final View.OnClickListener action = actions[i];
			item.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The menu closes before the action runs, so it is gone even if the action
					// opens another screen.
					popup.dismiss();
					action.onClick(v);
				}
			});
			menu.addView(item);
		}
		// A background drawable is set because older Android versions only dismiss on an outside
		// touch when one is present.
		popup.setBackgroundDrawable(new ColorDrawable(0));
		popup.setOutsideTouchable(true);
		// The menu opens below the anchor, aligned to its left edge.
		popup.showAsDropDown(anchor);
	}
}
