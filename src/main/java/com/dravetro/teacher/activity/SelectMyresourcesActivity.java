/*
 * Lists the signed-in account's resources in three tabs, lets the user tick any number of them,
 * and returns the ticked ones to the caller. Choosing a radio button sets typeId and fetches page
 * one again. getData posts the query and fills the inherited mData list that the adapter draws;
 * paging uses the inherited XListView fields. Ticks are kept in the static selectedData list,
 * which onCreate resets and the checkbox listeners in convert keep in step. The next button wraps
 * that list in a SerializableMap and finishes with result code 200.
 */
package com.dravetro.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dravetro.teacher.CommonAdapter;
import com.dravetro.teacher.R;
import com.dravetro.teacher.ViewHolder;
import com.dravetro.teacher.bean.SerializableMap;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.Tool;
import com.dravetro.teacher.util.UserSP;
import com.dravetro.teacher.widget.XListViewActivity;
import com.dravetro.util.ViewUtil;
import com.dravetro.widget.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 我的资源
 * 
 */
public class SelectMyresourcesActivity extends XListViewActivity<Map<String, Object>> {
	private static final int RESULTCODE = 200;

	/**
	 * Values of an item's type field, compared as strings in convert to pick the type icon.
	 */
	private static final String WORD = "0";
	private static final String PICTURE = "1";
	private static final String VIDEO = "2";
	/**
	 * Sent as resFlag on every list request.
	 */
	private static final String REFLAG = "1";

	private TextView tv;
	private Button bt_next;

	private int typeId = 1; // 上传1 已学习2 收藏3
	/**
	 * It is public and static, so it outlives this screen; onCreate replaces it with an empty
	 * list, which drops ticks from an earlier visit.
	 */
	public static List<Map<String, Object>> selectedData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_myresource);
		initLayout();
		initTitle("我的资源");
		selectedData = new ArrayList<Map<String, Object>>();
		// lv is inherited and must be assigned before setAdapter, which calls lv.setAdapter.
		lv = (XListView) findViewById(R.id.lv);
		lv.setPullLoadEnable(true);
		lv.setXListViewListener(this);
		toggleFooterView();
		setAdapter();
		getData();
	}

	private void initLayout() {
		tv = (TextView) findViewById(R.id.tv);
		bt_next = (Button) findViewById(R.id.bt_next);
		bt_next.setOnClickListener(this);

		RadioGroup group = (RadioGroup) this.findViewById(R.id.radio);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				int radioButtonId = arg0.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) findViewById(radioButtonId);
				pageNumber = 1; // each tab starts at its first page
				if ("我的上传".equals(rb.getText())) {
					// Rows from the previous tab are dropped before the request, so they never mix
					// with the new tab's results.
					mData.clear();
					typeId = 1;
					getData();
				}
				if ("我的收藏".equals(rb.getText())) {
					mData.clear();
					typeId = 3;
					getData();
				} else if ("已学习资源".equals(rb.getText())) {
					mData.clear();
					typeId = 2;
					getData();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_next:
			Intent intent = new Intent();
			SerializableMap myMap = new SerializableMap();
			// The caller reads the ticked item maps from the "data" extra of the result intent.
			myMap.setMapList(selectedData);
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", myMap);
			intent.putExtras(bundle);
			setResult(RESULTCODE, intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void setAdapter() {
		adapter = new CommonAdapter<Map<String, Object>>(this, mData, R.layout.item_push_res) {

			@Override
			public void convert(ViewHolder helper, final Map<String, Object> item, int position) {
				// Only the favorites tab shows the star button; tapping it posts a removal for
				// that item's id and, on success, reloads the list.
				if (typeId == 3) {
					helper.getView(R.id.ib_collection).setVisibility(View.VISIBLE);
					helper.setImageResource(R.id.ib_collection, R.drawable.star01);
					helper.getView(R.id.ib_collection).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							removeFavorites(Tool.getLongValue(item.get("id")));
						}
					});
				} else {
					helper.getView(R.id.ib_collection).setVisibility(View.GONE);
				}
				String imgUrl = Tool.getStringValue(item.get("imgUrl"));
				if (!Tool.isEmpty(imgUrl)) {
					helper.setImageUrl(R.id.iv, imgUrl);
				}

				helper.setText(R.id.author, "作者：" + Tool.getStringValue(item.get("author")));

				String resName = Tool.getStringValue(item.get("resName"));
				helper.setText(R.id.tv_course, resName);

				helper.setText(R.id.tv_studyCount, "已读：" + Tool.getLongValue(item.get("studyCount")) + "人");

				helper.setText(R.id.tv_subject, "学科：" + Tool.getStringValue(item.get("subName")));
				String type = Tool.getStringValue(item.get("type"));
				// A type other than 0, 1 or 2 leaves the type icon as it is.
				if (VIDEO.equals(type)) {
					helper.setImageResource(R.id.iv_type, R.drawable.video);
				}
				if (PICTURE.equals(type)) {
					helper.setImageResource(R.id.iv_type, R.drawable.picture);
				}
				if (WORD.equals(type)) {
					helper.setImageResource(R.id.iv_type, R.drawable.word);
				}
				// List.contains compares maps by their entries, so an item fetched again with the
				// same fields still shows as ticked.
				if (selectedData.contains(item)) {
					helper.setChecked(R.id.ib_selete, true);
				} else {
					helper.setChecked(R.id.ib_selete, false);
				}
				// The listener is set on every bind so that it refers to the item now shown in
				// this reused row. It reads the checkbox state after the click has already toggled
				// it.
				helper.getView(R.id.ib_selete).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						CheckBox cb = (CheckBox) arg0;
						if (cb.isChecked()) {
							selectedData.add(item);
						} else {
							selectedData.remove(item);
						}
					}
				});
			}
		};
		lv.setAdapter(adapter);
	}

	@Override
	public void getData() {
		// Requests one page for the current tab; pageNumber and pageSize are inherited paging
		// fields.
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("accountId", UserSP.getAccountId(this));
		ajaxParams.put("typeId", "" + typeId);
		ajaxParams.put("resFlag", REFLAG);
		ajaxParams.put("pageNumber", "" + pageNumber);
		ajaxParams.put("pageSize", "" + pageSize);
		Http.post(this, getString(R.string.APP_FINDRESBY_CATEGORYID), ajaxParams, new AjaxCallBack<Map<String, Object>>() {
			@Override
			public void onSuccess(Map<String, Object> t) {
				super.onSuccess(t);
				// A load-more response is appended; any other response replaces the list.
				if (!isLoadMore) {
					mData.clear();
				}
				Map<String, Object> map = (Map<String, Object>) t.get("data");
				// Numbers in the parsed response are Doubles, so they are cast and truncated to
				// int; totalPage becomes the inherited pageCount.
				pageCount = ((Double) map.get("totalPage")).intValue();
				// The summary text depends on the tab, and res_update is the fallback for any
				// other typeId. The format string receives totalRow, for example 12, and the
				// result is rendered as HTML.
				String str = getResources().getString(R.string.res_update);
				if (typeId == 1) {
					str = getResources().getString(R.string.res_update);
				}
				if (typeId == 2) {
					str = getResources().getString(R.string.res_buy);
				}
				if (typeId == 3) {
					str = getResources().getString(R.string.res_collection);
				}
				tv.setText(Html.fromHtml(String.format(str, ((Double) map.get("totalRow")).intValue())));
				List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("pageData");
				mData.addAll(list);
				adapter.notifyDataSetChanged();
				onLoaded();
				// Shows the not-found view when the merged list has no rows.
				ViewUtil.showNotFoundView(SelectMyresourcesActivity.this, lv, mData.isEmpty());
			}
		});
	}

	/**
	 * Removes one resource from the account's favorites, then fetches the current page of the
	 * current tab again so the removed row disappears.
	 */
	private void removeFavorites(String resId) {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("accountId", UserSP.getAccountId(this));
		ajaxParams.put("resId", resId);
		Http.post(this, getString(R.string.APP_REMOVE_COLLECTRES), ajaxParams, new AjaxCallBack<Map<String, Object>>() {
			@Override
			public void onSuccess(Map<String, Object> t) {
				super.onSuccess(t);
				Tool.Toast(SelectMyresourcesActivity.this, "移除收藏的资源成功");
				getData();
			}

		});
	}
}
