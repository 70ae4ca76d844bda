/*
 * Pages through resources filtered by a chain of picker fragments. The pickers report each choice
 * through transfermsg, which records it in filters, shows the next picker and refreshes the list.
 * getData sends every filter with the account and paging to the server and hands the reply to the
 * XListViewActivity base. Switching the radio group clears filters and restarts either the grade
 * chain or the hobby picker. filters is the one piece of state shared between the pickers and the
 * request.
 */
package com.dravetro.teacher.resource;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import com.dravetro.teacher.CommonAdapter;
import com.dravetro.teacher.IBtnCallListener;
import com.dravetro.teacher.R;
import com.dravetro.teacher.ViewHolder;
import com.dravetro.teacher.fragment.SelResGradeTypeFragment;
import com.dravetro.teacher.fragment.SelResHobbyTypeFragment;
import com.dravetro.teacher.fragment.SelResLoTypeFragment;
import com.dravetro.teacher.fragment.SelResTypeFragment1;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.Tool;
import com.dravetro.teacher.util.UserSP;
import com.dravetro.teacher.widget.XListViewActivity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 课件资源: the resources that match the chosen filters. 同步课件 narrows by grade, then subject, textbook and
 * learning object, each filter appearing once the one before is chosen; 兴趣拓展 narrows by hobby. A row opens
 * the resource's detail.
 */
public class ResourcesActivity extends XListViewActivity<Map<String, Object>> implements IBtnCallListener {
	/**
	 * First argument of SelResHobbyTypeFragment.newInstance each time the hobby side is opened.
	 */
	private static final String HOBBY_PARENT = "5";
	/**
	 * Containers of the grade chain in order; show relies on this order to find which pickers come
	 * after a given one.
	 */
	private static final int[] SYNC = { R.id.fl_grade, R.id.fl_subject, R.id.fl_book, R.id.fl_lore };
	/**
	 * Insertion-ordered, so parameters go out in the order the choices were made.
	 */
	private final Map<String, Object> filters = new LinkedHashMap<String, Object>();

	@Override
	protected int layout() {
		return R.layout.activity_resources;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle("课件资源");
		// At first only the grade picker shows; each later picker appears once the choice before
		// it arrives.
		show(R.id.fl_grade, SelResGradeTypeFragment.newInstance(null));
		((RadioGroup) findViewById(R.id.radio)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				boolean hobby = checkedId == R.id.btn_hobby;
				findViewById(R.id.ll_sync).setVisibility(hobby ? View.GONE : View.VISIBLE);
				findViewById(R.id.fl_hobby).setVisibility(hobby ? View.VISIBLE : View.GONE);
				// Dropping every filter keeps choices made on one side from narrowing the other
				// side's list. This listener starts no refresh itself.
				filters.clear();
				if (hobby) {
					show(R.id.fl_hobby, SelResHobbyTypeFragment.newInstance(HOBBY_PARENT, null));
				} else {
					show(R.id.fl_grade, SelResGradeTypeFragment.newInstance(null));
				}
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<?, ?> item = (Map<?, ?>) parent.getItemAtPosition(position);
				// A position with no map item opens nothing.
				if (item != null) {
					Intent intent = new Intent(ResourcesActivity.this, ResourceDetailActivity.class);
					intent.putExtra("resId", Tool.getLongValue(item.get("id")));
					startActivity(intent);
				}
			}
		});
	}

	/** Shows fragment in container and drops the filters after it in the 同步课件 chain. */
	private void show(int container, Fragment fragment) {
		// Walks SYNC in order and removes every picker in a container after the target. For
		// example, showing into fl_subject removes the fragments in fl_book and fl_lore but keeps
		// fl_grade. For fl_hobby, which is not in SYNC, nothing is removed.
		boolean after = false;
		for (int id : SYNC) {
			if (after && getSupportFragmentManager().findFragmentById(id) != null) {
				getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentById(id)).commit();
			}
			after |= id == container;
		}
		// The new picker replaces whatever its own container held.
		getSupportFragmentManager().beginTransaction().replace(container, fragment).commit();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void transfermsg(Map<String, Object> map) {
		String type = Tool.getStringValue(map.get("type"));
		// smallData must be a map with an "id", read back as a string through getLongValue.
		Map<String, Object> chosen = (Map<String, Object>) map.get("smallData");
		String id = Tool.getLongValue(chosen.get("id"));
		if ("grade".equals(type)) {
			// A new grade rebuilds the map from scratch, dropping subject, book, learning object
			// and any hobby choice.
			filters.clear();
			filters.put("gradeId", id);
			show(R.id.fl_subject, SelResTypeFragment1.newInstance("1", null, id, null));
		} else if ("sub".equals(type)) {
			// A new subject drops the book and learning-object choices but keeps gradeId, which
			// the book picker is also given.
			filters.remove("schBookId");
			filters.remove("loreId");
			filters.put("subjectId", id);
			show(R.id.fl_book, SelResTypeFragment1.newInstance("2", null, Tool.getStringValue(filters.get("gradeId")), id));
		} else if ("schoolBook".equals(type)) {
			filters.remove("loreId");
			filters.put("schBookId", id);
			// The learning-object picker gets the chosen book map wrapped under "schoolBook".
			Map<String, Object> book = new HashMap<String, Object>();
			book.put("schoolBook", chosen);
			show(R.id.fl_lore, SelResLoTypeFragment.newInstance(book, null));
		} else if ("lo".equals(type)) {
			// The last level of the chain, like a hobby, shows no further picker.
			filters.put("loreId", id);
		} else if ("hobby".equals(type)) {
			filters.put("hobbyId", id);
		}
		// Every call ends in a refresh, even for a type none of the branches knows.
		onRefresh();
	}

	@Override
	public void transfermsg(String typeKey) {
	}

	@Override
	public void setAdapter() {
		adapter = new CommonAdapter<Map<String, Object>>(this, mData, R.layout.item_resourcce) {
			@Override
			public void convert(ViewHolder helper, Map<String, Object> item, int position) {
				helper.getView(R.id.ib_collection).setVisibility(View.GONE);
				String imgUrl = Tool.getStringValue(item.get("imgUrl"));
				// A row with no image URL shows the bundled ke_list picture instead.
				if (Tool.isEmpty(imgUrl)) {
					helper.setImageResource(R.id.iv, R.drawable.ke_list);
				} else {
					helper.setImageUrl(R.id.iv, imgUrl);
				}
				helper.setText(R.id.tv_course, Tool.getStringValue(item.get("resName")));
				helper.setText(R.id.author, "作者：" + Tool.getStringValue(item.get("author")));
				helper.setText(R.id.tv_subject, "学科：" + Tool.getStringValue(item.get("subName")));
				helper.setText(R.id.tv_studyCount, "已读：" + Tool.getLongValue(item.get("studyCount")) + "人");
			}
		};
		lv.setAdapter(adapter);
	}

	@Override
	public void getData() {
		AjaxParams params = new AjaxParams();
		params.put("accountId", UserSP.getAccountId(this));
		// Only the filters chosen so far are sent, each as a string; with none chosen, only the
		// account and paging go out.
		for (Map.Entry<String, Object> filter : filters.entrySet()) {
			params.put(filter.getKey(), Tool.getStringValue(filter.getValue()));
		}
		params.put("pageNumber", pageNumber + "");
		params.put("pageSize", pageSize + "");
		Http.post(this, getString(R.string.APP_FINDRESBY_CATEGORYID), params, new AjaxCallBack<Map<String, Object>>() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Map<String, Object> t) {
				super.onSuccess(t);
				onFinishgetDate(t);
			}
		});
	}
}
