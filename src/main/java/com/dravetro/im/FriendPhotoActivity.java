/*
 * Shows the paged feed of posts made by one account, given by the accountId and name extras, in a
 * pull-to-refresh list with a profile header. getData fetches a page for the signed-in user and
 * the target account, and setAdapter's convert lays out each row. In that layout, later blocks
 * override earlier ones: the photo grid, then a video thumbnail, then the article layout. A second
 * request, getUseInfoByAccId, fills the avatar once it returns. When the user views their own
 * feed, a camera header opens a dialog for creating posts. Row clicks and create screens return
 * through onActivityResult, which removes the deleted row or reloads the list.
 */
package com.dravetro.im;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravetro.teacher.CommonAdapter;
import com.dravetro.teacher.R;
import com.dravetro.teacher.ViewHolder;
import com.dravetro.teacher.util.DialogUtil;
import com.dravetro.teacher.util.HtmlImageGetter;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.Tool;
import com.dravetro.teacher.util.UserSP;
import com.dravetro.teacher.widget.XListViewActivity;
import com.dravetro.util.DateUtil;
import com.dravetro.util.Utils;
import com.dravetro.widget.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 同事班级圈页面
 *
 */
public class FriendPhotoActivity extends XListViewActivity<Map<String, Object>> {
	/**
	 * face starts out null and is set only by the callback in getUseInfoByAccId.
	 */
	private String accountId, name, face;
	/**
	 * True when the viewed account is the signed-in user. It chooses the title, whether the camera
	 * header is added, and the row offset used for clicks.
	 */
	private boolean isSelf = false;
	private static final int REQUEST_CODE = 100;
	/**
	 * Besides the delete code, the only result onActivityResult acts on; it reloads the list
	 * through onRefresh.
	 */
	public static final int RESULT_CODE_REFRESH = 200;// 刷新
	private static final int RESULT_CODE_DELETE = 201;// 删除
	private TextView tv_name;
	private CircleImageView iv_icon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The extras and isSelf are set before super.onCreate, so they already hold values while
		// the base class's creation runs.
		accountId = getIntent().getStringExtra("accountId");
		name = getIntent().getStringExtra("name");
		// Every occurrence of 班主任 in the name is replaced with 老师 before the name is shown in the
		// title or the header.
		name = name.replace("班主任", "老师");
		isSelf = accountId.equals(UserSP.getAccountId(this));
		super.onCreate(savedInstanceState);
		initLayout();
		getUseInfoByAccId(accountId);

	}

	private void initLayout() {
		if (isSelf) {
			initTitle("我的动态");
		} else {
			initTitle(name);
		}
		View headView = LayoutInflater.from(this).inflate(R.layout.head_bjq, null);
		tv_name = (TextView) headView.findViewById(R.id.tv_name);
		iv_icon = (CircleImageView) headView.findViewById(R.id.iv_icon);
		iv_icon.setOnClickListener(this);
		tv_name.setText(name);
		// When called from onCreate, face is still unset, so the avatar is normally set later by
		// getUseInfoByAccId's callback.
		if (!Tool.isEmpty(face)) {
			iv_icon.setImageURL(face);
		}
		// The own-feed view gets one more header below this one, which changes the click offset
		// below.
		lv.addHeaderView(headView);
		if (isSelf) {
			View headView_Camera = LayoutInflater.from(this).inflate(R.layout.head_myphoto, null);
			headView_Camera.findViewById(R.id.iv_camera).setOnClickListener(this);
			lv.addHeaderView(headView_Camera);
		}
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// num is the number of list rows before the first data item, one more than the
				// headers added here. For example, on one's own feed, position 5 maps to mData
				// index 2; positions below num are header rows and are ignored.
				int num;
				if (isSelf) {
					num = 3;
				} else {
					num = 2;
				}
				if (position >= num) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					// Copies the row's map before reading its id for the detail screen. The detail
					// screen gets the data index back as "position" for onActivityResult.
					map.putAll(mData.get(position - num));
					Intent intent = new Intent(FriendPhotoActivity.this, ClassCircleInfoActivity.class);
					intent.putExtra("dynamicId", Tool.getLongValue(map.get("id")));
					intent.putExtra("position", position - num);// 点击位置
					intent.putExtra("isSelf", isSelf);
					startActivityForResult(intent, REQUEST_CODE);// 删除/刷新
					overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);// 动画

				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case REQUEST_CODE:
			// Deletion needs both the delete result code and action "delete". It removes the row
			// at the index returned by the detail screen, which is the index sent when the row was
			// opened.
			if (resultCode == RESULT_CODE_DELETE) {// 删除
				int position = intent.getIntExtra("position", 0);
				String action = intent.getStringExtra("action");
				if ("delete".equals(action)) {
					mData.remove(position);
					adapter.notifyDataSetChanged();
				}
			} else if (resultCode == RESULT_CODE_REFRESH) {// 刷新
				this.onRefresh();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_camera:
			// The bottom dialog gives a choice of photo, video, article or album post. Each opens
			// with REQUEST_CODE, so a returned refresh code reloads this list.
			final Dialog dialog = DialogUtil.createDialogBottom(this, R.layout.dialog_bjq_write_mode);
			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is dismissed before the switch, so tv_cancel, which reaches only
					// the default branch, just closes it.
					dialog.dismiss();
					switch (v.getId()) {
					case R.id.tv_photo:
						Intent createPhotoIntent = new Intent(FriendPhotoActivity.this, ClassCircleCreateActivity.class);
						startActivityForResult(createPhotoIntent, REQUEST_CODE);
						overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
						break;
					case R.id.tv_video:
						Intent createVideoIntent = new Intent(FriendPhotoActivity.this, ClassCircleCreateVideoActivity.class);
						startActivityForResult(createVideoIntent, REQUEST_CODE);
						overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
						break;
					case R.id.tv_article:
						openActivity(ArticleCreateActivity.class, null, REQUEST_CODE);
						break;
					case R.id.tv_albums:
						openActivity(AlbumCreateActivity.class, null, REQUEST_CODE);
						break;
					default:
						break;
					}
				}
			};
			dialog.findViewById(R.id.tv_photo).setOnClickListener(clickListener);
			dialog.findViewById(R.id.tv_video).setOnClickListener(clickListener);
			dialog.findViewById(R.id.tv_albums).setOnClickListener(clickListener);
			dialog.findViewById(R.id.tv_article).setOnClickListener(clickListener);
			dialog.findViewById(R.id.tv_cancel).setOnClickListener(clickListener);
			dialog.show();
			
			break;
		default:
			break;
		}
	}

	@Override
	public void setAdapter() {
		adapter = new CommonAdapter<Map<String, Object>>(this, mData, R.layout.item_myphoto) {

			@SuppressWarnings("unchecked")
			@Override
			public void convert(ViewHolder helper, final Map<String, Object> item, final int position) {
				// photoList is cast and used as is, while the video and voice lists are copied
				// into new lists that stay empty when the key is absent. That lets the checks
				// below call isEmpty safely.
				List<Map<String, Object>> photos = (List<Map<String, Object>>) item.get("photoList");// 照片集合
				Object videoObj = item.get("videoList");// 视频集合
				List<Map<String, Object>> videoList = new ArrayList<Map<String, Object>>();
				if (videoObj != null) {
					videoList.addAll((List<Map<String, Object>>) videoObj);
				}
				Object mediaObj = item.get("mediaList");// 语音集合
				List<Map<String, Object>> mediaList = new ArrayList<Map<String, Object>>();
				if (mediaObj != null) {
					mediaList.addAll((List<Map<String, Object>>) mediaObj);
				}

				/*************** 照片、视频 *****************/
				ImageView iv_video = helper.getView(R.id.iv_video);
				// Rows are recycled, so the video overlay and every image visibility are set again
				// in each branch rather than left from an earlier row.
				iv_video.setVisibility(View.GONE);
				// The grid layout depends on the photo count: 1 photo uses iv1 only, 2 use iv1 and
				// iv3, 3 use iv1, iv3 and iv4, and 4 or more fill all four cells. Photo URLs go
				// through Utils.addImagePixel with "_256_256", and at most the first four are
				// shown.
				switch (photos.size()) {
				case 0:
					helper.getView(R.id.ll_iv_all).setVisibility(View.GONE);
					break;
				case 1:
					helper.getView(R.id.ll_iv_all).setVisibility(View.VISIBLE);
					helper.getView(R.id.ll_iv_right).setVisibility(View.GONE);
					helper.getView(R.id.iv1).setVisibility(View.VISIBLE);
					helper.getView(R.id.iv2).setVisibility(View.GONE);
					helper.getView(R.id.iv3).setVisibility(View.GONE);
					helper.getView(R.id.iv4).setVisibility(View.GONE);
					helper.setImageUrl(R.id.iv1, Utils.addImagePixel(Tool.getStringValue(photos.get(0).get("url")), "_256_256"));
					break;
				case 2:
					helper.getView(R.id.ll_iv_all).setVisibility(View.VISIBLE);
					helper.getView(R.id.ll_iv_right).setVisibility(View.VISIBLE);
					helper.getView(R.id.iv1).setVisibility(View.VISIBLE);
					helper.getView(R.id.iv2).setVisibility(View.GONE);
					helper.getView(R.id.iv3).setVisibility(View.VISIBLE);
					helper.getView(R.id.iv4).setVisibility(View.GONE);
					helper.setImageUrl(R.id.iv1, Utils.addImagePixel(Tool.getStringValue(photos.get(0).get("url")), "_256_256"));
					helper.setImageUrl(R.id.iv3, Utils.addImagePixel(Tool.getStringValue(photos.get(1).get("url")), "_256_256"));
					break;
				case 3:
					helper.getView(R.id.ll_iv_all).setVisibility(View.VISIBLE);
					helper.getView(R.id.ll_iv_right).setVisibility(View.VISIBLE);
					helper.getView(R.id.iv1).setVisibility(View.VISIBLE);
					helper.getView(R.id.iv2).setVisibility(View.GONE);
					helper.getView(R.id.iv3).setVisibility(View.VISIBLE);
					helper.getView(R.id.iv4).setVisibility(View.VISIBLE);
					helper.setImageUrl(R.id.iv1, Utils.addImagePixel(Tool.getStringValue(photos.get(0).get("url")), "_256_256"));
					helper.setImageUrl(R.id.iv3, Utils.addImagePixel(Tool.getStringValue(photos.get(1).get("url")), "_256_256"));
					helper.setImageUrl(R.id.iv4, Utils.addImagePixel(Tool.getStringValue(photos.get(2).get("url")), "_256_256"));
					break;
				default:
					helper.getView(R.id.ll_iv_all).setVisibility(View.VISIBLE);
					helper.getView(R.id.ll_iv_right).setVisibility(View.VISIBLE);
					helper.getView(R.id.iv1).setVisibility(View.VISIBLE);
					helper.getView(R.id.iv2).setVisibility(View.VISIBLE);
					helper.getView(R.id.iv3).setVisibility(View.VISIBLE);
					helper.getView(R.id.iv4).setVisibility(View.VISIBLE);
					helper.setImageUrl(R.id.iv1, Utils.addImagePixel(Tool.getStringValue(photos.get(0).get("url")), "_256_256"));
					helper.setImageUrl(R.id.iv2, Utils.addImagePixel(Tool.getStringValue(photos.get(1).get("url")), "_256_256"));
					helper.setImageUrl(R.id.iv3, Utils.addImagePixel(Tool.getStringValue(photos.get(2).get("url")), "_256_256"));
					helper.setImageUrl(R.id.iv4, Utils.addImagePixel(Tool.getStringValue(photos.get(3).get("url")), "_256_256"));
					break;
				}
				// A video replaces the photo grid: only iv1 stays visible, showing a thumbnail
				// taken from the first video's URL under the play overlay.
				if (!videoList.isEmpty()) {// 视频
					helper.getView(R.id.ll_iv_all).setVisibility(View.VISIBLE);
					helper.getView(R.id.ll_iv_right).setVisibility(View.GONE);
					helper.getView(R.id.iv1).setVisibility(View.VISIBLE);
					helper.getView(R.id.iv2).setVisibility(View.GONE);
					helper.getView(R.id.iv3).setVisibility(View.GONE);
					helper.getView(R.id.iv4).setVisibility(View.GONE);
					iv_video.setVisibility(View.VISIBLE);

					ImageView iv1 = helper.getView(R.id.iv1);
					String path = Tool.getStringValue(videoList.get(0).get("url"));// videoUrl[0]
					Utils.setNetVideoBitmap(iv1, path);// 设置视频缩略图
				}

				/*************** 内容 *****************/
				String content = Tool.getStringValue(item.get("content"));
				String title = Tool.getStringValue(item.get("title"));
				String type = Tool.getStringValue(item.get("type"));
				TextView tv_content = helper.getView(R.id.tv_content);
				// Any voice icon left from a recycled row is cleared first, so only rows with a
				// non-empty mediaList show it.
				tv_content.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				// Type "1" overrides both blocks above: iv1 shows the browser drawable and the
				// text shows the title. Every other type renders content as HTML, with its images
				// loaded through HtmlImageGetter.
				if ("1".equals(type)) {// 文章
					helper.getView(R.id.ll_iv_all).setVisibility(View.VISIBLE);
					helper.getView(R.id.ll_iv_right).setVisibility(View.GONE);
					helper.getView(R.id.iv1).setVisibility(View.VISIBLE);
					helper.getView(R.id.iv2).setVisibility(View.GONE);
					helper.getView(R.id.iv3).setVisibility(View.GONE);
					helper.getView(R.id.iv4).setVisibility(View.GONE);
					helper.setImageResource(R.id.iv1, R.drawable.browser);
					tv_content.setText(title);
				} else {
					tv_content.setText(Html.fromHtml(content, new HtmlImageGetter(FriendPhotoActivity.this, tv_content), null));
					if (!mediaList.isEmpty()) {// 语音
						tv_content.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_yuyin, 0, 0, 0);
					}
				}

				/*************** 照片总数、无照片无内容 *****************/
				TextView tv_photo_count = helper.getView(R.id.tv_photo_count);
				// The label shows the server's photoCount, not the number shown. For example, 4
				// thumbnails with photoCount 9 read 共9张.
				String photoCount = Tool.getLongValue(item.get("photoCount"));
				// The row background is white when there are photos or a video, and bg_gray when
				// there is neither.
				if (photos.size() > 0) {// 有照片
					tv_photo_count.setVisibility(View.VISIBLE);
					tv_photo_count.setText("共" + photoCount + "张");
					helper.getView(R.id.ll).setBackgroundResource(R.color.white);
				} else {// 无照片
					tv_photo_count.setVisibility(View.GONE);
					if (!videoList.isEmpty()) {// 视频
						helper.getView(R.id.ll).setBackgroundResource(R.color.white);
					} else {// 无视频
						helper.getView(R.id.ll).setBackgroundResource(R.color.bg_gray);
					}

				}

				/*************** 转载 *****************/
				String actionType = Tool.getStringValue(item.get("actionType"));// actionType：2 转载
				if ("2".equals(actionType)) {
					helper.getView(R.id.tv_zhuan).setVisibility(View.VISIBLE);
					// For a repost, actionType "2", the label joins the page's name, the item's
					// identity and the fixed text.
					helper.setText(R.id.tv_zhuan, name + Tool.getStringValue(item.get("identity")) + "转载了文章");
				} else {
					helper.getView(R.id.tv_zhuan).setVisibility(View.GONE);
				}

				/*************** 图标、日期 *****************/
				String month = DateUtil.getDateMonth(Tool.getStringValue(item.get("createTime")));
				String day = DateUtil.getDateDay(Tool.getStringValue(item.get("createTime")));
				// 设置图标日期
				if (position > 0) {// 和上一条判断
					Map<String, Object> perviousItem = mData.get(position - 1);
					String preMonth = DateUtil.getDateMonth(Tool.getStringValue(perviousItem.get("createTime")));
					String preDay = DateUtil.getDateDay(Tool.getStringValue(perviousItem.get("createTime")));
					if (preMonth.equals(month) && preDay.equals(day)) {
						helper.getView(R.id.tv_month).setVisibility(View.INVISIBLE);
						helper.getView(R.id.tv_day).setVisibility(View.INVISIBLE);
						helper.getView(R.id.iv_camera).setVisibility(View.INVISIBLE);
					} else {
						helper.getView(R.id.tv_day).setVisibility(View.VISIBLE);
						helper.getView(R.id.iv_camera).setVisibility(View.VISIBLE);
						// When the day text is 今天, the month is removed with GONE and only the day
						// shows.
						if ("今天".equals(day)) {
							helper.getView(R.id.tv_month).setVisibility(View.GONE);
						} else {
							helper.getView(R.id.tv_month).setVisibility(View.VISIBLE);
						}
					}
				} else {
					helper.getView(R.id.tv_day).setVisibility(View.VISIBLE);
					helper.getView(R.id.iv_camera).setVisibility(View.VISIBLE);
					if ("今天".equals(day)) {
						helper.getView(R.id.tv_month).setVisibility(View.GONE);
					} else {
						helper.getView(R.id.tv_month).setVisibility(View.VISIBLE);
					}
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
		// Sends both the signed-in user's id and the viewed account's id, plus the base class's
		// paging values as strings.
		ajaxParams.put("accountId", UserSP.getAccountId(this));// 自己id
		ajaxParams.put("targetAccountId", accountId);// 对方id
		ajaxParams.put("pageNumber", pageNumber + "");
		ajaxParams.put("pageSize", pageSize + "");

		Http.post(this, getString(R.string.APP_QUERY_PERSONAL), ajaxParams, new AjaxCallBack<Map<String, Object>>() {
			@Override
			public void onSuccess(Map<String, Object> result) {
				super.onSuccess(result);
				// The page result goes to onFinishgetDate2 before the first-use check. The guide
				// image is added only when UserSP.isFirstUseBjq returns true, and its click
				// listener does nothing.
				onFinishgetDate2(result);
				if (UserSP.isFirstUseBjq(getApplicationContext(), true)) {// 第一次进来时
					addGuideImage(R.drawable.icon_guide_page_011, false, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					});
				}
			}
		});
	}

	/**
	 * 根据accountId获取用户信息
	 */
	@SuppressWarnings("unchecked")
	private void getUseInfoByAccId(String id) {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("accountId", id);
		Http.post(this, getString(R.string.APP_QUERYUSERINFO_ACCTID), ajaxParams, new AjaxCallBack<Map<String, Object>>() {
			@Override
			public void onSuccess(Map<String, Object> result) {
				super.onSuccess(result);
				// The profile fields come from the "data" map of the response. The avatar is set
				// only when a non-empty face URL comes back, and the URL is kept in face.
				Map<String, Object> map = (Map<String, Object>) result.get("data");
				face = Tool.getStringValue(map.get("face"));
				if (!Tool.isEmpty(face)) {
					iv_icon.setImageURL(face);
				}
			}
		});

	}

}
