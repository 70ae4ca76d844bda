/*
 * Subclasses set adapter over mData in setAdapter and request page pageNumber in getData. Their
 * response handler hands the answer to one of the onFinishgetDate variants, which set pageCount
 * and pass the rows to show. show replaces or appends rows, and onLoaded then redraws, ends the
 * pull states and toggles the footer. onRefresh and onLoadMore move pageNumber and set their flag
 * before calling getData again.
 */
package com.dravetro.teacher.widget;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.BaseAdapter;

import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.R;
import com.dravetro.teacher.util.Tool;
import com.dravetro.util.NullStringToEmptyAdapterFactory;
import com.dravetro.util.ViewUtil;
import com.dravetro.widget.XListView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Paged list screen (layout xlistview_head: title bar and XListView lv), the activity twin of XListViewFragment.
 * onCreate shows the layout, then calls setAdapter() and getData(); pageNumber is 1-based and pageCount comes from
 * the server's totalPage.
 */
public abstract class XListViewActivity<T> extends BaseActivity implements XListView.IXListViewListener {

	public XListView lv;
	/**
	 * The list is only cleared and appended to, never replaced, so an adapter built over it keeps
	 * seeing the current rows.
	 */
	public ArrayList<T> mData = new ArrayList<T>();
	public BaseAdapter adapter;
	public int pageNumber = 1;
	public int pageSize = 10;
	public int pageCount = 1;
	/**
	 * isRefrensh and isLoadMore are set before getData, read by show and onLoaded, and both
	 * cleared in onLoaded.
	 */
	public boolean isRefrensh = false;
	public boolean isLoadMore = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be in place before lv is looked up, and setAdapter runs before getData
		// so adapter exists when the first page arrives.
		setContentView(layout());
		lv = (XListView) findViewById(R.id.lv);
		lv.setPullLoadEnable(true);
		lv.setXListViewListener(this);
		setAdapter();
		getData();
	}

	/** The screen's layout: a title bar and the XListView lv. */
	protected int layout() {
		return R.layout.xlistview_head;
	}

	public abstract void setAdapter();

	public abstract void getData();

	@Override
	public void onRefresh() {
		pageNumber = 1;
		isRefrensh = true;
		getData();
	}

	@Override
	public void onLoadMore() {
		// On the last page nothing is requested: with pageCount 3 and pageNumber 3, pageNumber
		// stays 3.
		if (pageNumber < pageCount) {
			pageNumber++;
			isLoadMore = true;
			getData();
		}
	}

	@SuppressLint("SimpleDateFormat")
	public void onLoaded() {
		// adapter must have been assigned in setAdapter by now, or this throws.
		adapter.notifyDataSetChanged();
		toggleFooterView();
		if (isRefrensh) {
			// The refresh time shown by the list changes only after a pull-to-refresh, in the form
			// HH:mm:ss.
			lv.setRefreshTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
		}
		lv.stopRefresh();
		lv.stopLoadMore();
		isRefrensh = false;
		isLoadMore = false;
		refreshListview(adapter);
	}

	/** A page as data {totalPage, pageData}, each row read as entityType. */
	public void onFinishgetDate(Map<String, Object> data, Class<T> entityType) {
		// totalPage arrives from Gson as a Double such as 3.0; getLongValue makes it "3", so
		// parseInt gets 3 instead of 0.
		pageCount = Tool.parseInt(Tool.getLongValue(data.get("totalPage")));
		Gson gson = new GsonBuilder().registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory<T>()).create();
		List<T> rows = new ArrayList<T>();
		for (Object row : (List<?>) data.get("pageData")) {
			// Each row map is written back to JSON and read as entityType, and the factory turns
			// null strings into "".
			rows.add(gson.fromJson(gson.toJson(row), entityType));
		}
		show(rows);
	}

	/** A page as the whole answer {data: {totalPage, pageData}}, rows kept as parsed. */
	@SuppressWarnings("unchecked")
	public void onFinishgetDate(Map<String, Object> t) {
		Map<String, Object> data = (Map<String, Object>) t.get("data");
		pageCount = Tool.parseInt(Tool.getLongValue(data.get("totalPage")));
		show((List<T>) data.get("pageData"));
	}

	/** A page as the whole answer {data: {totalPage, list}}, rows kept as parsed. */
	@SuppressWarnings("unchecked")
	public void onFinishgetDate2(Map<String, Object> t) {
		Map<String, Object> data = (Map<String, Object>) t.get("data");
		pageCount = Tool.parseInt(Tool.getLongValue(data.get("totalPage")));
		show((List<T>) data.get("list"));
	}

	/** A refresh or first load replaces the list; a load-more appends. */
	private void show(List<T> rows) {
		// isLoadMore is true only for an onLoadMore request, so a first load or refresh starts the
		// list over.
		if (!isLoadMore) {
			mData.clear();
		}
		mData.addAll(rows);
		onLoaded();
		// This runs after onLoaded and shows or removes the 暂无数据 header depending on whether any
		// rows are left.
		ViewUtil.showNotFoundView(this, lv, mData.isEmpty());
	}

	protected void toggleFooterView() {
		// Load-more stays on only when at least a full page is loaded and this is not the last
		// page: with pageSize 10, 7 rows hide it, and 20 rows on page 2 of 3 keep it.
		lv.setPullLoadEnable(mData.size() >= pageSize && pageNumber != pageCount);
	}
}
