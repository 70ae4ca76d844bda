/*
 * Shows a paged list of school notices fetched from the server and lets the teacher open,
 * confirm-track, view attachments of and delete each one. getData posts the query, and the
 * response's "data" map goes to the XListViewFragment base, which fills mData; setAdapter then
 * draws each Message row. Every screen opened from a row uses request code 100, and
 * onActivityResult uses the result code to remove, replace or reload rows at selectPosition. A
 * Handler registered on MyApplication lets other code post an "infId", which findMsgStatus uses to
 * re-query that notice's read counts and redraw it.
 */
package com.dravetro.teacher.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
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
import com.dravetro.teacher.activity.CreateMessageActivity;
import com.dravetro.teacher.activity.DownloadEnclosureActivity;
import com.dravetro.teacher.activity.HomeworkConfirmActivty;
import com.dravetro.teacher.activity.SchoolMsgInfoActivity;
import com.dravetro.teacher.bean.Enclosure;
import com.dravetro.teacher.bean.Message;
import com.dravetro.teacher.bean.ResOrPhoto;
import com.dravetro.teacher.util.DialogUtil;
import com.dravetro.teacher.util.HtmlImageGetter;
import com.dravetro.teacher.util.Http;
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
 * Paging state (pageSize, pageNumber), the mData list, the adapter and the list view lv come from
 * the XListViewFragment base and are used here without being declared.
 */
public class Fragment3_SchoolMsg extends XListViewFragment<Message> {

	/**
	 * MSGTYPE and VERSIONFLAG are sent unchanged with every list query, so this screen only ever
	 * asks for this one message type.
	 */
	private static final String MSGTYPE="3";
	
	private static final String VERSIONFLAG="2";
	
	/**
	 * The logged-in account's image, read once in setAdapter; every row shows this same avatar,
	 * and the avatar is not set at all when it is empty.
	 */
	String userImage;
	
	/**
	 * Scratch text for the recipient line, written by convert and by the expand checkbox; the
	 * row's text view is always set from it right after it changes.
	 */
	String receiveNames="";
	
	/**
	 * Index of the row whose detail or confirmation screen was opened last; onRefreshSchoolMsg and
	 * onRefreshReply apply returned results to this index.
	 */
	private int selectPosition=0;
	
	private Handler_SchoolMsg handler = null;

	/**
	 * The posted message's data Bundle must carry the notice id under "infId"; handling it only
	 * starts a status request and changes no view directly.
	 */
	public class Handler_SchoolMsg extends Handler {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			Bundle bd = msg.getData();
			findMsgStatus(bd.getString("infId"));
		}
	}
	
	@Override
	public void onDestroyView() {
		// The application-wide slot is cleared only if it still holds this fragment's handler, so
		// a handler registered later by another instance is left in place.
		if (MyApplication.getInstance().getHandlerSchoolMsg() == handler) {
			MyApplication.getInstance().setHandlerScoolMsg(null);
		}
		super.onDestroyView();
	}

	@SuppressWarnings("unused")
	@Override
	public int initData() {
		// The handler is registered before the first fetch, so status updates can be delivered as
		// soon as rows exist.
		handler = new Handler_SchoolMsg();
		MyApplication.getInstance().setHandlerScoolMsg(handler);
		getData();
		return R.layout.xlistview_head;
	}
	@Override
	public void getData() {
		// With no attached activity there is no Context for UserSP or getString, so the query is
		// skipped.
		if(getActivity()!=null)
		{
		AjaxParams ajaxParams=new AjaxParams();
		ajaxParams.put("accountId", UserSP.getAccountId(getActivity()));
		ajaxParams.put("msgType", MSGTYPE);
		ajaxParams.put("versionFlag", VERSIONFLAG);
		ajaxParams.put("pageSize", pageSize+"");
		ajaxParams.put("pageNumber", pageNumber+"");
		Http.post(getActivity(), getString(R.string.APP_QUERYMSG), ajaxParams, new AjaxCallBack<Map<String, Object>>() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Map<String, Object> t) {
				super.onSuccess(t);
				// Only the "data" map of the response is parsed, as Message objects, by the base
				// class.
				onFinishgetDate((Map<String, Object>) t.get("data"), Message.class);
			}
		});
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnRight:
			Intent intent=new Intent(getActivity(),CreateMessageActivity.class);
			// Request code 100 is shared by every screen this fragment opens; the result code
			// alone decides what onActivityResult does.
			startActivityForResult(intent, 100);
			getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			break;

		default:
			break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 240 removes the row at selectPosition, 200 reloads the whole list, and 220
		// replaces that row with the returned "message" extra; 240 and 220 both need a non-null
		// data Intent.
		if(requestCode==100&&resultCode==240)
		{
			Message  message=(Message) data.getSerializableExtra("message");
			onRefreshSchoolMsg(message);
		}
		if(requestCode==100&&resultCode==200)
		{
			onRefresh();
		}
		if(requestCode==100&&resultCode==220)
		{
			Message  message=(Message) data.getSerializableExtra("message");
			onRefreshReply(message);
		}
	}
	@Override
	public void setAdapter() {
		initTitle("学校通知", R.drawable.add);
		tvBack.setVisibility(View.GONE);
		userImage=UserSP.getUserImage(getActivity());
		lv.setDivider(getResources().getDrawable(R.color.bg_gray));
		// The 10 dp divider gap is scaled by screen density, e.g. a density of 2.0 gives a 20 px
		// gap.
		lv.setDividerHeight((int) (10*ScreenUtils.getScreenDensity(getActivity())));
		adapter=new CommonAdapter<Message>(getActivity(), mData, R.layout.item_schoolmsg) {

			
			@Override
			public void convert(final ViewHolder helper, final Message item,final int position) {
				// One listener serves both the content text and the ll area, so tapping either
				// opens the detail screen and records this row's position.
				View.OnClickListener clickListener=new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(getActivity(),SchoolMsgInfoActivity.class);
						intent.putExtra("message", item);
						Fragment3_SchoolMsg.this.startActivityForResult(intent, 100);
						getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
						selectPosition=position;
					}
				};
				if(!Tool.isEmpty(userImage))
				{
					helper.setImageUrl(R.id.iv_teacher_icon,userImage);
				}
				//老师姓名
				helper.setText(R.id.tv_teacher_name, Tool.getStringValue(item.getCreatorName())+"老师");
				//创建时间
				helper.setText(R.id.tv_createTime,Tool.getStringValue(item.getCreateTime()));
			    //发送对象
				receiveNames=Tool.getStringValue(item.getReceiveNames());
				CheckBox checkBox=helper.getView(R.id.cb_show);
				// Each bind starts the row collapsed, so the truncated text set below matches the
				// checkbox state.
				checkBox.setChecked(false);
				// Recipient lists over 25 characters are cut to 25 plus "......"; for example, a
				// 40-character list shows its first 25. The checkbox then switches between the
				// full and the cut text.
				if(receiveNames.length()>25)
				{
					helper.getView(R.id.cb_show).setVisibility(View.VISIBLE);
					receiveNames=receiveNames.substring(0, 25)+"......";
					checkBox.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							CheckBox cb=(CheckBox) v;
							if(cb.isChecked())
							{
								receiveNames=Tool.getStringValue(item.getReceiveNames());
								helper.setText(R.id.tv_receiveName, "发送给:"+receiveNames);
							}else{
								receiveNames=Tool.getStringValue(item.getReceiveNames()).substring(0, 25)+"......";
								helper.setText(R.id.tv_receiveName, "发送给:"+receiveNames);
							}
							
						}
					});
				}else{
					checkBox.setVisibility(View.GONE);
				}
				helper.setText(R.id.tv_receiveName, "发送给:"+receiveNames);
				String content=Tool.getStringValue(item.getContent());
				if(Tool.isEmpty(content))
				{
					helper.getView(R.id.tv_content).setVisibility(View.GONE);
				}else{
					helper.getView(R.id.tv_content).setVisibility(View.VISIBLE);
					// Content is rendered as HTML, and HtmlImageGetter supplies the images it
					// references into tv_content.
					helper.setText(R.id.tv_content, Html.fromHtml(content, new HtmlImageGetter(getActivity(), helper.getTextView(R.id.tv_content)), null));
				}
				helper.getView(R.id.tv_content).setOnClickListener(clickListener);
				helper.getView(R.id.ll).setOnClickListener(clickListener);
				//多少人未确认
				TextView tv_read_count=helper.getView(R.id.tv_read_count);
				int unReadCount=item.getUnReadCount();//未读
				int isReadCount=item.getIsReadCount();//已读
				//首先判断消息是否在发送中 ，如果是发送中直接显示 正在发送，不可点击；  如果发送完成，则需要对已读未读进行判断，再确定人数。
				if(item.isSending())
				{
					tv_read_count.setText("消息正在发送");
					tv_read_count.setOnClickListener(null);
					tv_read_count.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_unchoose_small, 0, 0,0);
				}else{
					if(unReadCount==0&&isReadCount==0){
						tv_read_count.setText("消息正在发送");
						tv_read_count.setOnClickListener(null);
						tv_read_count.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_unchoose_small, 0, 0,0);
					}else if(unReadCount==0)
					{
						tv_read_count.setText("全部已确认");
						tv_read_count.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_choose_small, 0, 0,0);
					}else{
						//有未读的数 那么就显示多少人未读
						tv_read_count.setText(unReadCount+"人未确认");
						tv_read_count.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_unchoose_small, 0, 0,0);
					}
					if (unReadCount != 0 || isReadCount != 0) { // the row shown as sending stays untappable
						tv_read_count.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent=new Intent(getActivity(),HomeworkConfirmActivty.class);
								intent.putExtra("message", item);
								intent.putExtra("title","通知确认详情");
								intent.putExtra("style", "schoolmsg");
								Fragment3_SchoolMsg.this.startActivityForResult(intent, 100);
								getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
								selectPosition=position;
							}
						});
					}
				}
				GridView gv=helper.getView(R.id.gv);
				List<ResOrPhoto> gvDatas=new ArrayList<ResOrPhoto>();
				List<Enclosure> enclosureList=new ArrayList<Enclosure>();
				// The grid list is the message's resources and photos followed by its "img" and
				// "pdf" enclosures; enclosures of any other type are dropped. Both source lists
				// must be non-null.
				gvDatas.addAll(item.getResOrPhoto());
				enclosureList.addAll(item.getEnclosureList());
					for(Enclosure e:enclosureList)
					{
						ResOrPhoto rPhotos=new ResOrPhoto();
						if("img".equals(Tool.getStringValue(e.getType())))
						{
							rPhotos.setImgUrl(Tool.getStringValue(e.getEnclosureFile()));
							rPhotos.setType(Tool.getStringValue(e.getType()));
							rPhotos.setResName(Tool.getStringValue(e.getResName()));
							gvDatas.add(rPhotos);
						}
						else if("pdf".equals(Tool.getStringValue(e.getType())))
						{
							rPhotos.setImgUrl(Tool.getStringValue(e.getEnclosureFile()));
							rPhotos.setType(Tool.getStringValue(e.getType()));
							rPhotos.setResName(Tool.getStringValue(e.getResName()));
							// Only PDF entries carry the file size, which the download screen
							// receives later.
							rPhotos.setFileSize(e.getFileSize());
							gvDatas.add(rPhotos);
						}
					}
				
				gv.setAdapter(new CommonAdapter<ResOrPhoto>(getActivity(), gvDatas, R.layout.item_imageview) {
					@Override
					public void convert(ViewHolder helper, ResOrPhoto item, int position) {
						                //资源或图片
										if("img".equals(Tool.getStringValue(item.getType())))
										{
											// Entries with a resource name use their URL as is;
											// plain photos get "_256_256" applied through
											// Utils.addImagePixel.
											if(!Tool.isEmpty(Tool.getStringValue(item.getResName())))
											{
												//资源
												helper.setImageUrl(R.id.iv, Tool.getStringValue(item.getImgUrl()));
											}else{
												//图片
												helper.setImageUrl(R.id.iv, Utils.addImagePixel(Tool.getStringValue(item.getImgUrl()),"_256_256"));
											}
										}else if("pdf".equals(Tool.getStringValue(item.getType())))
										{
											TextView tv_title=helper.getView(R.id.tv_title);
											tv_title.setVisibility(View.VISIBLE);
											tv_title.setText(Tool.getStringValue(item.getResName()));
											ImageView iv=helper.getView(R.id.iv);
											iv.setImageResource(R.drawable.icon_document);
											// PDF cells show the document icon with its name under
											// it, with fixed margins around the icon.
											Utils.setMargins(iv, 40, 20, 40, 45);
										}
										TextView tv_more=helper.getView(R.id.tv_more);
										// With more than 3 entries, the third cell (position 2)
										// also shows a folder icon and the total count; for
										// example, 5 entries puts "5" on the third cell.
										if(gvDatas.size()>3&&position==2)
										{
											tv_more.setVisibility(View.VISIBLE);
											Drawable drawable=getActivity().getResources().getDrawable(R.drawable.icon_folder);
											drawable.setBounds(0, 0,drawable.getMinimumWidth(), drawable.getMinimumHeight());
											tv_more.setCompoundDrawables(drawable, null, null, null);
											tv_more.setText(Tool.getStringValue(gvDatas.size()));
										}else{
											tv_more.setVisibility(View.GONE);
										}
								}
					});
				// The viewer receives only image URLs, in grid order, while PDFs stay out of this
				// list; ResOrPhoto.imagePosition derives the start position from the grid list and
				// the tapped index.
				ArrayList<Map<String,String>> photos=new ArrayList<>();
				for(ResOrPhoto resOrPhoto:gvDatas)
				{
					if("img".equals(Tool.getStringValue(resOrPhoto.getType())))
					{
						Map<String,String> map=new HashMap<String,String>();
						map.put("url",Tool.getStringValue(resOrPhoto.getImgUrl()));
						photos.add(map);
					}
				}
				gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Types are compared here without Tool.getStringValue, so a null type matches
					// neither branch and only the transition below runs.
					if("img".equals(gvDatas.get(position).getType()))
					{
						Intent intent=new Intent(getActivity(), Activity_ShowImgContent.class);
						intent.putExtra("viewList", photos);
						intent.putExtra("position", ResOrPhoto.imagePosition(gvDatas, position));
						startActivity(intent);
					}else if("pdf".equals(gvDatas.get(position).getType()))
					{
						// A PDF is looked for under the "dayangres" folder in SD storage, using
						// the file name that SubStrUtil takes from the attachment URL.
						String target=FileUtils.getSDPath()+File.separator+"dayangres"+File.separator+new SubStrUtil(gvDatas.get(position).getImgUrl()).getFullName();
						// The folder is created before the check, so a later download has
						// somewhere to land.
						FileUtils.createFolder(FileUtils.getSDPath()+File.separator+"dayangres");
						File file=new File(target);
						// An existing local copy opens straight in MuPDFActivity through its path;
						// otherwise the download screen is given the name, URL and size.
						if(file.exists())
						{
							Uri uri = Uri.parse(target);
							Intent intent=new Intent(getActivity(),MuPDFActivity.class);
							intent.setAction(Intent.ACTION_VIEW);
							intent.setData(uri);
							startActivity(intent);
						}else{
							Intent intent=new Intent(getActivity(),DownloadEnclosureActivity.class);
							intent.putExtra("resName", gvDatas.get(position).getResName());
							intent.putExtra("imgUrl",gvDatas.get(position).getImgUrl());
							intent.putExtra("fileSize", gvDatas.get(position).getFileSize());
							startActivity(intent);
						}
					}
						// This transition runs after every grid tap, whatever the entry type.
						getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
					}
				});
				//删除的图标
				TextView tv_delete=helper.getView(R.id.tv_delete);
				// The delete control is shown on every row, but a tap only opens the confirm
				// dialog when the notice's creator equals the current account id; other taps do
				// nothing.
				tv_delete.setVisibility(View.VISIBLE);
				tv_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						  if(UserSP.getAccountId(getActivity()).equals(Tool.getLongValue(item.getCreator())))
						  {
							  DialogUtil.showDeleteClassCircle(getActivity(), "确定删除这条学校通知吗？", new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// The delete request is only sent after the dialog is
									// confirmed.
									deleteSchoolMsg(Tool.getLongValue(item.getId()));
								}
							});
						  }
					}
				});
			}
		};
		lv.setAdapter(adapter);
	}
	
	public void onRefreshSchoolMsg(Message message)
	{
		// This removes the row at selectPosition, the row last opened from this list.
		mData.remove(selectPosition);
		adapter.notifyDataSetChanged();
	}
	
	public void onRefreshReply(Message message)
	{
		// This swaps in the edited copy returned by the opened screen at selectPosition.
		mData.set(selectPosition, message);
		adapter.notifyDataSetChanged();
	}
	
	private void deleteSchoolMsg(String infId)
	{
		AjaxParams ajaxParams=new AjaxParams();
		ajaxParams.put("infId", infId);
		Http.post(getActivity(), getString(R.string.APP_DELMSG_BYID), ajaxParams, new AjaxCallBack<Map<String, Object>>() {
			@Override
			public void onSuccess(Map<String, Object> t) {
				super.onSuccess(t);
				// On success the list is fully reloaded rather than the row being removed locally.
				Tool.Toast(getActivity(), "删除成功!");
				onRefresh();
			}
		});
	}
	
	/**
	 * 查询消息的当前已读未读状态
	 * @param infId
	 */
	private void findMsgStatus(String infId)
	{
			// acctId is sent along with infId, so the server reports the counts for this teacher's
			// notice.
			AjaxParams ajaxParams=new AjaxParams();
			ajaxParams.put("infId", infId);
			ajaxParams.put("acctId", UserSP.getAccountId(getActivity()));
			// This runs without a progress dialog, since Handler posts can arrive at any time
			// while the list is showing.
			Http.postNoProgressDialog(getActivity(), getString(R.string.APP_FIND_MSG_STATUS), ajaxParams, new AjaxCallBack<Map<String, Object>>() {
				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(Map<String, Object> t) {
					super.onSuccess(t);
					Map<String,Object>map=(Map<String, Object>) t.get("data");
					for(Message msg:mData)
					{
						// Every row whose id string equals infId leaves the sending state and
						// takes the server's counts; the list is redrawn once after the loop even
						// when nothing matched.
						if(Tool.getLongValue(msg.getId()).equals(infId))
						{
							msg.setSending(false);
							msg.setIsReadCount(Tool.getIntValue(map.get("isReadCount")));
							msg.setUnReadCount(Tool.getIntValue(map.get("unReadCount")));
						}
					}
					adapter.notifyDataSetChanged();
				}
			});
	}
}
