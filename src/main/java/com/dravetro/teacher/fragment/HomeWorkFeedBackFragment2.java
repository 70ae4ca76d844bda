package com.dravetro.teacher.fragment;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravetro.teacher.BaseFragment;
import com.dravetro.teacher.CommonAdapter;
import com.dravetro.teacher.R;
import com.dravetro.teacher.ViewHolder;
import com.dravetro.teacher.bean.Message;
import com.dravetro.teacher.bean.MessageReceiver;
import com.dravetro.teacher.util.Tool;

import java.util.ArrayList;

/**
 * Lists receivers who have given feedback, with their update time. It reuses the page layout of
 * the unfed tab and expects a Message under "data".
 */
public class HomeWorkFeedBackFragment2 extends BaseFragment {

    private Message message;
    private ListView lv;
    private BaseAdapter adapter;
    private static final String ISFEEDBACK = "1";
    private ArrayList<MessageReceiver> isFeedBack = new ArrayList<MessageReceiver>();
    private TextView tv_nodata;

    @Override
    public int initData() {
        message = (Message) getArguments().getSerializable("data");
        return R.layout.fragment_homework_confirm_1;
    }

    @Override
    public void initLayout() {
        View bt_action = view.findViewById(R.id.bt_action);
        // The action button is hidden because this list is read-only.
        bt_action.setVisibility(View.GONE);

        lv = (ListView) view.findViewById(R.id.lv);
        adapter = new CommonAdapter<MessageReceiver>(getActivity(), isFeedBack, R.layout.item_homework_confirm_2) {

            @Override
            public void convert(ViewHolder helper, MessageReceiver item, int position) {
               helper.setText(R.id.tv_name, Tool.getStringValue(item.getStuName()));
               // The receiver's update time is shown as the confirmation time.
               helper.setText(R.id.tv_confirm_time, Tool.getStringValue(item.getUpdateTime()));
            }
        };
        lv.setAdapter(adapter);

        // Checked when the layout is built: while the list is empty, the "暂无反馈" placeholder
        // replaces it, and the receivers' answer shows the list again once it has rows.
        if(isFeedBack.isEmpty()){
            lv.setVisibility(View.GONE);
            tv_nodata = (TextView) view.findViewById(R.id.tv_nodata);
            tv_nodata.setVisibility(View.VISIBLE);
            tv_nodata.setText("暂无反馈");
            tv_nodata.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_unchoose_big, 0, 0);
        }
        HomeWorkFeedBackFragment1.loadReceivers(this, message, true, isFeedBack, adapter, lv, tv_nodata);
    }

}
