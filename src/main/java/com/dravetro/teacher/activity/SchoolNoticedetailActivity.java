/*
 * Shows one school notice passed in the intent as "data": sender, time, text and a grid of
 * attachments built from the notice's photos plus its img and pdf enclosures. The "style" extra
 * picks the mode: "1" is the sent view, with a confirmation tally and a delete action, and any
 * other value is the received view, with a confirm button while the notice is unread. The activity
 * registers its Handler_SchoolNoticeDetail with MyApplication, so a message carrying "infId" makes
 * findMsgStatus reload the tally from the server. Every exit returns the message in the result
 * intent, with code 220 for the sent view and after a delete, and 210 otherwise.
 */
package com.dravetro.teacher.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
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
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.HttpConstant;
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

public class SchoolNoticedetailActivity extends BaseActivity{

	/**
	 * Result code that back() sends when the screen was not opened in the sent view.
	 */
	private static final int RESULTCODE = 210;
	/**
	 * Result code for the sent view, used both on back and after a delete, so the caller cannot
	 * tell those two exits apart by code alone.
	 */
	private static final int RESULTCODE2 = 220;
	private TextView tv_createTime;
	private TextView tv_content;
	private TextView tv_read;
	private GridView gv;
	private TextView tv_read_count;
	private Message message;
	/**
	 * Written into the message when the confirm request succeeds, so the message returned by
	 * back() no longer counts as unread.
	 */
	private static final String ISREAD = "1" ; //已读
	private static final String NOREAD = "2" ; //未读
	private TextView schoolnotice_back;
	private CircleImageView iv_teacher_icon;
	private TextView tv_teacher_name; 
	/**
	 * Value of the "style" extra that selects the sent view; onCreate, the back click and the back
	 * key all compare the extra against it.
	 */
	private static final String REQUEST_STYLE = "1" ; // 已发送

	
	/**
	 * Kept as a field so onDestroy can check by identity whether the application still holds this
	 * instance's handler.
	 */
	private Handler_SchoolNoticeDetail handler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// Must be read before initLayout, which dereferences message throughout.
		message = (Message) getIntent().getSerializableExtra("data");
		setContentView(R.layout.activity_school_notice_detail);
		
		initLayout();

	}

	@Override
	protected void onDestroy() {
		// Clears the registration only if it still points to this instance, so a later instance
		// that has registered its own handler keeps it.
		if (MyApplication.getInstance().getHandlerSchoolNoticeInfo() == handler) {
			MyApplication.getInstance().setHandlerSchoolNoticeInfo(null);
		}
		super.onDestroy();
	}

	private void initLayout() {

		 // Registered before anything else, so the tally can be refreshed for as long as this
		 // screen is alive.
		 handler = new Handler_SchoolNoticeDetail();
		 MyApplication.getInstance().setHandlerSchoolNoticeInfo(handler);
		schoolnotice_back = (TextView) findViewById(R.id.schoolnotice_back);
		iv_teacher_icon = (CircleImageView) findViewById(R.id.iv_teacher_icon);
		tv_teacher_name = (TextView) findViewById(R.id.tv_teacher_name);
		tv_createTime = (TextView) findViewById(R.id.tv_createTime);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_read = (TextView) findViewById(R.id.tv_read);
		tv_read_count = (TextView) findViewById(R.id.tv_read_count);
		gv = (GridView) findViewById(R.id.gv);
		
		tv_read.setOnClickListener(this);
		tv_read_count.setOnClickListener(this);
		schoolnotice_back.setOnClickListener(this);
		

		// Sent view tally, traced: 3 read and 2 unread give all = 5 and the "(2/5)" text; 0 and 0
		// give the none-confirmed text; 0 unread with 4 read gives the all-confirmed text.
		if (REQUEST_STYLE.equals(getIntent().getStringExtra("style"))) {// 已发送
			initTitle("通知详情",R.drawable.delete_button_bg);
			tv_read.setVisibility(View.GONE);
			tv_read_count.setVisibility(View.VISIBLE);
			
			int isReadCount = message.getIsReadCount();
			int unReadCount = message.getUnReadCount();
			int all = isReadCount + unReadCount;
			
			if (unReadCount == 0 && isReadCount == 0) { // 无人确认
				tv_read_count.setText("全部未确认");
			} else if (unReadCount == 0) { // 全部确认
				tv_read_count.setText("全部已确认");
			} else {
				tv_read_count.setText("未确认(" + unReadCount + "/" + all + ")");
			}
		} else {
			initTitle("通知详情");
			// Only the unread value "2" shows the confirm button; any other value, null included,
			// hides it.
			if (NOREAD.equals(message.getIsRead())) {
				tv_read.setVisibility(View.VISIBLE);
			} else {
				tv_read.setVisibility(View.GONE);
			}
		}

		tv_teacher_name.setText(Tool.getStringValue(message.getCreatorName()) + "老师");
		tv_createTime.setText(Tool.getStringValue(message.getCreateTime()));
		tv_content.setText(Tool.getStringValue(message.getContent()));
		iv_teacher_icon.setImageURL(Tool.getStringValue(message.getResCenterImage()));
		
		// Final because the click listener reads it; the message's photos go in first, so they
		// always come before the converted enclosures in the grid.
		final List<ResOrPhoto> gvDatas = new ArrayList<>();
		List<Enclosure> enclosureList = new ArrayList<>();
		gvDatas.addAll(message.getResOrPhoto());
		enclosureList.addAll(message.getEnclosureList());

		// Enclosures whose type is neither img nor pdf are dropped; only pdf entries carry
		// fileSize, which the download screen receives.
		for (Enclosure enclosure : enclosureList) {
			ResOrPhoto rPhotos = new ResOrPhoto();

			if ("img".equals(Tool.getStringValue(enclosure.getType()))) {
				rPhotos.setImgUrl(Tool.getStringValue(enclosure.getEnclosureFile()));
				rPhotos.setType(Tool.getStringValue(enclosure.getType()));
				rPhotos.setResName(Tool.getStringValue(enclosure.getResName()));
				
				gvDatas.add(rPhotos);
			} else if ("pdf".equals(Tool.getStringValue(enclosure.getType()))) {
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
				// Images with a resName load their URL as given; unnamed ones pass the URL through
				// Utils.addImagePixel with "_256_256".
				if("img".equals(Tool.getStringValue(item.getType()))){
					if (!Tool.isEmpty(Tool.getStringValue(item.getResName()))) {
						helper.setImageUrl(R.id.iv, Tool.getStringValue(item.getImgUrl()));
					} else {
						helper.setImageUrl(R.id.iv, Utils.addImagePixel(item.getImgUrl(), "_256_256"));
					}
				}else if ("pdf".equals(Tool.getStringValue(item.getType()))){
					// A pdf cell shows its name in tv_title and a document icon with margins
					// instead of a thumbnail.
					TextView tv_title = helper.getView(R.id.tv_title);
					tv_title.setVisibility(View.VISIBLE);
					tv_title.setText(Tool.getStringValue(item.getResName()));
					ImageView iv = helper.getView(R.id.iv);
					iv.setImageResource(R.drawable.icon_document);
					Utils.setMargins(iv, 40, 20, 40, 45);
				}

			}
		});
				
			// Holds only the image entries, each as a map with "url", in grid order; pdf cells are
			// skipped, so grid positions and indexes here can differ, e.g. grid [img, pdf, img]
			// gives two entries here.
			ArrayList<Map<String, String>> photos = new ArrayList<>();
			for (ResOrPhoto resOrPhoto : gvDatas) {
				if("img".equals(Tool.getStringValue(resOrPhoto.getType()))){
					Map<String, String> map = new HashMap<>();
					map.put("url", Tool.getStringValue(resOrPhoto.getImgUrl()));
					photos.add(map);
				}
			}
			
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Type is compared as stored, without Tool.getStringValue; the grid position is
				// mapped to an index in photos by ResOrPhoto.imagePosition.
				if ("img".equals(gvDatas.get(position).getType())) {
					Intent intent = new Intent(SchoolNoticedetailActivity.this, Activity_ShowImgContent.class);
					intent.putExtra("viewList", photos);
					intent.putExtra("position", ResOrPhoto.imagePosition(gvDatas, position));
					startActivity(intent);
				}else if ("pdf".equals(gvDatas.get(position).getType())) {
					// Local path is the SD path, then "dayangres", then the file name SubStrUtil
					// takes from the attachment URL; the folder is created before the existence
					// check.
					String target = FileUtils.getSDPath()+ File.separator+"dayangres"+ File.separator + new SubStrUtil(gvDatas.get(position).getImgUrl()).getFullName();
					FileUtils.createFolder(FileUtils.getSDPath() + File.separator + "dayangres");

					File file = new File(target);
					// A file already at that path opens directly in MuPDFActivity; otherwise the
					// download screen gets the name, URL and size.
					if (file.exists()) {
						// 已下载，直接打开
						Uri uri = Uri.parse(target);
						Intent intent = new Intent(SchoolNoticedetailActivity.this, MuPDFActivity.class);
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(uri);
						startActivity(intent);
					} else {
						Intent intent = new Intent(SchoolNoticedetailActivity.this, DownloadEnclosureActivity.class);
						intent.putExtra("resName", gvDatas.get(position).getResName());
						intent.putExtra("imgUrl", gvDatas.get(position).getImgUrl());
						intent.putExtra("fileSize", gvDatas.get(position).getFileSize());
						startActivity(intent);// 进入下载页面
					}
				}
				// Runs after every tap, whichever branch ran.
				overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			}

		});
	}

	
	@Override
	public void onClick(View v) {
		//调用父类提供的方法
		super.onClick(v);	
		Intent intent;
		switch (v.getId()) {
		// The tally opens the confirmation details, passing the message and the style "school".
		case R.id.tv_read_count:
			intent = new Intent(this,HomeworkConfirmActivty.class);
			intent.putExtra("message", message);
			intent.putExtra("title", "通知确认详情");
			intent.putExtra("style", "school");
			startActivity(intent);	
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			break;
		// Same code choice as the back key in onKeyDown.
		case R.id.schoolnotice_back:
			if (REQUEST_STYLE.equals(getIntent().getStringExtra("style"))){
				back(RESULTCODE2);
			}else{
				back(RESULTCODE);
			}
			break;
		// Deletion happens only from the dialog's confirm click, with the id converted by
		// Tool.getLongValue.
		case R.id.btnRight:
			DialogUtil.showDeleteClassCircle(SchoolNoticedetailActivity.this, "确定删除这条通知吗？",
					new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteSchoolMsg(Tool.getLongValue(message.getId()));
					}
				});
			break;
		case R.id.tv_read:
			setRead(message);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 彻底删除
	 */
	private void deleteSchoolMsg(String infId){
		// On success it toasts, returns the message with RESULTCODE2 and closes the screen.
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("infId",infId);
		
		Http.post(this, getString(R.string.APP_DELMSG_BYID), ajaxParams, new AjaxCallBack<Map<String,Object>>(){
			
			@Override
			public void onSuccess(Map<String, Object> t) {
				super.onSuccess(t);	
				
				Tool.Toast(SchoolNoticedetailActivity.this, "删除成功!");
				Intent intent = new Intent();
				intent.putExtra("message", message);
				setResult(RESULTCODE2,intent);
				finish();
				overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
			}
			
		});
	}
	
	/**
	 * The parameter shadows the field; onClick passes the field, so a successful confirm also
	 * updates the message that back() returns.
	 */
	private void setRead(final Message message){
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("infId", Tool.getLongValue(message.getId()));
		ajaxParams.put("accountId", UserSP.getAccountId(this));

		Http.post(this, getString(R.string.APP_UPDATE_ISREADESTATUS), ajaxParams,new AjaxCallBack<Map<String,Object>> (){
			
			@Override
			public void onSuccess(Map<String, Object> t) {
				// Only the success code counts as confirmed. Any other code leaves the button and the
				// read state as they were.
				String code = Tool.getStringValue(t.get("code"));
				
				if(HttpConstant.SUCESS_CODE.equals(code)){
					Tool.Toast(SchoolNoticedetailActivity.this, "确认成功");
					tv_read.setVisibility(View.GONE);
					message.setIsRead(ISREAD);
					
					 // The application-wide unread counter drops by one but never below zero: a
					 // count of 0 stays 0.
					 int notReadCount = MyApplication.getInstance().getMsgNotReadCount_SchoolNotice();
					 if(notReadCount > 0){
						 MyApplication.getInstance().setMsgNotReadCount_SchoolNotice(notReadCount - 1) ;
					 }
				}
			
			}
		});
		
	}
	
	public void back(int resultCode){
		Intent intent = new Intent();
		intent.putExtra("message", message);
		setResult(resultCode,intent);
		finish();
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}
	
	/**
	 * Reached only through the handler; it refreshes the tally without a progress dialog and sets
	 * the tally's click listener again.
	 */
	private void findMsgStatus(String infId) {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("infId", infId);
		ajaxParams.put("acctId", UserSP.getAccountId(this));

		Http.postNoProgressDialog(this, getString(R.string.APP_FIND_MSG_STATUS), ajaxParams, new AjaxCallBack<Map<String, Object>>() {

			@Override
			public void onSuccess(Map<String, Object> t) {
				super.onSuccess(t);

				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) t.get("data");

				int isReadCount = Tool.getIntValue(map.get("isReadCount"));
				int unReadCount = Tool.getIntValue(map.get("unReadCount"));

				int all = isReadCount + unReadCount;
				// Example: 4 read and 1 unread give all = 5, so the text shows "(1/5)".
				if (isReadCount == all) { // 全部确认
					tv_read_count.setText("全部已确认");
				} else {
					tv_read_count.setText("未确认(" + unReadCount + "/" + all + ")");
				}
				tv_read_count.setOnClickListener(SchoolNoticedetailActivity.this);
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//返回键
		boolean flag;
		// The back key goes through back() like the title's back view and consumes the event;
		// other keys go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (REQUEST_STYLE.equals(getIntent().getStringExtra("style"))){
				back(RESULTCODE2);
			}else{
				back(RESULTCODE);
			}
			flag = true;
		} else {
			//让父类接受处理
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
		/**
		 * Messages must carry "infId" in their data bundle. Built with no Looper argument in
		 * onCreate, so handleMessage runs on the main thread, where touching the views is allowed.
		 */
		public class Handler_SchoolNoticeDetail extends Handler {
			
	@Override
	public void handleMessage(android.os.Message msg) {
		super.handleMessage(msg);
		
		Bundle bd = msg.getData();
		findMsgStatus(bd.getString("infId"));
	}

}
}
