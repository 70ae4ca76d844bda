/*
 * Lists the scores given by the stored account in one moral-education activity. onCreate takes the
 * title and activity id from the intent and posts them with the account id from UserSP. It then
 * appends the returned rows and shows the not-found view when none came back.
 */
package com.dravetro.teacher.moral;

import android.os.Bundle;
import android.widget.ListView;

import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.CommonAdapter;
import com.dravetro.teacher.R;
import com.dravetro.teacher.ViewHolder;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.Tool;
import com.dravetro.teacher.util.UserSP;
import com.dravetro.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 历史评价: the scores given in one activity (extras moral_id, moral_name, status): student, index and points.
 */
public class MoralHistoryActivity extends BaseActivity {
	private final List<Map<String, Object>> appraisals = new ArrayList<Map<String, Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_head);
		initTitle(getIntent().getStringExtra("moral_name"));
		final ListView lv = (ListView) findViewById(R.id.lv);
		final CommonAdapter<Map<String, Object>> adapter = new CommonAdapter<Map<String, Object>>(this, appraisals,
				R.layout.item_statistical_child) {
			@Override
			public void convert(ViewHolder helper, Map<String, Object> item, int position) {
				String flag = Tool.getStringValue(item.get("flag"));
				helper.setText(R.id.tv_name, Tool.getStringValue(item.get("stuName")));
				// Only a flag of "1" gets an explicit plus sign, showing as "+1分". "-1" already
				// carries its minus and shows as "-1分", and any other flag is printed unchanged.
				helper.setText(R.id.tv_subject, "  " + Tool.getStringValue(item.get("indexName")) + ("1".equals(flag) ? "+" : "") + flag + "分");
				helper.setText(R.id.tv_date, Tool.getStringValue(item.get("createTime")));
			}
		};
		lv.setAdapter(adapter);
		AjaxParams params = new AjaxParams();
		params.put("activityId", getIntent().getStringExtra("moral_id"));
		params.put("accountId", UserSP.getAccountId(this));
		Http.post(this, getString(R.string.APP_GET_APPRAISE_LIST), params, new AjaxCallBack<Map<String, Object>>() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Map<String, Object> t) {
				super.onSuccess(t);
				appraisals.addAll((List<Map<String, Object>>) t.get("data"));
				adapter.notifyDataSetChanged();
				// Runs after the append, so the empty state reflects exactly what the server
				// returned.
				ViewUtil.showNotFoundView(MoralHistoryActivity.this, lv, appraisals.isEmpty());
			}
		});
	}
}
