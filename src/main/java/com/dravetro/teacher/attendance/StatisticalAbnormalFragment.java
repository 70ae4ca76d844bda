/*
 * Shows four collapsible attendance lists for leave, late, early leave and absence, each under a
 * header that shows its count and opens or closes it when tapped. initLayout binds the views and
 * wraps each backing list in an adapter once. refresh later replaces the list contents in place
 * and notifies those adapters, so it must only run after initLayout.
 */
package com.dravetro.teacher.attendance;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravetro.teacher.BaseFragment;
import com.dravetro.teacher.CommonAdapter;
import com.dravetro.teacher.R;
import com.dravetro.teacher.ViewHolder;
import com.dravetro.teacher.util.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 考勤统计---列表
 *
 */
public class StatisticalAbnormalFragment extends BaseFragment {

	/**
	 * The four lists are the same objects the adapters hold, so refresh clears and refills them
	 * instead of assigning new lists.
	 */
	private List<Map<String, Object>> listData1 = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> listData2 = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> listData3 = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> listData4 = new ArrayList<Map<String, Object>>();
	private String mClassId;
	private BaseAdapter adapter1;
	private BaseAdapter adapter2;
	private BaseAdapter adapter3;
	private BaseAdapter adapter4;

	/**
	 * Each key listData1 to listData4 must map to a List of row maps. A missing key gives null to
	 * addAll, which throws NullPointerException after the earlier lists have already been changed.
	 */
	public void refresh(HashMap<String, Object> data) {
		listData1.clear();
		listData1.addAll((List<Map<String, Object>>) data.get("listData1"));
		listData2.clear();
		listData2.addAll((List<Map<String, Object>>) data.get("listData2"));
		listData3.clear();
		listData3.addAll((List<Map<String, Object>>) data.get("listData3"));
		listData4.clear();
		listData4.addAll((List<Map<String, Object>>) data.get("listData4"));
		// All four adapters must exist, so this fails if called before initLayout.
		adapter1.notifyDataSetChanged();
		adapter2.notifyDataSetChanged();
		adapter3.notifyDataSetChanged();
		adapter4.notifyDataSetChanged();
		// The label counts rows, not distinct students; three entries give 请假（3次）, and an empty
		// list gives 请假（0次）.
		tv1.setText("请假（"+listData1.size()+"次）");
		tv2.setText("迟到（"+listData2.size()+"次）");
		tv3.setText("早退（"+listData3.size()+"次）");
		tv4.setText("旷课（"+listData4.size()+"次）");
	}

	private TextView tv1, tv2, tv3, tv4;
	private ListView lv1, lv2, lv3, lv4;

	@Override
	public int initData() {
		return R.layout.fragment_statistical_abnormal;
	}

	@Override
	public void initLayout() {
		tv1 = (TextView) view.findViewById(R.id.tv1);
		tv2 = (TextView) view.findViewById(R.id.tv2);
		tv3 = (TextView) view.findViewById(R.id.tv3);
		tv4 = (TextView) view.findViewById(R.id.tv4);

		// Headers route their clicks to this fragment's onClick, which toggles the list below
		// them.
		tv1.setOnClickListener(this);
		tv2.setOnClickListener(this);
		tv3.setOnClickListener(this);
		tv4.setOnClickListener(this);

		lv1 = (ListView) view.findViewById(R.id.lv1);
		lv2 = (ListView) view.findViewById(R.id.lv2);
		lv3 = (ListView) view.findViewById(R.id.lv3);
		lv4 = (ListView) view.findViewById(R.id.lv4);
		
		// Each adapter is kept so refresh can notify it after the shared list changes.
		adapter1 = setAdapter(lv1, listData1);
		adapter2 = setAdapter(lv2, listData2);
		adapter3 = setAdapter(lv3, listData3);
		adapter4 = setAdapter(lv4, listData4);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Each header toggles its own list between GONE and VISIBLE and swaps its right-hand icon:
		// sel02 when open, sel01 when closed. A list that does not start as GONE closes on the
		// first tap.
		switch (v.getId()) {
		case R.id.tv1:
			if (lv1.getVisibility() == View.GONE) {
				lv1.setVisibility(View.VISIBLE);
				tv1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sel02, 0);
			} else {
				lv1.setVisibility(View.GONE);
				tv1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sel01, 0);
			}
			break;
		case R.id.tv2:
			if (lv2.getVisibility() == View.GONE) {
				lv2.setVisibility(View.VISIBLE);
				tv2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sel02, 0);
			} else {
				lv2.setVisibility(View.GONE);
				tv2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sel01, 0);
			}
			break;
		case R.id.tv3:
			if (lv3.getVisibility() == View.GONE) {
				lv3.setVisibility(View.VISIBLE);
				tv3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sel02, 0);
			} else {
				lv3.setVisibility(View.GONE);
				tv3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sel01, 0);
			}
			break;
		case R.id.tv4:
			if (lv4.getVisibility() == View.GONE) {
				lv4.setVisibility(View.VISIBLE);
				tv4.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sel02, 0);
			} else {
				lv4.setVisibility(View.GONE);
				tv4.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sel01, 0);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a row adapter over the given list, attaches it to the ListView and returns it, so
	 * later changes to the list appear after notifyDataSetChanged.
	 */
	public BaseAdapter setAdapter(ListView lv, List<Map<String, Object>> listData) {
		BaseAdapter adapter = new CommonAdapter<Map<String, Object>>(getActivity(), listData,
				R.layout.item_statistical_child) {
			@Override
			public void convert(ViewHolder helper, Map<String, Object> item, int position) {
				helper.setText(R.id.tv_name, Tool.getStringValue(item.get("stuName")));
				// Session and subject are joined with two spaces inside full-width brackets;
				// seName "A" and subName "B" give （A  B）.
				helper.setText(R.id.tv_subject,"（" + Tool.getStringValue(item.get("seName")) + "  " + Tool.getStringValue(item.get("subName")) + "）");
				helper.setText(R.id.tv_date, Tool.getStringValue(item.get("callTime")));
			}

		};
		lv.setAdapter(adapter);
		return adapter;
	}
}
