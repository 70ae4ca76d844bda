/*
 * Shows a paged list of the activities that the APP_ACTIVITIES request returns for status "2",
 * under a header reading "正在进行的活动". setAdapter and getData override XListViewActivity. getData
 * sends the paging values pageNumber and pageSize held by that base class and passes the response
 * to its onFinishgetDate, whose mData list the adapter shows. Tapping a data row opens
 * MoralActivity with that activity's id and name, and the title's right button opens
 * selectAllMoralActivity.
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

public class SelectMoralActivity extends XListViewActivity<Map<String, Object>> {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
    }

    private void initLayout() {
        initTitle("选择活动", R.drawable.icon_menu);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The code treats the first two list positions as non-data rows, one of them the
                // head view added in setAdapter. So position 2 maps to mData index 0, and taps on
                // positions 0 and 1 are ignored.
                if (position > 1) {
                    Intent intent = new Intent(SelectMoralActivity.this, MoralActivity.class);
                    // getLongValue and getStringValue both return Strings, so both extras are
                    // String values that MoralActivity reads under these keys.
                    intent.putExtra("moral_id", Tool.getLongValue(mData.get(position - 2).get("id")));
                    intent.putExtra("moral_name", Tool.getStringValue(mData.get(position - 2).get("activitiesName")));
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnRight:
                Tool.Jump(this, selectAllMoralActivity.class);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                break;
        }
    }

    @Override
    public void setAdapter() {
        // The header is added before lv.setAdapter, the order that ListView needs on older Android
        // versions for addHeaderView to work.
        View headView = LayoutInflater.from(this).inflate(R.layout.head_select_moral, null);
        ((TextView) headView.findViewById(R.id.tv_name)).setText("正在进行的活动");
        lv.addHeaderView(headView);
        adapter = new CommonAdapter<Map<String, Object>>(this, mData, R.layout.item_select_moral) {
            @Override
            public void convert(ViewHolder helper, Map<String, Object> item, int position) {
                helper.setText(R.id.tv_name, Tool.getStringValue(item.get("activitiesName")));
                helper.setText(R.id.tv_time, "活动结束时间：" + Tool.getStringValue(item.get("endDate")));
            }
        };
        lv.setAdapter(adapter);
    }


    @Override
    public void getData() {
        AjaxParams params = new AjaxParams();
        params.put("schoolId", UserSP.getOrgId(this));
        params.put("accountId", UserSP.getAccountId(this));
        // Only status "2" activities are requested here; selectAllMoralActivity sends the same
        // request without a status and shows "2" as 进行中.
        params.put("status", "2");
        params.put("pageNumber", pageNumber + "");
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
