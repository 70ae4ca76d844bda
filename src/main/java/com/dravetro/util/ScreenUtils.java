/*
 * Reads the density and the width in pixels from the current resources' display metrics; the width
 * follows the current orientation.
 */
package com.dravetro.util;

import android.content.Context;

/**
 * 屏幕尺寸
 */
public class ScreenUtils {

	public static float getScreenDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
