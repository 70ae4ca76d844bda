/*
 * Caches a list row's child views. get reuses the holder stored in a recycled row's tag, or
 * inflates a new row and tags it. getView looks each id up through findViewById only once and
 * keeps the result in a SparseArray. The setters return this, so a convert method can fill a row
 * in one chained expression.
 */
package com.dravetro.teacher;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A row of CommonAdapter with its views looked up once.
 */
public class ViewHolder {
	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// The tag is how get finds this holder again when the list hands the row back.
		mConvertView.setTag(this);
	}

	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		// A recycled row whose tag is something other than a ViewHolder is not reused; a fresh row
		// is inflated instead.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			return new ViewHolder(context, parent, layoutId);
		}
		return (ViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	@SuppressWarnings("unchecked")
	public <V extends View> V getView(int viewId) {
		View view = mViews.get(viewId);
		// Only the first lookup per id walks the view tree. The cast to V is unchecked, so a wrong
		// target type fails with ClassCastException in the caller.
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (V) view;
	}

	public TextView getTextView(int viewId) {
		return getView(viewId);
	}

	public ViewHolder setText(int viewId, CharSequence text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}

	public ViewHolder setTextColor(int viewId, int color) {
		TextView view = getView(viewId);
		view.setTextColor(color);
		return this;
	}

	public ViewHolder setImageResource(int viewId, int drawableId) {
		ImageView view = getView(viewId);
		view.setImageResource(drawableId);
		return this;
	}

	/**
	 * The view under viewId must implement Checkable, such as a CheckBox.
	 */
	public ViewHolder setChecked(int viewId, boolean checked) {
		Checkable view = getView(viewId);
		view.setChecked(checked);
		return this;
	}

	public ViewHolder setImageUrl(int viewId, String url) {
		return setImageUrl((ImageView) getView(viewId), url);
	}

	/**
	 * Loading is handed to MyApplication.DisplayImg; the call returns this so the chain continues.
	 */
	public ViewHolder setImageUrl(ImageView view, String url) {
		MyApplication.DisplayImg(view, url);
		return this;
	}
}
