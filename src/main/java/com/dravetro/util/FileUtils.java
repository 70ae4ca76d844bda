/*
 * Helpers for the external storage path, creating folders and showing sizes. formatFileSize picks
 * the largest unit in which the value stays below 1024, with two decimals.
 */
package com.dravetro.util;

import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件工具
 */
public class FileUtils {

	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static void createFolder(String path) {
		// mkdirs also creates missing parent folders; its result is ignored.
		new File(path).mkdirs();
	}

	/** 512 gives "512B", 2560 gives "2.50KB", 3 * 1024 * 1024 gives "3.00MB". */
	public static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		// Anything from 1 GB up lands here: 1.5 GB gives "1.50GB".
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}
}
