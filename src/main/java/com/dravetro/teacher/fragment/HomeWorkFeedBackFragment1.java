package com.dravetro.teacher.fragment;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravetro.teacher.BaseFragment;
import com.dravetro.teacher.CommonAdapter;
import com.dravetro.teacher.R;
import com.dravetro.teacher.ViewHolder;
import com.dravetro.teacher.activity.HomeWorkFeedBackInfoActivity;
import com.dravetro.teacher.bean.Message;
import com.dravetro.teacher.bean.MessageReceiver;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.Tool;
import com.google.gson.Gson;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
        View bt_action = view.findViewById(R.id.bt_action);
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

        // Checked when the layout is built; loadReceivers shows the list again once it has rows.
        if (unFeedBack.isEmpty()) {
            lv.setVisibility(View.GONE);
            tv_nodata = (TextView) view.findViewById(R.id.tv_nodata);
            tv_nodata.setVisibility(View.VISIBLE);
            tv_nodata.setText("全部已反馈");
            tv_nodata.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_choose_big, 0, 0);
        }
        loadReceivers(this, message, false, unFeedBack, adapter, lv, tv_nodata);
    }

    /**
     * Fills list with the receivers of message whose feedback state is fed (ISFEEDBACK: given),
     * shows the list or the placeholder, and sets both counts on the feedback screen's tabs.
     */
    static void loadReceivers(final BaseFragment fragment, Message message, final boolean fed,
            final List<MessageReceiver> list, final BaseAdapter adapter, final ListView lv, final TextView tv_nodata) {
        AjaxParams params = new AjaxParams();
        params.put("infId", String.valueOf(message.getId()));
        Http.post(fragment.getActivity(), fragment.getString(R.string.APP_QUERY_MSG_RECEIVER), params,
                new AjaxCallBack<Map<String, Object>>() {
                    @Override
                    public void onSuccess(Map<String, Object> t) {
                        super.onSuccess(t);
                        if (fragment.getActivity() == null) {
                            return;
                        }
                        Gson gson = new Gson();
                        List<?> rows = (List<?>) t.get("data");
                        int given = 0;
                        list.clear();
                        for (Object row : rows) {
                            MessageReceiver receiver = gson.fromJson(gson.toJson(row), MessageReceiver.class);
                            boolean isFed = ISFEEDBACK.equals(receiver.getIsFeedBack());
                            given += isFed ? 1 : 0;
                            if (isFed == fed) {
                                list.add(receiver);
                            }
                        }
                        ((HomeWorkFeedBackInfoActivity) fragment.getActivity()).showCounts(rows.size() - given, given);
                        adapter.notifyDataSetChanged();
                        lv.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
                        tv_nodata.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
    }
}
