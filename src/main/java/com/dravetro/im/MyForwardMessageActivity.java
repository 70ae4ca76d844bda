/*
 * Lets the user pick a class contact to forward a message to, then opens a chat with that contact
 * carrying the message id. initData joins the ids of locally stored ClassInfo rows, posts them
 * with the account and school id, and on success refills contactData, the grouped list the
 * QQListAdapter displays. Tapping a member stores it in selectContact and opens AlertDialog for a
 * result. On RESULT_OK the open chat screen is finished and a new ChatActivity starts for the
 * chosen account. The success callback uses adapter and edlv, which initLayout assigns after
 * initData returns.
 */
package com.dravetro.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.easemob.chatuidemo.activity.AlertDialog;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.R;
import com.dravetro.teacher.bean.ClassInfo;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.Tool;
import com.dravetro.teacher.util.UserSP;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 转发消息选择联系人
 * 
 */
public class MyForwardMessageActivity extends BaseActivity {

	private QQListView edlv;
	private QQListAdapter adapter;
	private String forward_msg_id;
	/**
	 * One map per group, each holding its members as a list under "member"; the adapter holds this
	 * same instance, so it is refilled in place rather than replaced.
	 */
	private List<Map<String, Object>> contactData = new ArrayList<Map<String, Object>>();
	private static final String VERSION_FLAG = "2";
	private FinalDb db;
	private Map<String, Object> selectContact;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_forward_message);
		forward_msg_id = getIntent().getStringExtra("forward_msg_id");
		initTitle("通讯录");
		initData();
		initLayout();
	}

	private void initData() {
		// Joins the class ids with commas and drops the trailing one, e.g. ids 3 and 7 give "3,7,"
		// then "3,7"; with no stored classes the string stays empty.
		StringBuffer sb = new StringBuffer();
		db = FinalDb.create(this);
		List<ClassInfo> classInfos = db.findAll(ClassInfo.class);
		for (ClassInfo classInfo : classInfos) {
			sb.append(classInfo.getId() + ",");
		}
		String classIds = sb.toString();
		if (!classIds.isEmpty()) {
			classIds = classIds.substring(0, classIds.length() - 1);
		}
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("account", UserSP.getAccount(this));
		ajaxParams.put("classIds", classIds);
		ajaxParams.put("schoolId", UserSP.getOrgId(this));
		ajaxParams.put("versionFlag", VERSION_FLAG);
		Http.post(this, getString(R.string.APP_GET_CLASSADDRESS), ajaxParams,
				new AjaxCallBack<Map<String, Object>>() {

					@Override
					public void onSuccess(Map<String, Object> map) {
						super.onSuccess(map);
						List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("data");
						contactData.clear();
						contactData.addAll(list);
						adapter.notifyDataSetChanged();
						// Only the first group is expanded, and only when the response held at
						// least one group.
						if (!contactData.isEmpty())
							edlv.expandGroup(0);
					}
				});
	}

	private void initLayout() {
		edlv = (QQListView) findViewById(R.id.edlv);
		edlv.setHeaderView(getLayoutInflater().inflate(R.layout.item_contact_group, edlv, false));
		adapter = new QQListAdapter(this, edlv, contactData);
		edlv.setAdapter(adapter);
		edlv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				List<Map<String, Object>> childs = (List<Map<String, Object>>) contactData.get(
						groupPosition).get("member");
				// Kept in a field because the choice is read back in onActivityResult after the
				// dialog closes.
				selectContact = childs.get(childPosition);
				Intent intent = new Intent(MyForwardMessageActivity.this, AlertDialog.class);
				intent.putExtra("cancel", true);
				intent.putExtra("titleIsCancel", true);
				intent.putExtra("msg",
						getString(R.string.confirm_forward_to, selectContact.get("name") + ""));
				startActivityForResult(intent, 1);
				return true;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			try {
				// Closes the chat screen already open so only the new one remains; the catch
				// swallows any failure, such as when no instance is set.
				ChatActivity.activityInstance.finish();
			} catch (Exception e) {

			}

			Intent intent = new Intent(this, ChatActivity.class);
			// Without a selection the activity stays open and no chat starts.
			if (null == selectContact) {
				return;
			}
			intent.putExtra("userId", Tool.getStringValue(selectContact.get("account")));
			intent.putExtra("forward_msg_id", forward_msg_id);
			startActivity(intent);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
