/*
 * Shows roll-call statistics for one class. onCreate reads classId, semesterId and className from
 * the launching intent, creates both child fragments, shows the abnormal fragment and loads
 * today's figures. getData posts the class and semester to the endpoint named by its key. Its
 * callback passes the four abnormal lists to one fragment and the normal list to the other, then
 * writes the counts onto the two radio buttons. The radio group swaps which fragment fills the
 * container, and the bottom wheel dialog opened by selectType picks a period and reloads with the
 * matching key.
 */
package com.dravetro.teacher.attendance;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.R;
import com.dravetro.teacher.util.DialogUtil;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.Tool;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class StatisticalActivity extends BaseActivity {
	private RadioButton btn_1,btn_2;
	private TextView tv_className,tv_type;
	private FragmentManager childFragmentManager;
	/**
	 * Abnormal-list fragment for btn_1; the success callback refreshes it through this field, so
	 * it must be non-null before any response arrives, which onCreate ensures.
	 */
	private StatisticalAbnormalFragment fragmnet1;//异常
	private StatisticalNormalFragment fragmnet2;
	/**
	 * currentType is the period last confirmed with submit and drives the tv_type label;
	 * currentNum follows the wheel while the dialog is open, and the wheel reopens at currentNum.
	 */
	private int currentType=0;
	private int currentNum=0;
	private String mClassId;
	private String semesterId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statistical);
		childFragmentManager=getSupportFragmentManager();
		mClassId=getIntent().getStringExtra("classId");
		semesterId=getIntent().getStringExtra("semesterId");
		fragmnet1=new StatisticalAbnormalFragment();
		fragmnet2=new StatisticalNormalFragment();
		initLayout();
		// The abnormal tab is put in place before the request, so its fragment already sits in the
		// container while data loads.
		replaceChildFragment(1);
		// Index 0 of the period names is today's entry, which matches the day endpoint used here
		// and the initial value 0 of both period indices.
		getData(getString(R.string.APP_FIND_DAY));
	}

	private void initLayout() {
		btn_1=(RadioButton) findViewById(R.id.btn_1);
		btn_2=(RadioButton) findViewById(R.id.btn_2);
		tv_className=(TextView) findViewById(R.id.tv_className);
		tv_className.setText(getIntent().getStringExtra("className"));
		tv_type=(TextView) findViewById(R.id.tv_type);
		tv_type.setOnClickListener(this);
		initTitle("课堂点名统计");
		RadioGroup group=(RadioGroup) findViewById(R.id.radio);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.btn_1:
					replaceChildFragment(1);
					break;
				case R.id.btn_2:
					replaceChildFragment(2);
					break;
				default:
					break;
				}
			}
		});
	}
	/**
	 * Swaps the container content for position 1 (abnormal) or 2 (normal); the null checks only
	 * rebuild a fragment if its field was cleared, so the same instances that getData refreshes
	 * are the ones shown.
	 */
	private void replaceChildFragment(int position) {
		FragmentTransaction transaction=childFragmentManager.beginTransaction();
		switch (position) {
		case 1:
			if( fragmnet1==null){
				fragmnet1=new StatisticalAbnormalFragment();
			}
			transaction.replace(R.id.fragment_container,fragmnet1);
			break;
		case 2:
			if( fragmnet2==null){
				 fragmnet2=new StatisticalNormalFragment();
			}
			transaction.replace(R.id.fragment_container, fragmnet2);
			break;
		default:
			break;
		}
		// Each tab switch is recorded on the back stack, so Back steps through earlier tab choices
		// before leaving the screen.
		transaction.addToBackStack(null);
		transaction.commit();
	}
	
	/**
	 * key is the endpoint string from resources, one per period; versionFlag is always sent as
	 * "2". Only onSuccess is overridden here.
	 */
	private void getData(String key) {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("classId", mClassId);//班级
		ajaxParams.put("versionFlag", "2");
		ajaxParams.put("semesterId",semesterId);
		Http.post(StatisticalActivity.this, key,ajaxParams,new AjaxCallBack<Map<String,Object>>() {
			@Override
			public void onSuccess(Map<String,Object> t) {
				// Only the first element of the "data" list is read; an empty list leaves the
				// previous figures and lists on screen.
				List<Map<String,Object>>dataList=(List<Map<String, Object>>) t.get("data");
				if(!dataList.isEmpty()){
				Map<String,Object>data=dataList.get(0);
				List<Map<String,Object>>beLeaveList=(List<Map<String, Object>>) data.get("beLeaveList");//缺勤
				List<Map<String,Object>>cutClassesList=(List<Map<String, Object>>) data.get("cutClassesList");//旷课
				List<Map<String,Object>>beLateList=(List<Map<String, Object>>) data.get("beLateList");//迟到
				List<Map<String,Object>>leaveEarlyList=(List<Map<String, Object>>) data.get("leaveEarlyList");//早退
				List<Map<String,Object>>normalList=(List<Map<String, Object>>) data.get("normalList");//正常
				int stuCount=Tool.getIntValue(data.get("stuCount"));//全班总人数
				// listData1 to listData4 carry leave, late, early-leave and truancy in that order,
				// which differs from the order in which they are read above.
				HashMap<String, Object> dataMap=new HashMap<String, Object>();
				dataMap.put("listData1",beLeaveList);
				dataMap.put("listData2",beLateList);
				dataMap.put("listData3",leaveEarlyList);
				dataMap.put("listData4",cutClassesList);
				fragmnet1.refresh(dataMap);
				fragmnet2.refresh(normalList);
				int norCount=normalList.size();
				// The abnormal label uses stuCount minus norCount rather than abnCount: with
				// stuCount 40, 30 normal and lists of 3+2+1+1, the buttons read 30 normal and 10
				// abnormal. If both counts are 0, the whole class of 40 is shown as normal and 0
				// as abnormal.
				int abnCount=beLeaveList.size()+cutClassesList.size()+beLateList.size()+leaveEarlyList.size();
				if(norCount==0&&abnCount==0){
					btn_2.setText("正常（"+stuCount+"人）");
					btn_1.setText("异常（"+0+"人）");
				}else{
				btn_2.setText("正常（"+norCount+"人）");
				btn_1.setText("异常（"+(stuCount-norCount)+"人）");
				}
				}
			}
			 
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_type:
			selectType();
			break;
		default:
			break;
		}
	}

	private void selectType() {
		// The positions here match the cases 0 to 3 in the submit branch and index the text
		// written to tv_type.
		final String[] names = new String[] { "今日", "本周", "本月", "本学期" };
		final Dialog dialog=DialogUtil.createDialogBottom(StatisticalActivity.this, R.layout.dialog_wheel);
		View.OnClickListener listener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes on any click, including the wheel and cancel; only tv_submit
				// triggers a reload.
				dialog.dismiss();
				switch (v.getId()) {
				case R.id.tv_submit:
					switch (currentNum) {
					case 0:
						getData(getString(R.string.APP_FIND_DAY));
						break;
					case 1:
						getData(getString(R.string.APP_FIND_WEEK));
						break;
					case 2:
						getData(getString(R.string.APP_FIND_MONTH));
						break;
					case 3:
						getData(getString(R.string.APP_FIND_SEMESTER));
						break;
					default:
						break;
					}
					// The label is updated to the submitted index right after the request is
					// issued, not when its response arrives.
					currentType=currentNum;
					tv_type.setText(names[currentType]);
					break;
				default:
					break;
				}
			}
		};
		// Because the wheel shares this listener, tapping it closes the dialog without reloading.
		dialog.findViewById(R.id.wv).setOnClickListener(listener);
		dialog.findViewById(R.id.tv_submit).setOnClickListener(listener);
		dialog.findViewById(R.id.tv_cancel).setOnClickListener(listener);
		WheelView wv=(WheelView) dialog.findViewById(R.id.wv);
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(StatisticalActivity.this,names);
		wv.setViewAdapter(adapter);
		wv.setCurrentItem(currentNum);
		wv.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Updated on every wheel change, so submit uses the position last scrolled to, and
				// cancel keeps it as well.
				currentNum = newValue;
			}
		});
		dialog.show();
	}
	
}
