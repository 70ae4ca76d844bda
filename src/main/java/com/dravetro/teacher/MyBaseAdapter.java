/*
 * Backs a list view with a List the caller passes in, and count, item lookup and id all read it
 * live, so subclasses only have to build rows.
 */
package com.dravetro.teacher;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 适配器基类: subclasses supply getView.
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {
	protected Context context;
	/**
	 * Held by reference, not copied, so the caller's later changes show once notifyDataSetChanged
	 * runs.
	 */
	protected List<T> listDatas;
	protected LayoutInflater inflater;

	public MyBaseAdapter(Context context, List<T> listDatas) {
		this.context = context;
		this.listDatas = listDatas;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return listDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return listDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids do not stay with an item when items move.
		return position;
	}
}
