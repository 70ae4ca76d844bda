/*
 * Shows a weekly timetable grid with one row per period and seven day columns. With no classId
 * extra it requests the signed-in teacher's schedule; otherwise it requests that class's schedule.
 * Both responses fill rowNames with period names and tables with a day, then period, then lesson
 * map, and then refresh MyAdapter. Each row's horizontal scroll view follows the header's scroll
 * through a listener registered on the header. Touches on the list or the header are forwarded to
 * the header's scroll view, so all columns scroll sideways together.
 */
package com.dravetro.teacher.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.R;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.Tool;
import com.dravetro.teacher.util.UserSP;
import com.dravetro.util.ViewUtil;
import com.dravetro.widget.MyHScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ClassScheduleActivity extends BaseActivity{

	private MyAdapter myAdapter;
	private ListView lv;
	private LinearLayout mHead;
	
	private String classId;/*班级ID*/
	private String className;/*班级名称*/

	/**
	 * Outer key is the day label used in getView (星期一 to 星期日), inner key is the period name.
	 * putAll replaces a day's whole inner map when the same day arrives again.
	 */
	private Map<String, Map<String, String>> tables = new HashMap<>();

	/** The lesson of day in the period name, or null when the day has none. */
	private String lesson(String day, String name) {
		Map<String, String> periods = tables.get(day);
		return periods == null ? null : periods.get(name);
	}
	/**
	 * Period names in response order; its size is the adapter's row count. Responses only append
	 * and never clear it.
	 */
	private List<String> rowNames = new ArrayList<>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_schedule);
		// 获取传递过来的参数
		classId = getIntent().getStringExtra("classId");
		className = getIntent().getStringExtra("className");

		// 我的课表
		if (Tool.isEmpty(classId)) {
			getScheduleByTeacherId();
		}
		// 班级课表
		else {
			getScheduleByClassId(classId);
		}

		// The response callbacks dereference mHead and myAdapter, which are only assigned here, so
		// they depend on the response arriving after this call.
		initLayout();
	}

	/**
	 * 一个班级的课表
	 * 
	 * @param classId
	 */
	private void getScheduleByClassId(String classId) {
		AjaxParams params = new AjaxParams();
		params.put("classId", classId);
		params.put("schoolId", UserSP.getOrgId(this));
		Http.post(this, getString(R.string.APP_GET_SCHEDULE_CLASS), params,
				new AjaxCallBack<Map<String, Object>>() {
					public void onSuccess(Map<String, Object> data) {
						super.onSuccess(data);
						Object object = data.get("data");
						// Concatenating with "" means Tool.isEmpty never gets null; a missing data
						// key becomes the text "null".
						if (Tool.isEmpty("" + object)) {// 无数据-无课表可访问
							ViewUtil.showNotFoundView(ClassScheduleActivity.this,
									lv, true);
						} else {
							// The header row and divider are revealed only once there is data to
							// show.
							mHead.setVisibility(View.VISIBLE);
							findViewById(R.id.v_line).setVisibility(View.VISIBLE);
							Map<String, Object> map = (Map<String, Object>) data
									.get("data");
							List<Map<String, Object>> rows = (List<Map<String, Object>>) map
									.get("rowName");
							Map<String, Map<String, String>> table = (Map<String, Map<String, String>>) map
									.get("table");
							// Each rowName entry contributes its name field as one list row, in
							// list order.
							for (Map<String, Object> row : rows) {
								rowNames.add(Tool.getStringValue(row.get("name")));
							}
							// With no table, rows still list their period names but every day cell
							// gets null text.
							if (table != null) {
								tables.putAll(table);
							}
							myAdapter.notifyDataSetChanged();
						}
					};
				});
	}

	/**
	 * 我授课程的课表
	 */
	private void getScheduleByTeacherId() {
		AjaxParams params = new AjaxParams();
		// Same handling as getScheduleByClassId, but the request is keyed by the account ID
		// instead of a class ID.
		params.put("accountId", UserSP.getAccountId(this));
		params.put("schoolId", UserSP.getOrgId(this));
		Http.post(this, getString(R.string.APP_GET_SCHEDULE), params,
				new AjaxCallBack<Map<String, Object>>() {
					public void onSuccess(Map<String, Object> data) {
						super.onSuccess(data);
						Object object = data.get("data");
						if (Tool.isEmpty("" + object)) {// 无数据-无课表可访问
							ViewUtil.showNotFoundView(ClassScheduleActivity.this,
									lv, true);
						} else {
							mHead.setVisibility(View.VISIBLE);
							findViewById(R.id.v_line).setVisibility(View.VISIBLE);
							Map<String, Object> map = (Map<String, Object>) data
									.get("data");

							List<Map<String, Object>> rows = (List<Map<String, Object>>) map
									.get("rowName");
							Map<String, Map<String, String>> table = (Map<String, Map<String, String>>) map
									.get("table");
							for (Map<String, Object> row : rows) {
								rowNames.add(Tool.getStringValue(row.get("name")));
							}
							if (table != null) {
								tables.putAll(table);
							}
							myAdapter.notifyDataSetChanged();
						}
					};
				});
	}

	private void initLayout() {
		if (Tool.isEmpty(classId))
			initTitle("我的课表", "班级课表");
		else
			initTitle(className + "课表");

		mHead = (LinearLayout) findViewById(R.id.head);
		findViewById(R.id.tv_0).setBackgroundResource(R.drawable.week_01);
		// The header and the list share the same forwarding listener type, so a drag on either one
		// moves the header's scroll view.
		mHead.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());

		lv = (ListView) findViewById(R.id.lv);
		lv.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
		lv.setAdapter(myAdapter = new MyAdapter(this, R.layout.item_class_schedule));
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
			// 跳转到Activity的方法
		case R.id.tv_right:
			Tool.Jump(this, ClassScheduleListActivity.class);
			break;
		}
	}

	/* ***************************************适配器定义***************************/
	public class MyAdapter extends BaseAdapter {
		int id_row_layout;
		LayoutInflater mInflater;

		public MyAdapter(Context ctx, int id_row_layout) {
			this.id_row_layout = id_row_layout;
			mInflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			return rowNames.size();
		}

		@Override
		public Object getItem(int position) {
			// Row data is read straight from rowNames by position, so no item object or stable ID
			// is provided.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				synchronized (ClassScheduleActivity.this) {
					convertView = mInflater.inflate(id_row_layout, null);
					holder = new ViewHolder();
					MyHScrollView scrollView1 = (MyHScrollView) convertView
							.findViewById(R.id.horizontalScrollView1);
					holder.scrollView = scrollView1;
					holder.tv0 = (TextView) convertView.findViewById(R.id.tv_0);
					holder.tv1 = (TextView) convertView.findViewById(R.id.tv_1);
					holder.tv2 = (TextView) convertView.findViewById(R.id.tv_2);
					holder.tv3 = (TextView) convertView.findViewById(R.id.tv_3);
					holder.tv4 = (TextView) convertView.findViewById(R.id.tv_4);
					holder.tv5 = (TextView) convertView.findViewById(R.id.tv_5);
					holder.tv6 = (TextView) convertView.findViewById(R.id.tv_6);
					holder.tv7 = (TextView) convertView.findViewById(R.id.tv_7);

					// Only newly inflated rows register a listener on the header's scroll view;
					// recycled rows keep the one registered when they were inflated.
					MyHScrollView headSrcrollView = (MyHScrollView) mHead
							.findViewById(R.id.horizontalScrollView1);
					headSrcrollView
							.AddOnScrollChangedListener(new OnScrollChangedListenerImp(
									scrollView1));

					convertView.setTag(holder);
					mHolderList.add(holder);
				}
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String name = rowNames.get(position);
			holder.tv0.setText(name);
			// Each inner map is keyed by the row name from rowNames, so a period missing for a day,
			// or a day missing from tables, yields null text.
			holder.tv1.setText(lesson("星期一", name));
			holder.tv2.setText(lesson("星期二", name));
			holder.tv3.setText(lesson("星期三", name));
			holder.tv4.setText(lesson("星期四", name));
			holder.tv5.setText(lesson("星期五", name));
			holder.tv6.setText(lesson("星期六", name));
			holder.tv7.setText(lesson("星期日", name));

			// Stripes rows by position: for example, position 0 is gray and position 1 is white.
			if (position % 2 == 0) {// 偶数
				convertView.setBackgroundResource(R.color.bg_gray);
			} else {// 奇数
				convertView.setBackgroundResource(R.color.white);
			}
			return convertView;
		}

		class ViewHolder {
			HorizontalScrollView scrollView;
			TextView tv0;
			TextView tv1;
			TextView tv2;
			TextView tv3;
			TextView tv4;
			TextView tv5;
			TextView tv6;
			TextView tv7;
		}

		public List<ViewHolder> mHolderList = new ArrayList<ViewHolder>();

		class OnScrollChangedListenerImp implements
				MyHScrollView.OnScrollChangedListener {
			MyHScrollView mScrollViewArg;

			public OnScrollChangedListenerImp(MyHScrollView scrollViewar) {
				mScrollViewArg = scrollViewar;
			}

			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				// Copies the header's new offset onto this row's scroll view, so header offset
				// (120, 0) smooth-scrolls the row to (120, 0).
				mScrollViewArg.smoothScrollTo(l, t);
			}
		};

	}

	class ListViewAndHeadViewTouchLinstener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			// The event is replayed on the header's scroll view; returning false leaves it
			// unconsumed, so the touched view still handles it, for example vertical list
			// scrolling.
			HorizontalScrollView headSrcrollView = (HorizontalScrollView) mHead
					.findViewById(R.id.horizontalScrollView1);
			headSrcrollView.onTouchEvent(arg1);
			return false;
		}
	}
}
