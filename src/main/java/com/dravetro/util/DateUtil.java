/*
 * Converts between Date and "yyyy-MM-dd HH:mm:ss" strings in the device's default time zone, and
 * turns such strings into relative text, a Chinese month name, a padded day or a time of day. Most
 * parse errors are caught and turned into an empty string, null or a fixed message. Beyond that it
 * offers a shared double-click guard, a count formatter and a weekend check. Only lastClickTime
 * holds state.
 */
package com.dravetro.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
* 描述:日期工具类.
 */
@SuppressLint("SimpleDateFormat")
public class DateUtil {

	/**
	 * 
	 * 描述:得到当前日期时间.
	 */
	public static String getNow() {
		// A new formatter is made on each call because SimpleDateFormat keeps mutable parse state,
		// so none is shared between threads.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date());
	}

	public static String friendlyTime(String strTime) {
		String ftime = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date time = sdf.parse(strTime);
			Calendar cal = Calendar.getInstance();

			// This is the number of whole seconds from strTime to now. Zero or a future time gives
			// "刚刚".
			int times = (int) ((cal.getTimeInMillis() - time.getTime()) / 1000);

			if (times <= 0) {
				ftime = "刚刚";
			} else if (times > 0 && times < 60) {
				ftime = times + "秒前";
			} else if (times >= 60 && times < 3600) {
				ftime = Math.max(times / 60, 1) + "分钟前";
			} else if (times >= 3600 && times < 86400) {
				ftime = times / 3600 + "小时前";
			} else if (times >= 86400 && times < 2592000) { // 86400 * 30
				int days = times / 86400;
				ftime = days + "天前";
			} else if (times >= 2592000 && times < 31104000) { // 86400 * 360
				int months = times / 2592000;
				ftime = months + "月前";
			} else {
				int years = times / 31104000;
				ftime = years + "年前";
			}

		} catch (ParseException e) {
			// An unparseable string gives this fixed text instead of a time.
			ftime = "时间不见了";
			e.printStackTrace();
		}

		return ftime;
	}
	/**
	 * 
	 * 描述:获取月份.
	 * @param strTime
	 */
	public static String getDateMonth(String strTime) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date time = sdf.parse(strTime);
			Calendar calender = Calendar.getInstance();
			calender.setTime(time);
			// Calendar.MONTH is zero-based, so 0 maps to 一月. An unparseable string returns "".
			switch (calender.get(Calendar.MONTH)) {
			case 0:
				return "一月";
			case 1:
				return "二月";
			case 2:
				return "三月";
			case 3:
				return "四月";
			case 4:
				return "五月";
			case 5:
				return "六月";
			case 6:
				return "七月";
			case 7:
				return "八月";
			case 8:
				return "九月";
			case 9:
				return "十月";
			case 10:
				return "十一月";
			case 11:
				return "十二月";
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "";
	}
	/**
	 * 
	 * 描述: 获取日期(DD).
	 * @param strTime
	 */
	public static String getDateDay(String strTime){
		String day="";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date time = sdf.parse(strTime);
			Calendar calender = Calendar.getInstance();
			calender.setTime(time);
			int years = calender.get(Calendar.YEAR);
			int months = calender.get(Calendar.MONTH);
			int days = calender.get(Calendar.DAY_OF_MONTH);
			Calendar calenderNow = Calendar.getInstance();
			int yearsNow = calenderNow.get(Calendar.YEAR);
			int monthsNow = calenderNow.get(Calendar.MONTH);
			int daysNow = calenderNow.get(Calendar.DAY_OF_MONTH);
			// "Today" means the same year, month and day as the device clock. Otherwise the day is
			// padded to two digits, so 5 gives "05".
			if(years==yearsNow && months==monthsNow && days==daysNow){
				day="今天";
			}else{
				if(days<10){
					day="0"+days;
				}else{
					day=days+"";
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return day;
	}
	
	/**
	 * 
	 * 描述:获取时间（hh：mm:ss）.
	 * @param strTime
	 */
	public static String getDateTime(String strTime){
		String time="";
		try {
			SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Only the clock part is kept, so a time of 08:05:09 gives "08:05:09". A parse failure
			// gives "".
			Date time2 = sdf.parse(strTime);
			time=sdf2.format(time2);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}
	/**
	 * 
	 * 描述:字符转日期.
	 * @param str
	 */
	public static Date stringToDate(String str) {
		// Returns null when the string does not match the pattern.
		Date result = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			result = sdf.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 描述:将一个Date转成String. 输出格式为: yyyy-MM-dd HH:mm:ss
	 * 
	 * @param date
	 *            输入日期
	 */
	public static String formatDate(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}

	/**
	 * One value is shared by every caller in the process, so a second tap anywhere within 800 ms
	 * counts. It starts at 0, so the first call returns false.
	 */
	private static long lastClickTime;

	/** True when called again within 800 ms of the last call that returned false. */
	public static boolean isFastDoubleClick() {
		long now = System.currentTimeMillis();
		if (now - lastClickTime < 800) {
			return true;
		}
		lastClickTime = now;
		return false;
	}

	public static String formatNowDate() {
		return getNow();
	}

	/** Counts up to 9999 as they are, larger ones in 万 with one decimal: 12345 gives "1.2万". */
	public static String getFriendCountStr(long count) {
		if (count < 10000) {
			return String.valueOf(count);
		}
		// String.format uses the default locale, so the decimal separator follows it.
		return String.format("%.1f万", count / 10000.0);
	}

	public static boolean isWeekend() {
		// The day comes from the device's default time zone.
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		return day == Calendar.SATURDAY || day == Calendar.SUNDAY;
	}

}
