/*
 * Reads grade maps titled by "name", with their classes under "classInfo", and labels each class
 * by its plain name.
 */
package com.dravetro.im;

import android.content.Context;

import com.dravetro.teacher.util.Tool;

import java.util.List;
import java.util.Map;

/**
 * 选择班级: grades {name, classInfo: [{id, name}]} as groups, their classes as children.
 */
public class SelectClassListAdapter extends QQListAdapter {

	public SelectClassListAdapter(Context context, QQListView listView, List<Map<String, Object>> groups) {
		super(context, groups, "name", "classInfo");
	}

	@Override
	protected String childLabel(Map<String, Object> item) {
		return Tool.getStringValue(item.get("name"));
	}
}
