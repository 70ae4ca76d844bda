package com.dravetro.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * 字符串与视图工具
 */
public class Utils {

	/** The thumbnail name of an image: addImagePixel("a/b.jpg", "_256_256") gives "a/b_256_256.jpg". */
	public static String addImagePixel(String url, String pixel) {
		if (url == null) {
			return "";
		}
		int dot = url.lastIndexOf('.');
		if (dot <= url.lastIndexOf('/')) {
			return url + pixel;
		}
		return url.substring(0, dot) + pixel + url.substring(dot);
	}

	public static void setMargins(View view, int left, int top, int right, int bottom) {
		if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
			view.requestLayout();
		}
	}

	/** Plain line breaks of server text as HTML breaks. */
	public static String getHtml(String text) {
		return text == null ? "" : text.replace("\r\n", "<br/>").replace("\n", "<br/>");
	}

	public static String replaceStr(String text, String target, String replacement) {
		return text == null ? "" : text.replace(target, replacement);
	}
}
