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
 * Lists receivers who have not given feedback. It must be created with a Message under the "data"
 * argument.
 */
public class HomeWorkFeedBackFragment1 extends BaseFragment {

    private Message message;
    private ListView lv;
    private BaseAdapter adapter;
    private static final String ISFEEDBACK = "1";
    private ArrayList<MessageReceiver> unFeedBack = new ArrayList<MessageReceiver>();
    private TextView tv_nodata;

    @Override
    public int initData() {
        message = (Message) getArguments().getSerializable("data");
        return R.layout.fragment_homework_confirm_1;
    }

    @Override
    public void initLayout() {
        View bt_action = (View) view.findViewById(R.id.bt_action);
        // The action button is hidden because this list is read-only.
        bt_action.setVisibility(View.GONE);

        lv = (ListView) view.findViewById(R.id.lv);
        adapter = new CommonAdapter<MessageReceiver>(getActivity(), unFeedBack, R.layout.item_homework_confirm_1) {
            @Override
            public void convert(ViewHolder helper, MessageReceiver item, int position) {
                helper.setText(R.id.tv_name, Tool.getStringValue(item.getStuName()));
                // Rows show only the student name; the notice view is hidden.
                helper.getView(R.id.tv_notice).setVisibility(View.GONE);
            }
        };
        lv.setAdapter(adapter);

        // Checked once, when the layout is built. Items added to unFeedBack later would not bring
        // the list back into view.
        if (unFeedBack.isEmpty()) {
            lv.setVisibility(View.GONE);
            tv_nodata = (TextView) view.findViewById(R.id.tv_nodata);
            tv_nodata.setVisibility(View.VISIBLE);
            tv_nodata.setText("全部已反馈");
            tv_nodata.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_choose_big, 0, 0);
        }
    }
}
