/*
 * Base for fragments: subclasses give the layout id from initData and then set up their views in
 * initLayout. onCreateView calls these in that order around inflating, so view is still null
 * during initData. The title helpers search the inflated view, so they belong in initLayout or
 * later.
 */
package com.dravetro.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * 碎片基类: initData() runs first and names the layout, initLayout() runs once it is inflated into view.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

	public View view;
	public TextView tvBack;
	public TextView tvTitle;
	public ImageButton ibtRight;

	public abstract int initData();

	public abstract void initLayout();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int layout = initData();
		// Not attached to the container; the fragment manager adds the returned view.
		view = inflater.inflate(layout, container, false);
		initLayout();
		return view;
	}

	public void initTitle(String title) {
		tvBack = (TextView) view.findViewById(R.id.tvBack);
		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		ibtRight = (ImageButton) view.findViewById(R.id.btnRight);
		tvTitle.setText(title);
		tvBack.setOnClickListener(this);
	}

	public void initTitle(String title, int rightIcon) {
		initTitle(title);
		ibtRight.setImageResource(rightIcon);
		ibtRight.setVisibility(View.VISIBLE);
		ibtRight.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tvBack) {
			// Back closes the whole host activity, not just this fragment.
			getActivity().finish();
		}
	}

	public void openActivity(Class<?> cls) {
		startActivity(new Intent(getActivity(), cls));
	}

	public void openActivity(Class<?> cls, Bundle bundle) {
		// A null bundle becomes an empty one, so putExtras always gets a Bundle.
		startActivity(new Intent(getActivity(), cls).putExtras(bundle == null ? new Bundle() : bundle));
	}

	/** Started by this fragment, so the result comes back to its onActivityResult. */
	public void openActivity(Class<?> cls, Bundle bundle, int requestCode) {
		startActivityForResult(new Intent(getActivity(), cls).putExtras(bundle == null ? new Bundle() : bundle), requestCode);
	}

	public void refreshListview(BaseAdapter adapter) {
		adapter.notifyDataSetChanged();
	}
}
