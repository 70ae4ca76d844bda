/*
 * Loads the students of one class and shows them in a grid where each name can be ticked on its
 * own or all at once, then returns the whole list to the caller. The class id and name come from
 * the starting intent. The grid, its adapter and every listener, including the submit button's,
 * are built in initLayout only after the student list arrives. A student counts as ticked when its
 * map holds a non-null isChecked entry. Submitting finishes with result code 200, with the full
 * list under "data" and the class name under "className".
 */
package com.dravetro.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;

import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.CommonAdapter;
import com.dravetro.teacher.R;
import com.dravetro.teacher.ViewHolder;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class SelectStudentActivity extends BaseActivity {
	private static final int RESULTCODE = 200;
	private String classId, className;
	/**
	 * Holds copies of the server's student maps plus blank padding entries; the adapter and the
	 * result both read this list.
	 */
	private ArrayList<HashMap<String, Object>> gvData = new ArrayList<HashMap<String, Object>>();
	private CheckBox cb;
	private CommonAdapter<HashMap<String, Object>> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gridview_head);
		classId = getIntent().getStringExtra("classId");
		className = getIntent().getStringExtra("className");
		initData();
		initTitle("请选择学生");
	}

	private void initData() {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("classId", classId);
		Http.post(this, getString(R.string.APP_GET_STUINFOBYCLASSID), ajaxParams, new AjaxCallBack<Map<String, Object>>() {
			@Override
			public void onSuccess(Map<String, Object> t) {
				super.onSuccess(t);
				List<Map<String, Object>> list = (List<Map<String, Object>>) t.get("data");
				// Each entry is copied into a HashMap, which is Serializable, so the list can go
				// into the result intent as an extra.
				for (Map<String, Object> map : list) {
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					hashMap.putAll(map);
					gvData.add(hashMap);
				}
				// Pads the list to a multiple of three with empty maps, so 7 students get two
				// blanks to make 9. The blanks have no name, so they show as empty cells and both
				// selection paths skip them.
				switch (gvData.size() % 3) {
				case 1:
					gvData.add(new HashMap<String, Object>());
					gvData.add(new HashMap<String, Object>());
					break;
				case 2:
					gvData.add(new HashMap<String, Object>());
					break;
				default:
					break;
				}
				initLayout();
			}
		});
	}

	private void initLayout() {
		cb = (CheckBox) findViewById(R.id.ib_selete);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// Select-all sets or clears isChecked on every named entry, so unchecking it also
				// clears students who were ticked one by one.
				for (int i = 0; i < gvData.size(); i++) {
					String name = Tool.getStringValue(gvData.get(i).get("name"));
					if (!Tool.isEmpty(name)) {
						if (cb.isChecked()) {
							gvData.get(i).put("isChecked", true);
						} else {
							gvData.get(i).put("isChecked", null);
						}
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.bt_submit).setOnClickListener(this);
		GridView gv = (GridView) findViewById(R.id.gv);
		gv.setAdapter(adapter = new CommonAdapter<HashMap<String, Object>>(this, gvData, R.layout.item_teacher) {
			@Override
			public void convert(ViewHolder helper, HashMap<String, Object> item, int position) {
				String name = Tool.getStringValue(item.get("name"));
				if (Tool.isEmpty(name)) {
					name = "";
				}
				helper.setText(R.id.tv, name);
				// Ticked names use the orange colour, all others the deep gray.
				helper.setTextColor(R.id.tv, getResources().getColor(item.get("isChecked") != null ? R.color.orange_font : R.color.gray_font_deep));
			}
		});
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Map<String, Object> item = gvData.get(position);
				// A tap on a blank padding cell changes nothing, but the grid is still redrawn.
				if (!Tool.isEmpty(Tool.getStringValue(item.get("name")))) {
					if (item.get("isChecked") != null) {
						item.put("isChecked", null);
					} else {
						item.put("isChecked", true);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_submit:
			Intent intent = new Intent();
			// The receiver gets every entry, blanks and unticked ones included; the selection is
			// carried only by isChecked.
			intent.putExtra("data", gvData);
			intent.putExtra("className", className);
			setResult(RESULTCODE, intent);
			finish();
			break;
		default:
			break;
		}
	};

}
