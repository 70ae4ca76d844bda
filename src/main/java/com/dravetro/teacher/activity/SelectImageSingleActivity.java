/*
 * Shows the device's images in a grid without checkboxes, and a tap uploads that image. upload
 * posts a compressed copy asking for 256 and 168 thumbnails, then reads the first URL from the
 * reply's data list. The flag extra then decides: yes returns the URL relative to img_ip as result
 * 200, anything else sends it to saveAvatar. ClipPictrueActivity calls upload directly with its
 * cropped photo.
 */
package com.dravetro.teacher.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.CommonAdapter;
import com.dravetro.teacher.R;
import com.dravetro.teacher.ViewHolder;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.Tool;
import com.dravetro.teacher.util.UserSP;
import com.dravetro.util.BitmapCompressor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 选择一张图片: the tapped image is uploaded. With extra "flag" = "yes" it returns 200 with its path under img_ip
 * in "imgUrl"; without it the image becomes the teacher's avatar.
 */
public class SelectImageSingleActivity extends BaseActivity {
	/**
	 * Filled once in onCreate, newest first; unlike the multi-select screen, files are not checked
	 * for existence.
	 */
	private final ArrayList<String> images = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_image);
		initTitle("选择图片");
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) images.add(cursor.getString(0));
			cursor.close();
		}
		GridView gv = (GridView) findViewById(R.id.gv);
		gv.setAdapter(new CommonAdapter<String>(this, images, R.layout.item_select_image) {
			@Override
			public void convert(ViewHolder helper, String item, int position) {
				helper.setImageUrl(R.id.iv, "file://" + item);
				// The shared item layout has a checkbox; it is hidden because one tap picks the
				// image.
				helper.getView(R.id.cb).setVisibility(View.GONE);
			}
		});
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				upload(images.get(position));
			}
		});
	}

	/** Uploads the picture at path (then returns it, or makes it the avatar). */
	protected void upload(String path) {
		AjaxParams params = new AjaxParams();
		params.put("thumbs", "256_256,168_168");
		// The stream comes from BitmapCompressor, and the original path is given as the part's
		// file name.
		params.put("files0", BitmapCompressor.decodeInputStreamFromImagePath(path), path);
		Http.post(this, getString(R.string.APP_UPLOADBATCH), params, new AjaxCallBack<Map<String, Object>>() {
			@Override
			public void onSuccess(Map<String, Object> t) {
				super.onSuccess(t);
				// Expects data to be a non-empty list whose first element is the uploaded URL.
				String url = Tool.getStringValue(((List<?>) t.get("data")).get(0));
				if ("yes".equals(getIntent().getStringExtra("flag"))) {
					String base = getString(R.string.img_ip) + "/";
					// Strips img_ip plus a slash: with img_ip X and url X/a/b.jpg, imgUrl is
					// a/b.jpg, and a URL without that prefix passes whole.
					setResult(200, new Intent().putExtra("imgUrl", url.startsWith(base) ? url.substring(base.length()) : url));
					finish();
				} else {
					saveAvatar(url);
				}
			}
		});
	}

	/**
	 * Stores url as the teacher's resCenterImage on the server with versionFlag 2. Only after
	 * success is it saved in UserSP and the screen closed, so a failed save leaves the local
	 * avatar unchanged.
	 */
	private void saveAvatar(final String url) {
		AjaxParams params = new AjaxParams();
		params.put("key", "resCenterImage");
		params.put("value", url);
		params.put("versionFlag", "2");
		params.put("teaId", UserSP.getUserId(this));
		Http.post(this, getString(R.string.APP_UPDATE_PERINFO), params, new AjaxCallBack<Map<String, Object>>() {
			@Override
			public void onSuccess(Map<String, Object> t) {
				super.onSuccess(t);
				UserSP.setUserImage(SelectImageSingleActivity.this, url);
				Tool.Toast(SelectImageSingleActivity.this, "头像修改成功");
				finish();
			}
		});
	}
}
