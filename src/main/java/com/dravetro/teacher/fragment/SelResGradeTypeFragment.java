/*
 * Lists grade categories fetched from the server, each with a grid of grades, and keeps one
 * selected grade (id and name) in selectData. The host activity must implement IBtnCallListener;
 * each selection is reported to it as a map with type "grade" and the grade map under "smallData".
 * An initial selection can be passed through newInstance. When none is set, the first grade cell
 * bound is selected and reported automatically. The host can clear the selection by calling
 * transfermsg("grade").
 */
package com.dravetro.teacher.fragment;

import android.annotation.SuppressLint;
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

public class SelResGradeTypeFragment extends BaseFragment implements IBtnCallListener {
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	private ListView lv;
	public BaseAdapter mAdapter;
	IBtnCallListener mbtnListener;
	private Map<String,Object> selectData=new HashMap<String,Object> ();

	/**
	 * The host activity is cast on attach, so an activity that does not implement IBtnCallListener
	 * fails here with a ClassCastException.
	 */
	@Override
	public void onAttach(Activity activity) {

		try {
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
		// Only the "grade" key resets the selection. Because selectData is then empty, the redraw
		// auto-selects and reports whichever grade cell is bound first.
		if("grade".equals(typeKey)){
			selectData.clear();
			mAdapter.notifyDataSetChanged();
		}
	}
	
    /**
     * The initial selection travels as a SerializableMap under "selGrade". A null map is allowed
     * and leaves the selection empty.
     */
    public static final SelResGradeTypeFragment newInstance(Map<String, Object> mapTemp) {
    	SelResGradeTypeFragment fragment = new SelResGradeTypeFragment();
        SerializableMap myMap=new SerializableMap();
        myMap.setMap(mapTemp);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selGrade", myMap);
        fragment.setArguments(bundle);
        return fragment;
    }
	
	@Override
	public int initData() {
		// This requires the fragment to have been built by newInstance; only the "id" and "name"
		// entries of the passed map are kept.
		SerializableMap myMap=(SerializableMap)getArguments()
                .getSerializable("selGrade");
		if(myMap.getMap()!=null){
			selectData.put("id", myMap.getMap().get("id"));
			selectData.put("name", myMap.getMap().get("name"));
		}
		
		String url = getString(R.string.APP_GETGRADEINFO);
		AjaxParams ajaxParams = new AjaxParams();
		// The request has no parameters, and each response list is appended to mData. mAdapter is
		// assigned in initLayout, so this callback relies on that having run before the response
		// arrives.
		Http.post(getActivity(), url, ajaxParams,
				new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						List<Map<String, Object>> datas = (List<Map<String, Object>>) t.get("data");
						mData.addAll(datas);
						mAdapter.notifyDataSetChanged();
					}
				});
		return R.layout.listview_restype;
	}

	@Override
	public void initLayout() {
		lv = (ListView) view.findViewById(R.id.lv);
		mAdapter = new CommonAdapter<Map<String, Object>>(getActivity(), mData,
				R.layout.resourse_type_item) {

			@Override
			public void convert(ViewHolder helper, Map<String, Object> item,
					int position) {
				helper.setText(R.id.tv_type, Tool.getStringValue(item.get("name")));
				GridView gv = helper.getView(R.id.gv);
				// Each category map is expected to carry its grades under "gradeList".
				final List<Map<String, Object>> gvDatas = (List<Map<String, Object>>) item.get("gradeList");
				gv.setAdapter(new CommonAdapter<Map<String, Object>>(getActivity(),
						gvDatas, R.layout.item_res_smalltype) {
					@Override
					@SuppressLint("NewApi")
					public void convert(ViewHolder helper, final Map<String, Object> resItem, final int position) {
						helper.setText(R.id.tv_smalltype,Tool.getStringValue(resItem.get("name")));
						// With no selection, this cell becomes the selection, is reported to the
						// host and is highlighted. Later cells then match against it by name.
						if(selectData.isEmpty()){
							selectData.put("id", gvDatas.get(position).get("id"));
							selectData.put("name", gvDatas.get(position).get("name"));
							
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("type", "grade");
							map.put("smallData", gvDatas.get(position));
							mbtnListener.transfermsg(map);
							
							helper.setTextColor(R.id.tv_smalltype, getResources().getColor(R.color.white));
							helper.getView(R.id.tv_smalltype).setBackgroundResource(R.drawable.btn_list__press);
						}else if(selectData.get("name")!=null && selectData.get("name").equals(Tool.getStringValue(resItem.get("name")))){
							helper.setTextColor(R.id.tv_smalltype, getResources().getColor(R.color.white));
							helper.getView(R.id.tv_smalltype).setBackgroundResource(R.drawable.btn_list__press);
						}
					}
				});
				ViewUtil.setGridViewHeightBasedOnChildren(gv);
				gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
						// A tap replaces the selection. notifyDataSetInvalidated rebinds every
						// category row so the highlight moves, and then the tapped grade is
						// reported to the host.
						selectData.clear();
						selectData.put("id", gvDatas.get(position).get("id"));
						selectData.put("name", gvDatas.get(position).get("name"));
						mAdapter.notifyDataSetInvalidated();
						
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("type", "grade");
						map.put("smallData", gvDatas.get(position));
						mbtnListener.transfermsg(map);
					}
				});
			}
		};

		lv.setAdapter(mAdapter);

	}

}
