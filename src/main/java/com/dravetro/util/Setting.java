/*
 * Holds three index-aligned arrays for six teacher entries. Index i gives an icon from the first
 * array, an alternate icon from the second and a label from the third, so all three must be edited
 * together.
 */
package com.dravetro.util;

import com.dravetro.teacher.R;

/**
 * 常用Setting设置类
 */
public class Setting {
	// 教师端使用
		public static int[] teacher_use_images = { R.drawable.use_01,
				R.drawable.use_02, R.drawable.use_05,
				R.drawable.use_06, R.drawable.icon_common_10, R.drawable.icon_common_12 };
		public static int[] teacher_hidden_images = { R.drawable.home_01_01,
			R.drawable.home_02_01, R.drawable.home_05_01,
			R.drawable.home_06_01, R.drawable.icon_common_100, R.drawable.icon_common_122 };
		public static String[] teacher_texts = { "课件资源", "校内通知", "课程表",
				"班级圈", "德育评价", "课堂点名" };

}
