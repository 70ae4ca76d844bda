/*
 * Shows the user's grades, fetched from the server, as an expandable list where each grade has one
 * child row: a three-column grid of its classes. The whole list is returned with its selection
 * flags when submit is pressed. Selection lives in the data maps under "isChecked": a grade holds
 * null, "half" or true, and a class holds null or true. Clicking a checkbox only writes grade
 * flags and refreshes, and getGroupView then copies a null or true grade flag down to that grade's
 * classes while binding the row. Tapping a class marks its grade "half", so its classes keep their
 * own flags.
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

public class SelectionClassMultipleActivity extends BaseActivity {

    /**
     * Result code passed to setResult on submit instead of RESULT_OK.
     */
    private static final int RESULTCODE = 201;

    private ExpandableListView edlv;
    private MyAdapter edlvAdapter;
    private CheckBox ib_selete;
    /**
     * Grade maps from the server; both adapters and the submit result use these same maps, so
     * their "isChecked" entries are the selection state.
     */
    private ArrayList<Map<String, Object>> edlvData = new ArrayList<Map<String, Object>>();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.expandablelistview_head);

        // The request starts before initLayout runs, and its success callback uses edlv, which
        // initLayout assigns.
        initData();
        initLayout();
    }


    private void initData() {
        final AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("accountId", UserSP.getAccountId(this));

        Http.post(this, getString(R.string.APP_GET_CLASSINFO_GROUPGRADE),
                ajaxParams, new AjaxCallBack<Map<String, Object>>() {
                    @Override
                    public void onSuccess(Map<String, Object> t) {
                        super.onSuccess(t);
                        // The "data" entry is cast unchecked to a list of grade maps, each read
                        // later for "name" and a "classInfo" list.
                        ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) t.get(
                                "data");
                        edlvData.addAll(list);
                        // The adapter wraps edlvData itself, so flags written by either click
                        // handler show on the next refresh.
                        edlv.setAdapter(edlvAdapter = new MyAdapter(SelectionClassMultipleActivity.this, edlvData));
                    }
                });


    }

    /**
     * Treats each grade as a group whose single child is its whole class list, drawn as a grid
     * rather than as separate child rows.
     */
    class MyAdapter extends BaseExpandableListAdapter {
        private LayoutInflater inflater;
        private List<Map<String, Object>> edlvData;
        private Context context;

        public MyAdapter(Context context, List<Map<String, Object>> edlvData) {
            this.context = context;
            this.edlvData = edlvData;
            this.inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getGroupCount() {
            return edlvData.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Always one child, even for an empty class list, so every grade expands to one grid
            // row.
            return 1;
        }

        @Override
        public Map<String, Object> getGroup(int groupPosition) {
            return edlvData.get(groupPosition);
        }

        @Override
        public List<Map<String, Object>> getChild(int groupPosition, int childPosition) {
            // Returns the group's stored "classInfo" list whatever childPosition is, so changes to
            // its maps change the selection that is submitted.
            return (List<Map<String, Object>>) edlvData.get(groupPosition).get(
                    "classInfo");
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View
                convertView, ViewGroup parent) {
            Holder groupHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_select_class_group, null);
                groupHolder = new Holder();
                groupHolder.tv = (TextView) convertView.findViewById(R.id.tv);
                groupHolder.ib_selete = (CheckBox) convertView.findViewById(R.id.ib_selete);

                convertView.setTag(groupHolder);
            } else {
                groupHolder = (Holder) convertView.getTag();
            }

            // Null clears and true sets the flag of every class with a non-empty name, while
            // "half" leaves the checkbox and the classes untouched; after the grade checkbox is
            // ticked, the next bind of this row marks all named classes true.
            Object isChecked = getGroup(groupPosition).get("isChecked");
            if (isChecked == null) {//未选中
                groupHolder.ib_selete.setChecked(false);
                List<Map<String, Object>> childs = getChild(groupPosition, 0);
                for (int i = 0; i < childs.size(); i++) {
                    String name = Tool.getStringValue(childs.get(i).get("name"));
                    if (!Tool.isEmpty(name)) {
                        // Putting null keeps the key, but get then returns null, which counts as
                        // unselected.
                        childs.get(i).put("isChecked", null);
                    }
                }
            } else if ("half".equals(isChecked)) {//部分选中

            } else {//全选中
                groupHolder.ib_selete.setChecked(true);
                List<Map<String, Object>> childs = getChild(groupPosition, 0);
                for (int i = 0; i < childs.size(); i++) {
                    String name = Tool.getStringValue(childs.get(i).get("name"));
                    if (!Tool.isEmpty(name)) {
                        childs.get(i).put("isChecked", true);
                    }
                }
            }

            final Holder holder = groupHolder;
            // A new listener is set on each bind so it holds this row's groupPosition, since a
            // recycled view may have shown another grade.
            groupHolder.ib_selete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The checkbox has already toggled when onClick runs, so its state is the new
                    // choice; writing true or null replaces any "half", and the refresh lets the
                    // binding above copy it to the classes.
                    boolean isChecked = holder.ib_selete.isChecked();

                    if (isChecked) {
                        getGroup(groupPosition).put("isChecked", true);
                    } else {
                        getGroup(groupPosition).put("isChecked", null);
                    }

                    notifyDataSetChanged();
                }
            });

            groupHolder.tv.setText(Tool.getStringValue(getGroup(groupPosition).get("name")));

            // The trailing drawable marks expansion: sel01 when open, sel02 when closed.
            if (isExpanded) {
                groupHolder.tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sel01, 0);
            } else {
                groupHolder.tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sel02, 0);

            }

            return convertView;
        }

        @SuppressLint("NewApi")
        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean
                isLastChild, View convertView, ViewGroup parent) {
            Holder childHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_select_class_child, null);
                childHolder = new Holder();
                childHolder.gv = (GridView) convertView.findViewById(R.id.gv);
                convertView.setTag(childHolder);
            } else {
                childHolder = (Holder) convertView.getTag();
            }

            // 补齐空项，使每行三个
            final List<Map<String, Object>> childs = new ArrayList<Map<String, Object>>(getChild(groupPosition, childPosition));
            // Padding goes into a copy of the group's list, which holds the same class maps. For
            // example, 4 classes give 4 % 3 = 1, so two empty maps are added and the size becomes
            // 6; the list that is submitted keeps only the classes.
            switch (childs.size() % 3) {
                case 0:
                    break;
                case 1:
                    childs.add(new HashMap<String, Object>());
                    childs.add(new HashMap<String, Object>());
                    break;
                case 2:
                    childs.add(new HashMap<String, Object>());
                    break;
            }
            // A new grid adapter over the padded copy is set on every bind, so after a refresh the
            // grid shows the current flags.
            childHolder.gv.setAdapter(new CommonAdapter<Map<String, Object>>(context,
                    childs, R.layout.item_teacher) {
                @Override
                public void convert(ViewHolder helper, Map<String, Object> item, int position) {
                    String name = Tool.getStringValue(item.get("name"));
                    // Padding maps have no "name", so they show empty text in the unselected
                    // colour.
                    if (Tool.isEmpty(name)) {
                        name = "";
                    }
                    helper.setText(R.id.tv, name);

                    helper.setTextColor(R.id.tv, getResources().getColor(
                            item.get("isChecked") != null ? R.color.orange_font : R.color.gray_font_deep));
                }
            });

            childHolder.gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long
                        arg3) {
                    // The tapped position is looked up in the stored class list rather than the
                    // padded copy, so the stored map is the one changed.
                    List<Map<String, Object>> childs = getChild(groupPosition, childPosition);
                    Map<String, Object> child = childs.get(position);

                    // The grade becomes "half" before the name is checked, and getGroupView stops
                    // copying the grade flag onto its classes until a checkbox writes true or null
                    // again.
                    getGroup(groupPosition).put("isChecked", "half");

                    String name = Tool.getStringValue(child.get("name"));
                    if (Tool.isEmpty(name)) {
                        return;
                    }

                    Object isChecked = child.get("isChecked");
                    if (isChecked == null) {
                        child.put("isChecked", true);
                    } else {
                        child.put("isChecked", null);
                    }

                    // Refreshing the outer adapter rebinds the child row, which rebuilds this grid
                    // with the new colours.
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * One holder type for both row kinds: group rows use ib_selete and tv, and child rows use
         * only gv.
         */
        class Holder {
            CheckBox ib_selete;
            TextView tv;
            GridView gv;
        }

    }

    private void initLayout() {
        initTitle("选择班级");

        // Submit clicks reach this activity's onClick, which passes every click to BaseActivity
        // first.
        findViewById(R.id.bt_submit).setOnClickListener(this);

        edlv = (ExpandableListView) findViewById(R.id.edlv);
        // Looked up while the list has no rows yet, so this finds the header checkbox in the
        // activity layout, not a group row's checkbox with the same id.
        ib_selete = (CheckBox) findViewById(R.id.ib_selete);
        ib_selete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only grade flags are written; each grade's classes follow when getGroupView next
                // binds that grade's row.
                if (ib_selete.isChecked()) {
                    for (int i = 0; i < edlvData.size(); i++) {
                        edlvData.get(i).put("isChecked", true);
                    }
                } else {
                    for (int i = 0; i < edlvData.size(); i++) {
                        edlvData.get(i).put("isChecked", null);
                    }
                }
                if (edlvAdapter != null) { // null until the classes arrive
                    edlvAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.bt_submit:

                Intent intent = new Intent();
                // Every grade is sent, selected or not, and the caller reads each grade's and each
                // class's "isChecked" value to find the choice.
                intent.putExtra("data", edlvData);
                // RESULTCODE is 201 rather than RESULT_OK, so the caller must check for 201.
                setResult(RESULTCODE,intent);
                finish();
                break;
        }

    }


}
