/*
 * Cancels every notification the app has posted, doing nothing when NotificationManager is
 * unavailable.
 */
package com.dravetro.util;

import android.app.NotificationManager;
import android.content.Context;

/**
 * 桌面角标
 */
public class BadgeUtil {

	/** The launcher badge follows the app's notifications: clearing them clears it. */
	public static void resetBadgeCount(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null) {
			nm.cancelAll();
		}
	}
}
