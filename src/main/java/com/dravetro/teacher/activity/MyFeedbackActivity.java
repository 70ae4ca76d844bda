/*
 * Shows the signed-in user's feedback history as a paged list, with each entry's reply beneath it
 * when one exists. XListViewActivity supplies the list view, data list and paging fields, and this
 * class fills in setAdapter and getData. After each page loads, a not-found view is toggled
 * according to whether mData is empty. If the application still counts unread feedback, the server
 * is told to mark it read and the counter is zeroed.
 */
package com.dravetro.teacher.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dravetro.teacher.CommonAdapter;
import com.dravetro.teacher.MyApplication;
import com.dravetro.teacher.R;
import com.dravetro.teacher.ViewHolder;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.Tool;
import com.dravetro.teacher.util.UserSP;
import com.dravetro.teacher.widget.XListViewActivity;
import com.dravetro.util.ScreenUtils;
import com.dravetro.util.ViewUtil;

import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 我的反馈
 *
 */
public class MyFeedbackActivity  extends XListViewActivity<Map<String, Object>> {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle("我的反馈");
	}
	
	@Override
	public void setAdapter() {
		lv.setDivider(getResources().getDrawable(R.color.bg_gray));
		// The divider height is 10 density-independent units turned into pixels; for example, a
		// density of 2.0 gives 20 px.
		lv.setDividerHeight((int) (10*ScreenUtils.getScreenDensity(this)));
		adapter = new CommonAdapter<Map<String,Object>>(this, mData, R.layout.item_myfeedback) {

			@Override
			public void convert(ViewHolder helper, Map<String, Object> item,int position) {
				// The asker's picture and name come from UserSP, not from the item, so every row
				// shows the current user.
				helper.setImageUrl(R.id.item_feedback_iv1, UserSP.getUserImage(MyFeedbackActivity.this));
				helper.setText(R.id.item_feedback_name1, UserSP.getUserName(MyFeedbackActivity.this));
				helper.setText(R.id.item_feedback_createTime1, Tool.getStringValue(item.get("createTime")));
				helper.setText(R.id.item_feedback_content1, Tool.getStringValue(item.get("content")));
				
				helper.setText(R.id.item_feedback_createTime2, Tool.getStringValue(item.get("replyTime")));
				// An empty or absent replyUserName falls back to a fixed label.
				if (!TextUtils.isEmpty(Tool.getStringValue(item.get("replyUserName")))) {
					helper.setText(R.id.item_feedback_name2, Tool.getStringValue(item.get("replyUserName")));
				}else {
					helper.setText(R.id.item_feedback_name2, "客服");
				}
				// Visibility is set in both branches, so a row view that earlier showed the
				// opposite case still ends up correct.
				if (TextUtils.isEmpty(Tool.getStringValue(item.get("reply")))) {
					helper.getView(R.id.item_feedback_line).setVisibility(View.GONE);
					helper.getView(R.id.item_feedback_ll).setVisibility(View.GONE);
				}else {
					helper.getView(R.id.item_feedback_line).setVisibility(View.VISIBLE);
					helper.getView(R.id.item_feedback_ll).setVisibility(View.VISIBLE);
					helper.setText(R.id.item_feedback_content2, Tool.getStringValue(item.get("reply")));
				}
			}  
		};
		lv.setAdapter(adapter);
	}
	@Override
	public void getData() {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("accountId", UserSP.getAccountId(this));
		ajaxParams.put("pageNumber", ""+pageNumber);
		ajaxParams.put("pageSize", ""+pageSize);
		Http.post(this, getString(R.string.APP_QUERY_FEEDBACKREPLY), ajaxParams, new AjaxCallBack<Map<String,Object>>() {
			@Override
			public void onSuccess(Map<String, Object> t) {
				super.onSuccess(t);
				onFinishgetDate2(t);
				ViewUtil.showNotFoundView(MyFeedbackActivity.this, lv, mData.isEmpty());
				// Called only while the unread count is above zero; once setMsgRead succeeds and
				// resets it, later page loads skip the call.
				if (MyApplication.getInstance().getMsgNotReadCount_feedback()>0) {
					setMsgRead(MyApplication.MSG_FEEDBACK);
				}
			}
		});
	}
	/***
	 * 修改反馈记录为已读状态接口
	 */
	private void setMsgRead(int msgType){
		AjaxParams params = new AjaxParams();
		params.put("accountId", UserSP.getAccountId(this));
		Http.post(this, getString(R.string.APP_UPDATE_FEEKBACK), params, new AjaxCallBack<Map<String,Object>>(){
			@Override
			public void onSuccess(Map<String, Object> t) {
				super.onSuccess(t);
				
				MyApplication.getInstance().setMsgNotReadCount_feedback(0);
			}
		});
	}
	
}
