/*
 * Lets the user pick one article category from the list passed as "data" and returns the choice to
 * the caller. The row whose id equals "currentTypeId" starts checked, and both the tvBack click
 * and the back key send the checked row's id and name with result code 201, then finish with a
 * slide animation.
 */
package com.dravetro.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.CommonAdapter;
import com.dravetro.teacher.R;
import com.dravetro.teacher.ViewHolder;
import com.dravetro.teacher.util.Tool;

import java.util.ArrayList;
import java.util.Map;

public class SelectArticleTypeActivity extends BaseActivity {

    private ListView lv;
    private ArrayList<Map<String, Object>> articleTypes;
    private String currentTypeId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each map must hold an "id" and a "name"; these drive both the rows and the returned
        // result.
        articleTypes = (ArrayList<Map<String, Object>>) getIntent().getSerializableExtra("data");
        currentTypeId = getIntent().getStringExtra("currentTypeId");
        setContentView(R.layout.listview_head);
        initTitle("文章分类");
        lv = (ListView) findViewById(R.id.lv);
        lv.setAdapter(new CommonAdapter<Map<String, Object>>(this, articleTypes, R.layout.item_select_article_type) {

            @Override
            public void convert(ViewHolder helper, Map<String, Object> item, int position) {
                helper.setText(R.id.tv_name, Tool.getStringValue(item.get("name")));
            }
        });
        // Single-choice mode means getCheckedItemPosition names the one row returned on exit.
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Only a row whose id matches is checked. With no current id, or one that matches no row,
        // the first row is checked by default.
        if (!Tool.isEmpty(currentTypeId)) {
            for (int i = 0; i < articleTypes.size(); i++) {
                // Tool.getLongValue yields a String here, so the row's id is compared as text with
                // the String extra.
                if (currentTypeId.equals(Tool.getLongValue(articleTypes.get(i).get("id")))) {
                    lv.setItemChecked(i, true);
                }
            }
            if (lv.getCheckedItemPosition() == ListView.INVALID_POSITION) {
                lv.setItemChecked(0, true); // an id that matches no row
            }
        } else {
            lv.setItemChecked(0, true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBack:
                Intent intent = new Intent();
                // Reads the row checked in onCreate or by the user's last tap.
                intent.putExtra("currentTypeId", Tool.getLongValue(articleTypes.get(lv.getCheckedItemPosition()).get("id")));
                intent.putExtra("currentName", Tool.getStringValue(articleTypes.get(lv.getCheckedItemPosition()).get("name")));
                // 201 rather than RESULT_OK is the code the caller receives with the chosen id and
                // name.
                setResult(201, intent);
                finish();
                overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                break;
        }
    }

    /**
     * The back key is consumed to return the selection the same way tvBack does; other keys go to
     * the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isFinish = false;
        //按下的如果是BACK，带回选中的分类
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("currentTypeId", Tool.getLongValue(articleTypes.get(lv.getCheckedItemPosition()).get("id")));
            intent.putExtra("currentName", Tool.getStringValue(articleTypes.get(lv.getCheckedItemPosition()).get("name")));
            setResult(201, intent);
            finish();
            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            isFinish = true;
        } else {
            isFinish = super.onKeyDown(keyCode, event);
        }
        return isFinish;
    }
}
