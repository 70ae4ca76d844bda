/*
 * Shows the hobby subcategories under one parent as a grid of selectable chips and reports the
 * chosen one to the host activity. newInstance stores the parent type id and an earlier choice in
 * the fragment arguments. initData restores that choice into selectData and posts a request for
 * the children, while initLayout wires the grid and its click handler. selectData is shared by the
 * click handler and the adapter: it decides which chip is drawn highlighted, and that same map
 * instance is sent to the activity as "smallData" whenever the choice changes.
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
 * 选择资源-爱好
 */

public class SelResHobbyTypeFragment extends BaseFragment implements
		IBtnCallListener {

	private GridView gridview;
	private MyAdapter mAdapter;
	private String typeId;
	/**
	 * Rows from the server, each read for "id" and "caName". The adapter holds this same list, so
	 * it is refilled in place rather than replaced.
	 */
	private List<Map<String, Object>> gvData = new ArrayList<Map<String, Object>>();
	/**
	 * Current choice with keys "id" and "name". While it is empty the adapter picks the row it
	 * draws first, so emptiness means no choice has been made yet.
	 */
	private Map<String, Object> selectData = new HashMap<String, Object>();
	/**
	 * Host activity set in onAttach; every change of choice is reported through it.
	 */
	IBtnCallListener mbtnListener;

	@Override
	public void onAttach(Activity activity) {
		// The host must implement IBtnCallListener, otherwise attaching fails at once with a
		// ClassCastException rather than later when a chip is chosen.
		try {
			mbtnListener = (IBtnCallListener) activity;
		} catch (Exception e) {
			throw new ClassCastException(activity.toString()
					+ "must implement mbtnListener");
		}
		super.onAttach(activity);
	}

	/**
	 * Both listener methods are required by the interface but do nothing here; messages flow only
	 * outward to the activity.
	 */
	@Override
	public void transfermsg(Map<String, Object> map) {

	}

	// 传递唯一的参数
	@Override
	public void transfermsg(String typeKey) {

	}

	// 在当前Fragment中传值给外部绑定参数
	public static final SelResHobbyTypeFragment newInstance(String typeId,
			Map<String, Object> mapTemp) {
		// The earlier choice is wrapped in SerializableMap under "selGrade"; initData expects both
		// that key and "typeId" to be present.
		SelResHobbyTypeFragment fragment = new SelResHobbyTypeFragment();
		SerializableMap myMap = new SerializableMap();
		myMap.setMap(mapTemp);
		Bundle bundle = new Bundle();
		bundle.putString("typeId", typeId);
		bundle.putSerializable("selGrade", myMap);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public int initData() {
		// Concatenating with an empty string turns a missing argument into the text "null", which
		// is then sent as parentId.
		typeId = "" + getArguments().getSerializable("typeId");
		SerializableMap myMap = (SerializableMap) getArguments().getSerializable("selGrade");
		// Restoring the earlier choice keeps its chip highlighted and stops the adapter from
		// picking a default row.
		if (myMap.getMap() != null) { // 记住选中的值
			selectData.put("id", Tool.getLongValue(myMap.getMap().get("id")));
			selectData.put("name", Tool.getStringValue(myMap.getMap().get("name")));
		}

		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("hasHobby", "true");
		ajaxParams.put("parentId", typeId);
		// The callback uses gridview and mAdapter, which initLayout creates, so the response is
		// handled correctly only once initLayout has run.
		Http.post(getActivity(), getString(R.string.APP_GET_CHILD_HOBBY),
				ajaxParams, new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						List<Map<String, Object>> datas = (List<Map<String, Object>>) t
								.get("data");
						gvData.clear();
						if (datas != null) gvData.addAll(datas); // no data: no chips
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
				// Both keys are overwritten without clearing the map, so it keeps its identity and
				// the activity, which was sent this same instance before, sees the new values too.
				selectData.put("id", gvData.get(position).get("id"));
				selectData.put("name", gvData.get(position).get("caName"));

				// Invalidating redraws every chip, so the old choice returns to the normal style
				// and the clicked one is highlighted.
				mAdapter.notifyDataSetInvalidated();
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("type", "hobby");
				map.put("smallData", selectData);
				mbtnListener.transfermsg(map);
			}
		});

	}

	/**
	 * Draws each row as a chip whose style follows selectData, reusing recycled views through the
	 * Holder stored as the view tag.
	 */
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
				holder.tv = (TextView) convertView.findViewById(R.id.tv_smalltype);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// With no choice yet, the first row drawn becomes the default: it is stored, reported
			// to the activity as type "hobby" and highlighted, just as a click would do.
			if (selectData.isEmpty()) {
				selectData.put("id", gvData.get(position).get("id"));
				selectData.put("name", gvData.get(position).get("caName"));
				mAdapter.notifyDataSetInvalidated();
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("type", "hobby");
				map.put("smallData", selectData);
				mbtnListener.transfermsg(map);
				holder.tv.setTextColor(getResources().getColor(R.color.white));
				holder.tv.setBackgroundResource(R.drawable.btn_list__press);
			} else if (selectData != null && selectData.get("name") != null
					&& selectData.get("name").equals(Tool.getStringValue(gvData.get(position).get("caName")))) {
				// Matching is by name text, so rows that share a caName are all highlighted; for
				// example a stored name of "Chess" lights every chip labelled "Chess".
				holder.tv.setTextColor(getResources().getColor(R.color.white));
				holder.tv.setBackgroundResource(R.drawable.btn_list__press);
			} else {
				holder.tv.setTextColor(getResources().getColor(R.color.gray_font_meddle));
				holder.tv.setBackgroundResource(R.drawable.btn_list_normal);
			}
			holder.tv.setText(Tool.getStringValue(gvData.get(position).get("caName")));
			return convertView;
		}

		class Holder {
			TextView tv;
		}
	}
}
