/*
 * Shows one post held as a map: name and identity, time, HTML content, a line of praisers' names,
 * a photo grid and a comment list. show() is the single entry point; it stores the map in the
 * shared post field and refills both adapters. It runs with the "data" extra at start, from
 * subclasses after they load a post, and again after a comment. Commenting opens a dialog, sends
 * the text, and on success puts the server's returned comment list into the post before showing it
 * again. Both the title back view and the hardware back key go through back(), which subclasses
 * can override.
 */
package com.dravetro.im;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.CommonAdapter;
import com.dravetro.teacher.R;
import com.dravetro.teacher.ViewHolder;
import com.dravetro.teacher.activity.Activity_ShowImgContent;
import com.dravetro.teacher.util.DialogUtil;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.Tool;
import com.dravetro.teacher.util.UserSP;
import com.dravetro.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 动态详情: one class-circle post ("data"): its text, photos, praises and comments; 评论 adds a comment. Leaving
 * returns 201 with the post as it now is.
 */
public class DynamicInfoActivity extends BaseActivity {
	/**
	 * The post currently shown. comment() reads its id, type and contentId, and back() returns it,
	 * so show() must have set it before those run; it starts empty.
	 */
	protected HashMap<String, Object> post = new HashMap<String, Object>();
	/**
	 * Backing lists for the two adapters; show() refills them in place so the adapters keep the
	 * same list objects.
	 */
	private final List<Object> photos = new ArrayList<Object>();
	private final List<Object> comments = new ArrayList<Object>();
	private CommonAdapter<Object> photoAdapter;
	private CommonAdapter<Object> commentAdapter;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_info);
		initTitle("详情");
		findViewById(R.id.bt_comment).setOnClickListener(this);
		GridView gv = (GridView) findViewById(R.id.gv);
		gv.setAdapter(photoAdapter = new CommonAdapter<Object>(this, photos, R.layout.item_imageview) {
			@Override
			public void convert(ViewHolder helper, Object item, int position) {
				// Each photo map's "url" with the "_256_256" suffix added by Utils.addImagePixel.
				helper.setImageUrl(R.id.iv, Utils.addImagePixel(Tool.getStringValue(((Map<?, ?>) item).get("url")), "_256_256"));
			}
		});
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ArrayList<HashMap<String, Object>> urls = new ArrayList<HashMap<String, Object>>();
				// Each photo map is copied into a HashMap so the list can go as an intent extra,
				// together with the tapped position.
				for (Object photo : photos) urls.add(new HashMap<String, Object>((Map<String, Object>) photo));
				startActivity(new Intent(DynamicInfoActivity.this, Activity_ShowImgContent.class).putExtra("viewList", urls)
						.putExtra("position", position));
			}
		});
		((ListView) findViewById(R.id.lv)).setAdapter(commentAdapter = new CommonAdapter<Object>(this, comments,
				R.layout.item_class_circle_reply) {
			@Override
			public void convert(ViewHolder helper, Object item, int position) {
				Map<?, ?> comment = (Map<?, ?>) item;
				// One line per comment: name and identity joined with no space, then a colon and
				// the text; e.g. name "A", identity "老师" and content "好" give "A老师:好".
				helper.setText(R.id.tv, Tool.getStringValue(comment.get("name")) + Tool.getStringValue(comment.get("identity")) + ":"
						+ Tool.getStringValue(comment.get("content")));
			}
		});
		// With no "data" extra nothing is shown yet; ClassCircleInfoActivity relies on this and
		// calls show() after its own request.
		if (getIntent().getSerializableExtra("data") != null) {
			show((HashMap<String, Object>) getIntent().getSerializableExtra("data"));
		}
	}

	/** Shows post. */
	@SuppressWarnings("unchecked")
	protected void show(HashMap<String, Object> shown) {
		// The given map becomes the post itself, not a copy, so later puts such as the one in
		// comment() change what back() returns.
		post = shown;
		setTvText(R.id.tv_name, Tool.getStringValue(post.get("name")) + Tool.getStringValue(post.get("identity")));
		setTvText(R.id.tv_time, Tool.getStringValue(post.get("createTime")));
		((android.widget.TextView) findViewById(R.id.tv_content)).setText(Html.fromHtml(Tool.getStringValue(post.get("content"))));
		StringBuilder praised = new StringBuilder();
		// The post must hold praiseList, photoList and childrenList; a missing one casts to null
		// and this loop or an addAll throws. Praisers' names are joined with a full-width comma,
		// e.g. A and B give "A，B".
		for (Object praise : (List<Object>) post.get("praiseList")) {
			praised.append(praised.length() > 0 ? "，" : "").append(((Map<?, ?>) praise).get("name"));
		}
		// With no praises the line stays empty instead of showing the heart alone.
		setTvText(R.id.tv_praise, praised.length() == 0 ? "" : "♥ " + praised);
		photos.clear();
		photos.addAll((List<Object>) post.get("photoList"));
		photoAdapter.notifyDataSetChanged();
		comments.clear();
		comments.addAll((List<Object>) post.get("childrenList"));
		commentAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_comment) {
			DialogUtil.answerDialog2(this, post, "评论" + Tool.getStringValue(post.get("name")), new View.OnClickListener() {
				public void onClick(View v) {
					// Blank text sends nothing; the typed text is read back through DialogUtil.
					if (!Tool.isEmpty(DialogUtil.getStrEditText())) comment(DialogUtil.getStrEditText());
				}
			});
		} else if (v.getId() == R.id.tvBack) {
			back();
		} else {
			super.onClick(v);
		}
	}

	private void comment(String content) {
		AjaxParams params = new AjaxParams();
		// The comment is tied to the shown post's id, type and contentId.
		params.put("dynamicId", Tool.getLongValue(post.get("id")));
		params.put("accountId", UserSP.getAccountId(this));
		params.put("content", content);
		params.put("versionFlag", "2");
		params.put("type", Tool.getStringValue(post.get("type")));
		params.put("contentId", Tool.getLongValue(post.get("contentId")));
		Http.post(this, getString(R.string.APP_CREATE_COMMENT), params, new AjaxCallBack<Map<String, Object>>() {
			@Override
			public void onSuccess(Map<String, Object> t) {
				super.onSuccess(t);
				DialogUtil.clearEditText();
				// The response's "data" replaces the whole comment list, then show() redraws the
				// entire post from the updated map.
				post.put("childrenList", t.get("data"));
				show(post);
				Tool.Toast(DynamicInfoActivity.this, "评论成功");
			}
		});
	}

	/** Returns 201 with the post as it now is. */
	protected void back() {
		setResult(201, new Intent().putExtra("data", post));
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and routed through back() so the result is set before
		// finishing; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
