/*
 * Lists three fixed categories of push records and opens the matching list screen when one is
 * tapped. The tapped position is mapped back to its label through listData, and the label is
 * compared as text. A label renamed in listData must therefore also be renamed in the click
 * handler.
 */
package com.dravetro.teacher.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.MyBaseAdapter;
import com.dravetro.teacher.R;
import com.dravetro.teacher.util.Tool;

import java.util.Arrays;
import java.util.List;

public class MyPushListActivity extends BaseActivity {
	private ListView lv ;
	/**
	 * Arrays.asList gives a fixed-size list, so entries cannot be added or removed at run time.
	 */
	private List<String> listData = Arrays.asList("家庭作业" , "学校通知" , "资源推送");
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_head);
		initLayout();
	}
	private void initLayout(){
		initTitle("我的推送记录");
		lv = (ListView) findViewById(R.id.lv);
		lv.setAdapter(new MyAdapter<String>(this, listData));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				String name=listData.get(position);
				if("家庭作业".equals(name)){
					Tool.Jump(MyPushListActivity.this, HomeworkActivity.class);
				}else if("学校通知".equals(name)){
					Tool.Jump(MyPushListActivity.this, SchoolMsgActivity.class);
				}else if("资源推送".equals(name)){
					Tool.Jump(MyPushListActivity.this, ResPushListActivity.class);
				}
			}
		});
	}
	
	/**
	 * Inflates item_mynews once per new row and keeps its TextView in a Holder tag, so recycled
	 * rows skip findViewById.
	 */
	class MyAdapter<T> extends MyBaseAdapter<T>{
		public MyAdapter(Context context, List<T> listDatas) {
			super(context, listDatas);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null ;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.item_mynews, parent , false);
				holder = new Holder() ;
				holder.tv = (TextView) convertView.findViewById(R.id.tv);
				convertView.setTag(holder);
			}else{
				holder =(Holder) convertView.getTag();
			}
			// Concatenating with an empty string turns any item into text, with null becoming
			// "null".
			String name=""+getItem(position);
			holder.tv.setText(name);
			return convertView;
		}
		class Holder{
			TextView tv ;
		}
	}
}
