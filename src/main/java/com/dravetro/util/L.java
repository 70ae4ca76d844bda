/*
 * A global switch for logging, held in a mutable static flag that is true by default.
 */
package com.dravetro.util;

/**
 * 日志开关
 */
public class L {
	public static boolean isDebug = true;
}
