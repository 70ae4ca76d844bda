/*
 * Stand-in for the JPush push service (a push service is not rebuilt): it keeps the alias and tags the app sets
 * and answers each call as registered (code 0) on the main thread. A pushed message reaches the app as the service's
 * broadcast ACTION_MESSAGE_RECEIVED, with the message under EXTRA_MESSAGE and its extras (JSON) under EXTRA_EXTRA;
 * here a test or a run sends that broadcast.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	private static String alias;
	private static Set<String> tags = Collections.emptySet();

	public static void setDebugMode(boolean debug) {
	}

	/**
	 * Empty in this stub, while the real JPushInterface.init starts the JPush push service.
	 */
	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
		setAliasAndTags(context, alias, tags, callback);
	}

	public static void setAliasAndTags(Context context, final String alias, Set<String> tags,
			final TagAliasCallback callback) {
		JPushInterface.alias = alias;
		final Set<String> kept = tags == null ? JPushInterface.tags : new LinkedHashSet<String>(tags);
		JPushInterface.tags = kept;
		// The callback always gets code 0 here, whereas JPush reports a nonzero code when setting
		// alias or tags fails.
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					callback.gotResult(0, alias, kept);
				}
			});
		}
	}

	public static Set<String> getTags() {
		return tags;
	}
}
