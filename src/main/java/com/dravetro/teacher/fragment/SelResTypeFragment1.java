/*
 * Offers a grid of either subjects or textbook versions, depending on the type id, and reports the
 * chosen row to the host activity. newInstance stores the type id, the grade and subject names and
 * an earlier choice. initData restores the choice and posts to one of two endpoints, and
 * initLayout wires the grid and its click handler. selectData holds the current id and name and
 * decides which chip is highlighted, while the message sent to the activity carries the whole
 * server row as "smallData", tagged "schoolBook" or "sub".
 */
package com.dravetro.teacher.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dravetro.teacher.BaseFragment;
import com.dravetro.teacher.IBtnCallListener;
import com.dravetro.teacher.MyBaseAdapter;
import com.dravetro.teacher.R;
import com.dravetro.teacher.bean.SerializableMap;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.Tool;
import com.dravetro.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 选择资源-年级科目/教材
 */

public class SelResTypeFragment1 extends BaseFragment implements
		IBtnCallListener {

	private GridView gridview;
	private MyAdapter mAdapter;
	private String typeId;
	/**
	 * Rows from the server, read for "id" and "name"; the adapter holds this same list.
	 */
	private List<Map<String, Object>> gvData = new ArrayList<Map<String, Object>>();
	/**
	 * Current choice; the id is always stored through Tool.getLongValue so it can be compared with
	 * a row id passed through the same call.
	 */
	private Map<String, Object> selectData = new HashMap<String, Object>();
	/**
	 * A typeId equal to this switches the request to textbook versions and the message type to
	 * "schoolBook"; any other value, including "null", means subjects.
	 */
	private static final String TYPEID = "2";// 教材
	IBtnCallListener mbtnListener;

	@Override
	public void onAttach(Activity activity) {
		// Attaching to an activity that does not implement IBtnCallListener fails at once with a
		// ClassCastException.
		try {
			mbtnListener = (IBtnCallListener) activity;
		} catch (Exception e) {
			throw new ClassCastException(activity.toString()
					+ "must implement mbtnListener");
		}
		super.onAttach(activity);
	}

	/**
	 * Both listener methods are empty because this fragment only sends messages.
	 */
	@Override
	public void transfermsg(Map<String, Object> map) {

	}

	//传递唯一的参数
	@Override
	public void transfermsg(String typeKey) {

	}

	// 在当前Fragment中传值给外部绑定参数
	public static final SelResTypeFragment1 newInstance(String typeId,
			Map<String, Object> mapTemp, String gradeName, String subjectName) {
		SelResTypeFragment1 fragment = new SelResTypeFragment1();
		SerializableMap myMap = new SerializableMap();
		myMap.setMap(mapTemp);
		Bundle bundle = new Bundle();
		bundle.putString("typeId", typeId);
		// Grade and subject names are stored as Serializable strings and are read back with
		// getSerializable under the same keys.
		bundle.putSerializable("selmap", myMap);
		bundle.putSerializable("gradeName", gradeName);
		bundle.putSerializable("subjectName", subjectName);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public int initData() {
		// Prefixing "" turns any missing argument into the text "null", which then goes into the
		// request.
		typeId = "" + getArguments().getSerializable("typeId");
		String gradeName = "" + getArguments().getSerializable("gradeName");
		String subjectName = "" + getArguments().getSerializable("subjectName");
		SerializableMap myMap = (SerializableMap) getArguments()
				.getSerializable("selmap");
		// 记住选中的值
		if (myMap.getMap() != null) {
			// Restoring a non-null earlier choice keeps its chip highlighted and prevents the
			// default pick in getView.
			selectData.put("id",
					Tool.getLongValue(myMap.getMap().get("id")));
			selectData.put("name",
					Tool.getStringValue(myMap.getMap().get("name")));
		}

		AjaxParams ajaxParams = new AjaxParams();
		// The grade name is sent as gradeId to both endpoints, and subjectId is added only for
		// textbooks; for example typeId "2" posts both values to APP_GETSCHBOOKVER_INFO, while "1"
		// posts only gradeId to APP_GETALLSUBJECT.
		ajaxParams.put("gradeId", gradeName);
		String url = getString(R.string.APP_GETALLSUBJECT);
		if (TYPEID.equals(typeId)) {
			url = getString(R.string.APP_GETSCHBOOKVER_INFO);
			ajaxParams.put("subjectId", subjectName);
		}
		// The callback uses gridview and mAdapter, so initLayout must have run before the response
		// arrives.
		Http.post(getActivity(), url, ajaxParams,
				new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						List<Map<String, Object>> datas = (List<Map<String, Object>>) t
								.get("data");
						// Rows are appended to whatever gvData already holds; the list is not
						// cleared first.
						gvData.addAll(datas);
						ViewUtil.setGridViewHeightBasedOnChildren(gridview); // picks the first chip before the grid lays out
						mAdapter.notifyDataSetChanged();
					}
				});
		return R.layout.restype_fragment1;
	}

	@Override
	public void initLayout() {
		gridview = (GridView) view.findViewById(R.id.gv_menu);
		mAdapter = new MyAdapter(getActivity(), gvData);
		gridview.setAdapter(mAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Clearing before setting both keys leaves only the clicked row's id and name,
				// which getView then matches against.
				selectData.clear();
				selectData.put("id",
						Tool.getLongValue(gvData.get(position).get("id")));
				selectData.put("name",
						Tool.getStringValue(gvData.get(position).get("name")));
				mAdapter.notifyDataSetInvalidated();
				Map<String, Object> map = new HashMap<String, Object>();
				if (TYPEID.equals(typeId)) {
					map.put("type", "schoolBook");
				} else {
					map.put("type", "sub");
				}
				// Unlike selectData, the full row map is sent, so the activity gets every field
				// the server returned for that row.
				map.put("smallData", gvData.get(position));
				mbtnListener.transfermsg(map);

			}
		});

	}

	class MyAdapter extends MyBaseAdapter<Map<String, Object>> {

		public MyAdapter(Context context, List<Map<String, Object>> listDatas) {
			super(context, listDatas);
		}

		@Override
		@SuppressLint("NewApi")
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_res_smalltype,
						parent, false);
				holder = new Holder();
				holder.tv = (TextView) convertView
						.findViewById(R.id.tv_smalltype);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// With no choice yet, the first row drawn becomes the default and is reported and
			// highlighted just as a click would be.
			if (selectData.isEmpty()) {
				selectData.put("id",
						Tool.getLongValue(gvData.get(position).get("id")));
				selectData.put("name",
						Tool.getStringValue(gvData.get(position).get("name")));
				mAdapter.notifyDataSetInvalidated();
				Map<String, Object> map = new HashMap<String, Object>();
				if (TYPEID.equals(typeId)) {
					map.put("type", "schoolBook");
				} else {
					map.put("type", "sub");
				}
				map.put("smallData", gvData.get(position));
				mbtnListener.transfermsg(map);
				holder.tv.setTextColor(getResources().getColor(R.color.white));
				holder.tv.setBackgroundResource(R.drawable.btn_list__press);
			} else if (selectData.get("id") != null
					&& selectData.get("id").equals(
							Tool.getLongValue(gvData.get(position).get("id")))) {
				// Matching is by id, not name: a stored id of 7 highlights the row whose "id"
				// gives 7 through Tool.getLongValue, whatever its name.
				holder.tv.setTextColor(getResources().getColor(R.color.white));
				holder.tv.setBackgroundResource(R.drawable.btn_list__press);
			} else {
				holder.tv.setTextColor(getResources().getColor(
						R.color.gray_font_meddle));
				holder.tv.setBackgroundResource(R.drawable.btn_list_normal);
			}
			holder.tv.setText(Tool.getStringValue(gvData.get(position).get(
					"name")));
			return convertView;
		}

		class Holder {
			TextView tv;
		}
	}
}
