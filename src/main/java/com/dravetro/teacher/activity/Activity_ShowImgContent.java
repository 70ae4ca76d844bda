/*
 * Shows a swipeable, zoomable set of images opened at a chosen index, with a position counter. The
 * image data list and starting index come from the launching intent. One page view is inflated per
 * entry, and both lists go to the pager adapter. A page-change listener keeps the counter and
 * curPage in step with the visible page.
 */
package com.dravetro.teacher.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravetro.teacher.R;
import com.dravetro.teacher.widget.ShowImgContent_PagerAdapter;
import com.dravetro.widget.PhotoViewPager;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalActivity;

/**
 * 显示图片列表，可以进行缩放
 */
public class Activity_ShowImgContent extends FinalActivity {

	private PhotoViewPager mViewPager;
	private ArrayList<View> viewList;
	private ViewGroup mViewGroup;
	private ArrayList<HashMap<String, Object>> dataList;
	private int curPage = -1;
	private TextView viewpager_textview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		dataList = (ArrayList<HashMap<String, Object>>) getIntent().getSerializableExtra("viewList");
		// The index defaults to 0 when the intent has no position extra; the counter is one-based,
		// so position 2 in a list of 5 shows 3/5.
		curPage = getIntent().getIntExtra("position", 0);
		
		mViewGroup = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.viewpager_imgcontent, null);
		mViewPager = (PhotoViewPager) mViewGroup.findViewById(R.id.ViewPager111);
		viewpager_textview = (TextView)mViewGroup.findViewById(R.id.viewpager_textview);
		viewpager_textview.setText((curPage+1)+"/"+dataList.size());
		setContentView(mViewGroup);
		
		viewList = new ArrayList<View>(); 
		// The view list has the same length as dataList, one page per entry, and both are handed
		// to the adapter together.
		for(int i=0;i<dataList.size();i++){
			View v = LayoutInflater.from(this).inflate(R.layout.view_showimgcontent, null);
			viewList.add(v);
		}
		ShowImgContent_PagerAdapter adapter = new ShowImgContent_PagerAdapter(this, viewList, dataList);
		//预加载页面
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setAdapter(adapter);
		//显示当前页面
		mViewPager.setCurrentItem(curPage);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			public void onPageSelected(int position) {
				curPage = position;
				viewpager_textview.setText((curPage+1)+"/"+dataList.size());
			}
			
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	
	
	@Override 
	public void onResume() { 
		super.onResume(); 
	}

	@Override 
	public void onPause() { 
		super.onPause(); 
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press event finishes the screen with the slide transition; repeats
		// and all other keys fall through, and false is returned in every case.
		if(keyCode== KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			finish();
			overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
		}
		return false;
	}
}
