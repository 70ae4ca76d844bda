/*
 * Shows, grouped by grade, the classes a teacher may appraise in one moral activity, and opens the
 * student picker for the class tapped. onCreate reads the activity extras, starts the class
 * request and sets up the view. The response's grade entries then fill an ExpandableListView whose
 * single child per grade is a three-column grid of classes. Tapping a named class starts
 * MoralSelectStudentActivity with request code 100, passing on the class, the grade name and the
 * activity extras. When that picker reports 200, this screen returns 202 and closes, so its caller
 * receives one result for the whole flow.
 */
package com.dravetro.teacher.moral;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.CommonAdapter;
import com.dravetro.teacher.R;
import com.dravetro.teacher.ViewHolder;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.Tool;
import com.dravetro.teacher.util.UserSP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class MoralSelectionClassSingleActivity extends BaseActivity {
	
	private ExpandableListView edlv;
	
	/**
	 * One map per grade, with the grade name under "name" and its classes under "classInfo".
	 */
	private ArrayList<Map<String, Object>> edlvData = new ArrayList<>();
	
	private String moral_name, moral_id, targetId, flagStr, index_name;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expandablelistview_head);
		
		Intent intent = getIntent();
		moral_name = intent.getStringExtra("moral_name");
		moral_id = intent.getStringExtra("moral_id");
		targetId = intent.getStringExtra("targetId");
		flagStr = intent.getStringExtra("flagStr");
		index_name = intent.getStringExtra("index_name");
		
		initData();
		
		initLayout();
	}
	
	private void initData(){
		AjaxParams params = new AjaxParams();
		// Classes are requested for the logged-in account within the chosen activity.
		params.put("accountId", UserSP.getAccountId(MoralSelectionClassSingleActivity.this));
		params.put("activityId", moral_id);
		Http.post(MoralSelectionClassSingleActivity.this, getString(R.string.APP_GETCLASS_BYID), params, new AjaxCallBack<Map<String, Object>>() {
			public void onSuccess(Map<String, Object> t) {
				super.onSuccess(t);					
				ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) t.get("data");
				edlvData.addAll(list);
				// The adapter is attached only here, once data exists. edlv is set by initLayout,
				// which onCreate calls right after starting this request.
				edlv.setAdapter(new MyAdapter(MoralSelectionClassSingleActivity.this, edlvData));
			}
		});
	}
	
	private void initLayout() {
		initTitle("请先选择班级");
		// This screen picks a single class, so the select-all row and the submit button are
		// hidden.
		findViewById(R.id.ll_all).setVisibility(View.GONE);
		findViewById(R.id.bt_submit).setVisibility(View.GONE);
		edlv = (ExpandableListView) findViewById(R.id.edlv);		
	}
	
	class MyAdapter extends BaseExpandableListAdapter { 
        private Context context;
        private LayoutInflater inflater;
        private List<Map<String,Object>> edlvData;
  
        public MyAdapter(Context context,List<Map<String,Object>> edlvData) {
            this.context = context;
            this.edlvData = edlvData;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        }
  
        /**
         * Returns the grade's whole class list whatever childPosition is, because each grade has
         * exactly one child row that holds all its classes in a grid.
         */
        public List<Map<String,Object>> getChild(int groupPosition, int childPosition) { 
            return (List<Map<String, Object>>) edlvData.get(groupPosition).get("classInfo");
        }
  
        /**
         * Ids are the constant 0 here and in getGroupId, matching hasStableIds returning false.
         */
        public long getChildId(int groupPosition, int childPosition) {
            return 0;  
        }
  
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
  
            Holder groupHolder;  
            if (convertView == null) {  
            	convertView = inflater.inflate(R.layout.item_select_class_group, null);
            	groupHolder = new Holder();  
           		groupHolder.tv = (TextView) convertView.findViewById(R.id.tv);
           		groupHolder.ib_selete = (CheckBox) convertView.findViewById(R.id.ib_selete);
                convertView.setTag(groupHolder);  
            } else {  
                groupHolder = (Holder) convertView.getTag();  
            } 
            
            // Group rows use a layout with a checkbox but never show it.
            groupHolder.ib_selete.setVisibility(View.GONE);
            groupHolder.tv.setText(getGroup(groupPosition));
            
            // The right-hand drawable switches between sel01 when expanded and sel02 when
            // collapsed.
            if (isExpanded) {  
                groupHolder.tv.setCompoundDrawablesWithIntrinsicBounds(0, 0,  
                        R.drawable.sel01, 0);  
            } else {  
            	groupHolder.tv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.sel02, 0);  
            }  
            return convertView;
        }
  
        @SuppressLint("NewApi")
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {  
            // One Holder class serves both row kinds: group rows fill tv and ib_selete, and child
            // rows fill only gv.
            Holder childHolder;  
            if (convertView == null) {  
                convertView =  inflater.inflate(R.layout.item_select_class_child, null);	
				childHolder = new Holder();
				childHolder.gv = (GridView) convertView.findViewById(R.id.gv); 
				convertView.setTag(childHolder);  
            }else{
                childHolder = (Holder) convertView.getTag();  
            }
            final List<Map<String,Object>> childs = getChild(groupPosition, childPosition); 
			// pad the grid to full rows of three
			switch (childs.size() % 3) {
			// The padding is added to the list stored in the grade map, so once its size is a
			// multiple of three later binds add nothing. For example, 4 classes become 6 on the
			// first bind and stay 6.
			case 1:
				childs.add(new HashMap<String, Object>());
				childs.add(new HashMap<String, Object>());
				break;
			case 2:
				childs.add(new HashMap<String, Object>());
				break;

			default:
				break;
			}
            
            // A new adapter and click listener are set on every bind, so a recycled row always
            // shows the current grade's classes.
            childHolder.gv.setAdapter(new CommonAdapter<Map<String, Object>>(context,childs,R.layout.item_teacher) {
            	
				@Override
				public void convert(ViewHolder helper, Map<String,Object> item, int position) {
					String className = Tool.getStringValue(item.get("className"));
					if(Tool.isEmpty(className))
						className = "";
					helper.setText(R.id.tv, className);
					helper.setTextColor(R.id.tv, getResources().getColor(item.get("isChecked") != null ? R.color.orange_font : R.color.gray_font_deep));
				}
			});
			childHolder.gv. setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Map<String,Object> childData = childs.get(position);
					String className = Tool.getStringValue(childData.get("className"));
					// Filler cells have no className and ignore taps.
					if(!Tool.isEmpty(className)){
						Intent intent = new Intent(MoralSelectionClassSingleActivity.this, MoralSelectStudentActivity.class);
						// classId is passed as a String, which MoralSelectStudentActivity reads
						// with getStringExtra.
						intent.putExtra("classId", Tool.getLongValue(childData.get("classId")));
						intent.putExtra("className", Tool.getStringValue(childData.get("className")));
						intent.putExtra("moral_id", moral_id);
						intent.putExtra("moral_name", moral_name);
						intent.putExtra("targetId", targetId);
						intent.putExtra("flagStr", flagStr);
						intent.putExtra("gradeName", getGroup(groupPosition));
						intent.putExtra("index_name", index_name);
						// Request code 100 is the one onActivityResult checks.
						startActivityForResult(intent, 100);
					}
				}
			});
            return convertView;  
        }  
  
        public int getChildrenCount(int groupPosition) {  
            // Each grade always has one child, the grid row.
            return 1;
        }  
  
        public String getGroup(int groupPosition) {  
            return ""+edlvData.get(groupPosition).get("name");
        }  
  
        public int getGroupCount() {  
            return edlvData.size();
        }  
  
        public long getGroupId(int groupPosition) {  
            // 获取分组的编号  
            return 0;  
        }  
  
        public boolean hasStableIds() {  
            return false;  
        }  
  
        public boolean isChildSelectable(int arg0, int arg1) {  
            // 设置组中的孩子是否可选  
            return true;  
        }  
  
        class Holder {  
            TextView tv;
            CheckBox ib_selete;
            GridView gv;
        }  
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a 200 from the student picker closes this screen, passing on whatever intent came
		// back; any other result leaves the class list open.
		if(requestCode == 100 &&resultCode == 200){
			setResult(202, data);
			finish();
		}
	}
}
