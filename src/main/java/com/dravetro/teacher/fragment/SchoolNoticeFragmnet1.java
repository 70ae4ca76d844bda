/*
 * Shows a paged list of school notices for the logged-in teacher and lets the teacher open a
 * notice, view its attachments and confirm it as read. getData posts the user's ids, the notice
 * message type and the page to the query endpoint, then hands the response's "data" map to the
 * base list fragment. setAdapter binds each Message to a row, and merges the row's photos and
 * attachments into one grid. A grid tap opens an image viewer, a local PDF or a download screen.
 * Confirming a notice calls setRead, which flips the row and lowers the app-wide unread count;
 * coming back from the detail screen with result 210 reloads the list.
 */
package com.dravetro.teacher.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.dravetro.teacher.CommonAdapter;
import com.dravetro.teacher.MyApplication;
import com.dravetro.teacher.R;
import com.dravetro.teacher.ViewHolder;
import com.dravetro.teacher.XListViewFragment;
import com.dravetro.teacher.activity.Activity_ShowImgContent;
import com.dravetro.teacher.activity.DownloadEnclosureActivity;
import com.dravetro.teacher.activity.SchoolNoticedetailActivity;
import com.dravetro.teacher.bean.Enclosure;
import com.dravetro.teacher.bean.Message;
import com.dravetro.teacher.bean.ResOrPhoto;
import com.dravetro.teacher.util.HtmlImageGetter;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.HttpConstant;
import com.dravetro.teacher.util.Tool;
import com.dravetro.teacher.util.UserSP;
import com.dravetro.util.FileUtils;
import com.dravetro.util.ScreenUtils;
import com.dravetro.util.SubStrUtil;
import com.dravetro.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * The list view lv, its adapter, the backing mData, pageSize, pageNumber, onRefresh and
 * onFinishgetDate all come from XListViewFragment.
 */
public class SchoolNoticeFragmnet1 extends XListViewFragment<Message> {

	private static final String MSGTYPE = "4";// 校园通知消息类型

	private static final String VERSIONFLAG = "2";

	// 已读状态
	private static final String ISREAD = "1";
	// 未读状态
	private static final String NOREAD = "2";

	/** 被选中的位置 */
	private int selectPosition = 0;

	@Override
	public int initData() {
		// The request starts before the layout id is returned, so rows arrive later through the
		// callback in getData.
		getData();
		return R.layout.xlistview;
	}

	// 设置适配器
	@Override
	public void setAdapter() {
		lv.setDivider(getResources().getDrawable(R.color.bg_gray));
		// The 10 is in dp and is multiplied by screen density to get pixels, e.g. density 2.0
		// gives a 20 px gap, truncated by the int cast.
		lv.setDividerHeight((int) (10 * ScreenUtils.getScreenDensity(getActivity())));
		adapter = new CommonAdapter<Message>(getActivity(), mData,
				R.layout.item_school_notice) {

			@Override
			public void convert(final ViewHolder helper, final Message item,
					final int position) {
				// One listener is shared by the row container and the content text, so taps on the
				// HTML content also open the detail screen; 110 is the request code that
				// onActivityResult checks.
				OnClickListener onclick = new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 打开通知详情界面
						Intent i = new Intent(getActivity(),
								SchoolNoticedetailActivity.class);
						i.putExtra("data", item);
						startActivityForResult(i, 110);
						getActivity().overridePendingTransition(
								R.anim.slide_in_from_right,
								R.anim.slide_out_to_left);
						selectPosition = position;
					}
				};
				helper.getView(R.id.ll).setOnClickListener(onclick);
				helper.getView(R.id.tv_content).setOnClickListener(onclick);

				// Falls back to the bundled default avatar when the image URL is empty.
				String image = Tool.getStringValue(item.getResCenterImage());// 老师图像
				if (!Tool.isEmpty(image)) {
					helper.setImageUrl(R.id.iv_teacher_icon, image);
				} else {
					helper.setImageResource(R.id.iv_teacher_icon,
							R.drawable.default_user);
				}
				helper.setText(R.id.tv_teacher_name,
						Tool.getStringValue(item.getCreatorName()) + "老师");// 创建者姓名
				helper.setText(R.id.tv_createTime,
						Tool.getStringValue(item.getCreateTime()));// 时间
				// The content is rendered as HTML, with HtmlImageGetter tied to the content
				// TextView so embedded images load into that view; no tag handler is passed.
				// Visibility is set in both branches because a reused row keeps its previous
				// state.
				final String content = Tool.getStringValue(item.getContent());
				if (Tool.isEmpty(content)) {
					helper.getView(R.id.tv_content).setVisibility(View.GONE);
				} else {
					helper.getView(R.id.tv_content).setVisibility(View.VISIBLE);
					helper.setText(
							R.id.tv_content,
							Html.fromHtml(content, new HtmlImageGetter(
									getActivity(), helper
											.getTextView(R.id.tv_content)),
									null));
				}

				final TextView tv_read = helper
						.getView(R.id.tv_read);
				// Only the unread value "2" shows the confirm button; "1" or any other value hides
				// it.
				if (NOREAD.equals(Tool.getStringValue(item.getIsRead()))) {
					tv_read.setVisibility(View.VISIBLE);
					tv_read.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// 设置为已读状态
							setRead(item);

						}
					});
				} else {
					tv_read.setVisibility(View.GONE);
				}
				GridView gv = helper.getView(R.id.gv);
				// Fresh lists are built on every bind, so rebinding a row never piles up entries.
				// The message's own photos come first, then enclosures, of which only "img" and
				// "pdf" are kept. Example: 2 photos plus one img and one doc enclosure give 3 grid
				// entries.
				final List<ResOrPhoto> gvDatas = new ArrayList<ResOrPhoto>();
				List<Enclosure> enclosureList = new ArrayList<Enclosure>();
				gvDatas.addAll(item.getResOrPhoto());
				enclosureList.addAll(item.getEnclosureList());

				for (Enclosure enclosure : enclosureList) {
					ResOrPhoto rPhotos = new ResOrPhoto();
					if ("img".equals(Tool.getStringValue(enclosure.getType()))) {
						rPhotos.setImgUrl(Tool.getStringValue(enclosure
								.getEnclosureFile()));
						rPhotos.setType(Tool.getStringValue(enclosure.getType()));
						rPhotos.setResName(Tool.getStringValue(enclosure
								.getResName()));
						gvDatas.add(rPhotos);
					} else if ("pdf".equals(Tool.getStringValue(enclosure
							.getType()))) {
						rPhotos.setImgUrl(Tool.getStringValue(enclosure
								.getEnclosureFile()));
						rPhotos.setType(Tool.getStringValue(enclosure.getType()));
						rPhotos.setResName(Tool.getStringValue(enclosure
								.getResName()));
						// Only pdf entries carry a file size, which the download screen receives
						// later.
						rPhotos.setFileSize(enclosure.getFileSize());
						gvDatas.add(rPhotos);
					}
				}
				gv.setAdapter(new CommonAdapter<ResOrPhoto>(getActivity(),
						gvDatas, R.layout.item_imageview) {

					@Override
					public void convert(ViewHolder helper, ResOrPhoto item,
							int position) {
						// Images with a resName load their URL as is; without one, "_256_256" is
						// added through Utils.addImagePixel.
						if ("img".equals(Tool.getStringValue(item.getType()))) {
							if (!Tool.isEmpty(Tool.getStringValue(item
									.getResName()))) {
								helper.setImageUrl(R.id.iv,
										Tool.getStringValue(item.getImgUrl()));
							} else {
								helper.setImageUrl(
										R.id.iv,
										Utils.addImagePixel(
												Tool.getStringValue(item
														.getImgUrl()),
												"_256_256"));
							}
						} else if ("pdf".equals(Tool.getStringValue(item
								.getType()))) {
							// A PDF cell shows a document icon with the file name as its caption.
							TextView tv_title = helper
									.getView(R.id.tv_title);
							tv_title.setVisibility(View.VISIBLE);
							tv_title.setText(Tool.getStringValue(item
									.getResName()));
							ImageView iv = helper.getView(R.id.iv);
							iv.setImageResource(R.drawable.icon_document);
							Utils.setMargins(iv, 40, 20, 40, 45);
						}
						TextView tv_more = helper
								.getView(R.id.tv_more);
						// 如果集合的长度大于3，在第3个里面显示
						if (gvDatas.size() > 3 && position == 2) {
							tv_more.setVisibility(View.VISIBLE);
							Drawable drawable = getActivity().getResources()
									.getDrawable(R.drawable.icon_folder);
							// setCompoundDrawables draws nothing without bounds, so the drawable's
							// minimum size is applied first.
							drawable.setBounds(0, 0,
									drawable.getMinimumWidth(),
									drawable.getMinimumHeight());
							tv_more.setCompoundDrawables(drawable, null, null,
									null);
							tv_more.setText(Tool.getStringValue(gvDatas.size()));
						} else {
							tv_more.setVisibility(View.GONE);
						}
					}
				});
				// photos holds only image URLs, under the key "url", for the viewer. When PDFs are
				// mixed in, a grid index differs from the index in photos, so the grid index goes
				// through ResOrPhoto.imagePosition.
				final ArrayList<Map<String, String>> photos = new ArrayList<Map<String, String>>();
				for (ResOrPhoto resOrPhoto : gvDatas) {
					if ("img"
							.equals(Tool.getStringValue(resOrPhoto.getType()))) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("url",
								Tool.getStringValue(resOrPhoto.getImgUrl()));
						photos.add(map);
					}
				}
				gv.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// 判断gvDatas这个集合中item的类型
						if ("img".equals(gvDatas.get(position).getType())) {// 图片
							Intent intent = new Intent(getActivity(),
									Activity_ShowImgContent.class);
							intent.putExtra("viewList", photos);
							intent.putExtra("position", ResOrPhoto.imagePosition(gvDatas, position));
							startActivity(intent);
						} else if ("pdf".equals(gvDatas.get(position).getType())) {// pdf
							// 获取设备SD卡的路径
							String path = FileUtils.getSDPath() + File.separator
									+ "dayangres" + File.separator
									+ new SubStrUtil(gvDatas.get(position)
											.getImgUrl()).getFullName();
							FileUtils.createFolder(FileUtils.getSDPath()
									+ File.separator + "dayangres");
							File file = new File(path);
							// A file already on disk opens in MuPDFActivity with its path as the
							// data Uri. Otherwise DownloadEnclosureActivity gets the name, URL and
							// size.
							if (file.exists()) {// 已下载则直接打开
								Uri uri = Uri.parse(path);
								Intent intent = new Intent(getActivity(),
										MuPDFActivity.class);
								intent.setAction(Intent.ACTION_VIEW);
								intent.setData(uri);
								startActivity(intent);
							} else {
								Intent intent = new Intent(getActivity(),
										DownloadEnclosureActivity.class);
								intent.putExtra("resName", gvDatas
										.get(position).getResName());
								intent.putExtra("imgUrl", gvDatas
										.get(position).getImgUrl());
								intent.putExtra("fileSize", gvDatas
										.get(position).getFileSize());
								startActivity(intent);
							}
						}
						// The slide transition runs after every grid tap, including types that
						// neither branch handles.
						getActivity().overridePendingTransition(
								R.anim.slide_in_from_right,
								R.anim.slide_out_to_left);

					}
				});
			}
		};
		lv.setAdapter(adapter);
	}

	// 返回调用
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 刷新
		if (requestCode == 110 && resultCode == 210) {
			onRefresh();
		}
	}

	// 获取数据
	@Override
	public void getData() {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("accountId", UserSP.getAccountId(getActivity()));// 登录用户的id
		ajaxParams.put("receiverId", UserSP.getUserId(getActivity()));// 老师id
		ajaxParams.put("deptId", UserSP.getDeptId(getActivity()));
		ajaxParams.put("msgType", MSGTYPE);// 消息类型
		ajaxParams.put("versionFlag", VERSIONFLAG);// 版本标志
		// Page values are sent as strings built from the base fragment's paging state.
		ajaxParams.put("pageSize", pageSize + "");
		ajaxParams.put("pageNumber", pageNumber + "");

		Http.post(getActivity(), getString(R.string.APP_QUERYMSG), ajaxParams,
				new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						// Only the "data" entry of the response is passed on, to be parsed into
						// Message objects.
						onFinishgetDate((Map<String, Object>) t.get("data"),
								Message.class);
					}
				});
	}

	// 已读消息
	private void setRead(final Message message) {
		AjaxParams ajaxParams = new AjaxParams();
		// The notice id is sent as a long produced by Tool.getLongValue.
		ajaxParams.put("infId", Tool.getLongValue(message.getId()));
		ajaxParams.put("accountId", UserSP.getAccountId(getActivity()));
		Http.post(getActivity(), getString(R.string.APP_UPDATE_ISREADESTATUS),
				ajaxParams, new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> t) {
						String code = Tool.getStringValue(t
								.get("code"));
						// Only the success code counts; on any other code the row stays
						// unread and the count is unchanged.
						if (HttpConstant.SUCESS_CODE.equals(code)) {// 修改状态成功
							Tool.Toast(getActivity(), "确认成功");
							// Changing the bean and then notifying the adapter rebinds the rows,
							// so the unread branch in convert hides the confirm button.
							message.setIsRead(ISREAD);
							adapter.notifyDataSetChanged();

							// 更新未读数量
							int notReadCount = MyApplication.getInstance()
									.getMsgNotReadCount_SchoolNotice();
							// The guard keeps the shared unread count from going below zero. The
							// pre-decrement stores the lowered value, e.g. 3 becomes 2.
							if (notReadCount > 0) {
								MyApplication
										.getInstance()
										.setMsgNotReadCount_SchoolNotice(
												--notReadCount);
							}
						}
					}
				});
	}

}
