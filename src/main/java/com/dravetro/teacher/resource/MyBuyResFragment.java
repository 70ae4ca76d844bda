/*
 * Lists the resources that APP_FINDRESBY_CATEGORYID returns for the signed-in account with typeId
 * "2" and resFlag "0", with a count line above them. initData starts the request before it returns
 * the layout id. initLayout binds tv1, which the response callback fills with the totalRow count
 * formatted into the res_buy string. Each row shows a cover image, author, name, read count,
 * subject and type icon. The favourite star is hidden, and tapping a row opens
 * ResourceDetailActivity for that resource id.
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

public class MyBuyResFragment extends XListViewFragment<Map<String, Object>> {
    private TextView tv1;

    @Override
    public int initData() {
        // The request goes out before the layout exists, but its callback writes to tv1, so
        // initLayout is expected to have assigned tv1 by the time a response is handled.
        getData();
        return R.layout.fragment_buy_res;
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
                // Rows without an image URL fall back to the bundled ke_list picture, so a reused
                // row does not keep the previous item's cover.
                if (!Tool.isEmpty(imgUrl)) {
                    helper.setImageUrl(R.id.iv, imgUrl);
                } else {
                    helper.setImageResource(R.id.iv, R.drawable.ke_list);
                }
                helper.setText(R.id.author, "原作者：" + Tool.getStringValue(item.get("author")));
                String resName = Tool.getStringValue(item.get("resName"));
                helper.setText(R.id.tv_course, resName);
                String studyCount = Tool.getLongValue(item.get("studyCount"));
                helper.setText(R.id.tv_studyCount, "已读：" + studyCount + "人");
                String subName = Tool.getStringValue(item.get("subName"));
                helper.setText(R.id.tv_subject, "学科：" + subName);

                // 类型 0word 1图片 2视频
                String type = Tool.getStringValue(item.get("type"));
                // Type "2" shows the video icon, "1" the picture icon and "0" the word icon. Any
                // other type sets no icon and leaves whatever iv_type held from a reused row.
                if ("2".equals(type)) {
                    helper.setImageResource(R.id.iv_type, R.drawable.video);
                }
                if ("1".equals(type)) {
                    helper.setImageResource(R.id.iv_type, R.drawable.picture);
                }
                if ("0".equals(type)) {
                    helper.setImageResource(R.id.iv_type, R.drawable.word);
                }
                helper.setImageResource(R.id.ib_collection, R.drawable.star01);

                // The star image is still set, but the button is hidden, so rows in this list
                // offer no favourite action, unlike MyCollectionResFragment.
                helper.getView(R.id.ib_collection).setVisibility(View.GONE);
                helper.getView(R.id.ll_resource).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent ii = new Intent(getActivity(),ResourceDetailActivity.class);
                        // getLongValue turns the id into a String extra under "resId", the same
                        // key MyCollectionResFragment uses when it opens ResourceDetailActivity.
                        ii.putExtra("resId", Tool.getLongValue(item.get("id")));
                        startActivity(ii);
                        getActivity().overridePendingTransition(R.anim.slide_in_from_right,R.anim.slide_out_to_left);
                    }
                });

            }
        };
        lv.setAdapter(adapter);
    }

    @Override
    public void getData() {
        AjaxParams params = new AjaxParams();
        params.put("accountId", UserSP.getAccountId(getActivity()));
        params.put("typeId", "2");
        params.put("resFlag", "0");
        params.put("pageNumber", pageNumber + "");
        params.put("pageSize", pageSize + "");
        Http.post(getActivity(), getString(R.string.APP_FINDRESBY_CATEGORYID), params,
                new AjaxCallBack<Map<String, Object>>() {

                    @Override
                    public void onSuccess(Map<String, Object> t) {
                        super.onSuccess(t);
                        // The total comes from the data object's totalRow, cast to Double and
                        // truncated by intValue, so 12.0 becomes 12. It is then formatted into
                        // res_buy, and Html.fromHtml renders the result as styled text.
                        Map<String, Object> map = (Map<String, Object>) t.get("data");
                        tv1.setText(Html.fromHtml(String.format(getResources().getString(R.string.res_buy),
                                ((Double) map.get("totalRow")).intValue())));

                        // The count line is updated first; then the whole response goes to the
                        // base class's onFinishgetDate to fill the list.
                        onFinishgetDate(t);
                    }
                });
    }

}
