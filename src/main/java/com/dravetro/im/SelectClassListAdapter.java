package com.dravetro.im;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dravetro.teacher.R;
import com.dravetro.teacher.util.Tool;

import java.util.List;
import java.util.Map;

/**
 * 选择班级: grades {name, classInfo: [{id, name}]} as groups, their classes as children.
 */
public class SelectClassListAdapter extends BaseExpandableListAdapter {
	private final LayoutInflater inflater;
	private final List<Map<String, Object>> groups;

	public SelectClassListAdapter(Context context, QQListView listView, List<Map<String, Object>> groups) {
		this.inflater = LayoutInflater.from(context);
		this.groups = groups;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> children(int group) {
		return (List<Map<String, Object>>) groups.get(group).get("classInfo");
	}

	@Override
	public int getChildrenCount(int group) {
		return children(group).size();
	}

	@Override
	public Object getGroup(int group) {
		return groups.get(group);
	}

	@Override
	public Object getChild(int group, int child) {
		return children(group).get(child);
	}

	@Override
	public long getGroupId(int group) {
		return group;
	}

	@Override
	public long getChildId(int group, int child) {
		return child;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int group, boolean expanded, View convertView, ViewGroup parent) {
		TextView view = (TextView) (convertView != null ? convertView : inflater.inflate(R.layout.item_contact_group, parent, false));
		view.setText(Tool.getStringValue(groups.get(group).get("name")));
		return view;
	}

	@Override
	public View getChildView(int group, int child, boolean last, View convertView, ViewGroup parent) {
		TextView view = (TextView) (convertView != null ? convertView : inflater.inflate(R.layout.item_class_child, parent, false));
		view.setText(Tool.getStringValue(children(group).get(child).get("name")));
		return view;
	}

	@Override
	public boolean isChildSelectable(int group, int child) {
		return true;
	}
}
