/*
 * String and view helpers. addImagePixel puts a size suffix before the extension, and getHtml and
 * replaceStr turn null into "". setMargins changes only views whose params carry margins.
 * setNetVideoBitmap reads the first frame of a remote video on its own thread and posts it to the
 * ImageView.
 */
package com.dravetro.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.HashMap;

/**
 * 字符串与视图工具
 */
public class Utils {

	/** The thumbnail name of an image: addImagePixel("a/b.jpg", "_256_256") gives "a/b_256_256.jpg". */
	public static String addImagePixel(String url, String pixel) {
		if (url == null) {
			return "";
		}
		int dot = url.lastIndexOf('.');
		// A dot before the last slash belongs to a folder name, so "a.b/c" gives "a.b/c_256_256";
		// a name with no dot also just gets the suffix.
		if (dot <= url.lastIndexOf('/')) {
			return url + pixel;
		}
		return url.substring(0, dot) + pixel + url.substring(dot);
	}

	public static void setMargins(View view, int left, int top, int right, int bottom) {
		if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
			// The params were changed in place, so requestLayout is needed for the new margins to
			// be applied.
			view.requestLayout();
		}
	}

	/** Plain line breaks of server text as HTML breaks. */
	public static String getHtml(String text) {
		// "\r\n" is replaced first so a Windows break becomes one <br/> and no stray "\r" is left.
		return text == null ? "" : text.replace("\r\n", "<br/>").replace("\n", "<br/>");
	}

	/** Shows the first frame of the video at url in iv once it is read (off the main thread). */
	public static void setNetVideoBitmap(final ImageView iv, final String url) {
		new Thread(new Runnable() {
			public void run() {
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				try {
					// The headers map is empty; this overload reads a network source.
					retriever.setDataSource(url, new HashMap<String, String>());
					final Bitmap frame = retriever.getFrameAtTime();
					if (frame != null) {
						// post moves the update to the UI thread, since views may only be changed
						// there.
						iv.post(new Runnable() {
							public void run() {
								iv.setImageBitmap(frame);
							}
						});
					}
				} catch (RuntimeException e) {
					// not a readable video: the cell keeps its placeholder
				} finally {
					try {
						retriever.release();
					} catch (Exception e) {
						// already released
					}
				}
			}
		}).start();
	}

	public static String replaceStr(String text, String target, String replacement) {
		return text == null ? "" : text.replace(target, replacement);
	}
}
