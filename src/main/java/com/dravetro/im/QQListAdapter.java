/*
 * Feeds an expandable list from a list of group maps. Each group's title comes from one key and
 * its children from a list under another key, by default "groupName" and "member". Rows are single
 * TextViews, inflated only when no convertView is given; child labels come from childLabel(),
 * which SelectClassListAdapter overrides. The group list is held, not copied, so later changes to
 * it show after the list view is notified.
 */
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
 * 通讯录分组: the class address books {groupName, member: [{name, ...}]} as groups, their members as children.
 */
public class QQListAdapter extends BaseExpandableListAdapter {
	private final LayoutInflater inflater;
	private final List<Map<String, Object>> groups;
	private final String titleKey;
	private final String childrenKey;

	/**
	 * The list view argument is not used; only the default keys are applied.
	 */
	public QQListAdapter(Context context, QQListView listView, List<Map<String, Object>> groups) {
		this(context, groups, "groupName", "member");
	}

	/** Groups titled by titleKey, with their children listed under childrenKey. */
	protected QQListAdapter(Context context, List<Map<String, Object>> groups, String titleKey, String childrenKey) {
		this.inflater = LayoutInflater.from(context);
		this.groups = groups;
		this.titleKey = titleKey;
		this.childrenKey = childrenKey;
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> members(int group) {
		// Every group needs a list under childrenKey; without one, counting or reading its
		// children fails on null.
		return (List<Map<String, Object>>) groups.get(group).get(childrenKey);
	}

	/** A member's name, or "<student>家长" for a parent. */
	protected String childLabel(Map<String, Object> member) {
		String student = Tool.getStringValue(member.get("stuName"));
		// A non-empty stuName wins, e.g. stuName "A" gives "A家长"; otherwise the plain name is
		// used.
		return Tool.isEmpty(student) ? Tool.getStringValue(member.get("name")) : student + "家长";
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int group) {
		return members(group).size();
	}

	@Override
	public Object getGroup(int group) {
		return groups.get(group);
	}

	@Override
	public Object getChild(int group, int child) {
		return members(group).get(child);
	}

	@Override
	public long getGroupId(int group) {
		// Ids are just positions, which is why hasStableIds returns false.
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
		// convertView is reused when given; the layout's root must be a TextView for the cast to
		// hold.
		TextView view = (TextView) (convertView != null ? convertView : inflater.inflate(R.layout.item_contact_group, parent, false));
		view.setText(Tool.getStringValue(groups.get(group).get(titleKey)));
		return view;
	}

	@Override
	public View getChildView(int group, int child, boolean last, View convertView, ViewGroup parent) {
		TextView view = (TextView) (convertView != null ? convertView : inflater.inflate(R.layout.item_class_child, parent, false));
		view.setText(childLabel(members(group).get(child)));
		return view;
	}

	@Override
	public boolean isChildSelectable(int group, int child) {
		return true;
	}
}
