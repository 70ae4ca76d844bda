/*
 * Shows the FAQ list in a pull-to-refresh XListView, fetched page by page from the server. mData
 * is the list shared with the adapter. restData appends each page's "data" entries to it and
 * notifies the adapter. onRefresh clears the list and restarts at page 1, while onLoadMore
 * advances pageNumber. restFlag records that a page came back shorter than pageSize, which
 * onLoadMore treats as the end of the list.
 */
package com.dravetro.teacher.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.CommonAdapter;
import com.dravetro.teacher.R;
import com.dravetro.teacher.ViewHolder;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.Tool;
import com.dravetro.util.Utils;
import com.dravetro.widget.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class HelpActivity extends BaseActivity implements XListView.IXListViewListener{

	private XListView lv;
	private BaseAdapter myAdapter;
	/**
	 * The adapter holds this same list object. It is changed in place, and the changes become
	 * visible after notifyDataSetChanged.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	
	/**
	 * A 1-based page index, sent as a string alongside pageSize.
	 */
	private int pageNumber = 1;
	private int pageSize = 10;
	/**
	 * Set once a page returns fewer than pageSize items, for example 7 of 10. After that,
	 * onLoadMore disables pull-to-load instead of requesting.
	 */
	private boolean restFlag = false; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		initLayout();
		restData();
	}
	
	private void initLayout() {
		initTitle("常见问题");
		lv = (XListView) findViewById(R.id.lv);
		lv.setPullLoadEnable(true);
		lv.setAdapter(myAdapter = new CommonAdapter<Map<String, Object>>(this, mData, R.layout.help_item) {
			@Override
			public void convert(ViewHolder helper, Map<String, Object> item, int position) {
				// title and content go through Utils.getHtml and then Html.fromHtml, so the markup
				// renders as styled text rather than raw tags.
				helper.setText(R.id.tv_question, Html.fromHtml(Utils.getHtml(Tool.getStringValue(item.get("title")))));//设置问题
				helper.setText(R.id.tv_anser, Html.fromHtml(Utils.getHtml(Tool.getStringValue(item.get("content")))));//设置答案
			}
		});
		lv.setXListViewListener(this);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
			}
		});
	}
	
	
	private void restData(){
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("pageNumber", pageNumber + "");
		ajaxParams.put("pageSize", pageSize + "");
		Http.post(this, getString(R.string.APP_FAQLIST), ajaxParams, new AjaxCallBack<Map<String, Object>>(){
			@Override
			public void onSuccess(Map<String, Object> t) {
				super.onSuccess(t);
				List<Map<String, Object>> datas = (List<Map<String, Object>>)t.get("data");
				mData.addAll(datas);
				
				// With pageSize 10, a full page of 10 leaves the flag unchanged, while a page of 9
				// sets it.
				if(datas.size()< pageSize){
					restFlag = true ;
				}
				myAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onRefresh() {
		// The list is emptied before the request is issued, so page 1 is not appended after the
		// old rows.
		pageNumber = 1 ;
		mData.clear();
		restData();
		// onLoad is called right after restData issues its request, not from the response
		// callback.
		onLoad();
	}
	
	@Override
	public void onLoadMore() {
		// pageNumber is incremented before restFlag is checked, so it still advances when no
		// request is sent.
		pageNumber ++ ;
		if(restFlag){
			lv.setPullLoadEnable(false);
		}else{
			lv.setPullLoadEnable(true);
			restData();
		}
		onLoad();
	}
	
	/**
	 * Stops both the refresh and the load-more indicators whichever gesture triggered the call,
	 * then sets the refresh time label.
	 */
	private void onLoad() {
		lv.stopRefresh();
		lv.stopLoadMore();
		lv.setRefreshTime("刚刚");
	}
}
