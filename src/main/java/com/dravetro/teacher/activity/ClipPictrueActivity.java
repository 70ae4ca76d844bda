/*
 * Opens the camera at once, telling it to write to a fresh cache file. On return it crops the
 * largest centred square, writes it over the same file as JPEG and passes the path to the
 * inherited upload. Cancelling, a failed decode or a failed write closes the screen without
 * uploading.
 */
package com.dravetro.teacher.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照换头像: takes a picture with the device's camera, cuts the middle square out of it and makes it the avatar.
 */
public class ClipPictrueActivity extends SelectImageSingleActivity {
	private static final int TAKE = 1;
	private File photo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The timestamp gives each capture its own file name, so an older photo is never picked up
		// by mistake.
		photo = new File(getExternalCacheDir(), "avatar" + System.currentTimeMillis() + ".jpg");
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo)), TAKE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// super.onActivityResult always runs first; results for other request codes end there.
		if (requestCode != TAKE) return;
		Bitmap taken = resultCode == RESULT_OK ? BitmapFactory.decodeFile(photo.getPath()) : null;
		if (taken == null) {
			finish();
			return;
		}
		// A 4000x3000 photo gives side 3000 and offsets (500, 0), so the middle 3000x3000 is kept.
		int side = Math.min(taken.getWidth(), taken.getHeight());
		Bitmap square = Bitmap.createBitmap(taken, (taken.getWidth() - side) / 2, (taken.getHeight() - side) / 2, side, side);
		// Quality 90. Overwriting the captured file means upload sends the cropped square, not the
		// full photo.
		try (FileOutputStream out = new FileOutputStream(photo)) {
			square.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			finish();
			return;
		}
		upload(photo.getPath());
	}
}
