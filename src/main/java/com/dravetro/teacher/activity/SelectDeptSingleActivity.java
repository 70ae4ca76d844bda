/*
 * First step of picking a teacher: it lists the account's departments, padded with empty maps to a
 * multiple of three. It hides the select-all row and the submit button. A tap opens
 * SelectTeacherActivity for that department and waits for its result. A result of 200 is passed on
 * to this screen's caller as 202, with the same data, and this screen closes.
 */
package com.dravetro.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.CommonAdapter;
import com.dravetro.teacher.R;
import com.dravetro.teacher.ViewHolder;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.Tool;
import com.dravetro.teacher.util.UserSP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 一级选部门
 *
 */
public class SelectDeptSingleActivity extends BaseActivity {
	/**
	 * Request code for the teacher picker; onActivityResult acts only on this code.
	 */
	private static final int REQUESTCODE = 100;
	/**
	 * Code the teacher picker returns when a teacher was chosen.
	 */
	private static final int RESULTCODE1 = 200;
	/**
	 * Code this screen returns to its own caller, with the teacher picker's data.
	 */
	private static final int RESULTCODE2 = 202;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gridview_head);

		initData();
		initTitle("请先选择部门");
	}

	/** 适配器数据 */
	private ArrayList<HashMap<String, Object>> gvData = new ArrayList<>();

	/**
	 * The select-all row is hidden before the request, because this screen picks one department,
	 * not several.
	 */
	private void initData() {
		//隐藏"全选"布局
		findViewById(R.id.ll_all).setVisibility(View.GONE);

		// AjaxParams封装参数
		AjaxParams ajaxParams = new AjaxParams();

		ajaxParams.put("accountId", UserSP.getAccountId(this));
		Http.post(this, getString(R.string.APP_GETDEPT_BYACCOUNTID), ajaxParams, new AjaxCallBack<Map<String, Object>>() {

			@Override
			public void onSuccess(Map<String, Object> t) {
				// 调用父类提供的方法
				super.onSuccess(t);

				@SuppressWarnings("unchecked")
				List<Map<String, Object>> list = (List<Map<String, Object>>) t.get("data");

				for (Map<String, Object> map : list) {
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					hashMap.putAll(map);
					gvData.add(hashMap);
				}

				// 补齐空项，使条目数为3的倍数
				// Worked example: 5 departments gives 5 % 3 = 2, so one empty is added, making 6
				// cells.
				switch (gvData.size() % 3) {
				case 1:
					gvData.add(new HashMap<String, Object>());
					gvData.add(new HashMap<String, Object>());
					break;
				case 2:
					gvData.add(new HashMap<String, Object>());
					break;
				}

				// 调用刷新数据
				initLayout();
			}
		});
	}

	private void initLayout() {
		//隐藏"提交"按钮
		findViewById(R.id.bt_submit).setVisibility(View.GONE);

		GridView gv = (GridView) findViewById(R.id.gv);
		gv.setAdapter(new CommonAdapter<HashMap<String, Object>>(this, gvData, R.layout.item_teacher) {
			@Override
			public void convert(ViewHolder helper, HashMap<String, Object> item, int position) {
				// 判断为空处理
				String deptName = Tool.getStringValue(item.get("deptName"));
				if (Tool.isEmpty(deptName))
					deptName = "";

				// 部门名称
				helper.setText(R.id.tv, deptName);
			}
		});

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The department's id and name go to the teacher picker as "deptId" and
				// "deptName".
				Map<String, Object> item = gvData.get(position);

				Intent intent = new Intent(SelectDeptSingleActivity.this, SelectTeacherActivity.class);
				intent.putExtra("deptId", Tool.getLongValue(item.get("id")));
				intent.putExtra("deptName", Tool.getStringValue(item.get("deptName")));
				startActivityForResult(intent, REQUESTCODE);
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any other result, such as the teacher picker being backed out of, leaves this screen
		// open for another choice.
		if (requestCode == REQUESTCODE && resultCode == RESULTCODE1) {
			setResult(RESULTCODE2, data);
			finish();
		}

	}

}
