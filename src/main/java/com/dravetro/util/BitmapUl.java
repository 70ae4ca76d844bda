/*
 * Produces bitmaps reduced to rough size limits, optionally rotated by the EXIF orientation found
 * at a file path. decodeBitmap and decodeBitmapFixOrientation sample while decoding from a content
 * URI in two passes: size first, then pixels. resizeBitmapFixOrientation applies the same factor
 * rule to a bitmap already in memory, through a matrix. readPictureDegree and rotaingImageView let
 * callers do the rotation step separately.
 */
package com.dravetro.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUl {
	public static Bitmap decodeBitmap(Context context, Uri imageFileUri,
			int maxWidth, int maxHeight) {
		try {
			/** 解析图片大小 */
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the size: with inJustDecodeBounds set, no pixels are
			// decoded and outWidth and outHeight are filled.
			options.inJustDecodeBounds = true;
			InputStream in = context.getContentResolver().openInputStream(imageFileUri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int width = options.outWidth;
			int height = options.outHeight;

			/** 计算压缩比例，取较大值 */
			int sampleSize = 1;
			float widthSamplesSize = (float) width / maxWidth;
			int widthSamplesCeil = (int) Math.ceil(widthSamplesSize);

			float heightSamplesSize = (float) height / maxHeight;
			int heightSamplesCeil = (int) Math.ceil(heightSamplesSize);

			if (widthSamplesCeil > 1 && heightSamplesCeil > 1) {
				if (widthSamplesCeil > heightSamplesCeil) {
					sampleSize = widthSamplesCeil;
				} else {
					sampleSize = heightSamplesCeil;
				}
			}

			/** 解码Bitmap图像 */
			options.inJustDecodeBounds = false;
			// The decoder treats inSampleSize as a power of two, rounding down, so a computed 3
			// decodes at half size.
			options.inSampleSize = sampleSize;

			in = context.getContentResolver().openInputStream(imageFileUri);
			Bitmap b = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return b;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any exception, such as an unreadable URI, ends here with null.
		return null;
	}

	// 比例变成pixl图片
	public static Bitmap resizeBitmapFixOrientation(Context context,
			Bitmap bitmap, String path, int maxWidth, int maxHeight) {
		try {
			// Rotation comes from the EXIF tag of the file at path, while the pixels come from the
			// given bitmap. The default 1 (normal) and any tag other than the three rotations
			// leave the angle at 0.
			int nowAngle = 0;
			int angle = 0;
			android.media.ExifInterface exif = new android.media.ExifInterface(
					path);
			nowAngle = exif.getAttributeInt(
					android.media.ExifInterface.TAG_ORIENTATION, 1);
			switch (nowAngle) {
			case android.media.ExifInterface.ORIENTATION_ROTATE_90:
				angle = 90;
				break;
			case android.media.ExifInterface.ORIENTATION_ROTATE_180:
				angle = 180;
				break;
			case android.media.ExifInterface.ORIENTATION_ROTATE_270:
				angle = 270;
				break;
			}
			Matrix mat = new Matrix();
			mat.preRotate(angle);
			int sampleSize = 1;
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			/** 计算压缩比例，取较大值 */
			float widthSamplesSize = (float) width / maxWidth;
			int widthSamplesCeil = (int) Math.ceil(widthSamplesSize);
			float heightSamplesSize = (float) height / maxHeight;
			int heightSamplesCeil = (int) Math.ceil(heightSamplesSize);
			if (widthSamplesCeil > 1 && heightSamplesCeil > 1) {
				if (widthSamplesCeil > heightSamplesCeil) {
					sampleSize = widthSamplesCeil;
				} else {
					sampleSize = heightSamplesCeil;
				}
			}
			// The matrix scales by 1/sampleSize after rotating, so any whole factor applies
			// exactly. With an 800x800 limit, a 3000x4000 bitmap gets 4 and 5, is scaled by 1/5 to
			// 600x800, and a 90 degree tag turns it into 800x600.
			mat.postScale(1f / sampleSize, 1f / sampleSize); // the whole image, scaled down

			// With filtering on, createBitmap returns a bitmap sized to the transformed bounds.
			// Any exception returns null.
			return Bitmap.createBitmap(bitmap, 0, 0, width, height, mat,
					true);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// 矫正图片
	public static Bitmap decodeBitmapFixOrientation(Context context,
			Uri imageFileUri, String path, int maxWidth, int maxHeight) {
		try {
			int nowAngle = 0;
			int angle = 0;

			// path and imageFileUri must name the same image: the EXIF rotation is read from the
			// path, while the size and pixels come from the URI.
			android.media.ExifInterface exif = new android.media.ExifInterface(
					path);
			nowAngle = exif.getAttributeInt(
					android.media.ExifInterface.TAG_ORIENTATION, 1);
			switch (nowAngle) {
			case android.media.ExifInterface.ORIENTATION_ROTATE_90:
				angle = 90;
				break;
			case android.media.ExifInterface.ORIENTATION_ROTATE_180:
				angle = 180;
				break;
			case android.media.ExifInterface.ORIENTATION_ROTATE_270:
				angle = 270;
				break;
			}
			Matrix mat = new Matrix();
			mat.preRotate(angle);
			/** 解析图片大小 */
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = context.getContentResolver().openInputStream(imageFileUri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int width = options.outWidth;
			int height = options.outHeight;
			/** 计算压缩比例，取较大值 */
			int sampleSize = 1;
			float widthSamplesSize = (float) width / maxWidth;
			int widthSamplesCeil = (int) Math.ceil(widthSamplesSize);

			float heightSamplesSize = (float) height / maxHeight;
			int heightSamplesCeil = (int) Math.ceil(heightSamplesSize);

			if (widthSamplesCeil > 1 && heightSamplesCeil > 1) {
				if (widthSamplesCeil > heightSamplesCeil) {
					sampleSize = widthSamplesCeil;
				} else {
					sampleSize = heightSamplesCeil;
				}
			}
			/** 解码Bitmap图像 */
			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;

			in = context.getContentResolver().openInputStream(imageFileUri);
			Bitmap b = BitmapFactory.decodeStream(in, null, options);
			in.close();

			// Rotation is applied after sampling, so the limits were compared with the stored,
			// unrotated size. A null decode throws here and ends in the null return.
			return Bitmap.createBitmap(b, 0, 0, b.getWidth(),
					b.getHeight(), mat, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/*** 
	 * 描述:旋转图片（度数）.
	 * @param angle
	 * @param bitmap
	 * @return Bitmap
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		// Rotation is about the origin, but createBitmap fits the output to the rotated bounds, so
		// 90 or 270 swaps width and height.
		matrix.postRotate(angle);
		return Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/*** 
	 * 描述:判断图片是否旋转及旋转角度，得到旋转角度后，才可以去判断是使用宽还是使用高来决定压缩比例.
	 * @param path
	 * @return int
	 */
	public static int readPictureDegree(String path) {
		// Flips, a missing tag or an IOException all give 0.
		int degree = 0;
		try {
			android.media.ExifInterface exifInterface = new android.media.ExifInterface(
					path);
			int orientation = exifInterface.getAttributeInt(
					android.media.ExifInterface.TAG_ORIENTATION,
					android.media.ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case android.media.ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case android.media.ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case android.media.ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}
}
