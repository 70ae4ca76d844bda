/*
 * Shows the activities that APP_ACTIVITIES returns when no status filter is sent, under a header
 * reading "本学期的德育活动"; each row shows the activity's name and a coloured status word. getData sends
 * the school id, the account id and the base class's paging values, then hands the response to
 * onFinishgetDate, whose mData list the adapter binds. Tapping a data row opens
 * MoralHistoryActivity with the activity's id, its name and its raw status code.
 */
package com.dravetro.teacher.moral;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dravetro.teacher.CommonAdapter;
import com.dravetro.teacher.R;
import com.dravetro.teacher.ViewHolder;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.Tool;
import com.dravetro.teacher.util.UserSP;
import com.dravetro.teacher.widget.XListViewActivity;

import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class selectAllMoralActivity extends XListViewActivity<Map<String, Object>> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();

    }

    private void initLayout() {
        initTitle("历史评价活动");
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // As in SelectMoralActivity, the code skips positions 0 and 1 before the data, the
                // head view being one of them; for example, position 3 reads mData index 1.
                if (position > 1) {
                    Map<String, Object> moral=mData.get(position-2);
                    String moral_id = Tool.getLongValue(moral.get("id"));
                    String moral_name = Tool.getStringValue(moral.get("activitiesName"));
                    String status= Tool.getStringValue(moral.get("status"));
                    Intent intent=new Intent(selectAllMoralActivity.this, MoralHistoryActivity.class);
                    intent.putExtra("moral_id", moral_id);
                    intent.putExtra("moral_name", moral_name);
                    // The status is passed as the raw code, such as "3", not as the translated
                    // word shown in the row.
                    intent.putExtra("status", status);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        }
    }

    @Override
    public void setAdapter() {
        View headView = LayoutInflater.from(this).inflate(R.layout.head_select_moral, null);
        ((TextView) headView.findViewById(R.id.tv_name)).setText("本学期的德育活动");
        // The header is added before setAdapter, so it sits above the data among the positions the
        // click handler skips.
        lv.addHeaderView(headView);
        adapter = new CommonAdapter<Map<String, Object>>(this, mData, R.layout.item_select_moral_2) {
            @Override
            public void convert(ViewHolder helper, Map<String, Object> item, int position) {
                helper.setText(R.id.tv_name, Tool.getStringValue(item.get("activitiesName")));
                // Maps the status code to a word and a colour: "1" gives 未开始 in orange, "2" gives
                // 进行中 in green and "3" gives 已结束 in orange. Any other value is shown as received,
                // and the text colour stays whatever the reused row view last had.
                String status = Tool.getStringValue(item.get("status"));
                TextView tv_status=helper.getView(R.id.tv_status);
                if ("1".equals(status))
                {
                    status = "未开始";
                    tv_status.setTextColor(selectAllMoralActivity.this
							.getResources().getColor(R.color.orange_font));
                }
                else if ("2".equals(status)) {
                    status = "进行中";
                    tv_status.setTextColor(selectAllMoralActivity.this
							.getResources().getColor(R.color.green_pre));
                }
                else if ("3".equals(status))
                {
                    status = "已结束";
                    tv_status.setTextColor(selectAllMoralActivity.this
							.getResources().getColor(R.color.orange_font));
                }
                helper.setText(R.id.tv_status,status);
            }
        };
        lv.setAdapter(adapter);
    }

    @Override
    public void getData() {
        AjaxParams params = new AjaxParams();
        params.put("schoolId", UserSP.getOrgId(this));
        params.put("accountId", UserSP.getAccountId(this));
        // No status parameter is sent, unlike the status "2" request in SelectMoralActivity, so
        // the request is not narrowed to one state.
        params.put("pageNumber",  pageNumber + "");
        params.put("pageSize", pageSize + "");
        Http.post(this, getString(R.string.APP_ACTIVITIES), params, new AjaxCallBack<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> t) {
                super.onSuccess(t);
                onFinishgetDate(t);
            }
        });
    }
}
