/*
 * Holds only a nested callback interface; the outer class has no members of its own.
 */
package com.dravetro.teacher;

/**
 * 选择文件夹: what a media picker does when a folder is chosen.
 */
public class ListImageDirPopupWindow {

	public interface OnImageDirSelected {
		void selected();
	}
}
