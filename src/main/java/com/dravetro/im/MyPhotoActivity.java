/*
 * Shows one account's photo feed as a paged list under two header views: the account's name and
 * face, and a camera button. The launching intent supplies the account fields; getData posts them
 * with the base class's paging values and passes the reply to onFinishgetDate. setAdapter draws
 * each feed row. Tapping a row opens its detail screen, and tapping the camera opens the create
 * screen. onActivityResult either reloads the list or patches one row in place, depending on the
 * result code.
 */
package com.dravetro.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravetro.teacher.CommonAdapter;
import com.dravetro.teacher.MyApplication;
import com.dravetro.teacher.R;
import com.dravetro.teacher.ViewHolder;
import com.dravetro.util.DateUtil;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.Tool;
import com.dravetro.teacher.widget.XListViewActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
* 描述:个人相册.
 */
public class MyPhotoActivity extends XListViewActivity<Map<String, Object>> {
	/**
	 * These values are copied from the launching intent. name and face fill the header, and all
	 * five are passed on unchanged when the header icon is tapped.
	 */
	private String account, accountId, name, phone, face;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The extras are read before super.onCreate, so name and face already hold values by the
		// time setAdapter reads them.
		account = getIntent().getStringExtra("account");
		accountId = getIntent().getStringExtra("accountId");
		name = getIntent().getStringExtra("name");
		phone = getIntent().getStringExtra("phone");
		face = getIntent().getStringExtra("face");
		super.onCreate(savedInstanceState);
		initLayout();
	}

	/**
	 * 
	 * 描述:初始化布局.
	 */
	private void initLayout() {
		initTitle("个人相册");
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Positions 0 to 2 are not feed rows, so the offset is 3: position 3 opens mData
				// index 0. The row is copied into a HashMap because putExtra needs a Serializable
				// value.
				if (position > 2) {
					// 类圈详情
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.putAll(mData.get(position - 3));
					Intent intent = new Intent(MyPhotoActivity.this,
							ClassCircleInfoActivity.class);
					intent.putExtra("data", map);
					intent.putExtra("position", position - 3);
					// Request code 100 is shared with the create screen, and onActivityResult
					// tells the two apart only by result code.
					startActivityForResult(intent, 100);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_icon:
			// 个人信息
			Intent intent = new Intent(this, ContactInfoActivity.class);
			intent.putExtra("account", account);
			intent.putExtra("accountId", accountId);
			intent.putExtra("name", name);
			intent.putExtra("phone", phone);
			intent.putExtra("face", face);
			startActivity(intent);
			break;
		case R.id.iv_camera:
			// 发类圈
			Intent intent2 = new Intent(this, ClassCircleCreateActivity.class);
			startActivityForResult(intent2, 100);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Result 200 reloads the whole list. Result 300 carries back an mData index and an updated
		// row map.
		if (requestCode == 100) {
			if (resultCode == 200) {
				// 发表成功即刷新数据
				onRefresh();
			}
			if (resultCode == 300) {
				// 更新点赞信息
				int position = intent.getIntExtra("position", 0);
				@SuppressWarnings("unchecked")
				HashMap<String, Object> item = (HashMap<String, Object>) intent
						.getSerializableExtra("data");
				// The existing map is emptied and refilled rather than replaced, so the same
				// object held in mData now has the returned fields. The position is the index sent
				// at the click and defaults to 0.
				mData.get(position).clear();
				mData.get(position).putAll(item);
			}
		}
	}

	@Override
	public void setAdapter() {
		// 顶部图片
		View headView = LayoutInflater.from(this).inflate(R.layout.head_bjq,
				null);
		TextView tv_name = (TextView) headView.findViewById(R.id.tv_name);
		ImageView iv_icon = (ImageView) headView.findViewById(R.id.iv_icon);
		// The header icon routes taps to this activity's onClick, which opens the contact screen.
		iv_icon.setOnClickListener(this);
		tv_name.setText(name);
		if (!Tool.isEmpty(face))
			MyApplication.finalBitmap.display(iv_icon, face);
		// 相机
		View headView_Camera = LayoutInflater.from(this).inflate(
				R.layout.head_myphoto, null);
		headView_Camera.findViewById(R.id.iv_camera).setOnClickListener(this);
		// 加入列表
		lv.addHeaderView(headView);
		lv.addHeaderView(headView_Camera);

		adapter = new CommonAdapter<Map<String, Object>>(this, mData,
				R.layout.item_myphoto) {

			@Override
			public void convert(ViewHolder helper, Map<String, Object> item,
					int position) {
				// 图片
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> photos = (List<Map<String, Object>>) item
						.get("photos");
				// Only the first photo of an entry is shown. With none, the image view is hidden
				// and given an empty URL.
				if (!photos.isEmpty()) {
					Map<String, Object> photo = photos.get(0);
					helper.getView(R.id.iv).setVisibility(View.VISIBLE);
					helper.setImageUrl(R.id.iv, photo.get("url") + "");
				} else {
					helper.getView(R.id.iv).setVisibility(View.GONE);
					helper.setImageUrl(R.id.iv, "");
				}
				// 正文
				helper.setText(R.id.tv_content, item.get("content") + "");
				// 时间
				String month = DateUtil.getDateMonth(item.get("createTime")
						+ "");
				String day = DateUtil.getDateDay(item.get("createTime") + "");
				if ("今天".equals(day)) {
					helper.getView(R.id.tv_month).setVisibility(View.GONE);
				} else {
					helper.getView(R.id.tv_month).setVisibility(View.VISIBLE);
				}
				helper.setText(R.id.tv_day, day);
				helper.setText(R.id.tv_month, month);

			}
		};
		lv.setAdapter(adapter);
	}

	@Override
	public void getData() {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("accountId", accountId);
		// Paging numbers come from the base class and are sent as strings next to the account id.
		ajaxParams.put("pageNumber", pageNumber + "");
		ajaxParams.put("pageSize", pageSize + "");
		Http.post(this,
				getString(R.string.APP_GET_CLASSCARCLEINFO_BYACCOUNTID),
				ajaxParams, new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						onFinishgetDate(t);
					}
				});

	}
}
