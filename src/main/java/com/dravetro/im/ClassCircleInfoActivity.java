/*
 * Shows a single post fetched by its "dynamicId" extra, reusing DynamicInfoActivity's layout and
 * show(). No "data" extra is expected, so the screen fills only once the request returns. When
 * "isSelf" is true the title gets a delete button; after a confirm dialog it deletes the post and
 * returns 201 with action "delete" and the caller's "position". Leaving by back returns 200
 * without the post.
 */
package com.dravetro.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dravetro.teacher.R;
import com.dravetro.teacher.util.DialogUtil;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.Tool;
import com.dravetro.teacher.util.UserSP;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 动态详情 from someone's page ("dynamicId", "position", "isSelf"): the post is loaded by its id; on one's own page
 * the right button deletes it and returns 201 with action "delete" and the position.
 */
public class ClassCircleInfoActivity extends DynamicInfoActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only here is the delete icon shown; otherwise btnRight never gets a click listener.
		if (getIntent().getBooleanExtra("isSelf", false)) {
			initTitle("详情", R.drawable.delete_button_bg);
		}
		AjaxParams params = new AjaxParams();
		params.put("dynamicId", getIntent().getStringExtra("dynamicId"));
		params.put("accountId", UserSP.getAccountId(this));
		Http.post(this, getString(R.string.APP_GET_DYNAMIC_BYID), params, new AjaxCallBack<Map<String, Object>>() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Map<String, Object> t) {
				super.onSuccess(t);
				// Copied into a HashMap because show() and back() handle the post as a
				// serializable HashMap.
				show(new HashMap<String, Object>((Map<String, Object>) t.get("data")));
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The right button goes through a confirm dialog; every other click, including comment and
		// back, goes to the parent.
		if (v.getId() == R.id.btnRight) {
			DialogUtil.showDeleteClassCircle(this, "确定删除这条动态吗？", new View.OnClickListener() {
				public void onClick(View v) {
					delete();
				}
			});
		} else {
			super.onClick(v);
		}
	}

	private void delete() {
		AjaxParams params = new AjaxParams();
		params.put("accountId", UserSP.getAccountId(this));
		params.put("dynamicId", getIntent().getStringExtra("dynamicId"));
		params.put("isDelEntity", "false");
		Http.post(this, getString(R.string.APP_DEL_DYNAMIC), params, new AjaxCallBack<Map<String, Object>>() {
			@Override
			public void onSuccess(Map<String, Object> t) {
				super.onSuccess(t);
				Tool.Toast(ClassCircleInfoActivity.this, "删除成功!");
				// The position the caller passed in is echoed back, or 0 when none was given.
				setResult(201, new Intent().putExtra("action", "delete").putExtra("position", getIntent().getIntExtra("position", 0)));
				finish();
			}
		});
	}

	@Override
	protected void back() {
		// Replaces the parent's 201-with-post result: leaving here returns a plain 200 with no
		// data.
		setResult(200);
		finish();
	}
}
