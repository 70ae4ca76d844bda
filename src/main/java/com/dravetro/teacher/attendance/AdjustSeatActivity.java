/*
 * Lets a teacher rearrange a class's seating grid, which is held as a row-major list of ClassSeat
 * with NUM_COLUMNS seats per row. The seats arrive through the Intent, or from the server when
 * that list is empty. A radio group picks whether taps place a waiting new student on an empty
 * seat, or swap whole columns, whole rows or single seats. Swaps and placements change only the
 * local list and set isShowExitDialog until the save button posts the whole list. Adding or
 * deleting a row or column goes to the server at once, and the returned or removed seats are then
 * spliced into the list; each change ends with notifyDataSetChanged, and the adapter draws each
 * seat from its ItemStatus together with the current mode.
 */
package com.dravetro.teacher.attendance;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.CommonAdapter;
import com.dravetro.teacher.R;
import com.dravetro.teacher.ViewHolder;
import com.dravetro.teacher.bean.ClassSeat;
import com.dravetro.teacher.util.DialogUtil;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.Tool;
import com.dravetro.teacher.util.UserSP;
import com.dravetro.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 个性化排座
 */
public class AdjustSeatActivity extends BaseActivity {

    /** gridview数据源 */
    private List<ClassSeat> gvData = new ArrayList<>();

    /**
     * hsv is used only to centre the grid horizontally once it has been laid out.
     */
    private HorizontalScrollView hsv;
    private GridView gv;
    private BaseAdapter adapter;
    private RadioGroup rg;
    private ImageView iv_vertical_add;
    private ImageView iv_vertical_delete;
    private ImageView iv_horizontal_add;
    private ImageView iv_horizontal_delete;

    /**
     * This panel is visible only in ADD mode.
     */
    private LinearLayout ll_bottom;
    /**
     * These identifiers come from the Intent; teaId is sent only by addRowcolumn, while the other
     * requests take the teacher from UserSP or send none.
     */
    private String classId;
    private String semesterId;
    private String teaId;

    /** 最多添加9列 */
    private final static int MAX_COLUMNS = 9;
    /** 最多添加9排 */
    private final static int MAX_LINES = 9;
    /** 列表显示多少列 */
    private static int NUM_COLUMNS = 7;

    /** 调整排座模式 */
    private AdjustMode MODE = AdjustMode.ADD;

    /**
     * Holds the current pick, or -1 when nothing is picked: a column index in VERTICAL mode, a row
     * index in HORIZONTAL mode and a list position in SINGLE mode.
     */
    private int checkPosition = -1;

    /** 调整模式 */
    public enum AdjustMode {
        /**
         * ADD puts a waiting student on an empty seat; each of the other three modes swaps two
         * columns, two rows or two seats, by a first tap that picks and a second tap that gives
         * the target.
         */
        ADD, VERTICAL, HORIZONTAL, SINGLE
    }

    /** 座位状态标识 */
    public enum ItemStatus {
        /**
         * NORMAL is the idle state, CHECKED marks the picked column, row or seat, and WAIT marks
         * every other seat while a pick is open.
         */
        NORMAL, WAIT, CHECKED
    }

    /** 可被添加的新生集合 */
    List<Map<String, Object>> listAddStudent = new ArrayList<Map<String, Object>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjustseat);

        // When the passed list is empty, the grid is filled later by getClassSet; the new-student
        // list is fetched in every case.
        Intent intent = getIntent();
        @SuppressWarnings("unchecked")
        List<ClassSeat> list = (List<ClassSeat>) intent.getSerializableExtra("gvData");
        gvData.clear();
        gvData.addAll(list);
        // NUM_COLUMNS is static, so this value is shared by every instance of the activity;
        // getClassSet, addRowcolumn and deleteVertical later change it in place, and the fallback
        // is 7.
        NUM_COLUMNS = intent.getIntExtra("NUM_COLUMNS", 7);
        classId = intent.getStringExtra("classId");
        teaId = intent.getStringExtra("teaId");
        semesterId = intent.getStringExtra("semesterId");
        String className = intent.getStringExtra("className");
        // getClassSet is asynchronous, and its callback uses adapter, which is assigned further
        // down in this method.
        if (gvData.isEmpty()) {
            getClassSet();
        }
        getAddStudent();

        initTitle(className, "保存");

        gv = (GridView) findViewById(R.id.gv);
        rg = (RadioGroup) findViewById(R.id.rg);
        hsv = (HorizontalScrollView) findViewById(R.id.hsv);

        iv_vertical_add = (ImageView) findViewById(R.id.iv_vertical_add);
        iv_vertical_delete = (ImageView) findViewById(R.id.iv_vertical_delete);
        iv_horizontal_add = (ImageView) findViewById(R.id.iv_horizontal_add);
        iv_horizontal_delete = (ImageView) findViewById(R.id.iv_horizontal_delete);

        iv_vertical_add.setOnClickListener(this);
        iv_vertical_delete.setOnClickListener(this);
        iv_horizontal_add.setOnClickListener(this);
        iv_horizontal_delete.setOnClickListener(this);

        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // All four buttons are grayed first, so only the checked one ends up white.
                RadioButton rb1 = (RadioButton) findViewById(R.id.rb_1);
                rb1.setTextColor(getResources().getColor(R.color.gray_font_meddle));

                RadioButton rb_2 = (RadioButton) findViewById(R.id.rb_2);
                rb_2.setTextColor(getResources().getColor(R.color.gray_font_meddle));

                RadioButton rb_3 = (RadioButton) findViewById(R.id.rb_3);
                rb_3.setTextColor(getResources().getColor(R.color.gray_font_meddle));

                RadioButton rb_4 = (RadioButton) findViewById(R.id.rb_4);
                rb_4.setTextColor(getResources().getColor(R.color.gray_font_meddle));

                // 当前选中的radioButton
                RadioButton rb = (RadioButton) findViewById(checkedId);
                rb.setTextColor(getResources().getColor(R.color.white));

                // An open pick is dropped and every seat is reset to NORMAL, because checkPosition
                // means a column, a row or a position depending on the mode in which it was set.
                if (checkPosition != -1) {
                    checkPosition = -1;
                    for (ClassSeat classSeat : gvData) {
                        classSeat.setStatus(ItemStatus.NORMAL);
                    }
                }

                // After the mode is set, notifyDataSetChanged redraws every seat with the new
                // mode's icons.
                switch (checkedId) {
                    case R.id.rb_1:
                        MODE = AdjustMode.ADD;
                        ll_bottom.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rb_2:
                        MODE = AdjustMode.VERTICAL;
                        ll_bottom.setVisibility(View.GONE);
                        break;
                    case R.id.rb_3:
                        MODE = AdjustMode.HORIZONTAL;
                        ll_bottom.setVisibility(View.GONE);
                        break;
                    case R.id.rb_4:
                        MODE = AdjustMode.SINGLE;
                        ll_bottom.setVisibility(View.GONE);
                        break;
                }
                adapter.notifyDataSetChanged();
            }
        });

        // Sets the column count and the fixed width from NUM_COLUMNS; it is called again wherever
        // NUM_COLUMNS changes.
        setGridViewLayout();

        // Each seat shows its name, and its ring image comes from status and mode; in ADD mode
        // only NORMAL has a branch, so for WAIT or CHECKED the recycled ImageView keeps whatever
        // it showed before.
        gv.setAdapter(adapter = new CommonAdapter<ClassSeat>(this, gvData, R.layout.item_attendance) {
            @Override
            public void convert(ViewHolder helper, ClassSeat item, int position) {
                helper.setText(R.id.tv, item.getName());

                ImageView iv = helper.getView(R.id.iv);

                ItemStatus status = item.getStatus();

                switch (status) {
                    case NORMAL:
                        switch (MODE) {
                            case ADD:
                                iv.setImageResource(0);
                                iv.setBackgroundResource(0);
                                break;
                            case VERTICAL:
                                iv.setImageResource(R.drawable.icon_vertical01);
                                iv.setBackgroundResource(R.drawable.round_gray_big_transparent);
                                break;
                            case HORIZONTAL:
                                iv.setImageResource(R.drawable.icon_cross01);
                                iv.setBackgroundResource(R.drawable.round_gray_big_transparent);
                                break;
                            case SINGLE:
                                iv.setImageResource(R.drawable.icon_single01);
                                iv.setBackgroundResource(R.drawable.round_gray_big_transparent);
                                break;
                        }

                        break;
                    // A picked seat shows a blue ring without an icon in all three swap modes.
                    case CHECKED:
                        switch (MODE) {
                            case VERTICAL:
                                iv.setImageResource(0);
                                iv.setBackgroundResource(R.drawable.round_blue_big_transparent);
                                break;
                            case HORIZONTAL:
                                iv.setImageResource(0);
                                iv.setBackgroundResource(R.drawable.round_blue_big_transparent);
                                break;
                            case SINGLE:
                                iv.setImageResource(0);
                                iv.setBackgroundResource(R.drawable.round_blue_big_transparent);
                                break;
                        }
                        break;
                    // In the swap modes WAIT looks the same as NORMAL: a gray ring with the mode's
                    // icon.
                    case WAIT:
                        switch (MODE) {

                            case VERTICAL:
                                iv.setImageResource(R.drawable.icon_vertical01);
                                iv.setBackgroundResource(R.drawable.round_gray_big_transparent);
                                break;
                            case HORIZONTAL:
                                iv.setImageResource(R.drawable.icon_cross01);
                                iv.setBackgroundResource(R.drawable.round_gray_big_transparent);
                                break;
                            case SINGLE:
                                iv.setImageResource(R.drawable.icon_single01);
                                iv.setBackgroundResource(R.drawable.round_gray_big_transparent);
                                break;
                        }
                        break;
                }
            }
        });

        // 横向滚动到中间
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // The 100 ms delay lets the layout be measured first, so the child width is known;
                // with an 1100 px child on a 1080 px screen the scroll is (1100 - 1080) / 2 = 10
                // px, and the grid is then scrolled to its last seat.
                int scroll = (hsv.getChildAt(0).getWidth() - ScreenUtils.getScreenWidth(AdjustSeatActivity.this)) / 2;
                hsv.smoothScrollTo(scroll, 0);
                gv.smoothScrollToPosition(gvData.size());
            }
        }, 100);

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every seat is first set to WAIT; each branch below then marks the pick or, after
                // a swap, resets all seats to NORMAL, while in ADD mode they stay WAIT.
                for (ClassSeat item : gvData) {
                    item.setStatus(ItemStatus.WAIT);
                }
                ClassSeat item = gvData.get(position);
                switch (MODE) {
                    case ADD:
                        // In ADD mode only a seat with an empty name reacts: it opens the picker
                        // when waiting students exist and otherwise shows a toast; a named seat
                        // does nothing.
                        String stuName = item.getName();
                        int addSize = listAddStudent.size();
                        if (Tool.isEmpty(stuName)) {
                            if (addSize > 0)
                                addStudent(position);
                            else
                                Tool.Toast(getApplicationContext(), "没有可添加的新学生");
                        }

                        break;

                    case VERTICAL:
                        // Any tap in a swap mode marks the layout as unsaved, so backing out asks
                        // for confirmation until updateStuSeat succeeds.
                        isShowExitDialog = true;
                        if (checkPosition != -1) {// 已选中某列，进行交换
                            // On the second tap, every seat of the picked column is swapped with
                            // the seat in the same row of the tapped column; with 7 columns,
                            // picked column 2 and a tap on position 12 (column 5), the offset is
                            // 3, so positions 2, 9, 16 and so on swap with 5, 12, 19.
                            int toPosition = position % NUM_COLUMNS;
                            for (int i = 0; i < gvData.size(); i++) {
                                if (i % NUM_COLUMNS == checkPosition) {// 是哪一列
                                    swap(gvData, i, (toPosition - checkPosition) + i);
                                }
                            }
                            checkPosition = -1;
                            for (ClassSeat classSeat : gvData) {
                                classSeat.setStatus(ItemStatus.NORMAL);
                            }
                        } else {
                            // On the first tap, the column index is stored and that column is
                            // marked CHECKED, while every other seat is WAIT.
                            checkPosition = position % NUM_COLUMNS;
                            ClassSeat classSeat;
                            for (int i = 0; i < gvData.size(); i++) {
                                classSeat = gvData.get(i);
                                if (i % NUM_COLUMNS == checkPosition) {// 是哪一列
                                    classSeat.setStatus(ItemStatus.CHECKED);
                                } else {
                                    classSeat.setStatus(ItemStatus.WAIT);
                                }
                            }
                        }

                        break;
                    case HORIZONTAL:
                        isShowExitDialog = true;
                        if (checkPosition != -1) {// 已选中某行，进行交换
                            // Rows are swapped the same way, with an offset of whole rows; with 7
                            // columns, picked row 1 and a tap on position 30 (row 4), positions 7
                            // to 13 swap with 28 to 34.
                            int toPosition = position / NUM_COLUMNS;
                            for (int i = 0; i < gvData.size(); i++) {
                                if (i / NUM_COLUMNS == checkPosition) {// 是哪一行
                                    swap(gvData, i, ((toPosition - checkPosition) * NUM_COLUMNS) + i);
                                }
                            }
                            checkPosition = -1;
                            for (ClassSeat classSeat : gvData) {
                                classSeat.setStatus(ItemStatus.NORMAL);
                            }
                        } else {
                            // Integer division turns the tapped position into its row index, which
                            // is stored, and that row is marked CHECKED.
                            checkPosition = position / NUM_COLUMNS;
                            ClassSeat classSeat;
                            for (int i = 0; i < gvData.size(); i++) {
                                classSeat = gvData.get(i);
                                if (i / NUM_COLUMNS == checkPosition) {// 是哪一行
                                    classSeat.setStatus(ItemStatus.CHECKED);
                                } else {
                                    classSeat.setStatus(ItemStatus.WAIT);
                                }
                            }
                        }

                        break;
                    case SINGLE:
                        isShowExitDialog = true;
                        // A second tap swaps the two seats; tapping the picked seat again gives
                        // equal positions, which swap ignores, so the tap just clears the pick.
                        if (checkPosition != -1) {// 已选中一个，进行交换
                            swap(gvData, position, checkPosition);
                            checkPosition = -1;
                            for (ClassSeat classSeat : gvData) {
                                classSeat.setStatus(ItemStatus.NORMAL);
                            }
                        } else {
                            checkPosition = position;
                            ClassSeat classSeat;
                            for (int i = 0; i < gvData.size(); i++) {
                                classSeat = gvData.get(i);
                                if (i == checkPosition) {// 是哪一个座位
                                    classSeat.setStatus(ItemStatus.CHECKED);
                                } else {
                                    classSeat.setStatus(ItemStatus.WAIT);
                                }
                            }
                        }

                        break;
                }
                // Redraws after every branch, including the ADD case where only statuses changed.
                adapter.notifyDataSetChanged();

            }
        });

    }

    /**
     * 设置gridview的布局
     */
    private void setGridViewLayout() {
        // Each column is 65 dp wide with 5 dp between columns, so at density 2 and 7 columns the
        // width is 7 × 130 + 6 × 10 = 970 px; NO_STRETCH keeps the columns at that width instead
        // of filling the parent.
        int spacing = 5;
        float density = ScreenUtils.getScreenDensity(this);
        int gvItemWidth = (int) (65 * density);
        int allWidth = (NUM_COLUMNS * gvItemWidth) + ((int) (spacing * density) * (NUM_COLUMNS - 1));
        gv.setNumColumns(NUM_COLUMNS);// 列数

        gv.setColumnWidth(gvItemWidth);// 每个列宽
        gv.setStretchMode(GridView.NO_STRETCH);

        gv.setVerticalSpacing((int) (10 * density)); // 纵向间距
        gv.setHorizontalSpacing((int) (spacing * density)); // 横向间距

        // The width is set in pixels through LinearLayout params, which assumes the grid's parent
        // is a LinearLayout; the height matches the parent.
        gv.setLayoutParams(new LinearLayout.LayoutParams(allWidth, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * 调整排座
     */
    private void updateStuSeat() {
        // Sends the whole current list as JSON, so the order and axes of every seat are saved in
        // one request; success only shows a toast and clears the unsaved flag, and the teacher id
        // comes from UserSP.getAccountId.
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("classSeatPojo", new Gson().toJson(gvData));
        ajaxParams.put("teaId", UserSP.getAccountId(this));
        Http.post(this, getString(R.string.APP_UPDATE_CLASSSEAT), ajaxParams, new AjaxCallBack<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> t) {
                super.onSuccess(t);
                Tool.Toast(getApplicationContext(), "排座修改成功！");
                isShowExitDialog = false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_vertical_add:
                // A column is requested only while the count is below MAX_COLUMNS; the count
                // itself rises only in the addRowcolumn callback.
                if (NUM_COLUMNS < MAX_COLUMNS)
                    addRowcolumn("2");
                else {
                    Tool.Toast(getApplicationContext(), "最多只能添加" + MAX_COLUMNS + "列");
                }
                break;
            case R.id.iv_vertical_delete:
                deleteVertical();
                break;
            case R.id.iv_horizontal_add:
                // gvData.size() / NUM_COLUMNS is integer division, so the value is already whole
                // before Math.ceil; with 7 columns, 63 seats give 9 rows and block the add, while
                // 62 seats give 8.
                double numLine = Math.ceil(gvData.size() / NUM_COLUMNS);
                if (numLine < MAX_LINES)
                    addRowcolumn("1");
                else {
                    Tool.Toast(getApplicationContext(), "最多只能添加" + MAX_LINES + "排");
                }
                break;
            case R.id.iv_horizontal_delete:
                deleteHorizontal();
                break;
            // tv_right saves the layout, and tvBack, like the back key in onKeyDown, goes through
            // showExitDialog.
            case R.id.tv_right:
                updateStuSeat();
                break;
            case R.id.tvBack:
                showExitDialog();
                break;
        }
    }

    /**
     * 交换数组某两个位置的值
     */
    private void swap(List<ClassSeat> list, int position1, int position2) {
        // Equal positions do nothing. The two seats first trade their axesX and axesY values and
        // then trade list slots, so each slot keeps its coordinates while the seat objects move;
        // coordinates are read and written through gvData, so the list passed in must be gvData,
        // as it is in every call here.
        if (position1 != position2) {
            ClassSeat classSeat;

            classSeat = gvData.get(position1);
            int stu1axesX = classSeat.getAxesX();
            int stu1axesY = classSeat.getAxesY();

            classSeat = gvData.get(position2);
            int stu2axesX = classSeat.getAxesX();
            int stu2axesY = classSeat.getAxesY();

            classSeat = gvData.get(position1);
            classSeat.setAxesX(stu2axesX);
            classSeat.setAxesY(stu2axesY);

            classSeat = gvData.get(position2);
            classSeat.setAxesX(stu1axesX);
            classSeat.setAxesY(stu1axesY);

            System.out.println("交换位置：" + position1 + position2);
            ClassSeat temp = list.get(position1);
            list.set(position1, list.get(position2));
            list.set(position2, temp);

        }
    }

    /**
     * 增加行列
     * @param type 1表示增加一行，2表示增加一列
     */
    private void addRowcolumn(final String type) {
        // Flag "1" asks the server for a new row and "2" for a new column for this class, semester
        // and teacher; each map in the reply's data list becomes a ClassSeat through a Gson round
        // trip.
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("classId", classId);
        ajaxParams.put("flag", type);
        ajaxParams.put("semesterId", semesterId);
        ajaxParams.put("teaId", teaId);

        Http.post(this, getString(R.string.APP_ADD_ROWCOLUMN), ajaxParams, new AjaxCallBack<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> t) {
                super.onSuccess(t);

                List<Map<String, Object>> list = (List<Map<String, Object>>) t.get("data");
                List<ClassSeat> seats = new ArrayList<>();

                Gson gson = new Gson();

                for (Map<String, Object> map : list) {
                    ClassSeat classSeat = gson.fromJson(gson.toJson(map),
                            new TypeToken<ClassSeat>() {
                            }.getType());
                    seats.add(classSeat);
                }

                List<ClassSeat> temp = new ArrayList<>();

                // The new row's seats go to the front of the list, which is the top grid row and
                // also the row deleteHorizontal removes.
                if ("1".equals(type)) {
                    temp.addAll(gvData);
                    gvData.clear();
                    gvData.addAll(seats);
                    gvData.addAll(temp);
                } else if ("2".equals(type)) {
                    // For a column, the reply is reversed and the list is rebuilt row by row, with
                    // each group of NUM_COLUMNS old seats followed by one new seat; with 7
                    // columns, 14 seats and 2 new seats, the result is old 0–6, a new seat, old
                    // 7–13, a new seat, which is 16 seats in the 8 columns set next.
                    Collections.reverse(seats);
                    ClassSeat seat;
                    int position = 0;
                    int num = seats.size();
                    for (int i = 0; i < num; i++) {
                        for (int j = 0; j < NUM_COLUMNS; j++) {
                            if (position < gvData.size()) {
                                seat = gvData.get(position);
                                temp.add(seat);
                                position++;
                            }
                        }
                        temp.add(seats.get(i));
                    }
                    // The count rises only after the rebuild, because the loop above needs the old
                    // row width.
                    NUM_COLUMNS++;

                    gvData.clear();
                    gvData.addAll(temp);
                    setGridViewLayout();
                }

                adapter.notifyDataSetChanged();
            }
        });
    }

    // 删除最后一排
    private void deleteHorizontal() {

        String seatIds = "";

        ClassSeat classSeat;

        // Checks the top grid row, which is the first NUM_COLUMNS seats; any seat with a nonzero
        // stuId stops the whole deletion before a request is sent, and otherwise each seat's id
        // joins a comma-separated list.
        for (int i = 0; i < NUM_COLUMNS; i++) {
            classSeat = gvData.get(i);
            if (0 != classSeat.getStuId()) {
                Tool.Toast(getApplicationContext(), "最后一排座位上有学生");
                return;
            }
            seatIds = seatIds + classSeat.getId() + ",";
        }

        // Drops the trailing comma, so "3,4,5," becomes "3,4,5".
        seatIds = seatIds.substring(0, seatIds.length() - 1);

        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("seatIds", seatIds);

        Http.post(this, getString(R.string.APP_DEL_ROWCOLUMN), ajaxParams, new AjaxCallBack<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> t) {
                super.onSuccess(t);

                // Once the server confirms, the first NUM_COLUMNS entries are removed from the
                // front one at a time, and NUM_COLUMNS stays the same.
                for (int i = 0; i < NUM_COLUMNS; i++) {
                    gvData.remove(0);
                }

                adapter.notifyDataSetChanged();
            }
        });

    }

    /** 删除最后一列 */
    private void deleteVertical() {

        String seatIds = "";
        // 要删除的座位位置
        final List<Integer> positions = new ArrayList<>();

        ClassSeat classSeat;
        // Walks the last column, at indices NUM_COLUMNS - 1 and then every NUM_COLUMNS further on,
        // such as 6, 13, 20 for 7 columns; an occupied seat stops the deletion before any request
        // is sent.
        for (int i = NUM_COLUMNS - 1; i < gvData.size(); i += NUM_COLUMNS) {
            classSeat = gvData.get(i);
            if (0 != classSeat.getStuId()) {
                Tool.Toast(getApplicationContext(), "最后一列座位上有学生");
                return;
            }
            seatIds = seatIds + classSeat.getId() + ",";
            positions.add(i);
        }
        seatIds = seatIds.substring(0, seatIds.length() - 1);

        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("seatIds", seatIds);

        Http.post(this, getString(R.string.APP_DEL_ROWCOLUMN), ajaxParams, new AjaxCallBack<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> t) {
                super.onSuccess(t);
                // Removing from the highest index down keeps the lower indices in positions
                // pointing at the same seats; the column count then drops and the grid is resized.
                Collections.reverse(positions);
                ClassSeat classSeat;

                for (Integer integer : positions) {
                    classSeat = gvData.get(integer);
                    gvData.remove(classSeat);
                }
                NUM_COLUMNS--;
                setGridViewLayout();
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 查询排座
     */
    private void getClassSet() {

        // Asks for this class's layout, with the teacher id taken from UserSP.getUserId.
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("classId", classId);
        ajaxParams.put("semesterId", semesterId);
        ajaxParams.put("teaId", UserSP.getUserId(this));

        Http.post(this, getString(R.string.APP_FINDE_CLASSSEAT), ajaxParams, new AjaxCallBack<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> t) {
                super.onSuccess(t);

                // numMap gives seatYNum, which becomes the column count, and seatXNum, the length
                // each inner list of data.seat is padded to.
                Map<String, Object> dataMap = (Map<String, Object>) t.get("data");
                Map<String, Object> num = (Map<String, Object>) dataMap.get("numMap");

                NUM_COLUMNS = Tool.getIntValue(num.get("seatYNum"));
                int seatXNum = Tool.getIntValue(num.get("seatXNum"));

                List<List<Map<String, Object>>> lists = (List<List<Map<String, Object>>>) dataMap.get("seat");

                List<Map<String, Object>> list;

                Iterator<List<Map<String, Object>>> listIterator = lists.iterator();
                while (listIterator.hasNext()) {
                    list = listIterator.next();
                    int listSize = list.size();
                    // Short lists get empty maps appended, and then each list is reversed, so the
                    // padding ends up at the front; with seatXNum 3, [a, b] becomes [a, b, {}] and
                    // then [{}, b, a].
                    if (listSize < seatXNum) {
                        for (int k = 0; k < (seatXNum - listSize); k++) {
                            Map<String, Object> stu = new HashMap<>();
                            list.add(stu);
                        }
                    }
                    Collections.reverse(list);
                    System.out.println(list.toString());
                }

                gvData.clear();

                Map<String, Object> map;

                ClassSeat seat;

                Gson gson = new Gson();

                // Builds gvData row by row by taking entry column from each inner list in turn, so
                // each inner list becomes one grid column and seatXNum is the number of grid rows;
                // the grid lines up only if the number of inner lists equals seatYNum.
                for (int column = 0; column < seatXNum; column++) {
                    listIterator = lists.iterator();
                    while (listIterator.hasNext()) {
                        list = listIterator.next();
                        map = list.get(column);
                        Object type = map.get("type");
                        // A seat with no type, including each padded empty map, gets type "1"
                        // before the Gson round trip into ClassSeat.
                        if (type == null)
                            map.put("type", "1");
                        String strResult = gson.toJson(map);
                        seat = gson.fromJson(strResult, new TypeToken<ClassSeat>() {
                        }.getType());
                        gvData.add(seat);
                    }
                }
                setGridViewLayout();
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key, so leaving always goes through showExitDialog.
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            result = true;
        } else
            result = super.onKeyDown(keyCode, event);
        return result;
    }

    /** 判断是否弹窗 */
    private boolean isShowExitDialog = false;

    /**
     * 显示退出对话框
     */
    private void showExitDialog() {
        // Asks for confirmation only while isShowExitDialog is set; swap taps and student
        // placement set it and a successful save clears it, and both paths finish with the same
        // slide animation.
        if (isShowExitDialog) {
            DialogUtil.showDialog(this, "确定退出吗？", new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                    overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                }
            });
        } else {
            finish();
            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        }
    }

    private void addStudent(final int setPosition) {

        // Opens a list of the waiting students; picking one writes its stuId and name into the
        // seat at setPosition, and this stays local until the layout is saved.
        final Dialog selectmoralDialog = DialogUtil.createDialog(this, R.layout.dialog_select_student);
        TextView tv_content = (TextView) selectmoralDialog.findViewById(R.id.tv_content);
        tv_content.setText("插入新学生");

        ListView lv = (ListView) selectmoralDialog.findViewById(R.id.lv);
        BaseAdapter adapterDialog = new CommonAdapter<Map<String, Object>>(this, listAddStudent, R.layout.item_select_moral_2) {
            @Override
            public void convert(ViewHolder helper, Map<String, Object> item, int position) {
                helper.setText(R.id.tv_name, Tool.getStringValue(item.get("name")));
            }

        };
        lv.setAdapter(adapterDialog);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ClassSeat seat = gvData.get(setPosition);

                Map<String, Object> stu = listAddStudent.get(position);
                seat.setStuId(Tool.getLongValue2(stu.get("stuId")));
                seat.setName(Tool.getStringValue(stu.get("name")));
                // Removing the student from listAddStudent stops them from being placed twice; the
                // dialog adapter shares that list but is not refreshed, because the dialog closes
                // right after.
                listAddStudent.remove(stu);
                adapter.notifyDataSetChanged();
                selectmoralDialog.dismiss();
                isShowExitDialog = true;
            }
        });

        selectmoralDialog.show();

    }

    /**
     * 获取新生
     */
    private void getAddStudent() {
        // Replaces listAddStudent with the server's list for this class and semester, and shows
        // the teacher how many students are waiting when there is at least one.
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("classId", classId);
        ajaxParams.put("semesterId", semesterId);

        Http.post(this, getString(R.string.APP_FIND_NEWSTU), ajaxParams, new AjaxCallBack<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> t) {
                super.onSuccess(t);
                List<Map<String, Object>> list = (List<Map<String, Object>>) t.get("data");
                listAddStudent.clear();
                listAddStudent.addAll(list);
                if (listAddStudent.size() > 0) {
                    DialogUtil.showDialog3(AdjustSeatActivity.this, "系统检测到有" + listAddStudent.size() + "位新生没有排座，点击空白座位即可给他们排座", "知道了", null);
                }
            }
        });
    }
}
