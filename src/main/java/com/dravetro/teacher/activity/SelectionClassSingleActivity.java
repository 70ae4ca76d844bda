/*
 * Shows the teacher's classes grouped by grade in an expandable list, where each group has exactly
 * one child row that holds a three-column grid of classes. onCreate builds the layout, and
 * initData posts the account id. The success callback appends the returned groups and installs
 * MyAdapter on edlv, which initLayout assigns after the request is issued, so the callback relies
 * on edlv being set by then. Tapping a named class opens SelectStudentActivity for a result. When
 * that screen returns RESULTCODE1, its data is forwarded to this screen's caller with RESULTCODE2
 * and this screen closes.
 */
package com.dravetro.teacher.activity;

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

/**
 * 选择班级 (班级组)
 */
public class SelectionClassSingleActivity extends BaseActivity {
    private ExpandableListView edlv;
    /**
     * Each entry is one group map with a "name" title and a "classInfo" list of class maps. The
     * adapter is given this same list instance.
     */
    private ArrayList<Map<String, Object>> edlvData = new ArrayList<Map<String, Object>>();
    /**
     * REQUESTCODE tags the launch of SelectStudentActivity, RESULTCODE1 is the result expected
     * back from it, and RESULTCODE2 is what this screen hands to its own caller.
     */
    final private static int REQUESTCODE = 100;
    final private static int RESULTCODE1 = 200;
    final private static int RESULTCODE2 = 202;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expandablelistview_head);
        initData();
        initLayout();
    }

    /**
     * 获取该老师(accountId)班级信息的集合
     */
    private void initData() {
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("accountId", UserSP.getAccountId(this));
        Http.post(this, getString(R.string.APP_GET_CLASSINFO_GROUPGRADE), ajaxParams, new AjaxCallBack<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> t) {
                super.onSuccess(t);
                // The response's "data" entry is cast without a check; if it is absent, list is
                // null and addAll throws.
                ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) t.get("data");
                // Appends to the existing list rather than replacing it, so a second response
                // would add duplicate groups.
                edlvData.addAll(list);
                edlv.setAdapter(new MyAdapter(SelectionClassSingleActivity.this, edlvData));
            }
        });
    }

    private void initLayout() {
        initTitle("请先选择班级");
        // The shared layout's ll_all container and submit button are hidden, because here a single
        // tap on a class acts on its own.
        findViewById(R.id.ll_all).setVisibility(View.GONE);
        findViewById(R.id.bt_submit).setVisibility(View.GONE);
        edlv = (ExpandableListView) findViewById(R.id.edlv);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes, or other result codes from the student picker, are
        // ignored and leave this screen open.
        if (requestCode == REQUESTCODE && resultCode == RESULTCODE1) {
            // Passes the picker's result intent through unchanged.
            setResult(RESULTCODE2, data);
            finish();
        }
    }

    /**
     * Maps each group to a single child row. getChild returns the whole class list of the group
     * and ignores childPosition.
     */
    class MyAdapter extends BaseExpandableListAdapter {
        private List<Map<String, Object>> edlvData;
        private LayoutInflater inflater;
        private Context context;

        public MyAdapter(Context context, List<Map<String, Object>> edlvData) {
            this.context = context;
            this.edlvData = edlvData;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public List<Map<String, Object>> getChild(int groupPosition, int childPosition) {
            // Returns the group's own "classInfo" list, not a copy, so the padding added in
            // getChildView stays in the response data.
            return (List<Map<String, Object>>) edlvData.get(groupPosition).get("classInfo");
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are constant 0, which matches hasStableIds returning false.
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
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
            // The group row's checkbox is always hidden on this screen.
            groupHolder.ib_selete.setVisibility(View.GONE);
            groupHolder.tv.setText(getGroup(groupPosition));
            // Both branches set the arrow drawable, so a recycled row never keeps the icon from
            // its previous expanded state.
            if (isExpanded) {
                groupHolder.tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sel01, 0);
            } else {
                groupHolder.tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sel02, 0);
            }

            return convertView;
        }

        @SuppressLint("NewApi")
        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            Holder childHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_select_class_child, null);
                childHolder = new Holder();
                childHolder.gv = (GridView) convertView.findViewById(R.id.gv);
                convertView.setTag(childHolder);
            } else {
                childHolder = (Holder) convertView.getTag();
            }
            final List<Map<String, Object>> childs = getChild(groupPosition, childPosition);
            // pad the list with empty cells so each row of the 3-column grid is full
            // Padding is added to the list inside the response map, so it persists. After padding
            // the size is a multiple of 3, so rebinding adds nothing. Example: 4 classes, 4 % 3 =
            // 1, two blanks added, 6 cells.
            switch (childs.size() % 3) {
                case 1:
                    childs.add(new HashMap<String, Object>());
                    childs.add(new HashMap<String, Object>());
                    break;
                case 2:
                    childs.add(new HashMap<String, Object>());
                    break;
            }
            // Padding maps have no "name", so they render as blank cells in the grid.
            childHolder.gv.setAdapter(new CommonAdapter<Map<String, Object>>(context,
                    childs, R.layout.item_teacher) {
                @Override
                public void convert(ViewHolder helper, Map<String, Object> item, int position) {
                    String name = Tool.getStringValue(item.get("name"));
                    if (Tool.isEmpty(name)) {
                        name = "";
                    }
                    helper.setText(R.id.tv, name);
                    // A cell turns orange whenever "isChecked" is present with any non-null value,
                    // including false; nothing in this file sets it.
                    helper.setTextColor(R.id.tv, getResources().getColor(item.get("isChecked") != null ? R.color.orange_font : R.color.gray_font_deep));
                }
            });
            childHolder.gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                    Map<String, Object> child = childs.get(position);
                    // Padding cells, and any class with an empty name, ignore taps.
                    if (Tool.isEmpty(Tool.getStringValue(child.get("name")))) {
                        return;
                    }
                    Intent intent = new Intent(SelectionClassSingleActivity.this, SelectStudentActivity.class);
                    // The picker receives the class id and name, and its result comes back through
                    // onActivityResult.
                    intent.putExtra("classId", Tool.getLongValue(child.get("id")));
                    intent.putExtra("className", Tool.getStringValue(child.get("name")));
                    startActivityForResult(intent, REQUESTCODE);
                }
            });

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // One child per group, because all of a group's classes sit in the single grid row.
            return 1;
        }

        @Override
        public String getGroup(int groupPosition) {
            return Tool.getStringValue(edlvData.get(groupPosition).get("name"));
        }

        @Override
        public int getGroupCount() {
            return edlvData.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * A single holder type serves both row kinds: group rows fill tv and ib_selete, and child
         * rows fill only gv.
         */
        class Holder {
            public TextView tv;
            public GridView gv;
            public CheckBox ib_selete;
        }
    }
}
