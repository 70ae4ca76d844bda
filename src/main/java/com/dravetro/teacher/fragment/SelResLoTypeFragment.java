/*
 * Lists the knowledge-point sections of one school book, each with a grid of child items, and
 * reports the chosen item to the host activity. newInstance packs the book context and an earlier
 * choice into one SerializableMap. initData restores the choice and posts the book id, and
 * initLayout builds a list whose rows each hold their own nested grid. A single selectData map,
 * shared by every nested grid, records section id, item id and name, and decides which chips
 * across all sections are highlighted.
 */
package com.dravetro.teacher.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;

import com.dravetro.teacher.BaseFragment;
import com.dravetro.teacher.CommonAdapter;
import com.dravetro.teacher.IBtnCallListener;
import com.dravetro.teacher.R;
import com.dravetro.teacher.ViewHolder;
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
 * 选择资源
 */

public class SelResLoTypeFragment extends BaseFragment implements
		IBtnCallListener {

	private ListView lv;
	/**
	 * Section rows, each read for "id", "name" and a "loreList" of child items that carry their
	 * own "id" and "name".
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	public BaseAdapter mAdapter;
	/**
	 * Current choice with keys "sectionId", "id" and "name"; while it is empty, the first child
	 * drawn is chosen by default.
	 */
	private Map<String, Object> selectData = new HashMap<String, Object>();
	/**
	 * Book context from the caller; it must hold a "schoolBook" map with an "id", which initData
	 * reads.
	 */
	private Map<String, Object> mapTemp = new HashMap<String, Object>();
	IBtnCallListener mbtnListener;

	// 在当前Fragment中传值给外部绑定参数
	public static final SelResLoTypeFragment newInstance(
			Map<String, Object> map, Map<String, Object> mapTemp) {
		SelResLoTypeFragment fragment = new SelResLoTypeFragment();
		// The context map goes in through setMap and the earlier choice through setMap0, both
		// under the single "map" key.
		SerializableMap mData = new SerializableMap();
		mData.setMap(map);
		mData.setMap0(mapTemp);
		Bundle bundle = new Bundle();
		bundle.putSerializable("map", mData);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		try {
			// The host must implement IBtnCallListener, otherwise attaching fails immediately with
			// a ClassCastException.
			mbtnListener = (IBtnCallListener) activity;
		} catch (Exception e) {
			throw new ClassCastException(activity.toString()
					+ "must implement mbtnListener");
		}
		super.onAttach(activity);
	}

	@Override
	public void transfermsg(Map<String, Object> map) {

	}

	@Override
	public void transfermsg(String typeKey) {

	}

	@Override
	public int initData() {
		// 记住选中的值
		SerializableMap serializableMap = (SerializableMap) getArguments().get(
				"map");
		mapTemp = serializableMap.getMap();
		// The earlier choice's values are copied as given; the highlight test passes them through
		// Tool.getLongValue and Tool.getStringValue before comparing.
		if (serializableMap.getMap0() != null) {
			selectData.put("id", serializableMap.getMap0().get("id"));
			selectData.put("name", serializableMap.getMap0().get("name"));
			selectData.put("sectionId", serializableMap.getMap0().get(
					"sectionId"));
		}

		String url = getString(R.string.APP_GETLORE_INFO);
		AjaxParams ajaxParams = new AjaxParams();
		// The book id is read from mapTemp, so a missing "schoolBook" entry fails here with a
		// NullPointerException before any request is sent.
		ajaxParams.put("schBookerId",
				Tool.getLongValue(((Map) mapTemp.get("schoolBook")).get("id")));
		// The callback uses mAdapter, which initLayout creates, so the response must arrive after
		// initLayout has run.
		Http.post(getActivity(), url, ajaxParams,
				new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						// Rows are added only when "data" is present and its text form is not
						// empty. They replace the rows of an earlier response.
						if (!Tool.isEmpty(t.get("data") + "")) {
							List<Map<String, Object>> datas = (List<Map<String, Object>>) t
									.get("data");
							if (datas != null) {
								mData.clear();
								mData.addAll(datas);
								mAdapter.notifyDataSetChanged();
							}
						}
					}
				});
		return R.layout.listview_restype;
	}

	@Override
	public void initLayout() {
		lv = (ListView) view.findViewById(R.id.lv);
		// Each list row shows a section name and builds a fresh grid adapter over that section's
		// loreList every time the row is bound.
		mAdapter = new CommonAdapter<Map<String, Object>>(getActivity(), mData,
				R.layout.resourse_type_item) {
			@Override
			public void convert(ViewHolder helper,
					final Map<String, Object> item, int position) {
				helper.setText(R.id.tv_type,
						Tool.getStringValue(item.get("name")));
				GridView gv = helper.getView(R.id.gv);
				final List<Map<String, Object>> gvDatas = (List<Map<String, Object>>) item
						.get("loreList");
				// The inner adapter reads the enclosing section item, so each chip knows which
				// section it belongs to.
				gv.setAdapter(new CommonAdapter<Map<String, Object>>(
						getActivity(), gvDatas, R.layout.item_res_smalltype) {
					@Override
					public void convert(ViewHolder helper,
							Map<String, Object> itemChild, int position) {
						if (selectData.isEmpty()) {
							// 如果没有选中项，默认选中第一项
							selectData.put("sectionId",
									Tool.getLongValue(item.get("id")));
							selectData.put("id",
									Tool.getLongValue(itemChild.get("id")));
							selectData.put("name",
									Tool.getStringValue(itemChild.get("name")));
							// The report carries the shared selectData, tagged with type "lo", and
							// repeats the chosen child id as "chapterId".
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("type", "lo");
							map.put("smallData", selectData);
							map.put("chapterId",
									Tool.getLongValue(itemChild.get("id")));
							mbtnListener.transfermsg(map);
							helper.setTextColor(R.id.tv_smalltype, getResources().getColor(R.color.white));
							helper.getView(R.id.tv_smalltype).setBackgroundResource(R.drawable.btn_list__press);
						} else if (Tool.getLongValue(item.get("id")).equals(
								Tool.getLongValue(selectData.get("sectionId")))
								&& Tool.getStringValue(itemChild.get("name"))
										.equals(Tool.getStringValue(selectData
												.get("name")))) {
							// A chip is highlighted only when both the section id and the child
							// name match, so the same name under another section stays normal; for
							// example sectionId 3 with name "Fractions" lights that chip in
							// section 3 only.
							helper.setTextColor(R.id.tv_smalltype, getResources().getColor(R.color.white));
							helper.getView(R.id.tv_smalltype).setBackgroundResource(R.drawable.btn_list__press);
						} else {
							helper.setTextColor(R.id.tv_smalltype, getResources().getColor(R.color.gray_font_meddle));
							helper.getView(R.id.tv_smalltype).setBackgroundResource(R.drawable.btn_list_normal);
						}
						helper.setText(R.id.tv_smalltype,
								Tool.getStringValue(itemChild.get("name")));
					}
				});
				// Called after setAdapter so the height is computed from this section's chips.
				ViewUtil.setGridViewHeightBasedOnChildren(gv);
				gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// Clearing first drops every key of the earlier choice before the three
						// keys are set from the clicked chip and its section.
						selectData.clear();
						selectData.put("id",
								Tool.getLongValue(gvDatas.get(position).get(
										"id")));
						selectData
								.put("name",
										Tool.getStringValue(gvDatas
												.get(position).get("name")));
						selectData.put("sectionId",
								Tool.getLongValue(item.get("id")));
						// Invalidating the outer list rebuilds every row and nested grid, so a
						// highlight left in another section is cleared as well.
						mAdapter.notifyDataSetInvalidated();
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("type", "lo");
						map.put("smallData", selectData);
						map.put("chapterId",
								Tool.getLongValue(gvDatas.get(position)
										.get("id")));
						mbtnListener.transfermsg(map);
					}
				});
			}
		};
		lv.setAdapter(mAdapter);
	}
}
