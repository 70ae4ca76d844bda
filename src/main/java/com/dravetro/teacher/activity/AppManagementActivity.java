/*
 * Lets the user choose which teacher modules are shown, stored as a comma-separated string of
 * one-based module numbers loaded from UserSP. initData splits that string and sorts every module
 * in Setting.teacher_texts into the visible or hidden list with the matching icon. Tapping a grid
 * item rebuilds the string from visible_data and reruns initData. The confirm button posts the
 * string to the server, and its success callback saves it locally and closes the screen; leaving
 * without confirming keeps the stored value.
 */
package com.dravetro.teacher.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.CommonAdapter;
import com.dravetro.teacher.R;
import com.dravetro.teacher.ViewHolder;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.Tool;
import com.dravetro.teacher.util.UserSP;
import com.dravetro.util.Setting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 应用管理
 * 
 */
public class AppManagementActivity extends BaseActivity {

	//未显示的应用
	private List<HashMap<String, Object>> hidden_data = new ArrayList<HashMap<String, Object>>();
	//已经显示的应用
	private List<HashMap<String, Object>> visible_data = new ArrayList<HashMap<String, Object>>();
	//未显示的应用
	private GridView hidden_gridview;
	//已经显示的应用
	private GridView visible_gridview;
	private BaseAdapter visible_adapter;
	private BaseAdapter hidden_adapter;
	/**
	 * Current selection string, e.g. "1,3"; it is the single source from which initData rebuilds
	 * both lists.
	 */
	private String appManagement; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appmanagment);
		appManagement = UserSP.getAppManagement(this);
		// initData runs before initLayout, so on this first call both adapters are still null,
		// which is why initData checks them before notifying.
		initData();
		initLayout();
	}

	private void initData() {
		hidden_data.clear();
		visible_data.clear();
		// Matching is exact string equality against i+1, so with teacher_texts of length 4 and
		// "1,3", modules 1 and 3 go to visible_data with use icons and 2 and 4 to hidden_data with
		// hidden icons; visible order always follows array index, not the order in the string.
		String[] showIndexs = appManagement.split(",");
		for (int i = 0; i < Setting.teacher_texts.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			String index = String.valueOf(i + 1);
			map.put("itemText", Setting.teacher_texts[i]);
			map.put("itemNum", index);
			boolean isInshowIndexs = false;
			for (String string : showIndexs) {
				if (index.equals(string)) {
					isInshowIndexs = true;
					break;
				}
			}
			if(isInshowIndexs){
				map.put("itemImage", Setting.teacher_use_images[i]);
				visible_data.add(map);
			}else{
				map.put("itemImage", Setting.teacher_hidden_images[i]);
				hidden_data.add(map);
			}
		}
		if (visible_adapter != null) {
			visible_adapter.notifyDataSetChanged();
		}
		if (hidden_adapter != null) {
			hidden_adapter.notifyDataSetChanged();
		}
	}

	private void initLayout() {
		initTitle("应用管理", "确认");
		appManagement = UserSP.getAppManagement(this);
		visible_gridview = (GridView) findViewById(R.id.visible_menu);
		hidden_gridview = (GridView) findViewById(R.id.hidden_menu);
		
		visible_adapter = new CommonAdapter<HashMap<String, Object>>(
				this, visible_data, R.layout.item_app_menu) {
			@Override
			public void convert(ViewHolder helper,
					HashMap<String, Object> item, int position) {
				ImageView iv = helper.getView(R.id.itemImage);
				iv.setImageResource((Integer) item.get("itemImage"));
				helper.setText(R.id.itemText,
						Tool.getStringValue(item.get("itemText")));
			}
		};
		
		hidden_adapter = new CommonAdapter<HashMap<String, Object>>(
				this, hidden_data, R.layout.item_app_menu) {
			@Override
			public void convert(ViewHolder helper,
					HashMap<String, Object> item, int position) {
				ImageView iv = helper.getView(R.id.itemImage);
				iv.setImageResource((Integer) item.get("itemImage"));
				helper.setText(R.id.itemText,
						Tool.getStringValue(item.get("itemText")));
			}
		};
		hidden_gridview.setAdapter(hidden_adapter);
		visible_gridview.setAdapter(visible_adapter);
		
		hidden_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				// visible_data holds at least this item, so the trailing comma trimmed below
				// always exists; tapping hidden module 2 with "1,3" gives "1,3,2", which initData
				// then shows as 1, 2, 3.
				visible_data.add(hidden_data.get(position));
				appManagement = "";
				for (Map<String, Object> map : visible_data) {
					appManagement += Tool.getStringValue(map.get("itemNum"))+",";
				}
				appManagement = appManagement.substring(0, appManagement.length()-1);
				initData();
			}

		});
		
		visible_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Removal only happens with two or more visible items, so at least one module
				// stays and the string built below is never empty before the trim.
				if(visible_data.size()>1){
					visible_data.remove(visible_data.get(position));
					appManagement = "";
					for (Map<String, Object> map : visible_data) {
						appManagement += Tool.getStringValue(map.get("itemNum"))+",";
					}
					appManagement = appManagement.substring(0, appManagement.length()-1);
					initData();
				}else{
					Tool.Toast(AppManagementActivity.this, "请至少保留一个常用模块！");
				}
			}

		});
	}

	@Override
	public void onClick(View v){
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_right:
			restData();
			break;
		default:
			break;
		}
	}


	/**
	 * Sends the account id and the selection as modelCode; UserSP is updated only inside the
	 * success callback, right before the screen closes.
	 */
	private void restData() {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("accountId", UserSP.getAccountId(this));
		ajaxParams.put("modelCode", appManagement);
		Http.post(this, getString(R.string.APP_CFGMODEL),
				ajaxParams, new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						UserSP.setAppManagement(AppManagementActivity.this, appManagement);
						AppManagementActivity.this.finish();
					}
				});
	}
}
