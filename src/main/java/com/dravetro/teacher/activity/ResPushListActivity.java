/*
 * Shows a paged list of the teacher's pushed messages, each row with an attachment grid and a
 * comment thread, and lets the user open attachments, comment, reply and delete their own replies.
 * getData posts the account, a fixed message type and the page position, then hands the returned
 * data map to the inherited onFinishgetDate with Message as the element class. setAdapter builds
 * the row adapter, and each row builds its own grid list and flattened reply list, which its click
 * listeners capture. createComment and deleteReply post to the server and then change the row's
 * Message reply data in place before calling notifyDataSetChanged, so the row is rebuilt from that
 * data. answerDialog is shared so the comment callback can close the most recently opened dialog.
 */
package com.dravetro.teacher.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dravetro.teacher.CommonAdapter;
import com.dravetro.teacher.R;
import com.dravetro.teacher.ViewHolder;
import com.dravetro.teacher.bean.Enclosure;
import com.dravetro.teacher.bean.FeedBackPojo;
import com.dravetro.teacher.bean.Message;
import com.dravetro.teacher.bean.MessageReply;
import com.dravetro.teacher.bean.MessageReplyTwo;
import com.dravetro.teacher.bean.ResOrPhoto;
import com.dravetro.teacher.resource.ResourceDetailActivity;
import com.dravetro.teacher.util.DialogUtil;
import com.dravetro.teacher.util.HtmlImageGetter;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.HttpConstant;
import com.dravetro.teacher.util.Tool;
import com.dravetro.teacher.util.UserSP;
import com.dravetro.teacher.widget.XListViewActivity;
import com.dravetro.util.DateUtil;
import com.dravetro.util.FileUtils;
import com.dravetro.util.NullStringToEmptyAdapterFactory;
import com.dravetro.util.SubStrUtil;
import com.dravetro.util.Utils;
import com.dravetro.util.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ResPushListActivity extends XListViewActivity<Message> {
	/**
	 * Holds the latest comment dialog, and each tap on the answer icon or a reply replaces it.
	 * createComment is only reached from that dialog's button, so the field is set before any post
	 * can succeed and cancel it.
	 */
	private Dialog answerDialog;
	/**
	 * Sent with every query, so this screen only ever requests this one message type.
	 */
	private static final String MSGTYPE = "1";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle("推送记录");
	}

	@Override
	public void getData() {
		// Paging uses the inherited pageSize and pageNumber fields, which are sent as strings.
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("accountId", UserSP.getAccountId(this));
		ajaxParams.put("msgType", MSGTYPE);
		ajaxParams.put("versionFlag", "2");
		ajaxParams.put("pageSize", pageSize + "");
		ajaxParams.put("pageNumber", pageNumber + "");
		Http.post(this, getString(R.string.APP_QUERYMSG), ajaxParams,
				new AjaxCallBack<Map<String, Object>>() {
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						// Only the "data" entry is passed on, and the cast assumes it holds a map.
						onFinishgetDate((Map<String, Object>) t.get("data"),Message.class);
					}
				});
	}

	@Override
	public void setAdapter() {
		adapter = new CommonAdapter<Message>(this, mData,
				R.layout.item_homework) {
			@Override
			public void convert(final ViewHolder helper, final Message item,final int position) {
				//加载老师头像
				String image = UserSP.getUserImage(ResPushListActivity.this);
				// Every row shows the signed-in user's stored image rather than anything from the
				// message. A bundled default is used when that stored URL is empty.
				if (!Tool.isEmpty(image)) {
					helper.setImageUrl(R.id.iv_teacher_icon, image);
				} else {
					helper.setImageResource(R.id.iv_teacher_icon,
							R.drawable.default_user);
				}
				// teacher info
				helper.setText(R.id.tv_teacher_name,Tool.getStringValue(item.getCreatorName()) + "老师");
				helper.setText(R.id.tv_createTime, Tool.getStringValue(item.getCreateTime()));
				//朋友圈时间格式
				helper.setText(R.id.tv_friendlyTime,DateUtil.friendlyTime(Tool.getStringValue(item.getCreateTime())));
				// receiver infos
				helper.setText(R.id.tv_receiveName, "发送给:\n["+ Tool.getStringValue(item.getReceiveNames()) + "]");
				// Rows are recycled, so the VISIBLE branch has to undo a GONE left by an earlier
				// row with empty content.
				String content = Tool.getStringValue(item.getContent());
				if (Tool.isEmpty(content)) {
					helper.getView(R.id.tv_content).setVisibility(View.GONE);
				} else {
					helper.getView(R.id.tv_content).setVisibility(View.VISIBLE);
					//实现相对路径转化http路径
					helper.setText(R.id.tv_content, Html.fromHtml(content, new HtmlImageGetter(ResPushListActivity.this, helper.getTextView(R.id.tv_content)), null));
				}

				// 隐藏删除按钮
				helper.getView(R.id.tv_delete).setVisibility(View.INVISIBLE);
				// GridListView
				GridView gv = helper.getView(R.id.gv);
				// GridListView Data
				final List<ResOrPhoto> gvDatas = new ArrayList<ResOrPhoto>();
				// Enclosure
				List<Enclosure> enclosureList = new ArrayList<Enclosure>();
				// The grid lists the message's own resource or photo entries first, then one entry
				// per enclosure, appended in order.
				gvDatas.addAll(item.getResOrPhoto());
				enclosureList.addAll(item.getEnclosureList());
				// Each enclosure copies its file path into imgUrl and keeps its type. img entries
				// carry only those two values, while pdf, video and any other type also copy the
				// name and size. All four branches append, so every enclosure reaches the grid.
				for (Enclosure enclosure : enclosureList) {
					ResOrPhoto rPhotos = new ResOrPhoto();
					rPhotos.setImgUrl(Tool.getStringValue(enclosure
							.getEnclosureFile()));
					rPhotos.setType(Tool.getStringValue(enclosure.getType()));
					if ("img".equals(Tool.getStringValue(enclosure.getType()))) {
						gvDatas.add(rPhotos);
					} else {
						if ("pdf".equals(Tool.getStringValue(enclosure.getType()))) {
							rPhotos.setResName(Tool.getStringValue(enclosure.getResName()));
							rPhotos.setFileSize(enclosure.getFileSize());
							gvDatas.add(rPhotos);
							
						} else if ("video".equals(Tool.getStringValue(enclosure.getType()))) {
							rPhotos.setResName(Tool
									.getStringValue(enclosure.getResName()));
							rPhotos.setFileSize(enclosure.getFileSize());
							gvDatas.add(rPhotos);
						} else {
							rPhotos.setResName(Tool.getStringValue(enclosure.getResName()));
							rPhotos.setFileSize(enclosure.getFileSize());
							gvDatas.add(rPhotos);
						}
					}
				}
				gv.setAdapter(new CommonAdapter<ResOrPhoto>(
						ResPushListActivity.this, gvDatas,
						R.layout.item_imageview) {

					@SuppressWarnings("deprecation")
					@Override
					public void convert(ViewHolder helper, ResOrPhoto item,int position) {
						// An img with a nonzero resId shows a title and gets a bottom margin of
						// 45, and a plain img shows only the picture. pdf, video and other types
						// each show a fixed icon with their title and margins of 40, 20, 40, 45.
						if ("img".equals(Tool.getStringValue(item.getType()))) {
							if (item.getResId() != 0) {
								TextView tv_title=helper.getView(R.id.tv_title);
								tv_title.setVisibility(View.VISIBLE);
								tv_title.setText(Tool.getStringValue(item.getResName()));
								ImageView iv=helper.getView(R.id.iv);
								helper.setImageUrl(iv, Tool.getStringValue(item.getImgUrl()));
								Utils.setMargins(iv, 0, 0, 0,45);
							} else {
								helper.setImageUrl(R.id.iv, Tool.getStringValue(item.getImgUrl()));
							}
						} else if ("pdf".equals(Tool.getStringValue(item.getType()))) {
							TextView tv_title=helper.getView(R.id.tv_title);
							tv_title.setVisibility(View.VISIBLE);
							tv_title.setText(Tool.getStringValue(item.getResName()));
							ImageView iv=helper.getView(R.id.iv);
							iv.setImageResource(R.drawable.icon_document);
							Utils.setMargins(iv, 40, 20, 40,45);
						} else if ("video".equals(Tool.getStringValue(item.getType()))) {
							TextView tv_title=helper.getView(R.id.tv_title);
							tv_title.setVisibility(View.VISIBLE);
							tv_title.setText(Tool.getStringValue(item.getResName()));
							ImageView iv=helper.getView(R.id.iv);
							iv.setImageResource(R.drawable.icon_video);
							Utils.setMargins(iv, 40, 20, 40,45);
						} else {
							TextView tv_title=helper.getView(R.id.tv_title);
							tv_title.setVisibility(View.VISIBLE);
							tv_title.setText(Tool.getStringValue(item.getResName()));
							ImageView iv=helper.getView(R.id.iv);
							iv.setImageResource(R.drawable.icon_file_unknown);
							Utils.setMargins(iv, 40, 20, 40,45);
						}
					}
				});

				// Only img entries with resId 0 go to the image viewer. Images with a resId open a
				// resource detail screen instead, so they are left out of photos.
				final ArrayList<Map<String, String>> photos = new ArrayList<Map<String, String>>();
				for (ResOrPhoto resOrPhoto : gvDatas) {
					if ("img".equals(Tool.getStringValue(resOrPhoto.getType()))&& resOrPhoto.getResId() == 0) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("url", Tool.getStringValue(resOrPhoto.getImgUrl()));
						photos.add(map);
					}
				}
				gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						if ("img".equals(gvDatas.get(position).getType())) {
							if (gvDatas.get(position).getResId() != 0) {
								Intent intent = new Intent(ResPushListActivity.this,ResourceDetailActivity.class);
								intent.putExtra("resId", Tool.getLongValue(gvDatas.get(position).getResId()));
								startActivity(intent);
							} else {
								Intent intent = new Intent(ResPushListActivity.this,Activity_ShowImgContent.class);
								intent.putExtra("viewList", photos);
								int at = 0; // the place among the photos, which leave out resources
								// This maps the grid position to an index in photos. For gvDatas
								// [img resId 5, img 0, pdf, img 0], tapping position 3 counts only
								// index 1, so at is 1, the second photo.
								for (int i = 0; i < position; i++)
									if ("img".equals(gvDatas.get(i).getType()) && gvDatas.get(i).getResId() == 0) at++;
								intent.putExtra("position", at);
								startActivity(intent);
							}
						} else if ("pdf".equals(gvDatas.get(position).getType())) {
							// The local copy is expected at the SD path plus dayangres plus the
							// file name that SubStrUtil takes from the URL. If that file exists it
							// opens in MuPDFActivity, otherwise the download screen gets the name,
							// URL and size.
							String target = FileUtils.getSDPath()
									+ File.separator
									+ "dayangres"
									+ File.separator
									+ new SubStrUtil(gvDatas.get(position)
											.getImgUrl()).getFullName();
							// 创建dayangres文件夹
							FileUtils.createFolder(FileUtils.getSDPath()+ File.separator + "dayangres");
							File file = new File(target);
							if (file.exists()) {
								Uri uri = Uri.parse(target);
								Intent intent = new Intent(ResPushListActivity.this,MuPDFActivity.class);
								intent.setAction(Intent.ACTION_VIEW);
								intent.setData(uri);
								startActivity(intent);
							} else {
								Intent intent = new Intent(ResPushListActivity.this,DownloadEnclosureActivity.class);
								intent.putExtra("resName", gvDatas.get(position).getResName());
								intent.putExtra("imgUrl", gvDatas.get(position).getImgUrl());
								intent.putExtra("fileSize", gvDatas.get(position).getFileSize());
								startActivity(intent);
							}
						} else if ("video".equals(gvDatas.get(position).getType())) {
							Intent intent = new Intent(ResPushListActivity.this,MediaPlayPathActivity.class);
							intent.putExtra("title",gvDatas.get(position).getResName());
							intent.putExtra("path",gvDatas.get(position).getImgUrl());
							startActivity(intent);
						} else {
							// Any other type only shows a notice dialog, and no screen is started.
							showMessageDialog();
						}
						// The slide transition is applied after every tap, including the notice
						// case where no activity starts.
						overridePendingTransition(R.anim.slide_in_from_right,R.anim.slide_out_to_left);
					}
				});

				// ListView
				ListView lv = helper.getView(R.id.lv);
				// 0.每条数据的评论
				final List<MessageReply> comments = item.getReply();
				// 1.对上面的数据进行二次加工
				final List<MessageReplyTwo> replies = new ArrayList<MessageReplyTwo>();
				// This flattens the thread: each top-level comment becomes a MessageReplyTwo with
				// an empty freplyName, followed directly by its nested replies. For comments A
				// (with replies a1, a2) and B, the list becomes [A, a1, a2, B]. Rendering and
				// deleteReply both treat an empty freplyName as marking a top-level entry.
				for (MessageReply comment : comments) {
					MessageReplyTwo mReply = new MessageReplyTwo();
					mReply.setId(comment.getId());
					mReply.setReplier(comment.getReplier());
					mReply.setReplyContent(comment.getReplyContent());
					mReply.setReplyName(comment.getReplyName());
					mReply.setCommentId(comment.getCommentId());
					mReply.setReplyId(comment.getReplyId());
					mReply.setReplyClassId(comment.getReplyClassId());
					mReply.setInfId(comment.getInfId());
					mReply.setFreplyName("");
					replies.add(mReply);
					replies.addAll(comment.getReplyList());
				}

				// 2.将二次加工的数据传入list
				if (comments.isEmpty()) {
					// The check is on comments rather than replies, which gives the same result
					// because each comment adds at least one entry.
					helper.getView(R.id.lv).setVisibility(View.GONE);
				}else{
					helper.getView(R.id.lv).setVisibility(View.VISIBLE);
				}
				lv.setAdapter(new CommonAdapter<MessageReplyTwo>(ResPushListActivity.this, replies,R.layout.item_class_circle_reply) {
					@Override
					public void convert(ViewHolder helper,MessageReplyTwo item, int position) {
						TextView tv = helper.getView(R.id.tv);
						ViewUtil.setNoUnderline(tv);
						tv.setTextColor(ResPushListActivity.this.getResources().getColor(R.color.gray_font_meddle));
						// An empty freplyName renders "name: content". Otherwise the entry renders
						// "name", the reply word, "target", then ": content", with both names in
						// blue.
						if (Tool.isEmpty(Tool.getStringValue(item.getFreplyName()))) {
							tv.setText(Html.fromHtml("<font color=#2f719a>" + Tool.getStringValue(item.getReplyName()) + ":</font><font color=#666666>" + Tool.getStringValue(item.getReplyContent()) + "</font>", new HtmlImageGetter(ResPushListActivity.this, tv), null));
						} else {
							tv.setText(Html.fromHtml("<font color=#2f719a>" + Tool.getStringValue(item.getReplyName()) + "</font><font color=#666666>回复</font><font color=#2f719a>" + Tool.getStringValue(item.getFreplyName()) + "</font><font color=#666666>:" + Tool.getStringValue(item.getReplyContent()) + "</font>",new HtmlImageGetter(ResPushListActivity.this, tv), null));
						}
					}
				});

				helper.getView(R.id.iv_answer).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String hint = "评论" + item.getCreatorName();
						answerDialog =  DialogUtil.answerDialog(
								ResPushListActivity.this, item, hint,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Empty input is ignored. A new comment on the message is
										// posted with replyId and commentId both 0.
										if (!Tool.isEmpty(DialogUtil.getStrEditText())) {
											createComment(item,DialogUtil.getStrEditText(), 0, 0);
										}
									}
								});
					}
				});
				
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							final int position, long id) {
						String hint = "回复" + replies.get(position).getReplyName();
						answerDialog = DialogUtil.answerDialog(ResPushListActivity.this,replies.get(position), hint,new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!Tool.isEmpty(DialogUtil.getStrEditText())) {
									// When the tapped entry's commentId is 0, its own id is sent
									// as both replyId and commentId. Otherwise its id is sent
									// together with its commentId.
									if (replies.get(position).getCommentId() == 0) {
										createComment(
												item, 
												DialogUtil.getStrEditText(),
												replies.get(position).getId(),
												replies.get(position).getId());
									} else {
										createComment(
												item, 
												DialogUtil.getStrEditText(),
												replies.get(position).getId(),
												replies.get(position).getCommentId());
									}
								}
							}
						});
					}
				});
				
				lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {
						// The delete option appears only when the stored account id equals the
						// entry's replier. Returning true consumes the long press either way, so
						// no item click follows.
						if (UserSP.getAccountId(ResPushListActivity.this)
								.equals(Tool.getLongValue(replies.get(position)
										.getReplier()))) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									ResPushListActivity.this);
							builder.setItems(new String[] { "删除" },new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											deleteReply(item,
													comments, replies, position);
										}
									});
							builder.show();
						}
						return true;
					}
				});

			}
		};
		// This lv is the inherited list field, not the row-local lv declared inside convert.
		lv.setAdapter(adapter);
	}

	// 创建评论
	private void createComment(final Message item, String reply,long replyId, long commentId) {
		// The message id, both ids and the text are wrapped in a FeedBackPojo with an empty list,
		// then sent as a single JSON field.
		FeedBackPojo backpojo = new FeedBackPojo(ResPushListActivity.this, Tool.getLongValue2(item.getId()), replyId, commentId,reply, new ArrayList<>());
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("replyPojo", new Gson().toJson(backpojo));
		Http.post(ResPushListActivity.this,getString(R.string.APP_ADD_TEAREPLY),ajaxParams,new AjaxCallBack<Map<String, Object>>() {
				@Override
				public void onSuccess(Map<String, Object> t) {
					String code = (String) t.get("code");
					// Only the success code is handled. Any other code leaves the typed text and the
					// dialog open.
					if (HttpConstant.SUCESS_CODE.equals(code)) {
						DialogUtil.clearEditText();
						// The factory is registered on this Gson only for this parse. Each map in
						// "data" is serialized back to JSON and read as a MessageReply.
						Gson gson = new GsonBuilder().registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory<MessageReply>()).create();
						ArrayList<MessageReply> messageReply= new ArrayList<MessageReply>();
						List<Map<String, Object>> messageReply_mp = (List<Map<String, Object>>) t.get("data");
						for (Map<String, Object> map2 : messageReply_mp) {
							String json = gson.toJson(map2);
							MessageReply item1 = gson.fromJson(json,
									MessageReply.class);
							messageReply.add(item1);
						}
						// The server's list replaces the message's whole reply list in place.
						// notifyDataSetChanged then rebuilds this row's flattened replies from it,
						// and the dialog is closed after that.
						List<MessageReply> replies = item.getReply();
						replies.clear();
						replies.addAll(messageReply);
						adapter.notifyDataSetChanged();
						answerDialog.cancel();
					}
				}
			});
	}

	private void deleteReply(final Message message,
			final List<MessageReply> comments,
			final List<MessageReplyTwo> replies, final int position) {
		// Sends the account, the message id and the id of the long-pressed entry. position indexes
		// the flattened list captured when the row was bound.
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("accountId", UserSP.getAccountId(this));
		ajaxParams.put("infId",Tool.getLongValue(message.getId()));
		ajaxParams.put("replyId", Tool.getLongValue(replies.get(position).getId()));
		Http.post(this, getString(R.string.APP_DEL_TEA_REPLYINFO), ajaxParams,new AjaxCallBack<Map<String, Object>>() {
			public void onSuccess(Map<String, Object> t) {
				super.onSuccess(t);
				// An empty freplyName marks a top-level comment, which is removed from comments by
				// id along with its nested replies. Breaking right after remove avoids a
				// ConcurrentModificationException from continuing the for-each loop.
				if (Tool.isEmpty(replies.get(position).getFreplyName())) {
					for (MessageReply mr : comments) {
						if (mr.getId() == replies.get(position).getId()) {
							comments.remove(mr);
							break;
						}
					}
				} else {
					// A nested reply is searched for in each comment's reply list. The break only
					// leaves the inner loop, so the outer loop still visits every comment.
					for (MessageReply mr : comments) {
						List<MessageReplyTwo> lt = mr.getReplyList();
						for (MessageReplyTwo mrt : lt) {
							if (mrt.getId() == replies.get(position).getId()) {
								lt.remove(mrt);
								break;
							}
						}
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * The dialog's button listener is empty, so pressing it has no further effect here.
	 */
	private void showMessageDialog() {
		DialogUtil.showComementStatusDialog(this, "您的手机暂不支持查看该附件，请移步人人通空间查看哦！", "知道了", new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}
}
