/*
 * Static helpers shared by the screens: short toasts, starting an activity, and turning values
 * from Gson-parsed maps into text or numbers. getLongValue turns a Double such as 4.0 into "4".
 * getLongValue2, getIntValue and parseInt build on it and on parseLong, which falls back to 0 when
 * the text is not a whole number. The validators are regex checks, and only isEmail also toasts
 * why it failed. saveStringByKey and getStringByKey share the private preferences file FILE_NAME,
 * and a missing key reads as "".
 */
package com.dravetro.teacher.util;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * 常用工具: toasts, jumps, and reading the values of Gson maps (numbers arrive as Double).
 */
public class Tool {
	private static final String FILE_NAME = "tool";

	public static void Toast(Context context, String msg) {
		android.widget.Toast.makeText(context, msg, android.widget.Toast.LENGTH_SHORT).show();
	}

	public static void Jump(Context context, Class<?> cls) {
		context.startActivity(new Intent(context, cls));
	}

	/** The toast after a moral score: flag "1" added points, any other took them away. */
	public static void moralToast(Context context, String flag) {
		Toast(context, "1".equals(flag) ? "加分成功" : "扣分成功");
	}

	/** null, "", blanks and "null" are empty. */
	public static boolean isEmpty(String str) {
		// The text is trimmed before the comparison, so " null " also counts as empty.
		return str == null || str.trim().length() == 0 || "null".equals(str.trim());
	}

	public static String getStringValue(Object obj) {
		return obj == null ? "" : String.valueOf(obj);
	}

	/** A whole number as text: 4.0 gives "4", "12" gives "12", null gives "". */
	public static String getLongValue(Object obj) {
		if (obj == null) {
			return "";
		}
		if (obj instanceof Number) {
			// longValue truncates, so 4.7 gives "4".
			return String.valueOf(((Number) obj).longValue());
		}
		String s = String.valueOf(obj).trim();
		try {
			// Text is parsed as a double first so "4.0" gives "4"; text that is no number, such as
			// "abc", comes back trimmed but otherwise unchanged.
			return String.valueOf((long) Double.parseDouble(s));
		} catch (NumberFormatException e) {
			return s;
		}
	}

	public static long getLongValue2(Object obj) {
		// getLongValue passes non-numeric text through, so parseLong turns "abc" into 0; null
		// gives "" and so 0 as well.
		return parseLong(getLongValue(obj));
	}

	public static int getIntValue(Object obj) {
		// The narrowing cast keeps only the low 32 bits, so values beyond the int range wrap.
		return (int) getLongValue2(obj);
	}

	public static String getMapValue(Map<String, Object> map, String key) {
		Object value = map.get(key);
		// A stored "null" string or blank text comes back as "" rather than as that text.
		return isEmpty(getStringValue(value)) ? "" : getStringValue(value);
	}

	public static String getTvString(TextView tv) {
		return tv.getText().toString().trim();
	}

	public static long parseLong(String str) {
		try {
			// Catching RuntimeException covers both a null str (NullPointerException) and text
			// such as "4.0" or "abc", which all give 0.
			return Long.parseLong(str.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	public static int parseInt(String str) {
		// "4.0" gives 0 here because Long.parseLong rejects decimals; pass map values through
		// getLongValue first, as XListViewActivity does.
		return (int) parseLong(str);
	}

	/** A mainland mobile number: 11 digits starting 13 to 19. */
	public static boolean isPhoneNum(String phone) {
		return phone != null && Pattern.matches("^1[3-9]\\d{9}$", phone);
	}

	/** 6 to 16 letters, digits or underscores. */
	public static boolean isUserPwd(Context context, String pwd) {
		return pwd != null && Pattern.matches("^\\w{6,16}$", pwd);
	}

	public static boolean isEmail(Context context, String email) {
		if (isEmpty(email)) {
			Toast(context, "邮箱不能为空");
			return false;
		}
		if (!Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email)) {
			Toast(context, "邮箱格式不正确");
			return false;
		}
		return true;
	}

	public static void saveStringByKey(Context context, String key, String value) {
		// commit writes synchronously and returns only once the value is stored.
		context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String getStringByKey(Context context, String key) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, "");
	}
}
