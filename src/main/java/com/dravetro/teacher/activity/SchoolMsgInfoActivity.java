/*
 * Shows the details of one school notice, passed in the launching Intent as a serialized Message:
 * the author's avatar and name, the creation time, HTML content, the recipient list and the
 * read-confirmation counts. Image and PDF attachments are merged into one grid. Tapping an image
 * opens an image viewer; tapping a PDF opens a local copy or a download screen. A Handler
 * registered with the application object lets other code trigger findMsgStatus, which reloads the
 * confirmation counts from the server. The message is handed back to the caller with result 220
 * when leaving with BACK, or 240 after a successful delete.
 */
package com.dravetro.teacher.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.CommonAdapter;
import com.dravetro.teacher.MyApplication;
import com.dravetro.teacher.R;
import com.dravetro.teacher.ViewHolder;
import com.dravetro.teacher.bean.Enclosure;
import com.dravetro.teacher.bean.Message;
import com.dravetro.teacher.bean.ResOrPhoto;
import com.dravetro.teacher.util.DialogUtil;
import com.dravetro.teacher.util.HtmlImageGetter;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.Tool;
import com.dravetro.teacher.util.UserSP;
import com.dravetro.util.FileUtils;
import com.dravetro.util.SubStrUtil;
import com.dravetro.util.Utils;
import com.dravetro.widget.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class SchoolMsgInfoActivity extends BaseActivity {
	private CheckBox cb_show;
	private TextView tv_teacher_name, tv_createTime, tv_receiveName, tv_content, tv_read_count;
	private GridView gv;
	private CircleImageView iv_teacher_icon;
	private Message message;
	/**
	 * Holds the recipient text currently shown, either full or cut to 25 characters; the checkbox
	 * listener reassigns it on each toggle.
	 */
	private String receiveNames = "";
	/** 接收确认状态刷新通知 */
	private Handler_SchoolMsginfo handler = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schoolmsg_info);
		findviewid();
		initview();
	}
	public void findviewid() {
		iv_teacher_icon = (CircleImageView) findViewById(R.id.iv_teacher_icon);
		gv = (GridView) findViewById(R.id.gv);
		cb_show = (CheckBox) findViewById(R.id.cb_show);
		tv_teacher_name = (TextView) findViewById(R.id.tv_teacher_name);
		tv_createTime = (TextView) findViewById(R.id.tv_createTime);
		tv_receiveName = (TextView) findViewById(R.id.tv_receiveName);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_read_count = (TextView) findViewById(R.id.tv_read_count);
		// The listener is set again in initview, where a message that is still sending removes it.
		tv_read_count.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// Clear the application-wide handler only if it is still this screen's; a newer instance
		// of this screen may have registered its own, and clearing it would stop that instance's
		// refreshes.
		if (MyApplication.getInstance().getHandlerSchoolMsgInfo() == handler) {
			MyApplication.getInstance().setHandlerScoolMsgInfo(null);
		}
		super.onDestroy();
	}

	public void initview() {
		initTitle("通知详情", R.drawable.delete_button_bg);
		handler=new Handler_SchoolMsginfo();
		MyApplication.getInstance().setHandlerScoolMsgInfo(handler);
		message = (Message) getIntent().getSerializableExtra("message");
		// When the current account created the notice, its own stored avatar is used instead of
		// the image carried in the message.
		if (UserSP.getAccountId(this).equals(Tool.getLongValue(message.getCreator()))) {
			iv_teacher_icon.setImageURL(UserSP.getUserImage(this));
		}else {
			iv_teacher_icon.setImageURL(Tool.getStringValue(message.getResCenterImage()));//老师头像
		}
		tv_teacher_name.setText(Tool.getStringValue(message.getCreatorName()) + "老师");
		tv_createTime.setText(Tool.getStringValue(message.getCreateTime()));
		tv_content.setText(Html.fromHtml(Tool.getStringValue(message.getContent()), new HtmlImageGetter(this, tv_content), null));
		//发送给
		receiveNames = Tool.getStringValue(message.getReceiveNames());
		// A 30-character list shows its first 25 characters plus "......" and reveals the checkbox
		// that expands it; 25 characters or fewer are shown whole with the checkbox hidden.
		if (receiveNames.length() > 25) {
			cb_show.setVisibility(View.VISIBLE);
			receiveNames = receiveNames.substring(0, 25) + "......";
			cb_show.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					CheckBox cb = (CheckBox) arg0;
					if (cb.isChecked()) {
						receiveNames = Tool.getStringValue(message.getReceiveNames());
						tv_receiveName.setText("发送给:" + receiveNames);
					} else {
						// The checked branch has just restored the full text, so truncating again
						// starts from the full list rather than from an already cut string.
						receiveNames = receiveNames.substring(0, 25) + "......";
						tv_receiveName.setText("发送给:" + receiveNames);
					}
				}
			});
		} else {
			cb_show.setVisibility(View.GONE);
		}
		tv_receiveName.setText("发送给:" + receiveNames);
		//阅读数量，总数量
		int isReadCount = message.getIsReadCount();
		int unReadCount = message.getUnReadCount();
		// With 3 read and 2 unread the text becomes "未确认(2/5)"; when both counts are 0,
		// isReadCount equals all and the all-confirmed text is shown.
		int all = isReadCount + unReadCount; 
		if (isReadCount == all) {
			tv_read_count.setText("全部已确认");
		}else {
			tv_read_count.setText("未确认("+unReadCount+"/"+all+")");
		}
		// A message still being sent overrides the count text and disables the click, so the
		// confirmation detail screen cannot be opened yet.
		if (message.isSending()) {
			tv_read_count.setText("消息正在发送");
			tv_read_count.setOnClickListener(null);
		}else {
			tv_read_count.setOnClickListener(this);
		}
		//附件
				final List<ResOrPhoto> gvDatas = new ArrayList<ResOrPhoto>();
				final List<Enclosure> enclosureList = new ArrayList<Enclosure>();
				gvDatas.addAll(message.getResOrPhoto());
				enclosureList.addAll(message.getEnclosureList());
				for (Enclosure enclosure : enclosureList) {
					ResOrPhoto rPhotos = new ResOrPhoto();
					if ("img".equals(Tool.getStringValue(enclosure.getType()))) {
						rPhotos.setImgUrl(Tool.getStringValue(enclosure.getEnclosureFile()));
						rPhotos.setType(Tool.getStringValue(enclosure.getType()));
						rPhotos.setResName(Tool.getStringValue(enclosure.getResName()));
						gvDatas.add(rPhotos);
					}else if ("pdf".equals(Tool.getStringValue(enclosure.getType()))) {
						rPhotos.setImgUrl(Tool.getStringValue(enclosure.getEnclosureFile()));
						rPhotos.setType(Tool.getStringValue(enclosure.getType()));
						rPhotos.setResName(Tool.getStringValue(enclosure.getResName()));
						rPhotos.setFileSize(enclosure.getFileSize());
						gvDatas.add(rPhotos);
					} 
				}
		gv.setAdapter(new CommonAdapter<ResOrPhoto>(this, gvDatas, R.layout.item_imageview) {
			@Override
			public void convert(ViewHolder helper, ResOrPhoto item, int position) {
				// Images with a resName load their URL as is; those without get the "_256_256"
				// pixel suffix added by Utils.addImagePixel. PDFs show their name over a document
				// icon.
				if ("img".equals(Tool.getStringValue(item.getType()))) {
					if (!Tool.isEmpty(Tool.getStringValue(item.getResName()))) {
						helper.setImageUrl(R.id.iv, Tool.getStringValue(item.getImgUrl()));
					} else {
						helper.setImageUrl(R.id.iv,Utils.addImagePixel(item.getImgUrl(), "_256_256"));
					}
				} else if ("pdf".equals(Tool.getStringValue(item.getType()))) {
					TextView tv_title = helper.getView(R.id.tv_title);
					tv_title.setVisibility(View.VISIBLE);
					tv_title.setText(Tool.getStringValue(item.getResName()));
					ImageView iv = helper.getView(R.id.iv);
					iv.setImageResource(R.drawable.icon_document);
					Utils.setMargins(iv, 40, 20, 40, 45);
				}
				
			}
		});
		//查看大图
				final ArrayList<Map<String, String>> photos = new ArrayList<Map<String, String>>();
				for (ResOrPhoto resOrPhoto : gvDatas) {
					if ("img".equals(Tool.getStringValue(resOrPhoto.getType()))) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("url", Tool.getStringValue(resOrPhoto.getImgUrl()));
					photos.add(map);
					}
				}
				gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
						// Unlike the adapter, the type is compared here without
						// Tool.getStringValue.
						if ("img".equals(gvDatas.get(position).getType())) {
							Intent intent = new Intent(SchoolMsgInfoActivity.this, Activity_ShowImgContent.class);
							intent.putExtra("viewList", photos);
							intent.putExtra("position", ResOrPhoto.imagePosition(gvDatas, position));
							startActivity(intent);
						}else if ("pdf".equals(gvDatas.get(position).getType())) {
							// The local copy is looked up under the SD path in the "dayangres"
							// folder, named by the full file name that SubStrUtil takes from the
							// attachment URL; the folder is created before the existence check.
							String target = FileUtils.getSDPath() + File.separator + "dayangres" + File.separator + new SubStrUtil(gvDatas.get(position).getImgUrl()).getFullName();
							FileUtils.createFolder(FileUtils.getSDPath() + File.separator + "dayangres");
							File file = new File(target);
							if (file.exists()) {
								Uri uri = Uri.parse(target);
								Intent intent = new Intent(SchoolMsgInfoActivity.this,MuPDFActivity.class);
								intent.setAction(Intent.ACTION_VIEW);
								intent.setData(uri);
								startActivity(intent);
							}else {
								Intent intent=new Intent(SchoolMsgInfoActivity.this,DownloadEnclosureActivity.class);
								intent.putExtra("resName", gvDatas.get(position).getResName());
								intent.putExtra("imgUrl", gvDatas.get(position).getImgUrl());
								intent.putExtra("fileSize", gvDatas.get(position).getFileSize());
								startActivity(intent);
							}
						}
						// Runs for every tapped item, whatever branch was taken.
						overridePendingTransition(R.anim.slide_in_from_right,R.anim.slide_out_to_left);
					}
				});
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Request code 100 pairs with onActivityResult, which takes back the confirmation screen's
		// updated message.
		case R.id.tv_read_count://点击阅读确认
			Intent intent = new Intent(this, HomeworkConfirmActivty.class);
			intent.putExtra("message", message);
			intent.putExtra("title", "通知确认详情");
			intent.putExtra("style", "schoolmsg");
			startActivityForResult(intent, 100);
			overridePendingTransition(R.anim.slide_in_from_right,R.anim.slide_out_to_left);
			break;
		case R.id.btnRight:
			// Deletion is sent only after the user confirms the dialog.
			DialogUtil.showDeleteClassCircle(SchoolMsgInfoActivity.this, "确定删除这条学校通知吗？", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteSchoolMsg(Tool.getLongValue(message.getId()));
				}
			});
			break;

		default:
			break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 220 replaces the message; the views are not redrawn here, but the replaced
		// message is what back() and a delete return to the caller.
		if (requestCode == 100 && resultCode ==220) {
			message = (Message) data.getSerializableExtra("message");
		}
	}
	private void deleteSchoolMsg(String infId) {
		AjaxParams ajaxParams=new AjaxParams();
		ajaxParams.put("infId", infId);
		// No failure callback is overridden, so on error the screen stays open and no result is
		// set. On success the deleted message is returned with result 240 and the screen closes.
		Http.post(this, this.getString(R.string.APP_DELMSG_BYID), ajaxParams, new AjaxCallBack<Map<String, Object>>() {
			@Override
			public void onSuccess(Map<String, Object> t) {
				super.onSuccess(t);
				Tool.Toast(SchoolMsgInfoActivity.this, "删除成功!");
				Intent intent=new Intent();
				intent.putExtra("message", message);
				SchoolMsgInfoActivity.this.setResult(240,intent);
				SchoolMsgInfoActivity.this.finish();
			}
		});
	}
	/**
	 * Returns the current message with result 220 so the caller can update its copy.
	 */
	public void back() {
		Intent intent=new Intent();
		intent.putExtra("message", message);
		SchoolMsgInfoActivity.this.setResult(220,intent);
		SchoolMsgInfoActivity.this.finish();
		overridePendingTransition(R.anim.slide_in_from_left,R.anim.slide_out_to_right);
	}
	/**
	 * Posts the notice id and the current account id, then reads both counts from the "data" map
	 * of the response and applies the same text rule as initview. It also restores the click
	 * listener that a sending message had removed.
	 */
	private void findMsgStatus(String infId) {
		AjaxParams ajaxParams=new AjaxParams();
		ajaxParams.put("infId", infId);
		ajaxParams.put("acctId", UserSP.getAccountId(this));
		Http.postNoProgressDialog(this, getString(R.string.APP_FIND_MSG_STATUS), ajaxParams, new AjaxCallBack<Map<String, Object>>() {
			@Override
			public void onSuccess(Map<String, Object> t) {
				super.onSuccess(t);
				Map<String, Object> map = (Map<String, Object>) t.get("data");
				int isReadCount = Tool.getIntValue(map.get("isReadCount"));
				int unReadCount = Tool.getIntValue(map.get("unReadCount"));
				int all = isReadCount + unReadCount; 
				if (isReadCount == all) {
					tv_read_count.setText("全部已确认");
				}else {
					tv_read_count.setText("未确认("+unReadCount+"/"+all+")");
				}
				tv_read_count.setOnClickListener(SchoolMsgInfoActivity.this);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean back;
		// BACK is consumed here so the result is always set before finishing; other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			back=true;
		}else {
			back=super.onKeyDown(keyCode, event);
		}
		return back;
	}
	/**
	 * Non-static inner class, so each message reaches this activity instance; it expects the
	 * notice id under "infId" in the message's data Bundle.
	 */
	public class Handler_SchoolMsginfo extends Handler{
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Bundle bd=msg.getData();
			findMsgStatus(bd.getString("infId"));
			
		}
	}

}
