/*
 * Shows one resource's details fetched by id, and lets the user mark it as a favorite, open it for
 * study or pass it to ResourcePushActivity. onCreate reads resId and sends the detail request. The
 * success callback stores the response's data map in mdata, sets flag from isCollect and fills the
 * views. mdata is shared state: the right title button serializes it, studyRes reads its type and
 * fileList to choose a PDF viewer, an image gallery or a media player, and the video branch adds
 * keys to it. The star button flips flag and its icon at once, then posts an add or a remove
 * request.
 */
package com.dravetro.teacher.resource;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.MyApplication;
import com.dravetro.teacher.R;
import com.dravetro.teacher.activity.Activity_ShowImgContent;
import com.dravetro.teacher.activity.MediaPlayActivity;
import com.dravetro.teacher.activity.ResourcePushActivity;
import com.dravetro.teacher.bean.SerializableMap;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.Tool;
import com.dravetro.teacher.util.UserSP;
import com.dravetro.util.FileUtils;
import com.dravetro.util.SubStrUtil;
import com.dravetro.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ResourceDetailActivity extends BaseActivity {
	private TextView tv_describe, tv_course, tv_classification, tv_subject, author;
	private ImageButton ib_collection;
	private Button btn_study;
	private ImageView iv, iv_type;
	private String resId;
	/**
	 * studyRes sets this to the file name derived from the PDF URL, and target holds the full
	 * local path built from it under the dayangres folder.
	 */
	private String filepath = "";
	private String target;
	private Map<String, Object> mdata = new HashMap<String, Object>();
	/**
	 * 0 means not collected; the detail answer sets it from the server's isCollect.
	 */
	private int flag = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resourcce_detail);
		resId = getIntent().getStringExtra("resId");
		// The request is sent before initLayout looks up the views, so the callback relies on
		// initLayout having run by the time the response is delivered.
		restData();
		initLayout();
	}

	private void initLayout() {
		initTitle("资源详情", R.drawable.icon_share);
		author = (TextView) findViewById(R.id.author);
		tv_course = (TextView) findViewById(R.id.tv_course);
		tv_classification = (TextView) findViewById(R.id.tv_classification);
		tv_subject = (TextView) findViewById(R.id.tv_subject);
		iv = (ImageView) findViewById(R.id.iv);
		iv_type = (ImageView) findViewById(R.id.iv_type);
		// The image stays blank until the detail response sets either the cover or the ke_list
		// fallback.
		iv.setImageBitmap(null);
		ib_collection = (ImageButton) findViewById(R.id.ib_collection);
		ib_collection.setVisibility(View.VISIBLE);
		// The star, the study button and btnRight are all handled in this class's onClick.
		ib_collection.setOnClickListener(this);
		btn_study = (Button) findViewById(R.id.btn_study);
		btn_study.setOnClickListener(this);
		tv_describe = (TextView) findViewById(R.id.tv_describe);
	}

	private void restData() {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("resId", resId);
		ajaxParams.put("accountId", UserSP.getAccountId(this));
		Http.post(ResourceDetailActivity.this, getString(R.string.APP_FINDRESINFO_BYID), ajaxParams,
				new AjaxCallBack<Map<String, Object>>() {

					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						Map<String, Object> data = (Map<String, Object>) t.get("data");
						mdata = data;
						// An isCollect of "1" sets flag to 1 and shows star01; any other value
						// sets flag to 0 and shows star02.
						flag = "1".equals(Tool.getStringValue(data.get("isCollect"))) ? 1 : 0;
						ib_collection.setImageResource(flag == 1 ? R.drawable.star01 : R.drawable.star02);
						author.setText("原作者：" + Tool.getStringValue(data.get("author")));
						// resName passes through Utils.getHtml and is then parsed as HTML, and the
						// same is done with desc below.
						tv_course.setText(Html.fromHtml(Utils.getHtml(Tool.getStringValue(data.get("resName")))));
						tv_classification.setText("分类：" + Tool.getStringValue(data.get("caName")));
						tv_subject.setText("学科：" + Tool.getStringValue(data.get("subName")));
						String type = Tool.getStringValue(data.get("type"));
						if ("2".equals(type)) {
							iv_type.setImageResource(R.drawable.video);
						}
						if ("1".equals(type)) {
							iv_type.setImageResource(R.drawable.picture);
						}
						if ("0".equals(type)) {
							iv_type.setImageResource(R.drawable.word);
						}
						// A null or empty desc shows "暂无内容" instead.
						if (data.get("desc") != null && !"".equals(data.get("desc"))) {
							tv_describe.setText(Html.fromHtml(Utils.getHtml("" + data.get("desc"))));
						} else {
							tv_describe.setText("暂无内容");
						}

						String imgUrl = Tool.getStringValue(data.get("imgUrl"));
						if (!Tool.isEmpty(imgUrl)) {
							MyApplication.DisplayImg(iv, imgUrl);
						} else {
							iv.setImageResource(R.drawable.ke_list);
						}
					}
				});
	}

	/**
	 * 资源收藏
	 */
	private void addFavorites() {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("accountId", UserSP.getAccountId(this));
		ajaxParams.put("resId", resId);
		Http.post(ResourceDetailActivity.this, getString(R.string.APP_COLLECT_RES), ajaxParams,
				new AjaxCallBack<Map<String, Object>>() {

					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						// onClick already set flag to 1 before sending this request, so success
						// only shows a toast.
						Tool.Toast(ResourceDetailActivity.this, "资源收藏成功");
					}

				});
	}

	/**
	 * 移除收藏
	 */
	private void removeFavorites() {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("accountId", UserSP.getAccountId(this));
		ajaxParams.put("resId", resId);
		Http.post(ResourceDetailActivity.this, getString(R.string.APP_REMOVE_COLLECTRES), ajaxParams,
				new AjaxCallBack<Map<String, Object>>() {

					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						// onClick already set flag to 0 before sending this request, and success
						// sets it again.
						flag = 0;
						Tool.Toast(ResourceDetailActivity.this, "移除收藏的资源成功");
					}
				});
	}

	/**
	 * 用户所学的课程
	 */
	private void addLearnRes() {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("accountId", UserSP.getAccountId(this));
		ajaxParams.put("resId", resId);
		Http.post(ResourceDetailActivity.this, getString(R.string.APP_LEARNRES), ajaxParams,
				new AjaxCallBack<Map<String, Object>>() {

					@Override
					public void onSuccess(Map<String, Object> t) {
						// The response is not used, and onClick calls studyRes right after sending
						// this request without waiting for it.
						super.onSuccess(t);
					}
				});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ib_collection:
			// The flag and icon change before the server answers, so the star follows the tap at
			// once whichever way the request ends.
			if (flag == 0) {
				flag = 1;
				ib_collection.setImageResource(R.drawable.star01);
				addFavorites();
			} else {
				flag = 0;
				ib_collection.setImageResource(R.drawable.star02);
				removeFavorites();
			}
			break;
		case R.id.btn_study:
			addLearnRes();
			// studyRes reads mdata, so before the detail response arrives it finds no fileList and
			// opens nothing.
			studyRes();
			break;
		case R.id.btnRight:
			Intent ii = new Intent(this, ResourcePushActivity.class);
			SerializableMap map = new SerializableMap();
			// The share screen receives the whole detail map, wrapped in a SerializableMap under
			// the key "resources".
			map.setMap(mdata);
			Bundle bd = new Bundle();
			bd.putSerializable("resources", map);
			ii.putExtras(bd);
			startActivity(ii);
			break;
		default:
			break;
		}
	}

	/**
	 * 学习资源
	 */
	private void studyRes() {
		List<Map<String, Object>> files = (List<Map<String, Object>>) mdata.get("fileList");
		// The value is concatenated into a string before parsing, and any type other than 1 or 2
		// goes to the same branch as 0.
		int type = Tool.parseInt("" + mdata.get("type"));// 0：文字、1：图片、2：视频
		switch (type) {
		case 0:
		default:
			// This branch acts only when fileList has exactly one entry; with none or several
			// entries nothing opens.
			if (files != null && files.size() == 1) {
				filepath = new SubStrUtil(Tool.getStringValue(files.get(0).get("pdfUrl"))).getFullName();
				// The local copy is named after the name SubStrUtil derives from pdfUrl, so a
				// later tap on the same file opens the stored copy without downloading it again.
				target = FileUtils.getSDPath() + File.separator + "dayangres" + File.separator + filepath;
				// The dayangres folder is created before the existence check, so the download
				// below has a directory to write target into.
				FileUtils.createFolder(FileUtils.getSDPath() + File.separator + "dayangres");
				if (new File(target).exists()) {
					Uri uri1 = Uri.parse(target);
					Intent i = new Intent(ResourceDetailActivity.this, MuPDFActivity.class);
					i.setAction(Intent.ACTION_VIEW);
					i.setData(uri1);
					startActivity(i);
				} else {
					// Downloads to target with a progress dialog and opens MuPDFActivity on
					// success; a failure shows a toast and logs errorNo and strMsg.
					Http.downloadProgressDialog(this, Tool.getStringValue(files.get(0).get("pdfUrl")), true, target,
							new AjaxCallBack<File>() {

								@Override
								public void onSuccess(File t) {
									super.onSuccess(t);
									Uri uri = Uri.parse(target);
									Intent i = new Intent(ResourceDetailActivity.this, MuPDFActivity.class);
									i.setAction(Intent.ACTION_VIEW);
									i.setData(uri);
									startActivity(i);
								}

								@Override
								public void onFailure(Throwable t, int errorNo, String strMsg) {
									super.onFailure(t, errorNo, strMsg);
									Tool.Toast(ResourceDetailActivity.this, "资源下载失败");
									Log.i("PDF下载出错", "errorNo=" + errorNo + ";strMsg=" + strMsg);
								}
							});
				}
			}
			break;
		case 1:
			// Each file's path becomes a map with the key "url", so the image viewer gets one URL
			// per file in list order; an empty list still starts the viewer.
			if (files != null) {
				ArrayList<Map<String, String>> views = new ArrayList<Map<String, String>>();
				for (Map<String, Object> m : files) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("url", Tool.getStringValue(m.get("path")));
					views.add(map);
				}
				Intent ii = new Intent(this, Activity_ShowImgContent.class);
				ii.putExtra("viewList", views);
				startActivity(ii);
			}
			break;
		case 2:
			// Video needs exactly one file. Its fileName and path are copied into mdata so
			// MediaPlayActivity receives them under "resource", and they stay in mdata, so a later
			// share carries them too.
			if (files != null && files.size() == 1) {
				mdata.put("fileName", Tool.getStringValue(files.get(0).get("fileName")));
				mdata.put("path", files.get(0).get("path"));
				SerializableMap myMap = new SerializableMap();
				myMap.setMap(mdata);
				Bundle extra = new Bundle();
				extra.putSerializable("resource", myMap);
				Intent mintent = new Intent(ResourceDetailActivity.this, MediaPlayActivity.class);
				mintent.putExtras(extra);
				startActivity(mintent);
			}
			break;
		}
	}

}
