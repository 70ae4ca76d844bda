/*
 * Builds the address-book list for the teacher's classes, with one row per group; tapping a row
 * opens SearchContactActivity with that group's members. initData joins the local ClassInfo ids
 * into one string and posts it. On success it refills contactData, refreshes the adapter if one
 * exists, and rewrites the local ContactInfo table from every group's "member" list. initLayout
 * binds a CommonAdapter to the same contactData list.
 */
package com.dravetro.im;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.dravetro.teacher.BaseFragment;
import com.dravetro.teacher.CommonAdapter;
import com.dravetro.teacher.R;
import com.dravetro.teacher.ViewHolder;
import com.dravetro.teacher.bean.ClassInfo;
import com.dravetro.teacher.bean.ContactInfo;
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
 * 联系人列表界面
 */
public class ContactFragment extends BaseFragment {
	private static final String VERSION_FLAG = "2";
	private ListView listview;
	private BaseAdapter adapter;
	private List<Map<String, Object>> contactData = new ArrayList<Map<String, Object>>();
	private FinalDb db;

	@Override
	public int initData() {
		// The ids are joined with a trailing comma that is trimmed afterwards, so ids 3 and 7
		// become "3,7," and then "3,7".
		StringBuffer sb = new StringBuffer();
		db = FinalDb.create(getActivity());
		List<ClassInfo> classInfos = db.findAll(ClassInfo.class);
		for (ClassInfo classInfo : classInfos) {
			sb.append(classInfo.getId() + ",");
		}
		String classIds = sb.toString();

		// With no stored classes the string is empty, and skipping the trim avoids substring(0,
		// -1).
		if (!classIds.isEmpty()) {
			classIds = classIds.substring(0, classIds.length() - 1);
		}
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("account", UserSP.getAccount(getActivity()));
		ajaxParams.put("classIds", classIds);
		ajaxParams.put("schoolId", UserSP.getOrgId(getActivity()));
		ajaxParams.put("versionFlag", VERSION_FLAG);
		Http.post(getActivity(), getString(R.string.APP_GET_CLASSADDRESS),
				ajaxParams, new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> map) {
						super.onSuccess(map);
						List<Map<String, Object>> list = (List<Map<String, Object>>) map
								.get("data");
						contactData.clear();
						contactData.addAll(list);
						// If the reply arrives before initLayout, the adapter is still null;
						// contactData is filled anyway, and the adapter created later reads it.
						if (adapter != null)
							adapter.notifyDataSetChanged();

						// The table is emptied before each rewrite so members missing from the new
						// reply do not remain, and all saves go inside one begin/success/end
						// transaction.
						db.deleteAll(ContactInfo.class);
						db.begin();
						Gson gson = new Gson();
						for (Map<String, Object> group : contactData) {
							// 查询对应通讯录信息是加到一个数据库里
							List<Map<String, Object>> listContact = (List<Map<String, Object>>) group
									.get("member");
							for (Map<String, Object> groupChild : listContact) {
								// Each member map is serialised to JSON and parsed again so that
								// Gson maps its keys onto ContactInfo fields.
								String json = gson.toJson(groupChild);
								ContactInfo contactInfo = gson.fromJson(json,
										ContactInfo.class);
								db.save(contactInfo);
							}
						}
						db.success();
						db.end();
					}
				});
		// The request goes out before the layout is inflated; only the returned layout id is
		// needed here.
		return R.layout.fragment_contact;
	}

	@Override
	public void initLayout() {
		listview = (ListView) view.findViewById(R.id.fragment_contact_listview);
		adapter = new CommonAdapter<Map<String, Object>>(getActivity(),
				contactData, R.layout.item_contact_fragment) {
			@Override
			public void convert(ViewHolder helper, Map<String, Object> item,
					final int position) {
				View.OnClickListener clickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The group is looked up by position at click time, and its member list
						// and group name are passed to the search screen.
						ArrayList<Map<String, Object>> childs = (ArrayList<Map<String, Object>>) contactData
								.get(position).get("member");
						Bundle bdl = new Bundle();
						bdl.putString("classname", Tool
								.getStringValue(contactData.get(position).get(
										"groupName")));
						bdl.putSerializable("member", childs);
						openActivity(SearchContactActivity.class, bdl);
					}
				};
				helper.setText(R.id.item_contact_tv,
						Tool.getStringValue(contactData.get(position).get(
								"groupName")));
				helper.getView(R.id.item_contact_tv).setOnClickListener(
						clickListener);
			}
		};
		listview.setAdapter(adapter);
	}

}
