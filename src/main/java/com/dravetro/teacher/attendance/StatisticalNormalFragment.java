/*
 * Lists the names of students whose attendance is normal. The activity calls refresh with the
 * rows, and initLayout builds the list over the same listData, so rows can arrive before or after
 * the view exists. initData returns the layout that the base fragment inflates.
 */
package com.dravetro.teacher.attendance;

import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dravetro.teacher.BaseFragment;
import com.dravetro.teacher.CommonAdapter;
import com.dravetro.teacher.R;
import com.dravetro.teacher.ViewHolder;
import com.dravetro.teacher.util.Tool;
import com.dravetro.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 正常统计
 */
public class StatisticalNormalFragment extends BaseFragment {
	private ListView lv;
	private BaseAdapter adapter;
	/**
	 * This list instance is never replaced, only cleared and refilled, so the adapter built on it
	 * always sees current rows.
	 */
	private List<Map<String, Object>>listData = new ArrayList<Map<String,Object>>();
	public void refresh(List<Map<String, Object>> dataList) {
		listData.clear();
		listData.addAll(dataList);
		// The adapter stays null until initLayout runs; rows stored earlier are shown when it is
		// created over listData.
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public int initData() {
		return R.layout.listview_common;
	}

	@Override
	public void initLayout() {
		lv=(ListView) view.findViewById(R.id.lv);
		lv.setDivider(getResources().getDrawable(R.color.gray_line));
		// Half a density unit, truncated: density 2.0 gives 1 px, while density 1.0 gives 0.5,
		// which truncates to 0 px.
		lv.setDividerHeight((int) (0.5 * ScreenUtils.getScreenDensity(getActivity())));
		lv.setAdapter(adapter=new CommonAdapter<Map<String,Object>>(getActivity(),listData, R.layout.item_statistical_normal) {
			@Override
			public void convert(ViewHolder helper, Map<String, Object> item, int position) {
				// Each row shows only the student's stuName, turned into a string by
				// Tool.getStringValue.
				helper.setText(R.id.tv,Tool.getStringValue(item.get("stuName")));
			}
		});
	}

}
