/*
 * Shared base for screens that use the title bar. initTitle finds its views and wires their clicks
 * to this activity's onClick, which subclasses override and pass back to super. The title
 * overloads must run after setContentView, because they look the views up in the current layout.
 * It also offers helpers to start other screens with an optional Bundle, to set TextView text by
 * id, and to lay a tappable guide image over the window.
 */
package com.dravetro.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * 界面基类: the title bar (layout title_bar: tvBack, tvTitle, tv_right, btnRight) sends its clicks to onClick,
 * and tvBack closes the screen.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

	public TextView tvBack;
	public TextView tvTitle;
	public TextView tv_right;
	public ImageButton btnRight;

	/**
	 * Only the back view gets a listener here; the right text and icon stay as the layout has them
	 * until one of the other overloads runs.
	 */
	public void initTitle(String title) {
		tvBack = (TextView) findViewById(R.id.tvBack);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tv_right = (TextView) findViewById(R.id.tv_right);
		btnRight = (ImageButton) findViewById(R.id.btnRight);
		tvTitle.setText(title);
		tvBack.setOnClickListener(this);
	}

	public void initTitle(String title, String rightText) {
		initTitle(title);
		tv_right.setText(rightText);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setOnClickListener(this);
	}

	public void initTitle(String title, int rightIcon) {
		initTitle(title);
		btnRight.setImageResource(rightIcon);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every other view is ignored here; subclasses handle their own ids before or after
		// calling super.
		if (v.getId() == R.id.tvBack) {
			finish();
		}
	}

	public void refreshListview(BaseAdapter adapter) {
		adapter.notifyDataSetChanged();
	}

	/**
	 * The view with this id must be a TextView in the current layout.
	 */
	public void setTvText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	public void openActivity(Class<?> cls) {
		openActivity(cls, null);
	}

	public void openActivity(Class<?> cls, Bundle bundle) {
		startActivity(intent(cls, bundle));
	}

	public void openActivity(Class<?> cls, Bundle bundle, int requestCode) {
		startActivityForResult(intent(cls, bundle), requestCode);
	}

	private Intent intent(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		// A null bundle starts the screen with no extras.
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		return intent;
	}

	/**
	 * A first-use guide over the whole screen (stretched to fill it when fill); a tap takes it away, then runs
	 * listener.
	 */
	public void addGuideImage(int drawable, boolean fill, final View.OnClickListener listener) {
		// Added to the window's decor view so it also covers the title bar.
		final ViewGroup root = (ViewGroup) getWindow().getDecorView();
		final ImageView guide = new ImageView(this);
		guide.setImageResource(drawable);
		// A semi-transparent black ARGB background behind the image.
		guide.setBackgroundColor(0x99000000);
		guide.setScaleType(fill ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.FIT_CENTER);
		guide.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				root.removeView(guide);
				if (listener != null) listener.onClick(v);
			}
		});
		root.addView(guide, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
