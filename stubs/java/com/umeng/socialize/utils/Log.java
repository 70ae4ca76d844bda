/* Stand-in for the Umeng social share SDK (a share service is not rebuilt): its log switch. */
package com.umeng.socialize.utils;

public class Log {
	public static boolean LOG;
}
