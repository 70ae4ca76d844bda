/*
 * Multi-select department picker for the current account. Departments come from the server as
 * maps, are padded with empty maps to a multiple of three, and only then is the grid built, so the
 * listeners never run before the adapter exists. Selection is held in each map under "isChecked":
 * true means selected and null means not. The select-all checkbox and grid taps both change that
 * key. Submit returns the whole list with code 201, padding and unselected entries included.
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
import com.dravetro.teacher.util.UserSP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 选择部门
 */
public class SelectDeptActivity extends BaseActivity{
	/**
	 * Result code sent with the department list on submit.
	 */
	private static final int RESULTCODE = 201;
	private CheckBox cb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.gridview_head);
		
		initData();
		initTitle("选择部门");
	}
	
	/** 适配器数据*/
	private CommonAdapter<HashMap<String, Object>> adapter;
	/**
	 * Shared by the fetch callback, the adapter and both listeners; grid position i is entry i
	 * here.
	 */
	private ArrayList<HashMap<String, Object>> gvData = new ArrayList<>();
	
	private void initData(){
		//AjaxParams封装参数
   		AjaxParams ajaxParams = new AjaxParams();
		
		ajaxParams.put("accountId",UserSP.getAccountId(this));		
		Http.post(this, getString(R.string.APP_GETDEPT_BYACCOUNTID),ajaxParams, new AjaxCallBack<Map<String,Object>>(){
			
			@Override
			public void onSuccess(Map<String, Object> t) {
				//调用父类提供的方法
				super.onSuccess(t);								
			
				@SuppressWarnings("unchecked")
				List<Map<String,Object>> list = (List<Map<String,Object>>) t.get("data");
				
				// Each server map is copied into a HashMap so the entries can be changed and the
				// list sent as an intent extra.
				for (Map<String, Object> map : list) {
					HashMap<String, Object> hashMap = new HashMap<String, Object>() ;
					hashMap.putAll(map);							
					gvData.add(hashMap);
				}
				
				// 补齐空项，使条目数为3的倍数
				// Worked example: 7 departments gives 7 % 3 = 1, so two empties are added, making
				// 9 cells and full rows of three. Padding has no deptName, so selection skips it.
				switch (gvData.size() % 3) {
				case 1:
					gvData.add(new HashMap<String, Object>()) ;
					gvData.add(new HashMap<String, Object>()) ;
					break;
				case 2:
					gvData.add(new HashMap<String, Object>()) ;
					break;
				}
				
				//调用刷新数据
				initLayout();
			}			
		});
	}
	
	private void initLayout(){
		
	   	//CheckBox
    	cb = (CheckBox) findViewById(R.id.ib_selete);
    	
    	cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// Padding entries, which have no deptName, are never marked; unchecking stores
				// null instead of removing the key, and every reader treats null as unselected.
				for (int i = 0; i < gvData.size(); i++) {
					// 判断为空处理
					String deptName = Tool.getStringValue(gvData.get(i).get("deptName"));
					if (!Tool.isEmpty(deptName)) {
						if (cb.isChecked()) {
							gvData.get(i).put("isChecked", true);
						} else {
							gvData.get(i).put("isChecked", null);
						}
					}
				}
				
				//调用刷新数据
				adapter.notifyDataSetChanged();
			}
		});
    		
		//设置监听
		findViewById(R.id.bt_submit).setOnClickListener(this);
    							
		GridView gv = (GridView) findViewById(R.id.gv);
		gv.setAdapter(adapter = new CommonAdapter<HashMap<String,Object>>(this, gvData, R.layout.item_teacher) {
			@Override
			public void convert(ViewHolder helper, HashMap<String, Object> item, int position) {
					// 判断为空处理
					String deptName = Tool.getStringValue(item.get("deptName"));
					if (Tool.isEmpty(deptName))
						deptName = "";
					
					// 部门名称
					helper.setText(R.id.tv, deptName);
					
					// A selected department is drawn in orange, any other in deep gray.
					helper.setTextColor(R.id.tv, getResources().getColor(item.get("isChecked") != null ? R.color.orange_font : R.color.gray_font_deep));
			}
		});
		
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Map<String,Object> item = gvData.get(position);
				
				// 判断为空处理
				String deptName = Tool.getStringValue(item.get("deptName"));
				if (!Tool.isEmpty(deptName)) {
					// A tap toggles the named entry; a tap on a padding cell changes nothing.
					if (item.get("isChecked") != null) { 
						item.put("isChecked", null);
					}else{
						item.put("isChecked", true);
					}
					
					//调用刷新数据
					adapter.notifyDataSetChanged();					
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		//调用父类提供的方法
		super.onClick(v);	
		
		switch (v.getId()) {
		//提交
		case R.id.bt_submit:
			Intent intent = new Intent();
			// Sends the full list, so the caller must keep only the entries whose "isChecked" is
			// not null.
			intent.putExtra("data", gvData);
			setResult(RESULTCODE,intent);
			
			finish();
			break;
		}
	}

}
