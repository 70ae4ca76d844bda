/*
 * Builds ten Resources items in initData, named from the typeId argument, and shows them in a
 * ListView with a checkbox on each row. newInstance puts typeId into the fragment arguments, and
 * initData reads it back and fills mData. initLayout then creates MyAdapter over mData and stores
 * it in the static mAdapter. MyAdapter keeps a checked flag per item in mChecked, writes it when a
 * checkbox is tapped and restores it whenever a row is bound, so checks stay with their items as
 * row views are reused.
 */
package com.dravetro.teacher.resource;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravetro.teacher.BaseFragment;
import com.dravetro.teacher.MyBaseAdapter;
import com.dravetro.teacher.R;
import com.dravetro.teacher.bean.Resources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyResourcesFragment extends BaseFragment {
    private ArrayList<Resources> mData = new ArrayList<Resources>();
    public static MyAdapter mAdapter;
    private  int typeId;
    /**
     * Create the fragment through this factory, since initData reads typeId from the arguments,
     * and getArguments returns null for a fragment that never had arguments set.
     */
    public static final MyResourcesFragment newInstance(int typeId)
    {
        MyResourcesFragment CommonFragment = new MyResourcesFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("typeId", typeId);
        CommonFragment.setArguments(bundle);
        return CommonFragment ;
    }
    @Override
    public int initData() {
        // typeId was stored with putInt, and getSerializable returns that value boxed, so the
        // Integer cast unboxes it. With typeId 2, for example, the names run from "2庐山瀑布0" to
        // "2庐山瀑布9".
        typeId=(Integer) getArguments().getSerializable("typeId");
        // Item ids run from "0" to "9". The author, type and classification texts already carry
        // their labels, so getView sets them as they are.
        for (int i = 0; i < 10; i++) {
            Resources resources=new Resources();
            resources.setResourceId(""+i);
            resources.setResourceName(typeId+"庐山瀑布"+i);
            resources.setAuthor("原作者：王小雨");
            resources.setType("类型：文档"+i);
            resources.setClassification("分类：兴趣爱好"+i);
            mData.add(resources);
        }
        return R.layout.listview_common;
    }


    @Override
    public void initLayout() {
        ListView lv=(ListView) view.findViewById(R.id.lv);
        // mAdapter is static, so it refers to the adapter of whichever instance ran initLayout
        // most recently.
        mAdapter=new MyAdapter(getActivity(), mData);
        lv.setAdapter(mAdapter);
    }
    public class MyAdapter extends MyBaseAdapter<Resources> {
        HashMap<Integer,View> map = new HashMap<Integer,View>();
        /**
         * Holds one flag for each item present when the adapter is built. getView reads
         * mChecked.get(position), so the list must not grow after construction without adding
         * flags here.
         */
        List<Boolean> mChecked  = new ArrayList<Boolean>();
        public MyAdapter(Context context, List<Resources> listDatas) {
            super(context, listDatas);
            for (int i=0;i<listDatas.size();i++)
            {
                mChecked.add(false);
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Resources item = listDatas.get(position);
            Holder holder = null;
            // Views and the listener are set up when a row view is first inflated; the texts and the
            // check state are bound for the position on every call, a reused convertView too.
            if (convertView == null){
                holder = new Holder();
                convertView = inflater.inflate(R.layout.item_push_res, null);
                holder=new Holder();
                holder.author=(TextView) convertView.findViewById(R.id.author);
                holder.tv_course=(TextView) convertView.findViewById(R.id.tv_course);
                holder.tv_classification=(TextView) convertView.findViewById(R.id.tv_classification);
                holder.tv_subject=(TextView) convertView.findViewById(R.id.tv_subject);
                holder.tv_type=(TextView) convertView.findViewById(R.id.tv_type);





                holder.iv=(ImageView) convertView.findViewById(R.id.iv);
                holder.ib_collection=(ImageButton) convertView.findViewById(R.id.ib_collection);
                holder.ib_selete=(CheckBox) convertView.findViewById(R.id.ib_selete);

                map.put(position,view);

                holder.ib_selete.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CheckBox tv=(CheckBox)v;
                        // The checkbox state is recorded by the position the row shows now.
                        mChecked.set((Integer) tv.getTag(), tv.isChecked());
                    }
                });


                holder.iv=(ImageView) convertView.findViewById(R.id.iv);
                convertView.setTag(holder);
            } else {
                view=map.get(position);
                holder = (Holder) convertView.getTag();
            }
            holder.author.setText(item.getAuthor());
            holder.tv_course.setText(item.getResourceName());
            holder.tv_classification.setText(item.getClassification());
            holder.tv_type.setText(item.getType());
            // The tag is refreshed on every bind because the listener is attached only once, when
            // the view is inflated, and it looks up the position through this tag.
            holder.ib_selete.setTag(position);
            // Restoring the flag on every bind stops a reused row from showing the checkbox state
            // of the item it last displayed.
            holder.ib_selete.setChecked(mChecked.get(position));

            return convertView;
        }




        /**
         * Holds the looked-up child views. It is stored as the row view's tag when the row is
         * first inflated and read back when the row is reused.
         */
        final class Holder {
            TextView tv_push;
            TextView author;
            TextView tv_type;
            TextView tv_subject;
            CheckBox ib_selete;
            TextView tv_classification;
            TextView tv_course;
            ImageView iv;
            ImageButton ib_collection;
        }

    }
}
