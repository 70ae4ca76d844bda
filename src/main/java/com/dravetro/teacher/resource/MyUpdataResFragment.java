/*
 * Lists the current account's uploaded resources page by page in the list inherited from
 * XListViewFragment, and shows three review counts above it. getData posts the account id, the
 * fixed values typeId "1" and resFlag "0", and the inherited pageNumber and pageSize. Its success
 * callback stores totalPage in pageCount, writes the passed, waiting and rejected counts into
 * tv1–tv3, and hands the whole response to onFinishgetDate. setAdapter binds each row map to
 * item_resourcce, picks icons from type and status, and opens ResourceDetailActivity only for rows
 * whose status is "1".
 */
package com.dravetro.teacher.resource;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.dravetro.teacher.CommonAdapter;
import com.dravetro.teacher.R;
import com.dravetro.teacher.ViewHolder;
import com.dravetro.teacher.XListViewFragment;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.Tool;
import com.dravetro.teacher.util.UserSP;

import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class MyUpdataResFragment extends XListViewFragment<Map<String, Object>> {
	private TextView tv1, tv2, tv3;
	/**
	 * Each successful response replaces these starting values before any of tv1–tv3 is given text,
	 * so this class never shows them.
	 */
	private int passCheck = 10;
	private int unpassCheck = 2;
	private int waitCheck = 3;

	@Override
	public int initData() {
		// The request starts before the layout id is returned, so the callback that writes tv1–tv3
		// relies on initLayout having found those views by the time the response arrives.
		getData();
		return R.layout.fragment_updata_res;
	}

	@Override
	public void initLayout() {
		super.initLayout();
		tv1 = (TextView) view.findViewById(R.id.tv1);
		tv2 = (TextView) view.findViewById(R.id.tv2);
		tv3 = (TextView) view.findViewById(R.id.tv3);
	}

	@Override
	public void setAdapter() {
		adapter = new CommonAdapter<Map<String, Object>>(getActivity(), mData, R.layout.item_resourcce) {
			@Override
			public void convert(ViewHolder helper, final Map<String, Object> item, int position) {
				String imgUrl = Tool.getStringValue(item.get("imgUrl"));
				// An empty or missing imgUrl falls back to the local ke_list drawable, so a
				// recycled row does not keep the previous row's picture.
				if (!Tool.isEmpty(imgUrl)) {
					helper.setImageUrl(R.id.iv, imgUrl);
				} else {
					helper.setImageResource(R.id.iv, R.drawable.ke_list);
				}
				helper.setText(R.id.author, "作者：" + Tool.getStringValue(item.get("author")));
				String resName = Tool.getStringValue(item.get("resName"));
				helper.setText(R.id.tv_course, resName);
				// studyCount is read as a long, so a value of 37 is shown as "已读：37人".
				helper.setText(R.id.tv_studyCount, "已读：" + Tool.getLongValue(item.get("studyCount")) + "人");
				helper.setText(R.id.tv_subject, "学科：" + Tool.getStringValue(item.get("subName")));
				String type = Tool.getStringValue(item.get("type"));
				// Type "2" gets the video icon, "1" the picture icon and "0" the word icon; any
				// other value sets no icon here.
				if ("2".equals(type)) {
					helper.setImageResource(R.id.iv_type, R.drawable.video);
				}
				if ("1".equals(type)) {
					helper.setImageResource(R.id.iv_type, R.drawable.picture);
				}
				if ("0".equals(type)) {
					helper.setImageResource(R.id.iv_type, R.drawable.word);
				}
				// The status string picks the ib_collection icon: "1" uses icon_my_resources_02,
				// "2" uses icon_my_resources_01 and "0" uses icon_my_resources_03.
				if ("1".equals(Tool.getStringValue(item.get("status")))) {
					helper.setImageResource(R.id.ib_collection, R.drawable.icon_my_resources_02);
				}
				if ("2".equals(Tool.getStringValue(item.get("status")))) {
					helper.setImageResource(R.id.ib_collection, R.drawable.icon_my_resources_01);
				}
				if ("0".equals(Tool.getStringValue(item.get("status")))) {
					helper.setImageResource(R.id.ib_collection, R.drawable.icon_my_resources_03);
				}
				helper.getView(R.id.ll_resource).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only status "1" opens the detail screen with the slide-in animation;
						// every other status just shows a toast.
						if ("1".equals(Tool.getStringValue(item.get("status")))) {
							Intent intent = new Intent(getActivity(), ResourceDetailActivity.class);
							// ResourceDetailActivity reads the id as a String extra
							intent.putExtra("resId", Tool.getLongValue(item.get("id")));
							startActivity(intent);
							getActivity().overridePendingTransition(R.anim.slide_in_from_right,
									R.anim.slide_out_to_left);
						} else {
							Tool.Toast(getActivity(), "该资源已下架");
						}

					}
				});
			}
		};
		lv.setAdapter(adapter);
	}

	@Override
	public void getData() {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("accountId", UserSP.getAccountId(getActivity()));
		ajaxParams.put("typeId", "1");
		ajaxParams.put("resFlag", "0");
		// pageNumber and pageSize are inherited paging state, sent as strings.
		ajaxParams.put("pageNumber", pageNumber + "");
		ajaxParams.put("pageSize", pageSize + "");
		Http.post(getActivity(), getString(R.string.APP_FINDRESBY_CATEGORYID), ajaxParams,
				new AjaxCallBack<Map<String, Object>>() {

					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						Map<String, Object> map = (Map<String, Object>) t.get("data");
						// Numbers in the parsed response arrive as Double and are narrowed with
						// intValue, so a totalPage of 3.0 becomes a pageCount of 3.
						pageCount = ((Double) map.get("totalPage")).intValue();
						waitCheck = ((Double) map.get("waitCheck")).intValue();// 待审核资源
						unpassCheck = ((Double) map.get("unpassCheck")).intValue();// 审核不通过资源
						passCheck = ((Double) map.get("passCheck")).intValue();// 通过资源数量
						// Each string resource is a format template filled with one count, and the
						// result is parsed as HTML, so markup in the template shows as styled
						// text.
						tv1.setText(Html.fromHtml(String.format(getResources().getString(R.string.res_adit_ok),
								passCheck)));
						tv2.setText(Html.fromHtml(String.format(getResources().getString(R.string.res_adit_pre),
								waitCheck)));
						tv3.setText(Html.fromHtml(String.format(getResources().getString(R.string.res_adit_no),
								unpassCheck)));
						// The full response goes to the inherited handler only after the three
						// counts are on screen.
						onFinishgetDate(t);
					}
				});
	}
}
