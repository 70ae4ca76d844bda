/*
 * Base class for paged list screens built on XListView. Pull-to-refresh asks for page 1 through
 * getData and pull-up asks for the next page; both set a flag that decides whether results replace
 * or extend mData. A subclass supplies the adapter and the request, then passes the response to
 * one of the onFinishgetDate variants. Those fill mData and call onLoaded, which refreshes the
 * list, stops the spinners and clears the flags.
 */
package com.dravetro.teacher;

import android.annotation.SuppressLint;
import android.widget.BaseAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dravetro.teacher.util.Tool;
import com.dravetro.util.NullStringToEmptyAdapterFactory;
import com.dravetro.util.ViewUtil;
import com.dravetro.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public abstract class XListViewFragment<T> extends BaseFragment implements
		XListView.IXListViewListener {

	/**
	 * Subclasses read and write these public fields directly; adapter must be set in setAdapter
	 * and be backed by mData.
	 */
	public XListView lv;
	public ArrayList<T> mData = new ArrayList<T>();
	public BaseAdapter adapter;
	/**
	 * pageNumber starts at 1, and pageCount is replaced by the server's totalPage after each load.
	 */
	public int pageNumber = 1;
	public int pageSize = 10;
	public int pageCount = 1;
	public boolean isRefrensh = false;
	public boolean isLoadMore = false;

	public List<T> getmData() {
		return mData;
	}

	public void setmData(ArrayList<T> mData) {
		this.mData = mData;
	}


	@Override
	public void initLayout() {
		lv = (XListView) view.findViewById(R.id.lv);
		lv.setPullLoadEnable(true);
		lv.setXListViewListener(this);
		// Called before any data arrives, so with mData empty the footer starts disabled.
		toggleFooterView();
		setAdapter();
	}
	
	public abstract void setAdapter();
	public abstract void getData();
	
	/**
	 * When pageNumber has reached pageCount, no request is made and isLoadMore stays false.
	 */
	public void onLoadMore() {
		if(pageNumber<pageCount){
			pageNumber++;
			isLoadMore = true;
			getData();
		}
	}

	@Override
	public void onRefresh() {
		pageNumber = 1;
		isRefrensh = true;
		getData();
	}
	

	/**
	 * The refresh time (HH:mm:ss) is updated only after a pull-to-refresh. Both flags are cleared
	 * last so the next response starts in replace mode.
	 */
	@SuppressLint("SimpleDateFormat")
	public void onLoaded() {
		adapter.notifyDataSetChanged();
		toggleFooterView();
		if (isRefrensh) {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
			String date = sdf.format(new Date());
			lv.setRefreshTime(date);
		}
		lv.stopRefresh();
		lv.stopLoadMore();
		isRefrensh = false;
		isLoadMore = false;
		refreshListview(adapter);
	}

	/**
	 * Each entry in "pageData" is turned back into JSON and parsed as entityType, with the
	 * null-string adapter factory registered. Existing items are kept only during load-more.
	 */
	public void onFinishgetDate(Map<String, Object> map, Class<T> entityType) {
		if (!isLoadMore) {
			mData.clear();
		}
		pageCount = Tool.parseInt(Tool.getLongValue(map.get("totalPage")));
		List<Map<String, Object>> list = (List<Map<String, Object>>) map
				.get("pageData");
		Gson gson = new GsonBuilder().registerTypeAdapterFactory(
				new NullStringToEmptyAdapterFactory<T>()).create();
		for (Map<String, Object> map2 : list) {
			String json = gson.toJson(map2);
			T item = gson.fromJson(json, entityType);
			mData.add(item);
		}
		onLoaded();
		ViewUtil.showNotFoundView(getActivity(), lv, mData.isEmpty());
	}

	/**
	 * Reads items from "data" instead of "pageData" and leaves pageCount unchanged.
	 */
	public void onFinishgetDate1(Map<String, Object> map, Class<T> entityType) {
		if (!isLoadMore) {
			mData.clear();
		}
		List<Map<String, Object>> list = (List<Map<String, Object>>) map
				.get("data");
		Gson gson = new GsonBuilder().registerTypeAdapterFactory(
				new NullStringToEmptyAdapterFactory<T>()).create();
		for (Map<String, Object> map2 : list) {
			String json = gson.toJson(map2);
			T item = gson.fromJson(json, entityType);
			mData.add(item);
		}
		onLoaded();
		ViewUtil.showNotFoundView(getActivity(), lv, mData.isEmpty());
	}


	
	public void onFinishgetDate(Map<String, Object> t) {
		if (!isLoadMore) {
			mData.clear();
		}
		Map<String,Object> map = (Map<String, Object>) t.get("data");
		// Gson parses untyped numbers as Double, hence the cast. The pageData items are added as
		// they are, without conversion to T.
		pageCount = ((Double) map.get("totalPage")).intValue();
		List<T> list = (List<T>) map.get("pageData");
		mData.addAll(list);
		adapter.notifyDataSetChanged();
		onLoaded();
		ViewUtil.showNotFoundView(getActivity(), lv, mData.isEmpty());
	}

	/**
	 * With pageSize 10, 10 items on page 1 of 3 enables pull-up loading, while page 3 of 3 or
	 * fewer than 10 items disables it.
	 */
	protected void toggleFooterView() {
		if (mData.size() >= pageSize && pageNumber != pageCount) {
			lv.setPullLoadEnable(true);
		} else {
			lv.setPullLoadEnable(false);
		}
	}

}
