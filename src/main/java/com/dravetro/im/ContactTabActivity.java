/*
 * Runs a four-tab screen: four bottom buttons and a container that shows one fragment at a time.
 * Both the first setup and every button click go through setTabSelection. It first restores all
 * four labels to their grey, unselected look. It then highlights the chosen label and swaps a new
 * fragment into the container through a fragment transaction.
 */
package com.dravetro.im;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.BaseFragment;
import com.dravetro.teacher.R;

/**
 * 通讯录父页面
 */
public class ContactTabActivity extends BaseActivity {

	/**
	 * Set once in onCreate before initViews runs, because initViews selects the first tab and
	 * replaceFragment needs this manager.
	 */
	private FragmentManager fragmentManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_tab);

		fragmentManager = getSupportFragmentManager();
		initViews();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		initTitle("即时通讯");
		findViewById(R.id.button1).setOnClickListener(this);
		findViewById(R.id.button2).setOnClickListener(this);
		findViewById(R.id.button3).setOnClickListener(this);
		findViewById(R.id.button4).setOnClickListener(this);

		// Selects tab 0 so the container gets a fragment as soon as the screen opens, without
		// waiting for a click.
		setTabSelection(0);
	}

	@Override
	public void onClick(View v) {
		// Maps each button to a tab index from 0 to 3. Any other view id reaches the default
		// branch and changes nothing.
		switch (v.getId()) {
		case R.id.button1:// 会话
			setTabSelection(0);
			break;
		case R.id.button2:// 通讯录
			setTabSelection(1);
			break;
		case R.id.button3:// 班级群设置
			setTabSelection(2);
			break;
		case R.id.button4:// 照片墙
			setTabSelection(3);
			break;

		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	private void setTabSelection(int index) {
		// Resetting first leaves only the chosen label highlighted. An index outside 0–3 only
		// resets the four labels and keeps the current fragment.
		resetBtn();
		switch (index) {
		case 0:
			// 当点击了会话tab时，改变控件的图片和文字颜色
			TextView tv1 = (TextView) findViewById(R.id.t1);
			tv1.setTextColor(getResources().getColor(R.color.bg_green_nor));
			// The icon sits in the top slot, above the text. resetBtn uses the same slot, so the
			// plain and highlighted drawables swap in place.
			tv1.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.nav02_1, 0, 0);// top
			replaceFragment(new ContactFragment());
			break;
		case 1:
			// 当点击了通讯录tab时，改变控件的图片和文字颜色
			TextView tv2 = (TextView) findViewById(R.id.t2);
			tv2.setTextColor(getResources().getColor(R.color.bg_green_nor));
			tv2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.nav04_1, 0, 0);
			replaceFragment(new ContactFragment());
			break;
		case 2:
			// 当点击了班级群设置tab时，改变控件的图片和文字颜色
			TextView tv3 = (TextView) findViewById(R.id.t3);
			tv3.setTextColor(getResources().getColor(R.color.bg_green_nor));
			tv3.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tb_bjq_1, 0, 0);
			replaceFragment(new ContactFragment());
			break;
		case 3:
			// 当点击了照片墙tab时，改变控件的图片和文字颜色
			TextView tv4 = (TextView) findViewById(R.id.t4);
			tv4.setTextColor(getResources().getColor(R.color.bg_green_nor));
			tv4.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tb_photo_1, 0, 0);
			replaceFragment(new ContactFragment());
			break;
		}
	}

	/**
	 * 替换碎片
	 * 
	 * @param fragment
	 */
	private void replaceFragment(BaseFragment fragment) {
		// Each selection builds a new transaction. replace drops the fragment the container holds
		// and adds the newly created one, so re-selecting a tab never reuses an old instance.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.fragment_container, fragment);
		transaction.commit();
	}

	/**
	 * 重置Btn颜色图片
	 */
	private void resetBtn() {

		// Puts grey text and the plain icon back on all four labels, undoing whichever label
		// setTabSelection last highlighted.
		TextView tv1 = (TextView) findViewById(R.id.t1);
		tv1.setTextColor(getResources().getColor(R.color.gray_font_deep));
		tv1.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.nav02, 0, 0);

		TextView tv2 = (TextView) findViewById(R.id.t2);
		tv2.setTextColor(getResources().getColor(R.color.gray_font_deep));
		tv2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.nav04, 0, 0);

		TextView tv3 = (TextView) findViewById(R.id.t3);
		tv3.setTextColor(getResources().getColor(R.color.gray_font_deep));
		tv3.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tb_bjq, 0, 0);

		TextView tv4 = (TextView) findViewById(R.id.t4);
		tv4.setTextColor(getResources().getColor(R.color.gray_font_deep));
		tv4.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.tb_photo, 0, 0);
	}

}
