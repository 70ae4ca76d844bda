/*
 * Decodes an image file scaled down by a power of two and re-encodes it as JPEG in memory. The
 * bytes come back as a stream, or null when the file cannot be decoded.
 */
package com.dravetro.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 上传前压缩图片: at most 1280 px on the long side, JPEG quality 80.
 */
public class BitmapCompressor {

	public static InputStream decodeInputStreamFromImagePath(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the width and height, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int longSide = Math.max(options.outWidth, options.outHeight);
		options.inSampleSize = 1;
		// The sample size doubles until the long side fits: for 4000 px, 4000 then 2000 are too
		// big, and at 4 it is 1000, so inSampleSize is 4.
		while (longSide / options.inSampleSize > 1280) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return new ByteArrayInputStream(out.toByteArray());
	}
}
