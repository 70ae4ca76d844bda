/*
 * Edits one personal field chosen by an intent extra: sex through radio buttons, ID number or
 * native place through text fields, and education or political status through a list built from
 * cached JSON. initd, initAdapter, onClick and the success callback each repeat the same chain of
 * extra checks in the same order, so the first matching extra decides the mode everywhere. A new
 * field must therefore be added to every chain. Saving posts a key and a value to the server; on
 * success the value is copied into UserSP and the screen closes.
 */
package com.dravetro.teacher.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.CommonAdapter;
import com.dravetro.teacher.R;
import com.dravetro.teacher.ViewHolder;
import com.dravetro.teacher.bean.InitUserInfo;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.Tool;
import com.dravetro.teacher.util.UserSP;
import com.dravetro.util.NullStringToEmptyAdapterFactory;
import com.dravetro.util.SPUtils;
import com.dravetro.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 修改个人信息的类
 *
 */
public class UpdateUserInfoActivity extends BaseActivity {
	private RelativeLayout updateuserinfo_idcard_rl;// 身份证号码的布局
	private RadioGroup updateuserinfo_psex_rg;// 性别的组
	private RadioButton updateuserinfo_psex1, updateuserinfo_psex2;// 性别的按钮checkbox
	private EditText updateuserinfo_idcard;// 身份证号码
	private EditText updateuserinfo_nativeplace;// 籍贯
	private ListView updateuserinfo_listview;
	private BaseAdapter adapter;
	/**
	 * Radio choice sent for sex: 0 for the first button, 1 for the second. It is read only in sex
	 * mode, where initd always sets it to 0 or 1 before any save can happen.
	 */
	private int index = -2;// 保存选择的值
	private final static String VERSION_FLAG = "2";
	/**
	 * Name of the tapped list entry. It is set before the request and read by the success
	 * callback, which stores this name rather than the posted value.
	 */
	private String click_name = "";// 其他选项的列表的点击
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updateuserinfo);
		initLayout();
		initd();
		initAdapter();
	}
	/**
	 * 组件初始化
	 */
	private void initLayout(){
		updateuserinfo_nativeplace=(EditText) findViewById(R.id.updateuserinfo_nativeplace);
		updateuserinfo_idcard=(EditText) this.findViewById(R.id.updateuserinfo_idcard);
		updateuserinfo_idcard_rl=(RelativeLayout) this.findViewById(R.id.updateuserinfo_idcard_rl);
		updateuserinfo_listview=(ListView) findViewById(R.id.updateuserinfo_listview);
		updateuserinfo_psex_rg=(RadioGroup) this.findViewById(R.id.updateuserinfo_psex_rg);
		updateuserinfo_psex1=(RadioButton) this.findViewById(R.id.updateuserinfo_psex1);
		updateuserinfo_psex2=(RadioButton) this.findViewById(R.id.updateuserinfo_psex2);
		updateuserinfo_psex_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Reads the group's checked id instead of checkedId. Only the two sex buttons are
				// handled, so any other id leaves index unchanged.
				switch (group.getCheckedRadioButtonId()) {
				
				case (R.id.updateuserinfo_psex1):
					index = 0;
					break;
				case (R.id.updateuserinfo_psex2):
					index = 1;
					break;
				}
			}
		});
	}
	private void initd(){
		// Each mode is keyed by a different extra name holding its own marker value, for example
		// extra "sex" equal to "sex". Only the view for the matched mode is made visible.
		if("sex".equals(getIntent().getStringExtra("sex"))){
			initTitle("性别", "保存");
			updateuserinfo_psex_rg.setVisibility(View.VISIBLE);
			
			if(!TextUtils.isEmpty(getIntent().getStringExtra("value"))){
				// "0" picks the first button and index 0. Any other non-empty value, such as "1",
				// picks the second button and index 1.
				if("0".equals(getIntent().getStringExtra("value"))){
					index = 0;
					updateuserinfo_psex1.setChecked(true);
				}else{
					index = 1;
					updateuserinfo_psex2.setChecked(true);
				}
			}else{
				// With no stored value neither button is checked, yet "0" is posted if the user
				// saves without choosing.
				index = 0;
			}
		}else if("idCard".equals(getIntent().getStringExtra("cidcard"))){
			initTitle("身份证号", "保存");
			updateuserinfo_idcard_rl.setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(getIntent().getStringExtra("value"))){
				updateuserinfo_idcard.setText(getIntent().getStringExtra("value"));
			}
		}else if("hometown".equals(getIntent().getStringExtra("cnative"))){
			initTitle("籍贯", "保存");
			updateuserinfo_nativeplace.setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(getIntent().getStringExtra("value"))){
				updateuserinfo_nativeplace.setText(getIntent().getStringExtra("value"));
			}
		}else if("education".equals(getIntent().getStringExtra("ceducation"))){
			// List modes set only a title. Saving happens on a row tap instead of through
			// tv_right.
			initTitle("学历");
			updateuserinfo_listview.setVisibility(View.VISIBLE);
		}else if("political".equals(getIntent().getStringExtra("cpolitical"))){
			initTitle("政治面貌");
			updateuserinfo_listview.setVisibility(View.VISIBLE);
		}
	
	}
	

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void initAdapter(){
		// The list gets no adapter unless the "uilist" cache holds text. The result of SPUtils.get
		// is concatenated with "" to make it a String.
		if (!TextUtils.isEmpty(SPUtils.get(this, "uilist", "") + "")) {
			Gson gson = new GsonBuilder().registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory()).create(); 
			Map map_total = (Map) gson.fromJson(SPUtils.get(this, "uilist", "") + "",
					new TypeToken<Map<String, Object>>() {
					}.getType());

			// The "data" entry is serialized back to JSON and parsed again so it can be read as a
			// map of its own, and the mode's list is taken from that map.
			String strJson = new GsonBuilder().enableComplexMapKeySerialization().create().toJson(map_total.get("data"));
			Map inituser_mp = (Map) gson.fromJson(strJson, new TypeToken<Map<String, Object>>() {
					}.getType());
			List list = new ArrayList();
			List<InitUserInfo> list_obj = new ArrayList<InitUserInfo>();
			// The mode picks either educationList or politicalList. In any other mode list_obj
			// stays empty and the adapter shows no rows.
			if("education".equals(getIntent().getStringExtra("ceducation"))){
				// 学历
				list = (List) inituser_mp.get("educationList");
				for (Object object : list) {
					// Each raw element is turned into an InitUserInfo by a JSON round trip through
					// the same Gson instance.
					String json = gson.toJson(object);
					InitUserInfo item = gson.fromJson(json,InitUserInfo.class);
					list_obj.add(item);
				}
			}else if("political".equals(getIntent().getStringExtra("cpolitical"))){
				// 政治面貌
				list = (List) inituser_mp.get("politicalList");
				for (Object object : list) {
					String json = gson.toJson(object);
					InitUserInfo item = gson.fromJson(json,InitUserInfo.class);
					list_obj.add(item);
				}
			}
			adapter = new CommonAdapter<InitUserInfo>(UpdateUserInfoActivity.this, list_obj, R.layout.item_userinfo_child) {
				@Override
				public void convert(ViewHolder helper,final InitUserInfo item, int position) {
					View.OnClickListener clickListener=new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Saved before the request so the success callback can store the
							// readable name. The request itself sends item.getValue() converted to
							// a String.
							click_name = item.getName();
							if("education".equals(getIntent().getStringExtra("ceducation"))){
								UpdateUserInfoActivity.this.updateUserInfo("education", item.getValue()+"");
							}else if("political".equals(getIntent().getStringExtra("cpolitical"))){
								UpdateUserInfoActivity.this.updateUserInfo("political", item.getValue()+"");
							}
						}
					};
					//子标题
					helper.setText(R.id.tv1, item.getName());
					// Only the tv1 view gets the listener, so taps elsewhere in the row do not
					// reach it.
					helper.getView(R.id.tv1).setOnClickListener(clickListener);
					//箭头
					ViewUtil.setdrawableRtBtn(UpdateUserInfoActivity.this, helper.getTextView(R.id.tv2), R.drawable.arrow_right_01, true);
				}
			};
			updateuserinfo_listview.setAdapter(adapter);
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_right:
			if ("sex".equals(getIntent().getStringExtra("sex"))) {
				// Posts the current index as text, "0" or "1".
				updateUserInfo("sex", index + "");
			} else if ("idCard".equals(getIntent().getStringExtra("cidcard"))) {
				//身份证号码
				if(!TextUtils.isEmpty(updateuserinfo_idcard.getText().toString().trim())){
					// Checks run in order: empty, then any '*' in the text, then an exact length
					// of 18. For example, an 18-character value containing an asterisk gets the
					// format message, and a 15-character value gets the length message.
					if(updateuserinfo_idcard.getText().toString().trim().indexOf("*")<0){
						if(updateuserinfo_idcard.getText().toString().trim().length()==18){
							updateUserInfo("idCard", updateuserinfo_idcard.getText().toString().trim());
						}else{
							Tool.Toast(UpdateUserInfoActivity.this, "亲,身份证号码位数不足哦");
						}
					}else{
						Tool.Toast(UpdateUserInfoActivity.this, "身份证号码格式不合法");
					}
					
				}else{
					Tool.Toast(UpdateUserInfoActivity.this, "亲,身份证号码不能为空哦");
				}
				
			}else if("hometown".equals(getIntent().getStringExtra("cnative"))){
				//籍贯
				if(!TextUtils.isEmpty(updateuserinfo_nativeplace.getText().toString().trim())){
					// Native place only needs to be non-empty after trimming.
					updateUserInfo("hometown", updateuserinfo_nativeplace.getText().toString().trim());
				}else{
					Tool.Toast(UpdateUserInfoActivity.this, "亲,所填信息不能为空哦");
				}
				
			}
			break;

		}
	}

	/**
	 * 修改个人信息
	 * 
	 * @param key
	 * @param value
	 */
	private void updateUserInfo(final String key, final String value) {
		// Every mode uses this one request, which carries the key, the value, the version flag and
		// the teacher id from UserSP.
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("key", key);
		ajaxParams.put("value", value);
		ajaxParams.put("versionFlag", VERSION_FLAG);
		ajaxParams.put("teaId", UserSP.getUserId(this));
		Http.post(this, getString(R.string.APP_UPDATE_PERINFO), ajaxParams,
				new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						Tool.Toast(UpdateUserInfoActivity.this, "修改成功");
						// For sex, ID number and native place the posted value is stored locally.
						// For education and political status the name held in click_name is stored
						// instead.
						if ("sex".equals(getIntent().getStringExtra("sex"))) {
							// 修改性别
							UserSP.setSex(UpdateUserInfoActivity.this, value);
						} else if ("idCard".equals(getIntent().getStringExtra(
								"cidcard"))) {
							// 身份证号码
							UserSP.setIdcard(UpdateUserInfoActivity.this, value);
						} else if ("hometown".equals(getIntent().getStringExtra(
								"cnative"))) {
							// 籍贯
							UserSP.setHometown(UpdateUserInfoActivity.this, value);
						} else if ("education".equals(getIntent().getStringExtra(
								"ceducation"))) {
							// 学历
							UserSP.setEducation(UpdateUserInfoActivity.this, click_name);
						} else if ("political".equals(getIntent().getStringExtra(
								"cpolitical"))) {
							// 政治面貌
							UserSP.setPolitics(UpdateUserInfoActivity.this, click_name);
						}
						
						// The screen closes only after a successful save. A failed request leaves
						// it open.
						UpdateUserInfoActivity.this.finish();
					}
				});
	}
}
