/*
 * Loads the students of one class into a three-column grid, lets the teacher pick some of them,
 * and after a confirmation dialog sends one moral-appraisal request for all picked students. The
 * class and activity details arrive as intent extras from the class picker. initData fetches the
 * roster, and only then does initLayout build the grid and its listeners. Each row map records its
 * selection under "isChecked", where a non-null value means picked, and checkedCount is kept in
 * step and shown on the submit button. A success code, or dismissing one of the notice dialogs,
 * returns result 200 to the caller.
 */
package com.dravetro.teacher.moral;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.CommonAdapter;
import com.dravetro.teacher.R;
import com.dravetro.teacher.ViewHolder;
import com.dravetro.teacher.util.DialogUtil;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.HttpConstant;
import com.dravetro.teacher.util.Tool;
import com.dravetro.teacher.util.UserSP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class MoralSelectStudentActivity extends BaseActivity {
	
	/**
	 * Row maps from the roster response followed by empty padding maps; a map without a name is a
	 * filler cell that can never be picked.
	 */
	private ArrayList<HashMap<String, Object>> gvData = new ArrayList<>();
	private CommonAdapter<HashMap<String, Object>> adapter;
	
	private Dialog showDialog, showMoralNoticeDialog;
	
	private String flagStr = "", moral_id = "", moral_name = "", targetId = "", index_name = "";
	private String gradeName, classId, className;
	
	private CheckBox cb;
	/**
	 * Number of picked students. Every selection change recomputes or adjusts it together with the
	 * button label, and submit is refused while it is 0.
	 */
	private int checkedCount = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gridview_head);

		Intent intent = getIntent();
		gradeName = intent.getStringExtra("gradeName");
		classId = intent.getStringExtra("classId");
		className = intent.getStringExtra("className");
		moral_id = intent.getStringExtra("moral_id");
		moral_name = intent.getStringExtra("moral_name");
		targetId = intent.getStringExtra("targetId");
		flagStr = intent.getStringExtra("flagStr");
		index_name = intent.getStringExtra("index_name");
		
		initData();
		
		initTitle("请选择学生");
		setTvText(R.id.bt_submit, "评分");
	}
	
	private void initData() {
		AjaxParams params = new AjaxParams();
		params.put("classId",classId);
		Http.post(MoralSelectStudentActivity.this, getString(R.string.APP_GET_STUINFOBYCLASSID), params, new AjaxCallBack<Map<String, Object>>() {
			public void onSuccess(Map<String, Object> t) {
				super.onSuccess(t);
				// Each server map is copied into a fresh HashMap, so adding "isChecked" to a row
				// writes to the copy and not to the response map.
				List<Map<String,Object>> list = (List<Map<String, Object>>) t.get("data");
				for(Map<String,Object> m:list){
					HashMap<String,Object> hm = new HashMap<>();
					hm.putAll(m);
					gvData.add(hm);
				}
				// pad the grid to full rows of three
				switch (gvData.size() % 3) {
				// Example: 7 students give 7 % 3 = 1, so two empty maps are added for 9 cells; 8
				// students get one more for 9; 6 need none.
				case 1:
					gvData.add(new HashMap<String, Object>());
					gvData.add(new HashMap<String, Object>());
					break;
				case 2:
					gvData.add(new HashMap<String, Object>());
					break;

				default:
					break;
				}
				
				// The grid and listeners are built only after the roster arrives, so adapter and
				// cb stay null until this runs.
				initLayout();
			}
		});
	}
	
	private void initLayout() {
		cb = (CheckBox) findViewById(R.id.ib_selete);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
            	// Select-all recounts from zero over named rows only, so filler cells never add to
            	// checkedCount; unticking clears every row and leaves the count at 0.
            	int size = gvData.size();
            	checkedCount = 0;
            	for(int i = 0; i < size; i ++){
                	String name = Tool.getStringValue(gvData.get(i).get("name"));
                	if(!Tool.isEmpty(name)){
                    	if(cb.isChecked()){
                    		checkedCount ++;
                    		gvData.get(i).put("isChecked", true);
                    	}else{
                    		// Storing null instead of removing the key is enough, because every
                    		// check tests for a non-null value.
                    		gvData.get(i).put("isChecked", null);
                    	}
                	}
            	}
            	if(checkedCount == 0){
            		setTvText(R.id.bt_submit, "评分");
            	}else{
            		setTvText(R.id.bt_submit, "评分(" +checkedCount +")");
            	}
            	adapter.notifyDataSetChanged();
            }
        });
		
		// Submit clicks are routed to this activity's onClick, which checks the count before
		// confirming.
		findViewById(R.id.bt_submit).setOnClickListener(this);

		GridView gv = (GridView) findViewById(R.id.gv);
		gv.setAdapter(adapter = new CommonAdapter<HashMap<String, Object>>(this, gvData, R.layout.item_teacher) {
			public void convert(ViewHolder helper, HashMap<String, Object> item, int position) {
				String name = Tool.getStringValue(item.get("name"));
				if(Tool.isEmpty(name))
					name = "";
				helper.setText(R.id.tv, name);
				// Picked names are drawn orange and unpicked ones deep gray; filler cells show an
				// empty string.
				helper.setTextColor(R.id.tv, getResources().getColor(item.get("isChecked") != null ? R.color.orange_font : R.color.gray_font_deep));
			};
		});
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	Map<String,Object> data = gvData.get(position);
            	String name = Tool.getStringValue(data.get("name"));
            	// Taps on filler cells change nothing, but the label and grid are still refreshed.
            	if(!Tool.isEmpty(name)){
                	if(data.get("isChecked") != null){
                		data.put("isChecked", null);
                		checkedCount --;
                	}else{
                		data.put("isChecked", true);
                		checkedCount ++;
                	}
            	}
				
				if(checkedCount == 0){
					setTvText(R.id.bt_submit, "评分");
				} else {				
					setTvText(R.id.bt_submit, "评分(" +checkedCount +")");
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_submit:
			// At least one student must be picked before the confirmation dialog opens.
			if(checkedCount == 0){
				Tool.Toast(MoralSelectStudentActivity.this.getApplicationContext(), "请至少选择一个学生");
				return;
			}
			showDialog();
			break;

		default:
			break;
		}
	}
	
	@SuppressWarnings("unchecked")
	private void createMoral(List<String> studentIds){
		AjaxParams params = new AjaxParams();
		params.put("activityId", moral_id);
		String studentIdList = new Gson().toJson(studentIds);
		params.put("studentIds", studentIdList);
		params.put("appraiseId", UserSP.getAccountId(this));
		params.put("targetId", targetId);
		params.put("flag", flagStr);
		Http.postAlwaysCallBack(MoralSelectStudentActivity.this, getString(R.string.APP_CREATE_APPRAISE_MORE), params, new AjaxCallBack<Map<String, Object>>() {
			public void onSuccess(Map<String, Object> t) {
				super.onSuccess(t);
				String code = (String) t.get("code");
				String msg = (String) t.get("msg");
				// 1006 shows a toast and goes back, through the class picker, to MoralActivity. 4020, 4019 and 4018 each show a
				// notice dialog. Any other code shows the server's msg.
				if (HttpConstant.SUCESS_CODE.equals(code)) {
					Tool.moralToast(MoralSelectStudentActivity.this, flagStr);
					setResult(200); // the class picker then returns to MoralActivity
					finish();
				}else if("4020".equals(code)){
					String content = "您对该学生当天\n" + index_name + "指标评价次数已超过限额，\n不能再进行评价！";
					// The span offsets below depend on the fixed text around index_name, so
					// changing that wording means recounting them.
					int nameLenth = index_name.length();
					SpannableStringBuilder builder = new SpannableStringBuilder(content);
		            int length = builder.length();
		            ForegroundColorSpan blackSpan = new ForegroundColorSpan(MoralSelectStudentActivity.this.getResources().getColor(R.color.gray_font_deep));
		            ForegroundColorSpan orangeSpan = new ForegroundColorSpan(MoralSelectStudentActivity.this.getResources().getColor(R.color.orange_font_pre));
		            // The fixed prefix before index_name is 8 characters (7 plus the newline), so
		            // 0–8 is gray. The orange span covers index_name plus the two characters after
		            // it, and the rest is gray again. With a 4-character index_name the orange
		            // range is 8–14.
		            builder.setSpan(blackSpan, 0, 8, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		            builder.setSpan(orangeSpan, 8, 8+nameLenth+2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		            builder.setSpan(new ForegroundColorSpan(MoralSelectStudentActivity.this.getResources().getColor(R.color.gray_font_deep)),
		                    8+nameLenth+2, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		            showMoralNotice(builder);
				}else if("4019".equals(code)){
					// This notice and the next one are drawn fully gray with a single span over
					// the whole text.
					String content = "在本次德育活动中\n该学生不属于您所评价班级范围内，\n您不能对其进行评价！";
					SpannableStringBuilder builder = new SpannableStringBuilder(content);
					int length = builder.length();
					ForegroundColorSpan blackSpan = new ForegroundColorSpan(MoralSelectStudentActivity.this.getResources().getColor(R.color.gray_font_deep));
					builder.setSpan(blackSpan, 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					showMoralNotice(builder);
				}else if("4018".equals(code)){
					String content = "在本次德育活动中\n您不在所评价班级范围内，\n您不能对其进行评价！";
					SpannableStringBuilder builder = new SpannableStringBuilder(content);
					int length = builder.length();
					ForegroundColorSpan blackSpan = new ForegroundColorSpan(MoralSelectStudentActivity.this.getResources().getColor(R.color.gray_font_deep));
					builder.setSpan(blackSpan, 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					showMoralNotice(builder);
				}else {
					Tool.Toast(MoralSelectStudentActivity.this.getApplicationContext(), msg);
				} 
			}
		});
	}
	
	private void showMoralNotice(final SpannableStringBuilder builder){
		// Each call creates a new dialog and stores it in the field that the submit handler
		// dismisses.
		showMoralNoticeDialog = DialogUtil.createDialog(MoralSelectStudentActivity.this, R.layout.dialog_notice_3);
		TextView tv_content = (TextView) showMoralNoticeDialog.findViewById(R.id.tv_content);
		TextView tv_submit = (TextView) showMoralNoticeDialog.findViewById(R.id.tv_submit);
		tv_content.setText(builder);
		tv_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMoralNoticeDialog.dismiss();
				// None of the three notices built in createMoral contain "重新扫描", so dismissing any
				// of them goes back to MoralActivity.
				if (builder.toString().contains("重新扫描")){
					Intent intent = new Intent(MoralSelectStudentActivity.this, CaptureActivity.class);
					startActivityForResult(intent, 0);
				}else {
					setResult(200);
					finish();
				}
			}
		});
		showMoralNoticeDialog.show();
	}
	
	private void showDialog() {
		// Builds the confirmation text from grade, class, picked count, activity name, index name
		// and score; the request is sent only when the user confirms.
		showDialog = DialogUtil.createDialog(MoralSelectStudentActivity.this, R.layout.dialog_notice);
		TextView tv_content = (TextView) showDialog.findViewById(R.id.tv_content);
		TextView tv_submit = (TextView) showDialog.findViewById(R.id.tv_submit);
		TextView tv_cancel = (TextView) showDialog.findViewById(R.id.tv_cancel);
		String content;
		// A flag of "1" gets a plus sign, so the score reads +1; any other flag is appended
		// unchanged.
		if ("1".equals(flagStr)) {
			content = gradeName + className + checkedCount + "位学生：" + moral_name + "活动，" + index_name + "+" + flagStr + "分";
		}else {
			content = gradeName + className + checkedCount + "位学生：" + moral_name + "活动，" + index_name + flagStr + "分";
		}
		tv_content.setText(content);
		tv_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog.dismiss();
				List<String> studentIds = new ArrayList<>();
				// Picked rows are collected in grid order, and filler cells never carry
				// "isChecked". Tool.getLongValue yields each id as a String.
				for(int pos = 0; pos < gvData.size(); pos++){
					HashMap<String, Object> hashMap = gvData.get(pos);
            		if(hashMap.get("isChecked") != null){
            			String studentId = Tool.getLongValue(hashMap.get("id"));
            			studentIds.add(studentId);
            		}
            	}
				createMoral(studentIds);
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancel only closes the dialog, so the current selection and count are kept.
				showDialog.dismiss();
			}
		});
		showDialog.show();
	}
}
