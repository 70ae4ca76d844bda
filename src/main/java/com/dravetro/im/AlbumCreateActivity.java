/*
 * Lets the user pick photos and publish them as one photo post. The grid shows the picked paths
 * plus one trailing tile, and any tap opens SelectImageActivity with the current list; a 200
 * result from it replaces that list. The right title button uploads every photo in one batch
 * request, then passes the returned paths to a second request that creates the post, so the two
 * requests always run in that order. On success the screen returns 200 and closes.
 */
package com.dravetro.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.CommonAdapter;
import com.dravetro.teacher.R;
import com.dravetro.teacher.ViewHolder;
import com.dravetro.teacher.activity.SelectImageActivity;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.Tool;
import com.dravetro.teacher.util.UserSP;
import com.dravetro.util.BitmapCompressor;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 上传相册: photos picked from the device go to one's own page (a photo post for no class); returns 200.
 */
public class AlbumCreateActivity extends BaseActivity {
	/**
	 * Request code for SelectImageActivity; onActivityResult acts only on this code.
	 */
	private static final int PICK = 100;
	/**
	 * Local file paths of the chosen photos. The grid adapter, the picker launch and the upload
	 * all share this list, and each picker result replaces it wholesale.
	 */
	private ArrayList<String> photos = new ArrayList<String>();
	private CommonAdapter<String> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_image);
		initTitle("上传相册", "上传");
		GridView gv = (GridView) findViewById(R.id.gv);
		gv.setAdapter(adapter = new CommonAdapter<String>(this, photos, R.layout.item_select_image) {
			@Override
			public void convert(ViewHolder helper, String item, int position) {
				helper.setImageUrl(R.id.iv, "file://" + item);
				// The checkbox in the shared item layout is hidden, so cells show only the image.
				helper.getView(R.id.cb).setVisibility(View.GONE);
			}

			@Override
			public int getCount() {
				// One cell more than there are photos, e.g. 3 photos give 4 cells; the extra last
				// cell is the tile that opens the picker.
				return super.getCount() + 1;
			}

			@Override
			public String getItem(int position) {
				return position < photos.size() ? photos.get(position) : "";
			}
		});
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Every cell, photo or extra tile, opens the picker with the current list passed
				// in "data".
				startActivityForResult(new Intent(AlbumCreateActivity.this, SelectImageActivity.class).putExtra("data", photos), PICK);
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 200 from the picker counts; any other result leaves the current photos
		// untouched.
		if (requestCode == PICK && resultCode == 200) {
			// Clearing first makes the picker's list replace the old selection instead of adding
			// to it.
			photos.clear();
			photos.addAll((ArrayList<String>) data.getSerializableExtra("data"));
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// super.onClick has already handled the back view; only the right title button goes on
		// from here.
		if (v.getId() != R.id.tv_right) return;
		if (photos.isEmpty()) {
			Tool.Toast(this, "请选择照片");
			return;
		}
		AjaxParams params = new AjaxParams();
		params.put("thumbs", "256_256,168_168");
		for (int i = 0; i < photos.size(); i++) {
			// Each photo becomes its own part named files0, files1 and so on, holding the
			// compressed image stream, with the path as the file name.
			params.put("files" + i, BitmapCompressor.decodeInputStreamFromImagePath(photos.get(i)), photos.get(i));
		}
		Http.post(this, getString(R.string.APP_UPLOADBATCH), params, new AjaxCallBack<Map<String, Object>>() {
			@Override
			public void onSuccess(Map<String, Object> t) {
				super.onSuccess(t);
				// The server's "data" list of uploaded paths is passed on unchanged to create the
				// post.
				post((List<?>) t.get("data"));
			}
		});
	}

	/**
	 * Creates the post from the uploaded image paths, with empty text and an empty class id list;
	 * both lists are sent as JSON arrays.
	 */
	private void post(List<?> paths) {
		AjaxParams params = new AjaxParams();
		params.put("type", "0");
		params.put("classIds", "[]");
		params.put("accountId", UserSP.getAccountId(this));
		params.put("content", "");
		params.put("imagePaths", new Gson().toJson(paths));
		params.put("versionFlag", "2");
		Http.post(this, getString(R.string.APP_CREATE_DYNAMIC), params, new AjaxCallBack<Map<String, Object>>() {
			@Override
			public void onSuccess(Map<String, Object> t) {
				super.onSuccess(t);
				Tool.Toast(AlbumCreateActivity.this, "上传成功");
				// 200 tells the caller that a post was created.
				setResult(200);
				finish();
			}
		});
	}
}
