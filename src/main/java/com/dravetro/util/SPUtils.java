/*
 * Stores and reads values in the private preferences file FILE_NAME, choosing the
 * SharedPreferences method by runtime type. put goes by the value's type and get by the default's
 * type, so a key must be read with a default of the same type it was stored with. Every other
 * type, Double and null included, goes through String.valueOf.
 */
package com.dravetro.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences by the type of the default value
 */
public class SPUtils {
	private static final String FILE_NAME = "share_data";

	public static void put(Context context, String key, Object value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else {
			// null is stored as the text "null", and a Double 1.5 as "1.5".
			editor.putString(key, String.valueOf(value));
		}
		// commit blocks until the value is written.
		editor.commit();
	}

	public static Object get(Context context, String key, Object defaultObject) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		}
		// A null default gives null for a missing key, and reading a key stored as another type
		// throws ClassCastException.
		return sp.getString(key, defaultObject == null ? null : String.valueOf(defaultObject));
	}
}
