/*
 * Lists every app available to the account and organisation from the server, each with an icon,
 * name, description and an action button. getData posts the request, and its success callback
 * builds the adapter and stores it in the adapter field, which delAPP and addAPP later use to
 * refresh rows. Tapping the button removes or adds the app on the server. On success, it flips
 * that row's isShow flag in place so the list redraws without refetching.
 */
package com.dravetro.teacher.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.CommonAdapter;
import com.dravetro.teacher.R;
import com.dravetro.teacher.ViewHolder;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.Tool;
import com.dravetro.teacher.util.UserSP;

import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 应用管理
 * 
 */
public class AppManagementActivity2 extends BaseActivity {

	private ListView lv;

	private BaseAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appmanagment2);
		initData();
		initLayout();
	}

	private void initData() {
		getData();
		
	}

	private void initLayout() {
		initTitle("全部应用");
		lv = (ListView) findViewById(R.id.lv);
	}
 

	private void getData() {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("accountId", UserSP.getAccountId(this));
		ajaxParams.put("orgId", UserSP.getOrgId(this));
		ajaxParams.put("versionFlag", "2");
		Http.post(this, getString(R.string.APP_FIND_APPMANAGEV3),
				ajaxParams, new AjaxCallBack<Map<String, Object>>() {

					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						// The data field is cast to a list of maps; that list itself backs the
						// adapter, so changing its maps and calling notifyDataSetChanged updates
						// the rows.
						@SuppressWarnings("unchecked")
						List<Map<String, Object>> list = (List<Map<String, Object>>) t.get("data");
						
						lv.setAdapter(adapter = new CommonAdapter<Map<String, Object>>(AppManagementActivity2.this, list, R.layout.item_appmanager) {

							@Override
							public void convert(ViewHolder helper,
									final Map<String, Object> item, int position) {
								
								
								ImageView iv = helper.getView(R.id.iv);
								FinalBitmap.create(mContext)
								.display(iv,
										Tool.getStringValue(item.get("iconUrl")));
								
								helper.setText(R.id.tv_name, Tool.getStringValue(item.get("appName")));
								helper.setText(R.id.tv_content, Tool.getStringValue(item.get("content")));
								
								final TextView tv_action = helper.getView(R.id.tv_action);
								int isDefault = Tool.getIntValue(item.get("isDefault"));
								int isShow = Tool.getIntValue(item.get("isShow"));
								// isDefault 1 wins and shows a gray fixed label; otherwise isShow
								// 1 means the app is shown and offers removal in red, and any
								// other value offers adding in green.
								if(isDefault==1){
									tv_action.setBackgroundResource(R.drawable.frame_shape_round_gray);
									tv_action.setTextColor(getResources().getColor(R.color.gray_font));
									tv_action.setText("默认");
								}else{
									if(isShow==1){
										tv_action.setBackgroundResource(R.drawable.frame_shape_round_red);
										tv_action.setTextColor(getResources().getColor(R.color.red_pre));
										tv_action.setText("移除");
									}else{
										tv_action.setBackgroundResource(R.drawable.frame_shape_round_green);
										tv_action.setTextColor(getResources().getColor(R.color.green_35be66));
										tv_action.setText("添加");
									}
								}
								
								tv_action.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View arg0) {
										// The action is chosen from the button's current label, so
										// a default app, labelled 默认, does nothing when tapped.
										String key = Tool.getTvString(tv_action);
										if("移除".equals(key)){
											delAPP(item);
										}else if("添加".equals(key)){
											addAPP(item);
										}
									}

								});
							}
						});
						
					}
				});
	}
	
	private void delAPP(final Map<String, Object> item) {
		// Tool.getLongValue returns the id as a String here; the request also carries the account
		// id and versionFlag 2, as addAPP does.
		String appId = Tool.getLongValue(item.get("id"));
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("accountId", UserSP.getAccountId(this));
		ajaxParams.put("appId", appId);
		ajaxParams.put("versionFlag", "2");
		Http.post(this, getString(R.string.APP_DEL_ACCOUNTDELAPP),
				ajaxParams, new AjaxCallBack<Map<String, Object>>() {

					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						Tool.Toast(getApplicationContext(), "移除成功");
						// The local map is flipped to 0 only in the success callback, so on redraw
						// the row's label turns to 添加.
						item.put("isShow", 0);
						adapter.notifyDataSetChanged();
					}
				});
	}
	
	private void addAPP(final Map<String, Object> item) {
		String appId = Tool.getLongValue(item.get("id"));
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("accountId", UserSP.getAccountId(this));
		ajaxParams.put("appId", appId);
		ajaxParams.put("versionFlag", "2");
		Http.post(this, getString(R.string.APP_SAVE_ACCOUNTADDAPP),
				ajaxParams, new AjaxCallBack<Map<String, Object>>() {

					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						Tool.Toast(getApplicationContext(), "添加成功");
						// Marks the map as shown so the redrawn row now offers 移除 in red.
						item.put("isShow", 1);
						adapter.notifyDataSetChanged();
					}
				});
	}
	
	

}
