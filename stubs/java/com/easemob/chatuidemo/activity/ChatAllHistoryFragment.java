/*
 * Stand-in for the Easemob conversation list (a chat service is not rebuilt): who this device has chatted with and
 * the last message of each; a row opens that chat.
 */
package com.easemob.chatuidemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.easemob.chatuidemo.DemoHXSDKHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChatAllHistoryFragment extends Fragment {
	private final List<String> rows = new ArrayList<String>();
	private final List<String> users = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(getActivity());
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(getActivity(), ChatActivity.class).putExtra("userId", users.get(position)));
			}
		});
		refresh();
		return list;
	}

	/** Shows the conversations again. */
	public void refresh() {
		rows.clear();
		users.clear();
		// Rows come only from messages sent on this device. Easemob's list is built from the
		// server's conversations.
		for (Map.Entry<String, List<String[]>> c : DemoHXSDKHelper.CONVERSATIONS.entrySet()) {
			users.add(c.getKey());
			rows.add(c.getKey() + "：" + c.getValue().get(c.getValue().size() - 1)[1]);
		}
		if (adapter != null) adapter.notifyDataSetChanged();
	}
}
