/*
 * PagerAdapter over page views that are built in advance. views and data are parallel lists, and
 * the page count comes from views, so data needs at least as many entries. Each time a page is
 * instantiated, its iv child is loaded through MyApplication.DisplayImg, and the page view itself
 * serves as the page's key object.
 */
package com.dravetro.teacher.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dravetro.teacher.MyApplication;
import com.dravetro.teacher.R;
import com.dravetro.teacher.util.Tool;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 图片浏览: page i is views[i], showing the image at data[i]'s "url".
 */
public class ShowImgContent_PagerAdapter extends PagerAdapter {
	private final ArrayList<View> views;
	private final ArrayList<HashMap<String, Object>> data;

	/**
	 * context is accepted but not kept.
	 */
	public ShowImgContent_PagerAdapter(Context context, ArrayList<View> views, ArrayList<HashMap<String, Object>> data) {
		this.views = views;
		this.data = data;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = views.get(position);
		// A missing "url" key becomes "" through getStringValue.
		MyApplication.DisplayImg((ImageView) page.findViewById(R.id.iv), Tool.getStringValue(data.get(position).get("url")));
		// destroyItem takes the view out of the container, so it can be added again when the page
		// comes back.
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity is enough because instantiateItem returns the page view itself as the key.
		return view == object;
	}
}
