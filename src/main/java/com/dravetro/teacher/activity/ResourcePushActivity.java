/*
 * Builds a push message that sends one or more resources and an optional text to chosen classes or
 * students. The first resource arrives in the launching intent's "resources" extra and is listed
 * already ticked. Picker screens return more resources or a set of receivers through
 * onActivityResult, which fills seletedDatas and receivePojos. The push button checks those lists
 * and the text, then pushRes serializes the message, receivers and resources as JSON and posts
 * them. The draft text is saved under the activity's class name in onStop and restored in
 * onResume.
 */
package com.dravetro.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.CommonAdapter;
import com.dravetro.teacher.MyApplication;
import com.dravetro.teacher.R;
import com.dravetro.teacher.ViewHolder;
import com.dravetro.teacher.bean.MsgPojo;
import com.dravetro.teacher.bean.ReceivePojo;
import com.dravetro.teacher.bean.ResInfo;
import com.dravetro.teacher.bean.SerializableMap;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.Tool;
import com.dravetro.util.DateUtil;
import com.dravetro.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * push resource
 * 
 */
public class ResourcePushActivity extends BaseActivity {

	private TextView tv_num;// remaining character count
	private NoScrollListView lv;
	private LinearLayout ll_addres;
	private Button bt_class, bt_student, bt_push;
	private TextView tv_receiver;
	private LinearLayout ll_receiver;

	private EditText editText;
	/**
	 * Used only by the counter label: with 30 characters typed it shows 250 - 30 = 220 remaining.
	 */
	private static final int MAXSUM = 250;
	/**
	 * All three pickers share this request code, so onActivityResult tells them apart by the
	 * result code they return.
	 */
	private static final int REQUEST_CODE = 100;
	private static final int RESULT_CODE_RES = 200;
	private static final int RESULT_CODE_CLASS = 201;
	private static final int RESULT_CODE_STUDENT = 202;

	/**
	 * Type codes are compared as strings against the "type" value of each resource map to pick the
	 * type icon.
	 */
	private static final String WORD = "0";
	private static final String PICTURE = "1";
	private static final String VIDEO = "2";

	// 选中的用户或班级
	private List<ReceivePojo> receivePojos = new ArrayList<ReceivePojo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pushres_create);
		initLayout();
	}

	/**
	 * mDatas holds every row the list shows, and seletedDatas holds the ticked subset that pushRes
	 * sends. A row can be shown without being selected.
	 */
	private List<Map<String, Object>> mDatas = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> seletedDatas = new ArrayList<Map<String, Object>>();
	private Map<String, Object> mdata = new HashMap<String, Object>();
	public BaseAdapter adapter;

	private void initLayout() {
		initTitle("新建推送");
		tv_num = (TextView) findViewById(R.id.tv_num);
		ll_addres = (LinearLayout) findViewById(R.id.ll_addres);
		ll_addres.setOnClickListener(this);

		ll_receiver = (LinearLayout) findViewById(R.id.ll_receiver);
		tv_receiver = (TextView) findViewById(R.id.tv_receiver);
		editText = (EditText) findViewById(R.id.et_input);

		bt_class = (Button) findViewById(R.id.bt_class);
		bt_student = (Button) findViewById(R.id.bt_student);
		bt_class.setOnClickListener(this);
		bt_student.setOnClickListener(this);

		bt_push = (Button) findViewById(R.id.bt_push);
		bt_push.setOnClickListener(this);

		findViewById(R.id.tv_stuname).setOnClickListener(this);
		// The launching intent must carry a SerializableMap under "resources", because the result
		// is used with no null check.
		SerializableMap serializableMap = (SerializableMap) this.getIntent()
				.getExtras().get("resources");
		mdata = serializableMap.getMap();

		mDatas.add(mdata);

		seletedDatas.clear();
		// The incoming resource starts selected, so pushing without opening the resource picker
		// still sends it.
		seletedDatas.add(mdata);// default add

		lv = (NoScrollListView) findViewById(R.id.lv);
		adapter = new CommonAdapter<Map<String, Object>>(this, mDatas,
				R.layout.item_push_res) {

			@Override
			public void convert(ViewHolder helper, final Map<String, Object> item, int position) {
				helper.getView(R.id.ib_collection).setVisibility(View.GONE);
				String imgUrl = Tool.getStringValue(item.get("imgUrl"));
				if (!Tool.isEmpty(imgUrl)) {
					helper.setImageUrl(R.id.iv, imgUrl);
				} else {
					helper.setImageResource(R.id.iv, R.drawable.ke_list);
				}

				helper.setText(R.id.author, "作者："
						+ Tool.getStringValue(item.get("author")));
				String resName = Tool.getStringValue(item.get("resName"));
				// Long names are cut to six characters plus an ellipsis, so an eight-character
				// name shows its first six characters followed by "...".
				if (resName.length() > 6) {
					resName = resName.substring(0, 6) + "...";
				}
				helper.setText(R.id.tv_course, resName);
				helper.setText(
						R.id.tv_studyCount,
						"已读："
								+ Tool.getLongValue(item.get("studyCount"))
								+ "人");
				helper.setText(R.id.tv_subject,
						"学科：" + Tool.getStringValue(item.get("subName")));

				// 获取类型，分为视频,图片,word
				String type = Tool.getStringValue(item.get("type"));
				if (VIDEO.equals(type)) {
					helper.setImageResource(R.id.iv_type, R.drawable.video);
				}
				if (PICTURE.equals(type)) {
					helper.setImageResource(R.id.iv_type, R.drawable.picture);
				}
				if (WORD.equals(type)) {
					helper.setImageResource(R.id.iv_type, R.drawable.word);
				}

				// A row is drawn ticked while it is among the resources to push.
				helper.setChecked(R.id.ib_selete, seletedDatas.contains(item));
				// The listener runs after the CheckBox has toggled itself, so isChecked is the new
				// state. remove drops the first map equal to this row.
				helper.getView(R.id.ib_selete).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								CheckBox cb = (CheckBox) arg0;
								if (cb.isChecked()) {
									seletedDatas.add(item);
								} else {
									seletedDatas.remove(item);
								}
							}
						});
			}
		};

		lv.setAdapter(adapter);

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The counter is recomputed from the full text on every edit rather than adjusted
				// by the change.
				String str = s.toString();
				int sum = str.length();
				tv_num.setText("还可输入" + (MAXSUM - sum) + "字");
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.tv_stuname:
			Editable editable = editText.getText();
			// Inserts the literal token at the cursor position, or replaces nothing if a selection
			// exists, since only its start is used.
			editable.insert(editText.getSelectionStart(), "%stuname%");
			break;

		case R.id.bt_class:
			Intent intent = new Intent(ResourcePushActivity.this,
					SelectionClassMultipleActivity.class);
			startActivityForResult(intent, REQUEST_CODE);
			break;

		case R.id.bt_student:
			Intent intent2 = new Intent(ResourcePushActivity.this,
					SelectionClassSingleActivity.class);
			startActivityForResult(intent2, REQUEST_CODE);
			break;

		case R.id.ll_addres:
			Intent intent4 = new Intent(ResourcePushActivity.this,
					SelectMyresourcesActivity.class);
			startActivityForResult(intent4, REQUEST_CODE);
			break;

		case R.id.bt_push:
			// Ignores rapid repeated taps so one press does not post the message twice.
			if (!DateUtil.isFastDoubleClick()) {
				// Checks run in order: more than nine resources is rejected first, then the push
				// needs at least a resource or some text, and then at least one receiver.
				if (seletedDatas.size() > 9) {
					Tool.Toast(ResourcePushActivity.this, "每次最多只能推送9个资源！");
					return;
				}
				if (seletedDatas.size() == 0
						&& Tool.isEmpty(Tool.getTvString(editText))) {
					Tool.Toast(ResourcePushActivity.this, "请添加推送的资源或推送的内容描述！");
					return;
				}
				if (receivePojos.size() == 0) {
					Tool.Toast(ResourcePushActivity.this, "请选择推送对象！");
					return;
				}
				pushRes();
			}
			break;

		default:
			break;
		}
	}

	// 推送资源
	private void pushRes() {
		Gson gson = new Gson();
		List<ResInfo> resInfos = new ArrayList<ResInfo>();// 推送的资源
		// 消息内容
		MsgPojo msgPojo = new MsgPojo(this, Tool.getTvString(editText), MyApplication.MSG_RESOURCE);
		// Each selected map becomes a ResInfo built from its id, name and image URL.
		for(Map<String, Object> res : seletedDatas){
			ResInfo resInfo = new ResInfo(Tool.getLongValue2(res.get("id")), Tool.getStringValue(res.get("resName")), Tool.getStringValue(res.get("imgUrl")));
			resInfos.add(resInfo);
		}
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("msgPojo", gson.toJson(msgPojo));
		ajaxParams.put("receivePojo", gson.toJson(receivePojos));
		ajaxParams.put("resInfo", gson.toJson(resInfos));
		Http.post(ResourcePushActivity.this, getString(R.string.APP_SENDMSG),
				ajaxParams, new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						// Clearing the field before finish means onStop saves an empty draft, so
						// the next push screen starts blank.
						editText.setText("");
						
						Tool.Toast(ResourcePushActivity.this, "推送成功!");
						Tool.Jump(ResourcePushActivity.this,
								ResPushListActivity.class);
						finish();
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE) {
			switch (resultCode) {
			case RESULT_CODE_RES:
				Bundle bundle = data.getExtras();
				SerializableMap serializableMap = (SerializableMap) bundle
						.get("data");
				List<Map<String, Object>> mDataTemp = serializableMap.getMapList();
				// Drops from the returned list any entry whose id matches an already selected
				// resource. The k-- makes up for the shift after each removal, so with id 5
				// selected and [5, 7] returned, only 7 is added.
				for(int i = 0; i < seletedDatas.size(); i++){
					for(int k = 0; k < mDataTemp.size(); k++){
						if(Tool.getLongValue(seletedDatas.get(i).get("id")).equals(Tool.getLongValue(mDataTemp.get(k).get("id")))){
							mDataTemp.remove(k--);
						}
					}
				}
				// New resources go into both lists, so they show up ticked and are included in the
				// next push.
				seletedDatas.addAll(mDataTemp);
				mDatas.addAll(mDataTemp);
				adapter.notifyDataSetChanged();
				break;

			case RESULT_CODE_CLASS:
				// A class pick replaces any earlier receivers, whether they were classes or
				// students, rather than merging with them.
				receivePojos.clear();
				ll_receiver.setVisibility(View.VISIBLE);
				tv_receiver.setText("");
				StringBuffer sb = new StringBuffer();
				
				@SuppressWarnings("unchecked")
				ArrayList<HashMap<String, Object>> edlvData = (ArrayList<HashMap<String, Object>>)data.getSerializableExtra("data");
				
				// Each group holds its classes under "classInfo". A class counts as chosen
				// whenever the "isChecked" key is present, whatever its value, and it is labelled
				// "group-class" and added with receiver type 3.
				for(HashMap<String, Object> hashMap : edlvData){
					List<Map<String, Object>> childs = (List<Map<String, Object>>)hashMap.get("classInfo");
					String groupName = Tool.getStringValue(hashMap.get("name"));
					for(Map<String, Object> child : childs){
						Object isChecked = child.get("isChecked");
						if(isChecked != null){
							sb.append(groupName + "-" + Tool.getStringValue(child.get("name")) + ",");
							ReceivePojo receivePojo = new ReceivePojo(3, Tool.getLongValue2(child.get("id")), Tool.getStringValue(child.get("name")));
							receivePojos.add(receivePojo);
						}
					}
				}
				
				// Drops the trailing comma, so "A-1,B-2," becomes "A-1,B-2". If nothing was
				// checked, the label stays blank while its row is still shown.
				String receiveStr = sb.toString();
				if(!receiveStr.isEmpty()){
					receiveStr = receiveStr.substring(0, receiveStr.length() - 1);
					tv_receiver.setText(receiveStr);
				}
				break;

			case RESULT_CODE_STUDENT:
				receivePojos.clear();
				ll_receiver.setVisibility(View.VISIBLE);
				tv_receiver.setText("");
				StringBuffer sb1 = new StringBuffer();
				
				@SuppressWarnings("unchecked")
				ArrayList<HashMap<String, Object>> gvData = (ArrayList<HashMap<String, Object>>)data.getSerializableExtra("data");
				// The single class name from the picker prefixes every student label.
				String className = data.getStringExtra("className");
				for(HashMap<String, Object> hashMap : gvData){
					Object isChecked = hashMap.get("isChecked");
					if(isChecked != null){
						sb1.append(className + "-" + Tool.getStringValue(hashMap.get("name")) + ",");
						// Students are added with receiver type 4, and they are picked under the
						// same presence-of-"isChecked" rule used for classes.
						ReceivePojo receivePojo = new ReceivePojo(4, Tool.getLongValue2(hashMap.get("id")), Tool.getStringValue(hashMap.get("name")));
						receivePojos.add(receivePojo);
					}
				}
				
				String receiveStr1 = sb1.toString();
				if(!receiveStr1.isEmpty()){
					receiveStr1 = receiveStr1.substring(0, receiveStr1.length() - 1);
					tv_receiver.setText(receiveStr1);
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onResume() {
		// Restores the draft saved in onStop under this class name and puts the cursor at its end.
		// The call to length() needs getStringByKey to return a non-null string.
		String text = Tool.getStringByKey(getApplicationContext(),
				this.getClass().getName());
		editText.setText(text);
		editText.setSelection(text.length());
		super.onResume();
	}

	@Override
	public void onStop() {
		// Saves the current text as a draft whenever the screen leaves view, including right after
		// a successful push has cleared it.
		String str = Tool.getTvString(editText);
		Tool.saveStringByKey(getApplicationContext(), this.getClass().getName(),
				str);
		super.onStop();
	}

}
