/*
 * Lists the resources that APP_FINDRESBY_CATEGORYID returns for the account with typeId "3" and
 * resFlag "0", and lets a row be removed from the collection. initData sends the request before it
 * returns the layout id. initLayout binds tv1, which the response callback fills with totalRow
 * formatted into res_collection. Each row gets one listener for both its body, which opens
 * ResourceDetailActivity, and its star button, which calls removeFavorites. When the removal
 * succeeds, removeFavorites shows a toast and calls getData again.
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

public class MyCollectionResFragment extends XListViewFragment<Map<String, Object>> {
    private TextView tv1;

    @Override
    public int initData() {
        // As in MyBuyResFragment, the callback writes to tv1, which initLayout assigns, so
        // initLayout is expected to have run before the response is handled.
        getData();
        return R.layout.fragment_collection_res;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        tv1 = (TextView) view.findViewById(R.id.tv1);
    }

    @Override
    public void setAdapter() {
        adapter = new CommonAdapter<Map<String, Object>>(getActivity(), mData,
                R.layout.item_resourcce) {

            @Override
            public void convert(ViewHolder helper, final Map<String, Object> item, int position) {
                String imgUrl = Tool.getStringValue(item.get("imgUrl"));
                // A missing URL falls back to ke_list, so a reused row does not keep an earlier
                // item's cover.
                if (!Tool.isEmpty(imgUrl)) {
                    helper.setImageUrl(R.id.iv, imgUrl);
                } else {
                    helper.setImageResource(R.id.iv, R.drawable.ke_list);
                }
                helper.setText(R.id.author, "作者：" + Tool.getStringValue(item.get("author")));
                String resName = Tool.getStringValue(item.get("resName"));
                helper.setText(R.id.tv_course, resName);
                String studyCount = Tool.getLongValue(item.get("studyCount"));
                helper.setText(R.id.tv_studyCount, "已读：" + studyCount + "人");
                String subName = Tool.getStringValue(item.get("subName"));
                helper.setText(R.id.tv_subject, "学科：" + subName);

                // 类型 0word 1图片 2视频
                String type = Tool.getStringValue(item.get("type"));
                // Type "2" shows the video icon, "1" the picture icon and "0" the word icon. Any
                // other type sets no icon and keeps what a reused row last showed.
                if ("2".equals(type)) {
                    helper.setImageResource(R.id.iv_type, R.drawable.video);
                }
                if ("1".equals(type)) {
                    helper.setImageResource(R.id.iv_type, R.drawable.picture);
                }
                if ("0".equals(type)) {
                    helper.setImageResource(R.id.iv_type, R.drawable.word);
                }

                // Each row gets the same star01 image, whatever the item.
                helper.setImageResource(R.id.ib_collection, R.drawable.star01);

                // One listener serves both views and tells them apart by view id. Because item is
                // final, each row's listener keeps that row's own map.
                View.OnClickListener l = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.ll_resource:
                                Intent ii = new Intent(getActivity(),
                                        ResourceDetailActivity.class);
                                ii.putExtra("resId", Tool.getLongValue(item.get("id")));
                                startActivity(ii);
                                getActivity().overridePendingTransition(R.anim.slide_in_from_right,
                                        R.anim.slide_out_to_left);
                                break;

                            case R.id.ib_collection:
                                // Removal is keyed by the resource id as a String. The list is not
                                // edited here; it is reloaded once the server answers.
                                removeFavorites(Tool.getLongValue(item.get("id")));
                                break;
                        }
                    }
                };
                helper.getView(R.id.ib_collection).setOnClickListener(l);
                helper.getView(R.id.ll_resource).setOnClickListener(l);
            }
        };
        lv.setAdapter(adapter);
    }

    @Override
    public void getData() {
        AjaxParams params = new AjaxParams();
        params.put("accountId", UserSP.getAccountId(getActivity()));
        params.put("typeId", "3");
        params.put("resFlag", "0");
        params.put("pageNumber", pageNumber + "");
        params.put("pageSize", pageSize + "");
        Http.post(getActivity(), getString(R.string.APP_FINDRESBY_CATEGORYID), params,
                new AjaxCallBack<Map<String, Object>>() {

                    @Override
                    public void onSuccess(Map<String, Object> t) {
                        super.onSuccess(t);
                        // totalRow is cast to Double and truncated, so 7.0 becomes 7 before it is
                        // formatted into res_collection and rendered by Html.fromHtml.
                        Map<String, Object> map = (Map<String, Object>) t.get("data");
                        tv1.setText(Html.fromHtml(String.format(
                                getResources().getString(R.string.res_collection),
                                ((Double) map.get("totalRow")).intValue())));

                        onFinishgetDate(t);
                    }
                });
    }
    /**
     * Posts accountId and resId to APP_REMOVE_COLLECTRES. Only the success callback acts: it shows
     * a toast and runs getData again with the current paging values.
     */
    private void removeFavorites(String resId){
        AjaxParams params = new AjaxParams();
        params.put("accountId", UserSP.getAccountId(getActivity()));
        params.put("resId", resId);
        Http.post(getActivity(), getString(R.string.APP_REMOVE_COLLECTRES), params,
                new AjaxCallBack<Map<String, Object>>() {

                    @Override
                    public void onSuccess(Map<String, Object> t) {
                        super.onSuccess(t);
                        Tool.Toast(getActivity(), "移除收藏的资源成功");
                        // Reloading refreshes both the list and the tv1 count through getData's
                        // own callback.
                        getData();
                    }
                });

    }

}
