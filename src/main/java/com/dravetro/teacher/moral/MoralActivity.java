/*
 * Shows the scoring indexes of one moral-education activity and starts scoring from them. onCreate
 * reads the activity id and name from the intent, binds an adapter over the indexes list and
 * fetches the indexes once. Each row's add and minus buttons call score with a flag. score passes
 * the activity, the index and the flag on to MoralSelectionClassSingleActivity and waits for a
 * result.
 */
package com.dravetro.teacher.moral;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.CommonAdapter;
import com.dravetro.teacher.R;
import com.dravetro.teacher.ViewHolder;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.Tool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 德育评价: the indexes of one activity (extras moral_id, moral_name); 加分 or 扣分 on an index leads to the class and
 * student pickers that score it, and back here.
 */
public class MoralActivity extends BaseActivity {
	private final List<Map<String, Object>> indexes = new ArrayList<Map<String, Object>>();
	private String moralId;
	private String moralName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_head);
		moralId = getIntent().getStringExtra("moral_id");
		moralName = getIntent().getStringExtra("moral_name");
		initTitle(moralName);
		final CommonAdapter<Map<String, Object>> adapter = new CommonAdapter<Map<String, Object>>(this, indexes,
				R.layout.item_moral_index) {
			@Override
			public void convert(ViewHolder helper, final Map<String, Object> item, int position) {
				helper.setText(R.id.tv_name, Tool.getStringValue(item.get("name")));
				// Listeners are reset on every bind, so a recycled row view always acts on the
				// item it now shows; item is final so the click can reach it.
				helper.getView(R.id.tv_add).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						score(item, "1");
					}
				});
				helper.getView(R.id.tv_minus).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						score(item, "-1");
					}
				});
			}
		};
		((ListView) findViewById(R.id.lv)).setAdapter(adapter);
		AjaxParams params = new AjaxParams();
		params.put("activityId", moralId);
		Http.post(this, getString(R.string.APP_GET_MORAL_INDEX), params, new AjaxCallBack<Map<String, Object>>() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Map<String, Object> t) {
				super.onSuccess(t);
				// Rows are appended rather than replaced; this request is sent once per onCreate,
				// so it does not duplicate them. Each row must be a map with "id" and "name".
				indexes.addAll((List<Map<String, Object>>) t.get("data"));
				adapter.notifyDataSetChanged();
			}
		});
	}

	/** Scores index: flag "1" adds a point, "-1" takes one away. */
	private void score(Map<String, Object> index, String flag) {
		Intent intent = new Intent(this, MoralSelectionClassSingleActivity.class);
		intent.putExtra("moral_id", moralId);
		intent.putExtra("moral_name", moralName);
		// Tool.getLongValue yields a string, so targetId travels as a String extra, not a long.
		intent.putExtra("targetId", Tool.getLongValue(index.get("id")));
		intent.putExtra("index_name", Tool.getStringValue(index.get("name")));
		intent.putExtra("flagStr", flag);
		// Request code 100; this class has no onActivityResult of its own, so handling any result
		// is left to the base class.
		startActivityForResult(intent, 100);
	}
}
