/*
 * Runs a classroom roll-call screen. It reads the teacher's classes from the local database,
 * fetches the lessons for the chosen class over HTTP, then fetches that lesson's seat chart and
 * lays it out in a GridView inside a horizontal scroll view. Tapping an occupied seat toggles it
 * between the status picked in the radio group and normal. getUpdateList compares each seat's type
 * with the typeCopy captured at load time and enables Save only while some occupied seat differs;
 * saving posts just those seats and reloads the chart. The chain showClass, then the subject
 * response, then showSubject, then getClassSet must run in that order, because each step reads the
 * index the previous one set.
 */
package com.dravetro.teacher.attendance;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.CommonAdapter;
import com.dravetro.teacher.MyApplication;
import com.dravetro.teacher.R;
import com.dravetro.teacher.ViewHolder;
import com.dravetro.teacher.bean.ClassInfo;
import com.dravetro.teacher.bean.ClassSeat;
import com.dravetro.teacher.util.DialogUtil;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.Tool;
import com.dravetro.teacher.util.UserSP;
import com.dravetro.util.DateUtil;
import com.dravetro.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class AttendanceActivity extends BaseActivity {

	/**
	 * Wraps the seat grid. setGridViewLayout gives the grid an explicit pixel width so this view
	 * can scroll sideways, and the view is hidden whenever there is nothing to show.
	 */
	private HorizontalScrollView hsv; 

	private LinearLayout ll_nodata;

	private TextView tv_nodata;//无数据提示

	//右下角三个按钮
	private ImageView iv;
	private ImageView iv_adjust_seat;
	private ImageView iv_statistical;

	private TextView tv_selectClass;
	private TextView tv_selectSubject;

	/**
	 * Full-screen overlay behind the expanded floating buttons. It is tinted and shown when they
	 * expand, clicking it collapses them through reset, and reset hides it again.
	 */
	private View ll;

	private GridView gv;

	private RadioGroup rg;// 右上角单选按钮
	// 点名类型
	public class Type{
		/**
		 * Status codes stored as strings in ClassSeat.type and typeCopy. The radio group selects
		 * one of the four non-normal codes, while NORMAL is reached only by tapping a seat that
		 * already has the selected status.
		 */
		public static final int NORMAL = 1;// 正常
		public static final int CUT_CLASSES = 2;// 旷课
		public static final int BE_LATE = 3;// 迟到
		public static final int BE_LEAVE = 4;// 请假
		public static final int LEAVE_EARLY = 5;// 早退
	}

	private TextView tv_isCall;// 是否点名
	/**
	 * Seats flattened in the order the grid displays them. The adapter, the click handler and
	 * getUpdateList all read this list, and the seat-adjustment screen receives it serialized.
	 */
	private ArrayList<ClassSeat> gvData = new ArrayList<ClassSeat>();
	private BaseAdapter adapter;
	/**
	 * Replaced by the seatYNum value of each seat-chart response; setGridViewLayout uses it for
	 * both the column count and the grid's total width.
	 */
	private int NUM_COLUMNS = 7;// num of columns in gridview
	/**
	 * One map per lesson of the selected class, as returned by the server; the code reads its
	 * sectionName, subName, sectionId, subId, semesterId and teaId keys.
	 */
	private List<Map<String,Object>> subjectLists = new ArrayList<>();// 科目List
	/**
	 * Loaded from the local database in onCreate; currentClassNum indexes into it.
	 */
	private List<ClassInfo> classInfos = new ArrayList<ClassInfo>();// 班级List

	/**
	 * Status applied by the next seat tap; only the radio group changes it.
	 */
	private int currentType = Type.BE_LEAVE;// 当前的点名类型，默认请假

	@Override
	protected void onResume() {
		super.onResume();

		// 再次进入当前activity，重新获取班级下的座位
		if(currentClassNum != -1 && currentSubjectNum != -1)
		getClassSet();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendance);

		// 从数据库中获取班级
		List<ClassInfo> list = MyApplication.finalDb.findAll(ClassInfo.class);
		classInfos.clear();
		classInfos.addAll(list);

		initTitle("课堂点名", "保存");
		// Save starts greyed out and without a listener; getUpdateList enables it once a seat
		// differs from its loaded state.
		tv_right.setTextColor(getResources().getColor(R.color.gray_font));
		tv_right.setOnClickListener(null);

		gv = (GridView) findViewById(R.id.gv);
		rg = (RadioGroup) findViewById(R.id.rg);

		hsv = (HorizontalScrollView) findViewById(R.id.hsv);

		ll_nodata = (LinearLayout) findViewById(R.id.ll_nodata);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);

		iv = (ImageView) findViewById(R.id.iv);
		iv_adjust_seat = (ImageView) findViewById(R.id.iv_adjust_seat);
		iv_statistical = (ImageView) findViewById(R.id.iv_statistical);

		tv_selectClass = (TextView) findViewById(R.id.tv_selectClass);
		tv_selectSubject = (TextView) findViewById(R.id.tv_selectSubject);

		tv_isCall = (TextView) findViewById(R.id.tv_isCall);

		ll = findViewById(R.id.ll);

		iv.setOnClickListener(this);
		iv_adjust_seat.setOnClickListener(this);
		iv_statistical.setOnClickListener(this);

		tv_selectSubject.setOnClickListener(this);
		tv_selectClass.setOnClickListener(this);

		// 右上角，点击改变当前点名类型
		rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// rb_1 to rb_4 map to BE_LEAVE, BE_LATE, LEAVE_EARLY and CUT_CLASSES; any other id
				// leaves currentType unchanged.
				switch (checkedId) {
				case R.id.rb_1:
					currentType = Type.BE_LEAVE;
					break;
				case R.id.rb_2:
					currentType = Type.BE_LATE;
					break;
				case R.id.rb_3:
					currentType = Type.LEAVE_EARLY;
					break;
				case R.id.rb_4:
					currentType = Type.CUT_CLASSES;
					break;

				default:
					break;
				}
			}
		});

		// 设置Adapter
		gv.setAdapter(adapter = new CommonAdapter<ClassSeat>(this, gvData, R.layout.item_attendance) {
			@Override
			public void convert(ViewHolder helper, ClassSeat item, int position) {
				TextView tv = helper.getView(R.id.tv);
				tv.setText(item.getName());
				// The seat type is a numeric string. Each known code picks a background, and only
				// NORMAL uses the dark grey text. Any other code changes neither the background
				// nor the text colour.
				int itemType = Integer.parseInt(item.getType());
				switch (itemType) {
				case Type.NORMAL:
					tv.setBackgroundResource(R.drawable.icon_choose_normal01);
					tv.setTextColor(getResources().getColor(R.color.gray_font_deep));
					break;
				case Type.BE_LEAVE:
					tv.setBackgroundResource(R.drawable.icon_selected05);
					tv.setTextColor(getResources().getColor(R.color.white));
					break;
				case Type.BE_LATE:
					tv.setBackgroundResource(R.drawable.icon_selected07);
					tv.setTextColor(getResources().getColor(R.color.white));
					break;
				case Type.LEAVE_EARLY:
					tv.setBackgroundResource(R.drawable.icon_selected06);
					tv.setTextColor(getResources().getColor(R.color.white));
					break;
				case Type.CUT_CLASSES:
					tv.setBackgroundResource(R.drawable.icon_selected08);
					tv.setTextColor(getResources().getColor(R.color.white));
					break;
				default:
					break;
				}

			}

		});

		//延时横向滚动
		new Handler().postDelayed(new Runnable() {

			// Posted 100 ms later so the views have been laid out and have widths. The offset
			// centres the content: content 1000 px wide on a 720 px screen scrolls to (1000 - 720)
			// / 2 = 140.
			@Override
			public void run() {
				//回到中间的位置
				int scroll = (hsv.getChildAt(0).getWidth()-ScreenUtils.getScreenWidth(AttendanceActivity.this))/2;
				hsv.smoothScrollTo(scroll, 0);

				// Scrolls the grid toward its end; gvData.size() is one past the last position.
				gv.smoothScrollToPosition(gvData.size());
			}
		}, 100);//延时100毫秒

		// GridView点击事件监听器，把当前座位点名类型改为当前点名类型；
		//而当前座位已经为当前点名类型，则将当前座位点名类型改为正常
		gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,	long id){
				// Example with currentType BE_LEAVE (4): a normal seat (1) becomes 4, tapping it
				// again returns it to 1, and a late seat (3) switches straight to 4. Seats with no
				// name are empty places and only produce a message.
				ClassSeat item = gvData.get(position);
				int type = Integer.parseInt(item.getType());
				if(Tool.isEmpty(item.getName())){
					Tool.Toast(getApplicationContext(), "当前座位没有学生");
				}else{
					//如果当前座位类型为需要改变的类型，则当前座位类型变为正常，点击一次颜色恢复默认
					if(type == currentType){
						item.setType(Tool.getStringValue(Type.NORMAL)); 
					}else{
						//否则改变当前座位类型为currentType:当前点击按钮
						item.setType(Tool.getStringValue(currentType));
					}
					
					// The flag is set on any change and cleared only by a successful save, so it
					// stays set even when a seat is toggled back.
					showExitDialog = true;//有变化后才弹出dialog提示
					adapter.notifyDataSetChanged();
					
					// Recomputed after every tap so the Save button tracks whether any seat still
					// differs from its loaded state.
					getUpdateList();
				}
			}
		});

		// Starts on the first class; showClass reads this index immediately.
		currentClassNum = 0;// int类型的班级位置，默认0

		showClass();// 显示当前班级并加载科目
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_selectClass:// 选择班级
			selectClass();
			break;
		case R.id.tv_selectSubject:// 选择科目
			selectSubject();
			break;
		case R.id.ll:
			reset();
			break;
		case R.id.iv_statistical:
			// Both shortcuts need a chosen class. They pass its id, display name and semester id,
			// and collapse the floating menu after starting the next screen.
			if(currentClassNum == -1){
				Tool.Toast(getApplicationContext(), "请选择班级");
			}else{
				ClassInfo classInfo = classInfos.get(currentClassNum);
				Bundle bundle = new Bundle();
				bundle.putString("classId", Tool.getLongValue(classInfo.getId()));
				bundle.putString("className", classInfo.getGradeName() + classInfo.getName());
				bundle.putString("semesterId", Tool.getLongValue(classInfo.getSemesterId()));
				openActivity(StatisticalActivity.class, bundle);
				reset();
			}
			break;
		case R.id.iv_adjust_seat:// 跳转到调整座位界面
			if(currentClassNum == -1){
				Tool.Toast(getApplicationContext(), "请选择班级");
			}else{
				ClassInfo classInfo = classInfos.get(currentClassNum);
				Bundle bundle = new Bundle();
				// The seat list and column count are passed along so the seat-adjustment screen
				// can draw the same grid; onResume reloads the seats on return.
				bundle.putSerializable("gvData", gvData);
				bundle.putInt("NUM_COLUMNS", NUM_COLUMNS);
				bundle.putString("classId", Tool.getLongValue(classInfo.getId()));
				bundle.putString("className", classInfo.getGradeName() + classInfo.getName());
				bundle.putString("teaId", UserSP.getUserId(AttendanceActivity.this));
				bundle.putString("semesterId", Tool.getLongValue(classInfo.getSemesterId()));
				openActivity(AdjustSeatActivity.class, bundle);
				reset();
			}
			break;
		case R.id.iv:
			// The shortcuts are visible only while the menu is expanded, so their visibility
			// decides whether to collapse or expand.
			if(iv_adjust_seat.getVisibility() == View.VISIBLE){
				reset();
			}else{
				// Expanding dims the screen with a half-transparent black overlay, scales the two
				// shortcuts up from their centres over 200 ms, and rotates the main button by -90
				// degrees. setFillAfter keeps each end state, and reset plays the reverse.
				ll.setBackgroundColor(Color.parseColor("#88000000"));
				
				iv_adjust_seat.setVisibility(View.VISIBLE);
				iv_statistical.setVisibility(View.VISIBLE);
				
				Animation animation = new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
				animation.setDuration(200);
				animation.setInterpolator(new AccelerateInterpolator());
				animation.setFillAfter(true);
				iv_adjust_seat.startAnimation(animation);
				iv_statistical.startAnimation(animation);
				
				animation = new RotateAnimation(0.0f, -90.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				animation.setDuration(200);
				animation.setInterpolator(new AccelerateInterpolator());
				animation.setFillAfter(true);
				iv.startAnimation(animation);
				
				ll.setVisibility(View.VISIBLE);
				// The overlay becomes a tap target, so tapping outside the buttons collapses the
				// menu.
				ll.setOnClickListener(this);
			}
			break;
		case R.id.tv_right:// 保存当前界面中座位的状态
			// Saving needs a lesson. currentSubjectNum is -1 from showClass until the subject
			// response selects one, and it stays -1 when the class has no lessons.
			if(currentClassNum == -1 || currentSubjectNum == -1){
				Tool.Toast(getApplicationContext(), "请选择要保存的科目");
			}else{
				Map<String,Object> map = subjectLists.get(currentSubjectNum);
				String teaId = Tool.getLongValue(map.get("teaId"));
				String subName = Tool.getStringValue(map.get("subName"));
				
				// If the lesson's teacher id differs from the logged-in teacher, the save waits
				// for confirmation in a dialog; otherwise it is sent at once.
				if(!teaId.equals(UserSP.getUserId(AttendanceActivity.this))){//当前科目不是当前登录老师的科目，提示
					DialogUtil.showDialog(AttendanceActivity.this, "本节课是"+subName+"课，与您任教的科目不符，确定保存吗？", new OnClickListener() {
						@Override
						public void onClick(View v) {
							updateStuCall();
						}
					});
				}else{
					updateStuCall();
				}
				
			}
			break;
		case R.id.tvBack:
			showExitDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Index into classInfos of the class shown. It is set from the wheel on submit and read by
	 * every request.
	 */
	int currentClassNum = 0;

	private void selectClass(){
		// 创建班级名和班级id一一对应的数组
		int size = classInfos.size();
		// Names are the grade name followed by the class name, in classInfos order, so the wheel
		// index is also the classInfos index.
		String[] classNames = new String[size];
		String[] classIds = new String[size];
		for (int i = 0; i < size; i++) {
			ClassInfo classInfo = classInfos.get(i);
			classNames[i] = classInfo.getGradeName() + classInfo.getName();
			classIds[i] = classInfo.getId() + "";
		}
		final Dialog dialog = DialogUtil.createDialogBottom(AttendanceActivity.this, R.layout.dialog_wheel);

		OnClickListener clickListener = new OnClickListener() {// 点击事件监听器
			@Override
			public void onClick(View v) {
				// The wheel, submit and cancel all dismiss the dialog, but only submit takes the
				// wheel's index and reloads the class.
				dialog.dismiss();
				switch (v.getId()) {
				case R.id.tv_submit:
					currentClassNum = ((WheelView) dialog.findViewById(R.id.wv)).getCurrentItem();
					showClass();
					break;
				}
			}
		};
		dialog.findViewById(R.id.wv).setOnClickListener(clickListener);
		dialog.findViewById(R.id.tv_submit).setOnClickListener(clickListener);
		dialog.findViewById(R.id.tv_cancel).setOnClickListener(clickListener);
		WheelView wv = (WheelView) dialog.findViewById(R.id.wv);
		wv.setViewAdapter(new ArrayWheelAdapter<String>(AttendanceActivity.this, classNames));
		// Opens the wheel on the class currently shown.
		wv.setCurrentItem(currentClassNum);

		wv.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue,
					int newValue) {
				// The index is taken from the wheel on submit; cancel keeps the class shown.
			}
		});
		dialog.show();// 显示对话框
	}

	private void showClass(){
		// Switching class resets the lesson label and asks the server for this class's lessons;
		// the seat chart is fetched only after that response picks a lesson.
		ClassInfo classInfo = classInfos.get(currentClassNum);
		tv_selectClass.setText(classInfo.getGradeName() + classInfo.getName());

		tv_selectSubject.setText("选择科目");
		
		getSubjectByClassId(Tool.getStringValue(classInfo.getId()));// 加载新的科目List
		
		// Until the subject response refills the list, the index is -1, which onResume and the
		// Save handler treat as no lesson chosen.
		subjectLists.clear();
		currentSubjectNum = -1;

		//只有当前班级的班主任显示右下角按钮
		String myTeaId = UserSP.getUserId(AttendanceActivity.this);
		String classTeaId = Tool.getStringValue(classInfo.getClassHeadId());
		// The floating menu button is shown only when the logged-in teacher's id matches the class
		// head id.
		if(!myTeaId.equals(classTeaId)){
			iv.setVisibility(View.GONE);
		}else{
			iv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Index into subjectLists of the chosen lesson, or -1 when there is none; showClass replaces
	 * the initial 0 during onCreate.
	 */
	int currentSubjectNum = 0;// 当前科目

	// 选择科目
	private void selectSubject(){
		// Without lessons there is nothing to choose, so only a message is shown.
		if( subjectLists.isEmpty() ){
			Tool.Toast(getApplicationContext(), "未获取到科目");
		}else{
			int size = subjectLists.size();
			String[] subjectNames = new String[size];
			String[] subjectIds = new String[size];
			for (int i = 0; i < size; i++) {
				Map<String,Object> map = subjectLists.get(i);
				String sectionName = Tool.getStringValue(map.get("sectionName"));
				String subName = Tool.getStringValue(map.get("subName"));

				// Each entry is the section name, two spaces, then the subject name, the same text
				// showSubject writes into the label.
				subjectNames[i] = sectionName + "  " + subName;
				subjectIds[i] = Tool.getStringValue(map.get("sectionId"));
			}
			final Dialog dialog = DialogUtil.createDialogBottom(AttendanceActivity.this, R.layout.dialog_wheel);

			OnClickListener clickListener = new OnClickListener() {// 点击事件监听器
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					switch (v.getId()) {
					case R.id.tv_submit:
						currentSubjectNum = ((WheelView) dialog.findViewById(R.id.wv)).getCurrentItem();
						showSubject();
						break;
					}
				}
			};
			dialog.findViewById(R.id.wv).setOnClickListener(clickListener);
			dialog.findViewById(R.id.tv_submit).setOnClickListener(clickListener);
			dialog.findViewById(R.id.tv_cancel).setOnClickListener(clickListener);
			WheelView wv = (WheelView) dialog.findViewById(R.id.wv);
			wv.setViewAdapter(new ArrayWheelAdapter<String>(AttendanceActivity.this, subjectNames));
			wv.setCurrentItem(currentSubjectNum);

			wv.addChangingListener(new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue,
						int newValue) {
					// taken from the wheel on submit
				}
			});
			dialog.show();// 显示对话框
		}
	}

	private void showSubject(){
		// Labels the picker with the chosen lesson and then loads its seat chart.
		Map<String, Object> map = subjectLists.get(currentSubjectNum);
		String sectionName = Tool.getStringValue(map.get("sectionName"));
		String subName = Tool.getStringValue(map.get("subName"));
		tv_selectSubject.setText(sectionName + "  " + subName);
		getClassSet();
	}

	// 获取需要更新数据库中类型的List
	private List<ClassSeat> updateList = new ArrayList<>();

	/**
	 * Collects occupied seats whose type differs from the typeCopy taken at load time; these are
	 * exactly the seats updateStuCall sends. Example: a seat loaded as 1 and tapped to 4 is added,
	 * and tapping it back to 1 drops it again, which can disable Save.
	 */
	private void getUpdateList(){
		updateList.clear();
		for (ClassSeat classSeat : gvData) {
			String type = classSeat.getType();
			String typeCopy = classSeat.getTypeCopy();
			boolean hasStudent = false;
			if(!Tool.isEmpty(classSeat.getName())){
				hasStudent = true;
			}
			boolean isDifferent = type.equals(typeCopy)? false:true;
			if(hasStudent && isDifferent)
				updateList.add(classSeat);
		}

		// An empty list greys out Save and removes its listener, so clicking it then does nothing.
		if(updateList.isEmpty()){
			tv_right.setTextColor(getResources().getColor(R.color.gray_font));
			tv_right.setOnClickListener(null);
		}else{
			tv_right.setTextColor(getResources().getColor(R.color.green_font_light));
			tv_right.setOnClickListener(this);
		}
	}

	// 保存有变化的座位点名信息
	private void updateStuCall(){
		// Sends the changed seats as a JSON array, together with the class, subject, section and
		// teacher ids.
		ClassInfo classInfo = classInfos.get(currentClassNum);
		Map<String, Object> map = subjectLists.get(currentSubjectNum);

		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("studentCallPojo", new Gson().toJson(updateList));
		ajaxParams.put("classId", Tool.getLongValue(classInfo.getId()));
		ajaxParams.put("subId", Tool.getLongValue(map.get("subId")));
		ajaxParams.put("sectionId", Tool.getLongValue(map.get("sectionId")));
		ajaxParams.put("teaId", UserSP.getUserId(AttendanceActivity.this));

		Http.post(this, getString(R.string.APP_ADDORUPDATE_STUCALL), ajaxParams, 
				new AjaxCallBack<Map<String,Object>>() {
			@Override
			public void onSuccess(Map<String, Object> t) {
				super.onSuccess(t);
				// 保存成功
				Tool.Toast(getApplicationContext(), "点名信息保存成功！");
				// After success the exit prompt is cleared and the seats are reloaded. typeCopy is
				// then taken again from what the server returns, and getUpdateList starts over
				// from that.
				showExitDialog =false;
				getClassSet();
			}
		});
	}

	// 根据班级动态加载对应的科目
	private void getSubjectByClassId(String classId){
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("classId", classId);

		Http.post(this, getString(R.string.APP_FIND_CLASSSUBJECT), ajaxParams, new AjaxCallBack<Map<String, Object>>() {

			@Override
			public void onSuccess(Map<String, Object> t) {
				super.onSuccess(t);
				// The data entry is read as the list of lesson maps.
				List<Map<String, Object>> list = (List<Map<String, Object>>) t.get("data");

				subjectLists.clear();
				subjectLists.addAll(list);
				// When lessons exist, the first one is selected and its seats are requested.
				if(!subjectLists.isEmpty()){// 有科目，默认选中第一个
					currentSubjectNum = 0;
					showSubject();
					tv_selectSubject.setVisibility(View.VISIBLE);
				}else{// 班级下当前时间没有科目课程
					// With no lessons, this clears the call status, disables Save, hides the
					// lesson picker and the grid, and shows a message that depends on whether
					// today is a weekend.
					tv_isCall.setText("");
					tv_right.setTextColor(getResources().getColor(R.color.gray_font));
					tv_right.setOnClickListener(null);
					ll_nodata.setVisibility(View.VISIBLE);
					tv_selectSubject.setVisibility(View.GONE);
					hsv.setVisibility(View.GONE);
					tv_nodata.setText(DateUtil.isWeekend()?"今天为休息日":"今天未设置课程");
				}
				// The grid is emptied in both branches; when there are lessons, the seat response
				// refills it.
				gvData.clear();
				adapter.notifyDataSetChanged();
			}
		});
	}

	// 根据当前班级获取班级中学生座位
	private void getClassSet(){
		// Both currentClassNum and currentSubjectNum must index existing entries. The callers
		// check them first, or set them just before calling.
		AjaxParams ajaxParams = new AjaxParams();

		ClassInfo classInfo = classInfos.get(currentClassNum);
		Map<String, Object> map = subjectLists.get(currentSubjectNum);

		ajaxParams.put("classId", Tool.getLongValue(classInfo.getId()));// 班级id
		ajaxParams.put("semesterId", Tool.getLongValue(map.get("semesterId")));// 学期id
		ajaxParams.put("teaId",UserSP.getUserId(AttendanceActivity.this));// 教师id
		ajaxParams.put("subId", Tool.getLongValue(map.get("subId")));// 科目id
		ajaxParams.put("sectionId", Tool.getLongValue(map.get("sectionId")));// 第几节课id

		Http.post(this, getString(R.string.APP_FINDE_CLASSSEAT), ajaxParams, new AjaxCallBack<Map<String, Object>>() {
			@Override
			public void onSuccess(Map<String, Object> t) {
				super.onSuccess(t);
				Map<String, Object> dataMap = (Map<String, Object>) t.get("data");// 当前老师点名信息

				Map<String,Object> resultMap = (Map<String,Object>) dataMap.get("resultMap");// 是否点名和点名人

				String isCall = Tool.getStringValue(resultMap.get("result"));
				String teaName = Tool.getStringValue(resultMap.get("teaName"));
				// Any result other than the string "false" counts as already called and shows the
				// returned teacher name.
				tv_isCall.setText("false".equals(isCall)? "未点名": teaName+"老师-已点名");

				Map<String, Object> num = (Map<String, Object>) dataMap.get("numMap");// 行数和列数

				// seatYNum becomes the grid's column count, and seatXNum is the length every inner
				// list is padded to.
				NUM_COLUMNS = Tool.getIntValue(num.get("seatYNum"));
				int seatXNum = Tool.getIntValue(num.get("seatXNum"));

				List<List<Map<String, Object>>> lists = (List<List<Map<String, Object>>>) dataMap.get("seat");// 所有座位

				for (List<Map<String, Object>> list : lists) {
					int listSize = list.size();
					// Short lists are padded with empty maps and then reversed, so the padding
					// ends up first. Example with seatXNum 3: [A, B] becomes [A, B, {}] and then
					// [{}, B, A].
					if(listSize<seatXNum){//前面列没有座位，补充空数据
						for (int i = 0; i < seatXNum-listSize; i++) {
							Map<String, Object> stu = new HashMap<>();
							list.add(stu);
						}
					}
					Collections.reverse(list);// 所有座位子list反转-----
				}

				gvData.clear();
				Gson gson = new Gson();
				// Reads the padded lists index by index: for each i it takes the i-th map of every
				// inner list. With the lists [{}, B, A] and [C, D, E], gvData becomes {}, C, B, D,
				// A, E.
				for (int i = 0; i < seatXNum; i++) {
					for (List<Map<String, Object>> list : lists) {
						Map<String, Object> map = list.get(i);
						Object type = map.get("type");
						// typeCopy records the loaded type so getUpdateList can later tell which
						// seats changed; padding maps have no type and get no typeCopy.
						if(type!=null){
							map.put("typeCopy", type);
						}
						// Round-trips each map through JSON to turn the server's keys into a
						// ClassSeat. Empty maps become seats with no name, which taps and
						// getUpdateList treat as empty places.
						String strResult = gson.toJson(map);
						ClassSeat seat = gson.fromJson(strResult,new TypeToken<ClassSeat>(){}.getType() );
						gvData.add(seat);
					}
				}

				if(gvData.isEmpty()){// 当前班级没有学生
					ll_nodata.setVisibility(View.VISIBLE);
					hsv.setVisibility(View.GONE);

					ll_nodata.setVisibility(View.VISIBLE);
					hsv.setVisibility(View.GONE);
					tv_nodata.setText("该班级没有学生");
					tv_isCall.setText("");
				}else{
					hsv.setVisibility(View.VISIBLE);
					ll_nodata.setVisibility(View.GONE);
				}

				// The grid is resized for the new column count before the adapter refreshes.
				// getUpdateList then runs against the fresh typeCopy values, so a seat whose type
				// equals its new typeCopy no longer counts as changed.
				setGridViewLayout();
				adapter.notifyDataSetChanged();
				// 动态切换了学生，就要重新获取需要更新学生的座位
				getUpdateList();
				//延时横向滚动
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						//回到中间的位置
						int scroll = (hsv.getChildAt(0).getWidth()-ScreenUtils.getScreenWidth(AttendanceActivity.this))/2;
						hsv.smoothScrollTo(scroll, 0);
						
						gv.smoothScrollToPosition(gvData.size());
					}
				}, 100);//延时100毫秒
				
			}
		});
	}

	/**
	 * Collapses the floating menu. The shortcuts scale down to their centres over 200 ms, and they
	 * are hidden and the overlay tint cleared only when that animation ends. The main button
	 * rotates back and the overlay is hidden at once.
	 */
	public void reset(){
		Animation animation = new ScaleAnimation(1, 0, 1, 0, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		long time = 200;
		animation.setDuration(time);
		animation.setFillAfter(true);
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				ll.setBackgroundColor(Color.parseColor("#00000000"));
				iv_adjust_seat.setVisibility(View.GONE);
				iv_statistical.setVisibility(View.GONE);
			}
		});
		iv_adjust_seat.startAnimation(animation);
		iv_statistical.startAnimation(animation);

		animation = new RotateAnimation(-90.0f, 0.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(time);
		animation.setFillAfter(true);
		iv.startAnimation(animation);

		ll.setVisibility(View.GONE);
	}

	//处理gridView根据屏幕宽度不同，进行适配的方法
	private void setGridViewLayout() {
		// 按屏幕密度计算列宽和间距，GridView总宽度由列数决定
		float density = ScreenUtils.getScreenDensity(this);// 屏幕密度
		// Sizes are in dp and are multiplied by the screen density to get pixels; the explicit
		// width lets the horizontal scroll view scroll the grid. Example at density 2 with 7
		// columns: columns are 130 px and gaps 10 px, so the width is 130 × 7 + 10 × 6 = 970 px.
		int horizontalSpacingDp = 5;// 水平间距
		int columnWidth = 65;// 列宽
		int verticalSpacingDp = 10;// 垂直间距
		int horizontalSpacing = (int) (horizontalSpacingDp * density);// 水平间距
		int columnWidthDp = (int) (columnWidth * density);// 列宽
		int allWidth = columnWidthDp * NUM_COLUMNS + horizontalSpacing
				* (NUM_COLUMNS - 1);
		gv.setNumColumns(NUM_COLUMNS);
		gv.setColumnWidth(columnWidthDp);
		// NO_STRETCH keeps every column at the computed width instead of spreading columns over
		// spare space.
		gv.setStretchMode(GridView.NO_STRETCH);
		gv.setVerticalSpacing((int) (verticalSpacingDp * density));
		gv.setHorizontalSpacing((int) (horizontalSpacingDp * density));
		gv.setLayoutParams(new LinearLayout.LayoutParams(allWidth,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Set when a seat is tapped and cleared by a successful save; while it is true, leaving asks
	 * for confirmation.
	 */
	private boolean showExitDialog = false;

	// 退出前，判断是否需要重新保存
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and routed to the same exit check as the tvBack click.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			showExitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showExitDialog(){
		// With unsaved changes, leaving waits for confirmation; either way the screen closes with
		// the slide-out transition.
		if(showExitDialog){// 如果有未保存的变化
			DialogUtil.showDialog(this, "确定退出吗？", new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
				}
			});
		}else{
			finish();
			overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
		}
	}
}
