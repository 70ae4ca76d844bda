/*
 * Shows group members passed in the intent under "member" as two alphabetised lists, split by type
 * into a teacher tab (0) and a student tab (1), with a sidebar of first letters. filledData copies
 * each model, derives its pinyin sort letter, and appends the distinct letters to sidebar_list, so
 * every caller clears that list first. The radio group rebuilds SourceDateList and the sidebar for
 * the chosen tab and refreshes both adapters. currentTabIndex then decides which fields a row tap
 * puts in the bundle for ContactInfoActivity, while sidebar taps scroll the main list to the first
 * row with that letter.
 */
package com.dravetro.im;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dravetro.sortlist.CharacterParser;
import com.dravetro.sortlist.PinyinComparator;
import com.dravetro.sortlist.SortModel;
import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.R;
import com.dravetro.teacher.SortAdapter;
import com.dravetro.teacher.util.DialogUtil;
import com.dravetro.teacher.util.Tool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 群组成员联系人界面
 *
 */
public class SearchContactActivity extends BaseActivity{
	/**
	 * The sorted list currently shown by adapter; each tab change replaces it with a fresh list
	 * and hands that over with refreshData.
	 */
	private List<SortModel> SourceDateList;

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;
	private CharacterParser characterParser;
	private RadioGroup radioGroup;
	private RadioButton radioBtn1,radioBtn2;
	private ListView listview,sidebar_listview;
	private SidebarAdapter sideAdapter;
	private SortAdapter adapter;
	private List<SortModel> listTeacherData = new ArrayList<>();
	private List<SortModel> listStudentData = new ArrayList<>();
	/**
	 * The same instance is held by sideAdapter; filledData only appends to it, so it must be
	 * cleared before each rebuild or letters from the other tab would remain.
	 */
	private List<String> sidebar_list = new ArrayList<>();
	private TextView tv_notfound;
	/**
	 * 1 for the teacher tab, 2 for the student tab; starts at 1 because initview first shows the
	 * teacher data.
	 */
	private int currentTabIndex = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_contact);
		initTitle(getIntent().getStringExtra("classname"));
		initLayout();
	}

	public void initLayout(){
		tv_notfound = (TextView) findViewById(R.id.tv_notfound);
		listview = (ListView) findViewById(R.id.activity_search_contact_listview);
		sidebar_listview = (ListView) findViewById(R.id.activity_search_contact_sidrbarlistview);
		radioGroup = (RadioGroup) findViewById(R.id.activity_search_contact_rg);
		radioBtn1 = (RadioButton) findViewById(R.id.activity_search_contact_rb1);
		radioBtn2 = (RadioButton) findViewById(R.id.activity_search_contact_rb2);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();
				if (radioButtonId == radioBtn1.getId()) {
					currentTabIndex = 1;
					SourceDateList.clear();
					// Cleared before filledData, which appends this tab's letters.
					sidebar_list.clear();
					SourceDateList = filledData(listTeacherData);
					Collections.sort(SourceDateList, pinyinComparator);
					adapter.refreshData(SourceDateList);
					adapter.notifyDataSetChanged();
					sideAdapter.refreshData(sidebar_list);
					sideAdapter.notifyDataSetChanged();
					if (listTeacherData.isEmpty()) {
						listview.setVisibility(View.GONE);
						tv_notfound.setVisibility(View.VISIBLE);
					}else {
						listview.setVisibility(View.VISIBLE);
						tv_notfound.setVisibility(View.GONE);
					}
				} else if (radioButtonId == radioBtn2.getId()) {
					currentTabIndex = 2;
					SourceDateList.clear();
					sidebar_list.clear();
					SourceDateList = filledData(listStudentData);
					Collections.sort(SourceDateList, pinyinComparator);
					adapter.refreshData(SourceDateList);
					adapter.notifyDataSetChanged();
					sideAdapter.refreshData(sidebar_list);
					sideAdapter.notifyDataSetChanged();
					if (listStudentData.isEmpty()) {
						listview.setVisibility(View.GONE);
						tv_notfound.setVisibility(View.VISIBLE);
					}else {
						listview.setVisibility(View.VISIBLE);
						tv_notfound.setVisibility(View.GONE);
					}
				}
				refreshListview(adapter);
			}
		});
		initview();
	}
	
	public void initview(){
		// Each member is a map; it is turned into JSON and parsed back with Gson so its keys fill
		// the matching SortModel fields. Members of any type other than 0 or 1 are dropped.
		ArrayList<Map<String, Object>> array = (ArrayList<Map<String, Object>>) getIntent().getSerializableExtra("member");
		for (int i = 0; i < array.size(); i++) {
			Map<String,Object> mp = array.get(i);
			String strJson=new GsonBuilder().enableComplexMapKeySerialization().create().toJson(mp);
			SortModel sortModel = new Gson().fromJson(strJson, SortModel.class);
			if (0 == sortModel.getType()) {
				listTeacherData.add(sortModel);
			}else if (1 == sortModel.getType()) {
				listStudentData.add(sortModel);
			}
		}
		// The teacher tab is shown first, so the empty notice follows the teacher list here.
		if (listTeacherData.isEmpty()) {
			listview.setVisibility(View.GONE);
			tv_notfound.setVisibility(View.VISIBLE);
		}else {
			listview.setVisibility(View.VISIBLE);
			tv_notfound.setVisibility(View.GONE);
		}
		// These must exist before filledData runs below, since it calls characterParser for every
		// entry and the sort uses pinyinComparator.
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		
		sidebar_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DialogUtil.customerToast(SearchContactActivity.this, sidebar_list.get(position));
				// Looks up the first row whose section matches the letter's first character; -1
				// means no row has it, so the list does not move.
				int pst = adapter.getPositionForSection(sidebar_list.get(position).charAt(0));
				// 该字母首次出现的位置  
				if (pst != -1) {
					listview.setSelection(pst);
				}
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putString("from", "ContactFragment");
				if (currentTabIndex == 1) {
					bundle.putString("name", Tool.getStringValue(((SortModel) adapter.getItem(position)).getName()));
					String headTeacher = ((SortModel) adapter.getItem(position)).getHeadteacher();
					// A teacher with a non-empty headteacher value is labelled 班主任; otherwise the
					// label is the subject plus 老师, e.g. subject 数学 gives 数学老师.
					String relation = "班主任";
					if (Tool.isEmpty(headTeacher)) {
						 relation = ((SortModel) adapter.getItem(position)).getTeachSubject() + "老师";
					}
					bundle.putString("relation", relation);
					bundle.putString("account", Tool.getStringValue(((SortModel) adapter.getItem(position)).getAccount()));
					bundle.putString("accountId", Tool.getLongValue(((SortModel) adapter.getItem(position)).getAccountId()));
					bundle.putString("phone", Tool.getStringValue(((SortModel) adapter.getItem(position)).getTelephone()));
					bundle.putString("face", Tool.getStringValue(((SortModel) adapter.getItem(position)).getImage()));
				}else if (currentTabIndex == 2) {
					// On the student tab the shown name is the student's name plus 家长, and
					// relation comes from the relationship field.
					bundle.putString("name", Tool.getStringValue(((SortModel) adapter.getItem(position)).getStuName()) + "家长");
					bundle.putString("relation", Tool.getStringValue(((SortModel) adapter.getItem(position)).getRelationship()));
					bundle.putString("account", Tool.getStringValue(((SortModel) adapter.getItem(position)).getAccount()));
					bundle.putString("accountId", Tool.getLongValue(((SortModel) adapter.getItem(position)).getAccountId()));
					bundle.putString("phone", Tool.getStringValue(((SortModel) adapter.getItem(position)).getTelephone()));
					bundle.putString("face", Tool.getStringValue(((SortModel) adapter.getItem(position)).getImage()));
				}
				openActivity(ContactInfoActivity.class, bundle);
			}
		});
		// The initial build also fills sidebar_list, which SidebarAdapter then receives already
		// populated.
		SourceDateList = filledData(listTeacherData);
		Collections.sort(SourceDateList, pinyinComparator);
		adapter = new SortAdapter(this, SourceDateList);
		listview.setAdapter(adapter);
		refreshListview(adapter);
		sideAdapter = new SidebarAdapter(this, sidebar_list);
		sidebar_listview.setAdapter(sideAdapter);
	}
	
	
	/**
	 * 为ListView填充数据
	 * @param sortList
	 * @return
	 */
	private List<SortModel> filledData(List<SortModel> sortList) {
		// Builds new SortModel copies with every field passed through Tool's converters, and sets
		// each copy's sortLetters from the first letter of its pinyin.
		List<SortModel> mSortList = new ArrayList<SortModel>();
		List<String> sb = new ArrayList<>();
		for (int i = 0; i < sortList.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(Tool.getStringValue(sortList.get(i).getName()));
			sortModel.setImage(Tool.getStringValue(sortList.get(i).getImage()));
			sortModel.setAccountId(Tool.getLongValue2(sortList.get(i).getAccountId()));
			sortModel.set_id(Tool.getIntValue(sortList.get(i).get_id()));
			sortModel.setTelephone(Tool.getStringValue(sortList.get(i).getTelephone()));
			sortModel.setType(Tool.getIntValue(sortList.get(i).getType()));
			sortModel.setAccount(Tool.getStringValue(sortList.get(i).getAccount()));
			sortModel.setHeadteacher(Tool.getStringValue(sortList.get(i).getHeadteacher()));
			sortModel.setTeachSubject(Tool.getStringValue(sortList.get(i).getTeachSubject()));
			sortModel.setRelationship(Tool.getStringValue(sortList.get(i).getRelationship()));
			sortModel.setStuName(Tool.getStringValue(sortList.get(i).getStuName()));
			// 汉字转换成拼音
			String pinyin;
			// Entries with a student name sort by it, others by their own name.
			if (!Tool.isEmpty(sortList.get(i).getStuName())) {
				 pinyin = characterParser.getSelling(sortList.get(i).getStuName());
			}else {
				pinyin = characterParser.getSelling(sortList.get(i).getName());
			}
			// The first pinyin character upper-cased, e.g. "zhang" gives "Z"; an empty pinyin
			// gives "#".
			String sortString = pinyin.isEmpty() ? "#" : pinyin.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
				sb.add(sortString);
			} else {
				sortModel.setSortLetters("#");
				sb.add("#");
			}
			mSortList.add(sortModel);
		}
		//侧边栏数据，取去重后的首字母，"#"排在最后
		Set<String> set = new HashSet<>();
		set.addAll(sb);
		for (String str : set) {
			sidebar_list.add(str);
		}
		// Natural order puts "#" before the letters, so the loop moves it to the end:
		// ["Z","#","L"] sorts to ["#","L","Z"] and becomes ["L","Z","#"].
		Collections.sort(sidebar_list);
		for (int k = 0; k < sidebar_list.size(); k++) {
			if ("#".equals(sidebar_list.get(k))) {
				sidebar_list.remove("#");
				sidebar_list.add("#");
				break;
			}
		}
		return mSortList;
		
	}
	/**
	 * Shows one letter per row from the list it holds; refreshData only swaps that reference, so
	 * callers still call notifyDataSetChanged.
	 */
	class SidebarAdapter extends BaseAdapter {

		// 填充数据的list
		private List<String> list;
		// 上下文
		private Context context;

		public SidebarAdapter(Context context, List<String> list) {
			this.list = list;
			this.context = context;

		}

		@Override
		public int getCount() {

			return list.size();
		}

		@Override
		public Object getItem(int position) {

			return list.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Rows are inflated once and reused; the holder stored as the tag saves repeated
			// findViewById calls.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				// 通过LayoutInflater将xml中定义的布局解析到View中
				convertView = LayoutInflater.from(context).inflate(R.layout.contact_item_sidebar, null);
				// 初始化组件
				viewHolder.tvSidebar = (TextView) convertView.findViewById(R.id.item_sidebar_tvname);
				// 给TextView设置Tag
				convertView.setTag(viewHolder);
			} else {
				// 取出保存的ViewHolder对象
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tvSidebar.setText(list.get(position));
			return convertView;
		}

		public void refreshData(List<String> list) {
			this.list = list;
		}

		class ViewHolder {
			public TextView tvSidebar;
		}
	}
}
