/*
 * Lists the classes from the local database, each shown as grade name plus class name, and opens
 * ClassCircleActivity for the tapped one. One list backs both the adapter and the click handler,
 * so a position maps straight to its class.
 */
package com.dravetro.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.CommonAdapter;
import com.dravetro.teacher.MyApplication;
import com.dravetro.teacher.R;
import com.dravetro.teacher.ViewHolder;
import com.dravetro.teacher.bean.ClassInfo;
import com.dravetro.teacher.util.Tool;

import java.util.List;

/**
 * 班级圈: the teacher's classes (saved at login); a class opens its class circle.
 */
public class SelectorClassCircleActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_head);
		initTitle("班级圈");
		// final so that the click listener can read it.
		final List<ClassInfo> classes = MyApplication.finalDb.findAll(ClassInfo.class);
		ListView lv = (ListView) findViewById(R.id.lv);
		lv.setAdapter(new CommonAdapter<ClassInfo>(this, classes, R.layout.item_homework_selectclass) {
			@Override
			public void convert(ViewHolder helper, ClassInfo item, int position) {
				helper.setText(R.id.tv_name, item.getGradeName() + item.getName());
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ClassInfo chosen = classes.get(position);
				Intent intent = new Intent(SelectorClassCircleActivity.this, ClassCircleActivity.class);
				// The id goes as a long and the head id as a string, both through Tool's
				// conversions; className is grade plus class name, the same text as the row.
				intent.putExtra("classId", Tool.getLongValue(chosen.getId()));
				intent.putExtra("classHeadId", Tool.getStringValue(chosen.getClassHeadId()));
				intent.putExtra("className", chosen.getGradeName() + chosen.getName());
				startActivity(intent);
			}
		});
	}
}
