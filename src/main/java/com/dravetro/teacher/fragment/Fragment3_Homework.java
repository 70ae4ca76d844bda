/*
 * Shows a paged list of homework messages (msgType "2"), either those the current account sent or
 * those for one chosen class. It builds on XListViewFragment, which supplies mData, adapter, lv,
 * pageSize and pageNumber. getData posts the query and hands the reply's "data" map to
 * onFinishgetDate for parsing into Message rows. Each row wires its own click handlers for detail,
 * confirmation status, the image gallery and deletion. Rows that open a screen record
 * selectPosition, so the parent Fragment3 can later call onRefreshReply or onRefreshHomeWork for
 * that row. A Handler registered with MyApplication receives message ids and calls findMsgStatus,
 * which updates the matching row's read counts and clears its sending flag.
 */
package com.dravetro.teacher.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravetro.teacher.CommonAdapter;
import com.dravetro.teacher.MyApplication;
import com.dravetro.teacher.R;
import com.dravetro.teacher.ViewHolder;
import com.dravetro.teacher.XListViewFragment;
import com.dravetro.teacher.activity.Activity_ShowImgContent;
import com.dravetro.teacher.activity.HomeWorkInfoActivity;
import com.dravetro.teacher.activity.HomeworkConfirmActivty;
import com.dravetro.teacher.bean.ClassInfo;
import com.dravetro.teacher.bean.Message;
import com.dravetro.teacher.bean.ResOrPhoto;
import com.dravetro.teacher.util.DialogUtil;
import com.dravetro.teacher.util.HtmlImageGetter;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.Tool;
import com.dravetro.teacher.util.UserSP;
import com.dravetro.util.SPUtils;
import com.dravetro.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 信息==》家庭作业
 */
public class Fragment3_Homework extends XListViewFragment<Message> {

	private static final String MSGTYPE = "2"; // 消息类型：家庭作业
	private static final String VERSIONFLAG = "2"; // 版本标识
	private static final String ISFEEDBACK = "1";

	/**
	 * Entry 0 is a made-up "我布置的" item, followed by the classes stored in the local database;
	 * dropdown positions index straight into this list.
	 */
	private List<ClassInfo> classList = new ArrayList<ClassInfo>();

	private TextView tv_select;

	/**
	 * Empty means the query is made by account id; otherwise it holds the chosen class's id.
	 */
	private String classId = "";
	/**
	 * Index of the row whose detail or confirm screen was opened last; the parent's result
	 * handling updates or removes the row at this index.
	 */
	private int selectPosition = 0;
	/**
	 * One field shared by all rows; each convert call and each expand toggle overwrites it.
	 */
	private String receiveNames = "";
	private Handler_Homework handler = null;

	@Override
	public int initData() {
		{ // 显示所负责的班级
			// Cleared first so that running initData again does not add the synthetic entry and
			// the classes a second time.
			classList.clear();
			ClassInfo classInfo = new ClassInfo();
			classInfo.setGradeName("我布置的");
			classInfo.setName("");
			classList.add(classInfo);
			List<ClassInfo> list = MyApplication.finalDb.findAll(ClassInfo.class);
			classList.addAll(list);
		}
		getData();
		return R.layout.fragment_homework;
	}

	@Override
	public void initLayout() {
		super.initLayout();

		handler = new Handler_Homework();
		// Registered globally so other components can send status updates here; each initLayout
		// replaces the previous registration.
		MyApplication.getInstance().setHandlerHomework(handler);

		tv_select = (TextView) view.findViewById(R.id.tv_select);
		tv_select.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_select:

			// Each tap toggles the dropdown and builds its adapter and item listener again.
			final ListView lv_select = (ListView) view.findViewById(R.id.lv_select);
			if (lv_select.getVisibility() == View.VISIBLE) {
				lv_select.setVisibility(View.GONE);
			} else {
				lv_select.setVisibility(View.VISIBLE);
			}

			lv_select.setAdapter(new CommonAdapter<ClassInfo>(getActivity(), classList,
					R.layout.item_homework_selectclass) {
				public void convert(ViewHolder helper, ClassInfo item, int position) {
					helper.setText(R.id.tv_name, item.getGradeName() + item.getName());
				}
			});

			lv_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ClassInfo classInfo = classList.get(position);
					String name = classInfo.getGradeName();
					lv_select.setVisibility(View.GONE);

					// The synthetic first entry is recognised by its grade name. Choosing it
					// clears classId, so getData falls back to the account id; any other entry
					// filters by that class's id.
					if ("我布置的".equals(name)) {
						classId = "";
					} else {
						classId = Tool.getLongValue(classInfo.getId());
					}

					tv_select.setText(Tool.getStringValue(classInfo.getGradeName())
							+ Tool.getStringValue(classInfo.getName()));
					// Reloads through the base class so that the next query uses the new classId.
					onRefresh();
				}
			});

			break;
		}
	}

	@Override
	public void getData() {
		AjaxParams ajaxParams = new AjaxParams();
		// The request carries either accountId or classId, never both.
		if (Tool.isEmpty(classId)) {
			ajaxParams.put("accountId", UserSP.getAccountId(getActivity()));
		} else {
			ajaxParams.put("classId", classId);
		}

		ajaxParams.put("msgType", MSGTYPE);

		ajaxParams.put("versionFlag", VERSIONFLAG);
		ajaxParams.put("pageSize", pageSize + "");
		ajaxParams.put("pageNumber", pageNumber + "");

		Http.post(getActivity(), getString(R.string.APP_QUERYMSG), ajaxParams, new AjaxCallBack<Map<String, Object>>() {
			@Override
			public void onSuccess(Map<String, Object> t) {
				super.onSuccess(t);

				onFinishgetDate((Map<String, Object>) t.get("data"), Message.class);
			}
		});
	}

	@Override
	public void setAdapter() {

		adapter = new CommonAdapter<Message>(getActivity(), mData, R.layout.item_homework_v3) {

			@Override
			public void convert(final ViewHolder helper, final Message item, final int position) {
				View.OnClickListener clickListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), HomeWorkInfoActivity.class);
						intent.putExtra("message", item);
						// Started through the parent so the result reaches
						// Fragment3.onActivityResult with request 110. selectPosition marks this
						// row for that result.
						getParentFragment().startActivityForResult(intent, 110);
						getActivity().overridePendingTransition(
								R.anim.slide_in_from_right, R.anim.slide_out_to_left);
						selectPosition = position;
					}
				};

				String image = item.getResCenterImage();
				if (!Tool.isEmpty(image)) {
					helper.setImageUrl(R.id.iv_teacher_icon, item.getResCenterImage());
				} else {
					helper.setImageResource(R.id.iv_teacher_icon, R.drawable.default_user);
				}
				helper.setText(R.id.tv_teacher_name, item.getCreatorName() + "老师");
				helper.setText(R.id.tv_createTime, item.getCreateTime());

				// 发送给...人
				receiveNames = Tool.getStringValue(item.getReceiveNames());
				// Recipient lists longer than 25 characters show their first 25 characters plus
				// "......" and a checkbox that expands them. For example, a 30-character list
				// shows 25 characters; checking the box shows all 30, and unchecking cuts it back.
				// Because the length is over 25, substring(0, 25) stays in range.
				if (receiveNames.length() > 25) {
					helper.getView(R.id.cb_show).setVisibility(View.VISIBLE);
					receiveNames = receiveNames.substring(0, 25) + "......";

					helper.getView(R.id.cb_show).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							CheckBox cb = (CheckBox) v;
							if (cb.isChecked()) {
								receiveNames = Tool.getStringValue(item
										.getReceiveNames());
								helper.setText(R.id.tv_receiveName, "发送给:"
										+ receiveNames);
							} else {
								receiveNames = Tool.getStringValue(item.getReceiveNames()).substring(0, 25)
										+ "......";
								helper.setText(R.id.tv_receiveName, "发送给:"
										+ receiveNames);
							}

						}
					});

				} else {
					helper.getView(R.id.cb_show).setVisibility(View.GONE);
				}
				helper.setText(R.id.tv_receiveName, "发送给:" + receiveNames);

				// 内容
				String content = item.getContent();
				if (Tool.isEmpty(content)) {
					helper.getView(R.id.tv_content).setVisibility(View.GONE);
				} else {
					helper.getView(R.id.tv_content).setVisibility(View.VISIBLE);
					// The content is rendered as HTML, with embedded images loaded by
					// HtmlImageGetter into this same TextView.
					helper.setText( R.id.tv_content,Html.fromHtml(content , new HtmlImageGetter(getActivity(), helper.getTextView(R.id.tv_content)),null));
				}

				// 已读未读
				TextView tv_read_count = helper.getView(R.id.tv_read_count);
				
				int isReadCount = item.getIsReadCount(); // 已读数
				int unReadCount = item.getUnReadCount(); // 未读数

				// A row still flagged as sending shows "消息正在发送" with no click action. Otherwise
				// the label depends on the counts: both zero shows the sending text, zero unread
				// shows "全部已确认", and anything else shows the unread count. For example, 5 read and
				// 3 unread gives "3人未确认".
				if (item.isSending()) {
					tv_read_count.setText("消息正在发送");
					tv_read_count.setOnClickListener(null);
					tv_read_count.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_unchoose_small, 0, 0, 0);
				} else {
					if (unReadCount == 0 && isReadCount == 0) {
						tv_read_count.setText("消息正在发送");
						tv_read_count.setOnClickListener(null);
						tv_read_count.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_unchoose_small, 0, 0, 0);
					} else if (unReadCount == 0) {
						tv_read_count.setText("全部已确认");
						tv_read_count.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_choose_small, 0, 0, 0);
					} else {
						tv_read_count.setText(unReadCount + "人未确认");
						tv_read_count.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_unchoose_small, 0, 0, 0);
					}
					// For rows not flagged as sending, this listener is set after the label
					// branches above, so it replaces the null set in the both-zero case.
					tv_read_count.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), HomeworkConfirmActivty.class);
							intent.putExtra("message", item);
							getParentFragment().startActivityForResult(intent, 110);
							getActivity().overridePendingTransition(R.anim.slide_in_from_right,
									R.anim.slide_out_to_left);
							selectPosition = position;
						}
					});
				}

				// Both the content text and the row container open the detail screen.
				helper.getView(R.id.tv_content).setOnClickListener(clickListener);
				helper.getView(R.id.ll).setOnClickListener(clickListener);

				GridView gv = helper.getView(R.id.gv);
				// 图片
				List<ResOrPhoto> gvDatas = item.getResOrPhoto();
				gv.setAdapter(new CommonAdapter<ResOrPhoto>(getActivity(), gvDatas, R.layout.item_imageview) {

					@Override
					public void convert(ViewHolder helper, ResOrPhoto item, int position) {
						// Thumbnails request the "_256_256" variant via Utils.addImagePixel, while
						// the gallery below receives the plain URLs.
						helper.setImageUrl(R.id.iv, Utils.addImagePixel(item.getImgUrl(), "_256_256"));
					}
				});

				// One map per image under the key "url", passed to the image viewer together with
				// the tapped position.
				final ArrayList<Map<String, String>> photos = new ArrayList<Map<String, String>>();
				for (ResOrPhoto res : gvDatas) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("url", res.getImgUrl());
					photos.add(map);
				}

				gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
						Intent intent = new Intent(getActivity(), Activity_ShowImgContent.class);
						intent.putExtra("viewList", photos);
						intent.putExtra("position", position);
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
					}
				});

				TextView tv_delete = helper.getView(R.id.tv_delete);
				tv_delete.setVisibility(View.VISIBLE);
				tv_delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Deletion rights are decided here. With no stored teaId, only the
						// message's creator gets the confirm dialog. When teaId holds JSON, its
						// "data" list is read: an empty list falls back to the creator check.
						// Otherwise, an entry whose id equals the message's classId or receiveId
						// allows deletion with an empty createTime, and failing that the creator
						// check applies. For example, data [{id:7}] and classId 7 shows the
						// dialog.
						if (TextUtils.isEmpty("" + SPUtils.get(getActivity(), "teaId", ""))) {
							if (UserSP.getAccountId(getActivity()).equals(Tool.getLongValue(item.getCreator()))) {
								DialogUtil.showDeleteClassCircle(getActivity(), "确定删除这条家庭作业吗？",
										new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												deleteSchoolMsg(Tool.getLongValue(item.getId()),
														Tool.getStringValue(item.getCreateTime()));
											}
										});
							}
						} else {
							String jsonstr = "" + SPUtils.get(getActivity(), "teaId", "");
							Gson gson = new Gson();
							Map<String, Object> mapR = gson.fromJson(jsonstr, new TypeToken<Map<String, Object>>() {
							}.getType());
							List<Map<String, Object>> list_teaId = (List<Map<String, Object>>) mapR.get("data");

							if (list_teaId.size() == 0) {
								if (UserSP.getAccountId(getActivity()).equals(Tool.getLongValue(item.getCreator()))) {
									DialogUtil.showDeleteClassCircle(getActivity(), "确定删除这条家庭作业吗？",
											new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													deleteSchoolMsg(Tool.getLongValue(item.getId()),
															Tool.getStringValue(item.getCreateTime()));

												}
											});
								}

							} else {
								boolean bool = false;
								for (int i = 0; i < list_teaId.size(); i++) {
									if (Tool.getLongValue2(list_teaId.get(i).get("id")) == Tool
											.getLongValue2(item.getClassId())
											|| Tool.getLongValue2(list_teaId.get(i).get("id")) == Tool
													.getLongValue2(item.getReceiveId())) {
										bool = true;
									}
								}

								if (bool) {
									DialogUtil.showDeleteClassCircle(getActivity(), "确定删除这条家庭作业吗？",
											new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													deleteSchoolMsg(Tool.getLongValue(item.getId()), "");
												}
											});
								} else if (UserSP.getAccountId(getActivity()).equals(
										Tool.getLongValue(item.getCreator()))) {
									DialogUtil.showDeleteClassCircle(getActivity(), "确定删除这条家庭作业吗？",
											new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													deleteSchoolMsg(Tool.getLongValue(item.getId()),
															Tool.getStringValue(item.getCreateTime()));

												}
											});
								}
							}
						}
					}
				});

			}
		};

		lv.setAdapter(adapter);
	}

	/**
	 * 刷新某条消息状态
	 * 
	 * @param message
	 */
	public void onRefreshReply(Message message) {
		// Replaces the row at selectPosition with the message returned from the detail or confirm
		// screen.
		mData.set(selectPosition, message);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 刷新家庭作业消息
	 */
	public void onRefreshHomeWork(Message message) {
		// Drops the row at selectPosition; the message argument is not read.
		mData.remove(selectPosition);
		adapter.notifyDataSetChanged();
	}

	private void deleteSchoolMsg(String infId, String createTime) {
		AjaxParams ajaxParams = new AjaxParams();
		// Only infId is sent. After success the user sees a toast and the list reloads from the
		// server.
		ajaxParams.put("infId", infId);

		String url = getString(R.string.APP_DELMSG_BYID);

		Http.post(getActivity(), url, ajaxParams, new AjaxCallBack<Map<String, Object>>() {
			@Override
			public void onSuccess(Map<String, Object> t) {
				super.onSuccess(t);

				Tool.Toast(getActivity(), "删除成功!");
				onRefresh();
			}
		});
	}

	/**
	 * 获取消息的未读数
	 * 
	 * @param infId
	 */
	private void findMsgStatus(final String infId) {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("infId", infId);
		ajaxParams.put("acctId", UserSP.getAccountId(getActivity()));

		// Runs without a progress dialog because it is triggered in the background by the handler.
		Http.postNoProgressDialog(getActivity(), getString(R.string.APP_FIND_MSG_STATUS), ajaxParams,
				new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);

						Map<String, Object> map = (Map<String, Object>) t.get("data");
						// Every row whose id equals infId gets the new counts and loses its
						// sending flag, and the list is then redrawn.
						for (Message msg : mData) {
							if (Tool.getLongValue(msg.getId()).equals(infId)) {
								msg.setSending(false);
								msg.setIsReadCount(Tool.getIntValue(map.get("isReadCount")));
								msg.setUnReadCount(Tool.getIntValue(map.get("unReadCount")));
							}
						}
						adapter.notifyDataSetChanged();
					}
				});
	}

	/**
	 * Created in initLayout with the no-argument constructor, so it runs on the main thread's
	 * looper; it expects an "infId" string in the message's Bundle.
	 */
	public class Handler_Homework extends Handler {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Bundle bd = msg.getData();
			findMsgStatus(bd.getString("infId"));
		}
	}
}
