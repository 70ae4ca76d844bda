/*
 * Lists one side of a message's receivers. This base class shows those who have not read the
 * message, and a subclass flips showsRead to list those who have. initLayout picks the row layout
 * for that side and fetches every receiver. The callback keeps only the matching ones but counts
 * every read receiver, writes both counts onto the Message and passes it to the hosting activity.
 * The host must therefore be a HomeworkConfirmActivty, and the arguments must hold a Message under
 * "data" and may hold "style".
 */
package com.dravetro.teacher.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dravetro.teacher.BaseFragment;
import com.dravetro.teacher.CommonAdapter;
import com.dravetro.teacher.R;
import com.dravetro.teacher.ViewHolder;
import com.dravetro.teacher.activity.HomeworkConfirmActivty;
import com.dravetro.teacher.bean.Message;
import com.dravetro.teacher.bean.MessageReceiver;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.Tool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 未确认: the receivers of the "data" Message who have not read it. The loaded receivers also give the
 * message its current read counts, handed back through HomeworkConfirmActivty.setMessage.
 */
public class HomeworkConfirmFragmnet1 extends BaseFragment {
	/**
	 * A receiver counts as read only when isRead equals this string exactly; any other value, null
	 * included, counts as unread.
	 */
	private static final String ISREAD = "1";
	private Message message;
	private final ArrayList<MessageReceiver> receivers = new ArrayList<MessageReceiver>();
	private CommonAdapter<MessageReceiver> adapter;

	/** The confirmed tab lists the receivers who have read the message. */
	protected boolean showsRead() {
		return false;
	}

	@Override
	public int initData() {
		// message must be set here before getReceivers reads its id.
		message = (Message) getArguments().getSerializable("data");
		return R.layout.fragment_homework_confirm_1;
	}

	@Override
	public void initLayout() {
		view.findViewById(R.id.bt_action).setVisibility(View.GONE);
		ListView lv = (ListView) view.findViewById(R.id.lv);
		// The layout is chosen once from showsRead, and convert touches tv_confirm_time only for
		// the read side and tv_notice only for the unread side, matching that choice.
		adapter = new CommonAdapter<MessageReceiver>(getActivity(), receivers,
				showsRead() ? R.layout.item_homework_confirm_2 : R.layout.item_homework_confirm_1) {
			@Override
			public void convert(ViewHolder helper, MessageReceiver item, int position) {
				// a school notice reaches teachers, the others reach students
				helper.setText(R.id.tv_name, Tool.getStringValue("school".equals(getArguments().getString("style"))
						? item.getReceiveName() : item.getStuName()));
				if (showsRead()) {
					helper.setText(R.id.tv_confirm_time, Tool.getStringValue(item.getUpdateTime()));
				} else {
					helper.getView(R.id.tv_notice).setVisibility(View.GONE);
				}
			}
		};
		lv.setAdapter(adapter);
		getReceivers();
	}

	private void getReceivers() {
		AjaxParams params = new AjaxParams();
		params.put("infId", String.valueOf(message.getId()));
		Http.post(getActivity(), getString(R.string.APP_QUERY_MSG_RECEIVER), params,
				new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						// The reply can arrive after the fragment has left its activity; without
						// this check the cast and the view lookups below would fail.
						if (getActivity() == null) {
							return;
						}
						Gson gson = new Gson();
						int read = 0;
						// Cleared before refilling, so a repeated load replaces the rows instead
						// of appending duplicates.
						receivers.clear();
						for (Object row : (List<?>) t.get("data")) {
							MessageReceiver receiver = gson.fromJson(gson.toJson(row), MessageReceiver.class);
							boolean isRead = ISREAD.equals(receiver.getIsRead());
							read += isRead ? 1 : 0;
							// Every receiver feeds the read count, but only those on this tab's
							// side are listed.
							if (isRead == showsRead()) {
								receivers.add(receiver);
							}
						}
						message.setIsReadCount(read);
						// Unread is all rows minus read. For example, 10 rows with 3 read gives 3
						// and 7, and both tabs compute the same counts because each counts the
						// full list.
						message.setUnReadCount(((List<?>) t.get("data")).size() - read);
						((HomeworkConfirmActivty) getActivity()).setMessage(message);
						adapter.notifyDataSetChanged();
						TextView tv_nodata = (TextView) view.findViewById(R.id.tv_nodata);
						// The empty text depends on the side: an empty read list means nobody has
						// confirmed, and an empty unread list means everyone has.
						tv_nodata.setVisibility(receivers.isEmpty() ? View.VISIBLE : View.GONE);
						tv_nodata.setText(showsRead() ? "暂无确认" : "全部已确认");
					}
				});
	}
}
