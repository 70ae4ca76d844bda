/*
 * Lists the device's images, newest change first, leaving out any whose file is gone, and shows
 * them in a grid whose checkboxes mirror selected. A tap toggles the path in selected, capped at
 * num, then redraws the grid so convert reads selected again. 完成 returns selected, which began as
 * a copy of the caller's data extra.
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
import com.dravetro.teacher.util.Tool;

import java.io.File;
import java.util.ArrayList;

/**
 * 选择图片: the device's images, newest first; up to "num" (default 9) are ticked, starting from the paths in
 * "data". 完成 returns result 200 with the ticked paths in "data".
 */
public class SelectImageActivity extends BaseActivity {
	/**
	 * Returned in place of RESULT_OK, so the caller must compare against 200.
	 */
	private static final int RESULT_CODE_PHOTO = 200;
	private final ArrayList<String> images = new ArrayList<String>();
	/**
	 * A copy of the incoming paths, so toggling never changes the caller's list.
	 */
	private ArrayList<String> selected;
	private int num;
	private CommonAdapter<String> adapter;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_image);
		initTitle("选择图片", "完成");
		// Without a num extra, up to 9 may be picked.
		num = getIntent().getIntExtra("num", 9);
		ArrayList<String> given = (ArrayList<String>) getIntent().getSerializableExtra("data");
		selected = given == null ? new ArrayList<String>() : new ArrayList<String>(given);
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Entries whose file no longer exists are skipped, so the grid has no broken
				// tiles.
				if (new File(cursor.getString(0)).exists()) {
					images.add(cursor.getString(0));
				}
			}
			cursor.close();
		}
		GridView gv = (GridView) findViewById(R.id.gv);
		adapter = new CommonAdapter<String>(this, images, R.layout.item_select_image) {
			@Override
			public void convert(ViewHolder helper, String item, int position) {
				helper.setImageUrl(R.id.iv, "file://" + item);
				helper.setChecked(R.id.cb, selected.contains(item));
			}
		};
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = images.get(position);
				// Removing is always allowed, but adding stops at num. With num 9 and 9 picked, a
				// tenth tap shows 最多选择9张图片 and changes nothing.
				if (selected.contains(path)) {
					selected.remove(path);
				} else if (selected.size() < num) {
					selected.add(path);
				} else {
					Tool.Toast(SelectImageActivity.this, "最多选择" + num + "张图片");
				}
				// Every row is redrawn because convert reads selected, not a flag stored per row.
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.tv_right) {
			// Paths from the incoming data that were never in the grid stay in selected and are
			// returned too.
			setResult(RESULT_CODE_PHOTO, new Intent().putExtra("data", selected));
			finish();
		}
	}
}
