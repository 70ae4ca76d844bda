/*
 * Lists the classes stored in the local database in a multi-choice list and pre-ticks those whose
 * id matches a class in the "data" extra. The confirm button collects the ticked rows in list
 * order and returns them with code 201.
 */
package com.dravetro.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.CommonAdapter;
import com.dravetro.teacher.MyApplication;
import com.dravetro.teacher.R;
import com.dravetro.teacher.ViewHolder;
import com.dravetro.teacher.bean.ClassInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择班级: the teacher's classes, those in "data" ticked; 确定 returns 201 with the ticked ones in "data".
 */
public class SelectClassActivity extends BaseActivity {
	private ListView lv;
	private List<ClassInfo> classes;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_head);
		initTitle("选择班级", "确定");
		// The database order sets both the row order and the order of the returned list.
		classes = MyApplication.finalDb.findAll(ClassInfo.class);
		List<ClassInfo> chosen = (List<ClassInfo>) getIntent().getSerializableExtra("data");
		lv = (ListView) findViewById(R.id.lv);
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lv.setAdapter(new CommonAdapter<ClassInfo>(this, classes, R.layout.item_select_article_type) {
			@Override
			public void convert(ViewHolder helper, ClassInfo item, int position) {
				helper.setText(R.id.tv_name, item.getGradeName() + item.getName());
			}
		});
		// Matching goes by id, not by object, because classes from an extra are deserialized
		// copies; a null "data" extra skips this.
		for (int i = 0; chosen != null && i < classes.size(); i++) {
			for (ClassInfo c : chosen) {
				if (c.getId().equals(classes.get(i).getId())) lv.setItemChecked(i, true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// super still handles the back view; only tv_right builds the result.
		super.onClick(v);
		if (v.getId() == R.id.tv_right) {
			ArrayList<ClassInfo> chosen = new ArrayList<ClassInfo>();
			for (int i = 0; i < classes.size(); i++) {
				if (lv.isItemChecked(i)) chosen.add(classes.get(i));
			}
			setResult(201, new Intent().putExtra("data", chosen));
			finish();
		}
	}
}
