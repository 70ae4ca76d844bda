/*
 * Lets the teacher pick a class whose timetable to view, using an expandable list of groups, each
 * holding a classInfo list of classes. onCreate starts the request before initLayout, and the
 * success callback uses adapter and edlv from initLayout. That callback replaces contactData and
 * opens the first group. Tapping a class starts ClassScheduleActivity with that class's name and
 * ID, which makes it show the class timetable.
 */
package com.dravetro.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dravetro.im.QQListView;
import com.dravetro.im.SelectClassListAdapter;
import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.R;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.Tool;
import com.dravetro.teacher.util.UserSP;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ClassScheduleListActivity extends BaseActivity {

	private List<Map<String, Object>> contactData = new ArrayList<Map<String, Object>>();
	private SelectClassListAdapter adapter;
	private QQListView edlv;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score_list);
		getData();
		initLayout();
	}

	/**
	 * 获取班级数据
	 */
	private void getData() {
		AjaxParams params = new AjaxParams();
		params.put("accountId", UserSP.getAccountId(this));
		Http.post(this, getString(R.string.APP_GET_CLASSINFO_GROUPGRADE), params,
				new AjaxCallBack<Map<String, Object>>() {
					@SuppressWarnings("unchecked")
					public void onSuccess(final Map<String, Object> data) {
						List<Map<String, Object>> lstClassInfo = (List<Map<String, Object>>) data
								.get("data");
						contactData.clear();
						// The adapter was built over this same list object, so the list is cleared
						// and refilled in place rather than reassigned.
						contactData.addAll(lstClassInfo);
						adapter.notifyDataSetChanged();
						// The first group opens only when at least one group came back, so an
						// empty result never calls expandGroup(0).
						if (!contactData.isEmpty())
							edlv.expandGroup(0);
					}
				});
	}

	/**
	 * 初始化布局
	 */
	public void initLayout() {
		initTitle("请选择班级");
		TextView head = (TextView) findViewById(R.id.tv_head);
		head.setText("请选择班级课表");
		// 1.获取自定义扩展的 QQListView
		edlv = (QQListView) findViewById(R.id.edlv);
		// 2.HeaderView 设置
		edlv.setHeaderView(getLayoutInflater().inflate(
				R.layout.item_contact_group, edlv, false));
		// 3.设置 ExpandableList的Adapter
		adapter = new SelectClassListAdapter(this, edlv, contactData);
		edlv.setAdapter(adapter);
		edlv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Child positions index the group's classInfo list directly, so the adapter's
				// child order has to match that list.
				List<Map<String, Object>> lstUser = (List<Map<String, Object>>) contactData
						.get(groupPosition).get("classInfo");
				Map<String, Object> user = lstUser.get(childPosition);
				Intent intent = new Intent(ClassScheduleListActivity.this,
						ClassScheduleActivity.class);
				intent.putExtra("className", Tool.getStringValue(user.get("name")));
				// The ID is passed as a string; a non-empty value makes ClassScheduleActivity
				// request that class's timetable.
				intent.putExtra("classId", Tool.getStringValue(user.get("id")));
				startActivity(intent);
				// Returning true marks the click as handled.
				return true;
			}
		});
	}
}
