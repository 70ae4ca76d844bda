/*
 * Shows one homework message passed in the intent under "message": its author, time, HTML content,
 * attachments, read-confirmation counts and a two-level list of replies, each reply with its own
 * nested comments. onCreate reads the message, decides once whether the current account is a head
 * teacher for the message's class or receiver, binds the views and calls initdata. initdata fills
 * the header and posts the feedback query; on success setData builds the nested adapters. Deleting
 * the homework, a reply or a comment posts to the server, then updates the local lists or finishes
 * with a result code. A handler registered on MyApplication lets other code ask this screen to
 * re-fetch its read counts.
 */
package com.dravetro.teacher.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.CommonAdapter;
import com.dravetro.teacher.MyApplication;
import com.dravetro.teacher.R;
import com.dravetro.teacher.ViewHolder;
import com.dravetro.teacher.bean.Message;
import com.dravetro.teacher.bean.MessageReply;
import com.dravetro.teacher.bean.MessageReplyPhoto;
import com.dravetro.teacher.bean.MessageReplyTwo;
import com.dravetro.teacher.bean.ResOrPhoto;
import com.dravetro.teacher.util.DialogUtil;
import com.dravetro.teacher.util.HtmlImageGetter;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.HttpConstant;
import com.dravetro.teacher.util.Tool;
import com.dravetro.teacher.util.UserSP;
import com.dravetro.util.NullStringToEmptyAdapterFactory;
import com.dravetro.util.SPUtils;
import com.dravetro.util.Utils;
import com.dravetro.widget.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class HomeWorkInfoActivity extends BaseActivity {

	/**
	 * These codes work as a pair. onActivityResult refreshes the replies only when the request is
	 * 120 and the result is 200.
	 */
	private static final int FEEDBACK_REQUESTCODE = 120;
	private static final int FEEDBACK_RESULTCODE = 200;
	/**
	 * Compared with message.getCommentStatus() in initdata and in every reply row. When equal, the
	 * feedback button and every comment button are hidden. setData separately shows the reply
	 * count only for status "0", so any other status hides the count.
	 */
	private static final String COMMENTSTATUS = "1";//1:禁止反馈
	private static final String ISFEEDBACK = "1";//是否已反馈
	private static final String HASPERMISSION = "0";
	private TextView tv_teacher_name;
	private TextView tv_createTime;
	private TextView tv_content;
	private TextView tv_read_count;
	private TextView tv_feedback_count;
	private TextView tv_reply_count;
	private ListView lv;
	/**
	 * The homework being shown. It is replaced by onActivityResult on 110/220 and handed back to
	 * the caller by back() and deleteSchoolMsg.
	 */
	private Message message;
	/**
	 * Backing list of the reply adapter. setData replaces the reference, onActivityResult refills
	 * it in place, and deleteReply removes from it. The long-press handlers index into it by list
	 * position, so its order must match what the ListView shows.
	 */
	private ArrayList<MessageReply> replies = new ArrayList<MessageReply>();
	/**
	 * Stays null until setData first runs. onActivityResult tests it to choose between building
	 * the list and refreshing it, and deleteReply calls notifyDataSetChanged on it.
	 */
	private BaseAdapter adapter;
	/**
	 * ONE (a top-level reply) and TWO (a nested comment) tell deleteReply which id to send and
	 * which list to remove from.
	 */
	private static final String TYPE_FEEDBACK = "ONE";
	private static final String TYPE_DIANPING = "TWO";
	private TextView tv_feedback_bt;
	private ImageButton btn_right;
	private CircleImageView iv_teacher_icon;
	/**
	 * Computed once in onCreate by judgeHeadTeacher. It allows the delete button and the deletion
	 * of other people's replies and comments.
	 */
	private boolean boo_judge = false;//判断是不是班主任
	private Handler_Homeworkinfo handler = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered application-wide so other code can send it a message. onDestroy clears the
		// registration only if it still points to this instance, so a newer instance's handler is
		// not removed.
		handler = new Handler_Homeworkinfo();
		MyApplication.getInstance().setHandlerHomeworkInfo(handler);
		// The extra must be present: the next lines dereference message at once, and a missing
		// extra fails here before any view is bound.
		message = (Message) getIntent().getSerializableExtra("message");
		setContentView(R.layout.activity_homeworkinfo);
		initTitle("作业详情", R.drawable.delete_button_bg);
		// Must run before initdata, which reads boo_judge to decide whether the delete button is
		// visible.
		boo_judge = judgeHeadTeacher(Tool.getLongValue(message.getClassId()), Tool.getLongValue(message.getReceiveId()));
		iv_teacher_icon = (CircleImageView) findViewById(R.id.iv_infoteacher_icon);
		btn_right =  (ImageButton) findViewById(R.id.btnRight);
		tv_teacher_name = (TextView) findViewById(R.id.tv_teacher_name);
		tv_createTime = (TextView) findViewById(R.id.tv_createTime);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_read_count = (TextView) findViewById(R.id.tv_read_count);
		tv_feedback_count = (TextView) findViewById(R.id.tv_feedback_count);
		tv_feedback_bt = (TextView) findViewById(R.id.tv_feedback_bt);
		lv = (ListView) findViewById(R.id.lv);
		tv_reply_count = (TextView) findViewById(R.id.tv_reply_count);
		initdata();
	}

	/**
	 * Fills the header from message, wires the click listeners, sets visibility by role, formats
	 * the read count and then starts the reply query, whose answer fills the rest of the screen.
	 */
	private void initdata() {
		tv_teacher_name.setText(Tool.getStringValue(message.getCreatorName()) + "老师");
		tv_createTime.setText(Tool.getStringValue(message.getCreateTime()));
		tv_content.setText(Html.fromHtml(Tool.getStringValue(message.getContent()),
				new HtmlImageGetter(this, tv_content), null));

		tv_feedback_count.setOnClickListener(this);
		tv_feedback_bt.setOnClickListener(this);
		
		// The avatar normally comes from the message. When the current account is the creator, the
		// image stored for the logged-in user is used instead.
		String imagePath = Tool.getStringValue(message.getResCenterImage());
		if(UserSP.getAccountId(this).equals(Tool.getLongValue(message.getCreator()))){
			imagePath = UserSP.getUserImage(this);
		}
		if (!Tool.isEmpty(imagePath)) {
			iv_teacher_icon.setImageURL(imagePath);
		} else {
			iv_teacher_icon.setImageResource(R.drawable.default_user);
		}

		//该消息是本人发布的就 可以删除，班主任也可以删除
		if(!(UserSP.getAccountId(this).equals(Tool.getLongValue(message.getCreator()))) && !boo_judge){
			btn_right.setVisibility(View.GONE);
		}else{
			btn_right.setVisibility(View.VISIBLE);
			btn_right.setOnClickListener(this);
		}
		
		// With comments disabled the feedback button and its divider are hidden. Otherwise they
		// are hidden for everyone except the creator.
		if(COMMENTSTATUS.equals(message.getCommentStatus())){
			tv_feedback_bt.setVisibility(View.GONE);
			findViewById(R.id.v_line).setVisibility(View.GONE);
		}else{
			if(!(UserSP.getAccountId(this).equals(Tool.getLongValue(message.getCreator())))){
				tv_feedback_bt.setVisibility(View.GONE);
				findViewById(R.id.v_line).setVisibility(View.GONE);
			}
		}
		int isReadCount = message.getIsReadCount();
		int unReadCount = message.getUnReadCount();
		// Worked example: 3 read and 2 unread give all = 5 and the label "未确认(2/5)". With 0 and 0,
		// isReadCount equals all, so the label reads as all confirmed.
		int all = isReadCount + unReadCount;
		if (isReadCount == all) {
			tv_read_count.setText("全部已确认");
		} else {
			tv_read_count.setText("未确认(" + unReadCount + "/" + all + ")");
		}
		// A message still being sent overrides the count label and cannot be tapped. findMsgStatus
		// re-attaches the listener later.
		if (message.isSending()) {
			tv_read_count.setText("消息正在发送");
			tv_read_count.setOnClickListener(null);
		} else {
			tv_read_count.setOnClickListener(this);
		}
		// The "2" is passed to the query unchanged as versionFlag.
		getData(Tool.getLongValue(message.getId()), UserSP.getAccountId(this), "2");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_read_count: {
				Intent intent = new Intent(this, HomeworkConfirmActivty.class);
				intent.putExtra("message", message);
				// 110 pairs with result 220 in onActivityResult, which swaps in the returned
				// message.
				startActivityForResult(intent, 110);
				overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			}
			break;
			// Opens the feedback details without expecting a result, so nothing here refreshes
			// when it returns.
			case R.id.tv_feedback_count: {
				Intent it_feedback = new Intent(this, HomeWorkFeedBackInfoActivity.class);
				it_feedback.putExtra("message", message);
				startActivity(it_feedback);
				overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			}
			break;
			// Opens the reply editor in "feedback" mode. Its result (120/200) carries the full
			// reply list, which onActivityResult loads.
			case R.id.tv_feedback_bt: {
				Intent intent_bt = new Intent(this, HomeWorkFeedBackActivity.class);
				intent_bt.putExtra("feedback", "feedback");
				intent_bt.putExtra("message", message);
				startActivityForResult(intent_bt, FEEDBACK_REQUESTCODE);
				overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			}
			break;
			// Three paths. With no stored head-teacher data, or an empty list of it, only the
			// creator may delete. Otherwise a match between a stored id and the class or receiver
			// id allows deletion; without a match, the creator check applies again.
			case R.id.btnRight:
				//自己发布的，班主任可以删除
				if(TextUtils.isEmpty(SPUtils.get(this, "teaId", "")+"")){
					if(UserSP.getAccountId(this).equals(Tool.getLongValue(message.getCreator())))
					{
						DialogUtil.showDeleteClassCircle(HomeWorkInfoActivity.this, "确定删除这条家庭作业吗？",
								new View.OnClickListener(){

									@Override
									public void onClick(View v) {
										deleteSchoolMsg(Tool.getLongValue(message.getId()), Tool.getStringValue(message.getCreateTime()));
									}
							
						});
					}else{
						Tool.Toast(HomeWorkInfoActivity.this, "非本人发布的不能删除哦");
					}
					break;
				}
				// Expects the stored value to be a JSON object whose "data" field is a list of
				// objects, each with an "id".
				List<Map<String,Object>> list_teaId = (List<Map<String,Object>>) ((Map<String,Object>) new Gson().fromJson(SPUtils.get(this, "teaId", "")+"", new TypeToken<Map<String,Object>>(){}.getType())).get("data");
				//班主任老师Id
				if(list_teaId.size() == 0){//没有班主任信息；
					if(UserSP.getAccountId(this).equals(Tool.getLongValue(message.getCreator())))
					{
						DialogUtil.showDeleteClassCircle(HomeWorkInfoActivity.this, "确定删除这条家庭作业吗？", new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								deleteSchoolMsg(Tool.getLongValue(message.getId()), Tool.getStringValue(message.getCreateTime()));
							}
						});
					}else{
						Tool.Toast(HomeWorkInfoActivity.this, "非本人发布的不能删除哦");
					}
					break;
				}
				boolean bool = false;
				// The loop does not stop at the first match. bool is true if any entry's id equals
				// either the class id or the receive id.
				for(int i = 0; i < list_teaId.size(); i++)
				{					
					if((Tool.getLongValue2(list_teaId.get(i).get("id"))) == Tool.getLongValue2(message.getClassId())
							|| Tool.getLongValue2(list_teaId.get(i).get("id"))== Tool.getLongValue2(message.getReceiveId()))
					{
						bool = true; 
					}
				}
				if(bool){//是班主任
					DialogUtil.showDeleteClassCircle(HomeWorkInfoActivity.this, "确定删除这条家庭作业吗？",
							new View.OnClickListener(){

								@Override
								public void onClick(View v) {
									deleteSchoolMsg(Tool.getLongValue(message.getId()), "");
								}
				
					});
				}else{
					if(UserSP.getAccountId(this).equals(Tool.getLongValue(message.getCreator())))
					{
						DialogUtil.showDeleteClassCircle(HomeWorkInfoActivity.this, "确定删除这条家庭作业吗？", new View.OnClickListener(){

									@Override
									public void onClick(View v) {
										deleteSchoolMsg(Tool.getLongValue(message.getId()), Tool.getStringValue(message.getCreateTime()));
									}
								}
						);
					}else{
						Tool.Toast(HomeWorkInfoActivity.this, "非本人发布的不能删除哦");
					}
				}			
				break;
			case R.id.tvBack:
				back();
				break;
		}
	}

	/**
	 * Each message is expected to carry an "infId" string in its bundle. That id is passed to
	 * findMsgStatus, which re-fetches and redraws the read counts.
	 */
	public class Handler_Homeworkinfo extends Handler {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Bundle bd = msg.getData();
			findMsgStatus(bd.getString("infId"));
		}
	}
	/**
	 * Builds the reply list. Each reply row shows its author, HTML content, date, avatar, photo
	 * grid, a comment button and a nested list of comments, and each comment has its own grid and
	 * long-press deletion. The method also binds the homework's own attachment grid and the reply
	 * count. It is called by getData on success, and by onActivityResult when no adapter exists
	 * yet.
	 */
	private void setData(ArrayList<MessageReply> messageReplies) {
		replies = messageReplies;
		adapter = new CommonAdapter<MessageReply>(this, replies, R.layout.item_homeworkinfo) {
			@Override
			public void convert(ViewHolder helper, MessageReply item,final int position) {
				helper.setText(R.id.tv_name, Tool.getStringValue(item.getReplyName()));
				helper.setText(
						R.id.tv_content,
						Html.fromHtml(Tool.getStringValue(item.getReplyContent()),
								new HtmlImageGetter(HomeWorkInfoActivity.this, helper
										.getTextView(R.id.tv_content)), null));
				helper.setText(R.id.tv_createTime, Tool.getStringValue(item.getReplyDate()));
				ImageView iv = helper.getView(R.id.iv);
				helper.setImageUrl(iv, Tool.getStringValue(item.getResCenterImage()));
				GridView gv = helper.getView(R.id.gv);
				// Grid cells load each path with the "_256_256" suffix added by
				// Utils.addImagePixel. The photos list built below keeps the unmodified paths in
				// the same order, so the tapped grid position selects the matching full image in
				// the viewer.
				final List<MessageReplyPhoto> gvDatas = item.getFeedBackFileList();
				gv.setAdapter(new CommonAdapter<MessageReplyPhoto>(HomeWorkInfoActivity.this,
						gvDatas, R.layout.item_imageview) {
					@Override
					public void convert(ViewHolder helper, MessageReplyPhoto item, int position) {
						helper.setImageUrl(R.id.iv,
								Utils.addImagePixel(item.getFilePath(),
										"_256_256"));
					}
				});
				final ArrayList<Map<String, String>> photos = new ArrayList<Map<String, String>>();
				for (MessageReplyPhoto resOrPhoto : gvDatas) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("url", Tool.getStringValue(resOrPhoto.getFilePath()));
					photos.add(map);
				}
				gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
						Intent intent = new Intent(HomeWorkInfoActivity.this,
								Activity_ShowImgContent.class);
						intent.putExtra("viewList", photos);
						intent.putExtra("position", position);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
					}
				});
				// Opens the editor in "dianping" mode, sending the reply's id as both "id" and
				// "commentId". It uses the same request code as the feedback button, so the
				// returned list refreshes the screen the same way.
				helper.getView(R.id.item_homework_dianping_bt).setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent intent_bt = new Intent(HomeWorkInfoActivity.this, HomeWorkFeedBackActivity.class);
						intent_bt.putExtra("feedback", "dianping");
						intent_bt.putExtra("message", message);
						intent_bt.putExtra("id", replies.get(position).getId());
						intent_bt.putExtra("commentId", replies.get(position).getId());
						startActivityForResult(intent_bt,FEEDBACK_REQUESTCODE);
						overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
					}});
				ListView lv = helper.getView(R.id.item_homework_lv);
				List<MessageReplyTwo> data = item.getReplyList();
				// The comment button is shown only when comments are allowed, the current account
				// created the homework, the reply is not its own, and the reply has no comments
				// yet. Every other case hides it.
				if(COMMENTSTATUS.equals(message.getCommentStatus())){
					helper.getView(R.id.item_homework_dianping_bt).setVisibility(View.GONE);
				}else{
					//只有本人的列表显示点评按钮
					if(UserSP.getAccountId(HomeWorkInfoActivity.this).equals(Tool.getLongValue(message.getCreator()))){
						if(UserSP.getAccountId(HomeWorkInfoActivity.this).equals(Tool.getLongValue(replies.get(position).getReplier()))){
							helper.getView(R.id.item_homework_dianping_bt).setVisibility(View.GONE);
						}else{
							// getReplyList() must not be null here. An empty list is the only case
							// in which the button appears.
							if(data.size() == 0){
								helper.getView(R.id.item_homework_dianping_bt).setVisibility(View.VISIBLE);
							}else{
								helper.getView(R.id.item_homework_dianping_bt).setVisibility(View.GONE);
							}
						}
					}else{
						helper.getView(R.id.item_homework_dianping_bt).setVisibility(View.GONE);
					}
				}
				lv.setAdapter(new CommonAdapter<MessageReplyTwo>(HomeWorkInfoActivity.this, data,
						R.layout.item_homeworkinfo_v2) {
					@Override
					public void convert(ViewHolder helper, MessageReplyTwo item, int positionV2) {
						helper.setText(R.id.tv_name, Tool.getStringValue(item.getReplyName()));
						helper.setText(
								R.id.tv_content,
								Html.fromHtml(Tool.getStringValue(item.getReplyContent()),
										new HtmlImageGetter(HomeWorkInfoActivity.this, helper
												.getTextView(R.id.tv_content)), null));
						helper.setText(R.id.tv_createTime, Tool.getStringValue(item.getReplyDate()));
						ImageView iv = helper.getView(R.id.iv);
						helper.setImageUrl(iv, Tool.getStringValue(item.getResCenterImage()));
						GridView gv = helper.getView(R.id.gv);
						final List<MessageReplyPhoto> gvDatas = item.getReplyFileList();
						gv.setAdapter(new CommonAdapter<MessageReplyPhoto>(
								HomeWorkInfoActivity.this, gvDatas, R.layout.item_imageview) {
							@Override
							public void convert(ViewHolder helper, MessageReplyPhoto item,
											int position) {
								helper.setImageUrl(R.id.iv,
										Utils.addImagePixel(item.getFilePath(),
												"_256_256"));
							}
						});
						final ArrayList<Map<String, String>> photos = new ArrayList<Map<String, String>>();
						for (MessageReplyPhoto resOrPhoto : gvDatas) {
							Map<String, String> map = new HashMap<String, String>();
							map.put("url", Tool.getStringValue(resOrPhoto.getFilePath()));
							photos.add(map);
						}
						gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1, int position,
													long arg3) {
								Intent intent = new Intent(HomeWorkInfoActivity.this,
										Activity_ShowImgContent.class);
								intent.putExtra("viewList", photos);
								intent.putExtra("position", position);
								startActivity(intent);
								overridePendingTransition(R.anim.slide_in_from_right,
										R.anim.slide_out_to_left);
							}
						});
						// The listener is set again on every comment bind, each time on the same
						// nested ListView. posi is the comment's index, and position is the
						// enclosing reply's index captured from the outer convert.
						lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
							@Override
							public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int posi,
														   long arg3) {
								// A comment's own author, or a head teacher, gets a one-item "删除"
								// menu that deletes it as TYPE_DIANPING. Other users get no menu,
								// but the press is still consumed because true is returned.
								if (UserSP.getAccountId(HomeWorkInfoActivity.this).equals(Tool.getLongValue(replies.get(position).getReplyList().get(posi)
										.getReplier()))) {
									AlertDialog.Builder builder = new AlertDialog.Builder(HomeWorkInfoActivity.this);
									builder.setItems(new String[] { "删除" }, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											deleteReply(replies, position,posi,TYPE_DIANPING);
										}
									});
									builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(DialogInterface dialog) {
										}
									});
									builder.show();
								} else if(boo_judge){
									//班主任可以删除点评
									AlertDialog.Builder builder = new AlertDialog.Builder(HomeWorkInfoActivity.this);
									builder.setItems(new String[] { "删除" }, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											deleteReply(replies, position,posi,TYPE_DIANPING);
										}
									});
									builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(DialogInterface dialog) {
										}
									});
									builder.show();
								}
								return true;
							}
						});
					}
				});
			}
		};
		lv.setAdapter(adapter);
		// A reply's author, the homework's creator or a head teacher may delete a top-level reply.
		// position2 is 0 because TYPE_FEEDBACK ignores it. The method returns true in every case,
		// so no further long-press handling follows.
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position,
										   long arg3) {
				if (UserSP.getAccountId(HomeWorkInfoActivity.this).equals(Tool.getLongValue(replies.get(position)
						.getReplier()))) {
					AlertDialog.Builder builder = new AlertDialog.Builder(HomeWorkInfoActivity.this);
					builder.setItems(new String[] { "删除" }, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteReply(replies, position,0,TYPE_FEEDBACK);
						}
					});
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
					builder.show();
				} else if (UserSP.getAccountId(HomeWorkInfoActivity.this).equals(Tool.getLongValue(message.getCreator()))
						|| boo_judge) {
					AlertDialog.Builder builder = new AlertDialog.Builder(HomeWorkInfoActivity.this);
					builder.setItems(new String[] { "删除" }, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteReply(replies, position,0,TYPE_FEEDBACK);
						}
					});
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
					builder.show();
				}
				return true;
			}
		});
		// This grid is the homework's own attachment grid in the activity layout. It is rebound
		// each time setData runs, and uses the same thumbnail and viewer scheme as the reply
		// grids.
		GridView gv = (GridView) findViewById(R.id.gv);
		final List<ResOrPhoto> gvDatas = message.getResOrPhoto();
		gv.setAdapter(new CommonAdapter<ResOrPhoto>(this, gvDatas, R.layout.item_imageview) {
			@Override
			public void convert(ViewHolder helper, ResOrPhoto item, int position) {
				helper.setImageUrl(R.id.iv,
						Utils.addImagePixel(item.getImgUrl(), "_256_256"));
			}
		});
		final ArrayList<Map<String, String>> photos = new ArrayList<Map<String, String>>();
		for (ResOrPhoto resOrPhoto : gvDatas) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("url", Tool.getStringValue(resOrPhoto.getImgUrl()));
			photos.add(map);
		}
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent = new Intent(HomeWorkInfoActivity.this, Activity_ShowImgContent.class);
				intent.putExtra("viewList", photos);
				intent.putExtra("position", position);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			}
		});
		// The count appears only for status "0". An empty list shows "暂无反馈", and three replies
		// show "共3条反馈".
		if ("0".equals(message.getCommentStatus())) {
			tv_reply_count.setVisibility(View.VISIBLE);
			if (replies.isEmpty()) {
				tv_reply_count.setText("暂无反馈");
			} else {
				tv_reply_count.setText("共" + replies.size() + "条反馈");
			}
		} else {
			tv_reply_count.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the field is replaced. No view is redrawn, but later intents and back() use the
		// returned message.
		if (requestCode == 110 && resultCode == 220) {
			message = (Message) data.getSerializableExtra("message");
		}else if(requestCode == FEEDBACK_REQUESTCODE && resultCode == FEEDBACK_RESULTCODE){
			// The "messagereply" extra is JSON with a "data" list holding the full current reply
			// list. Each map goes through Gson toJson and fromJson to become a MessageReply.
			String message_reply = data.getStringExtra("messagereply");
			Gson gson = new GsonBuilder()
					.registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory()).create();
			Map<String, Object> mp = gson.fromJson(message_reply,new TypeToken<Map<String,Object>>(){}.getType());
			ArrayList<MessageReply> messageReply = new ArrayList<MessageReply>();
			List<Map<String,Object>> messageReply_mp = (List<Map<String, Object>>) mp.get("data");
			
			for (Map<String, Object> map2 : messageReply_mp) {
				String json = gson.toJson(map2);
				MessageReply item = gson.fromJson(json, MessageReply.class);
				messageReply.add(item);
			}
			if (adapter == null) { // the reply query has not answered
				setData(messageReply);
			} else {
				// Once an adapter exists, replies is refilled in place and the adapter notified,
				// instead of rebuilding everything through setData.
				replies.clear();
				replies.addAll(messageReply);
				adapter.notifyDataSetChanged();
			}
			// This text is set even when the count view is hidden because of the comment status.
			tv_reply_count.setText("共" + replies.size() + "条反馈");
		}
	}

	@Override
	protected void onDestroy() {
		if (MyApplication.getInstance().getHandlerHomeworkInfo() == handler) {
			MyApplication.getInstance().setHandlerHomeworkInfo(null);
		}
		super.onDestroy();
	}

	/**
	 * Reached from the tvBack click and from the back key.
	 */
	public void back() {
		Intent intent = new Intent();
		intent.putExtra("message", message);
		// 210 returns the possibly updated message. deleteSchoolMsg uses 230 instead, so the
		// caller can tell a plain return from a deletion.
		setResult(210, intent);
		finish();
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}

	/**
	 * Posts the message id and the account id without a progress dialog. It recomputes the label
	 * the same way initdata does and re-enables tapping, which initdata turns off while the
	 * message is still sending. The response's "data" map must hold isReadCount and unReadCount.
	 */
	private void findMsgStatus(String infId) {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("infId", infId);
		ajaxParams.put("acctId", UserSP.getAccountId(this));
		Http.postNoProgressDialog(this, getString(R.string.APP_FIND_MSG_STATUS), ajaxParams,
				new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						Map<String, Object> map = (Map<String, Object>) t.get("data");
						int isReadCount = Tool.getIntValue(map.get("isReadCount"));
						int unReadCount = Tool.getIntValue(map.get("unReadCount"));
						int all = isReadCount + unReadCount;
						if (isReadCount == all) {
							tv_read_count.setText("全部已确认");
						} else {
							tv_read_count.setText("未确认(" + unReadCount + "/" + all + ")");
						}
						tv_read_count.setOnClickListener(HomeWorkInfoActivity.this);
					}
				});
	}

	/**
	 * Posts the message id, the account id and versionFlag. Each map in "data" is converted to a
	 * MessageReply through a JSON round-trip, and the whole list goes to setData.
	 */
	private void getData(String infId, String accountId, String versionFlag) {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("infId", infId);
		ajaxParams.put("accountId", accountId);
		ajaxParams.put("versionFlag", versionFlag);
		Http.post(this, getString(R.string.APP_QUERY_FEEDBACK), ajaxParams, new AjaxCallBack<Map<String, Object>>() {
			@Override
			public void onSuccess(Map<String, Object> t) {
				super.onSuccess(t);
				// Only the success code counts. Otherwise setData never runs, and the
				// adapter, the attachment grid and the reply count stay unset.
				if (HttpConstant.SUCESS_CODE.equals(t.get("code"))) {
					List<Map<String, Object>> list = (List<Map<String, Object>>) t.get("data");
					ArrayList<MessageReply> listReply = new ArrayList<MessageReply>();
					Gson gson = new GsonBuilder().registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory()).create();
					for (Map<String, Object> map2 : list) {
						String json = gson.toJson(map2);
						MessageReply item = gson.fromJson(json, MessageReply.class);
						listReply.add(item);
					}
					setData(listReply);
				}
			}
		});
	}

	/**
	 * The replies parameter shadows the field, and the callers pass the field. For ONE the reply's
	 * own id is sent; for TWO, the id of the comment at position2 inside reply position. infId is
	 * the homework id in both cases.
	 */
	private void deleteReply(final List<MessageReply> replies, final int position ,final int position2,final String type) {
		AjaxParams ajaxParams = new AjaxParams();
		if(TYPE_FEEDBACK.equals(type)){
			ajaxParams.put("replyId", Tool.getLongValue(replies.get(position).getId()));
			ajaxParams.put("infId", Tool.getLongValue(message.getId()));
		}else if(TYPE_DIANPING.equals(type)){
			ajaxParams.put("replyId", Tool.getLongValue(replies.get(position).getReplyList().get(position2).getId()));
			ajaxParams.put("infId", Tool.getLongValue(message.getId()));
		}
		Http.post(this, getString(R.string.APP_DEL_TEA_REPLYINFO), ajaxParams, new AjaxCallBack<Map<String, Object>>() {
			@Override
			public void onSuccess(Map<String, Object> t) {
				super.onSuccess(t);
				if(TYPE_FEEDBACK.equals(type)){
					replies.remove(position);
				}else{
					replies.get(position).getReplyList().remove(position2);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Sends only the homework id. On success it shows a toast, returns message with result 230 and
	 * finishes the activity.
	 */
	private void deleteSchoolMsg(String infId, String createTime)
	{
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("infId", infId);
		Http.post(HomeWorkInfoActivity.this, getString(R.string.APP_DELMSG_BYID), ajaxParams,
			new AjaxCallBack<Map<String, Object>>(){
				@Override
				public void onSuccess(Map<String, Object> t){
					super.onSuccess(t);
					Tool.Toast(HomeWorkInfoActivity.this, "删除成功!");
					Intent intent = new Intent();
					intent.putExtra("message", message);
					// Result 230 tells the caller this homework was deleted.
					setResult(230, intent);
					finish();
				}
		});
	}
	
	//判断是不是班主任
	private boolean judgeHeadTeacher(String classId, String receiveId)
	{
		boolean bool = false;
		
		if(TextUtils.isEmpty(SPUtils.get(this, "teaId", "")+""))
		{
			return false; 
		}
		List<Map<String,Object>> list_teaId = (List<Map<String,Object>>) ((Map<String,Object>) new Gson().fromJson(SPUtils.get(this, "teaId", "")+"", new TypeToken<Map<String,Object>>(){}.getType())).get("data");
		
		if(list_teaId.size() == 0)
		{	bool = false; }
		else
		{
			for(int i = 0; i < list_teaId.size(); i++)
			{
				if((Tool.getLongValue(list_teaId.get(i).get("id"))).equals(classId)
						|| Tool.getLongValue(list_teaId.get(i).get("id")).equals(receiveId))
				{
					bool = true;
				}
			}
		}
		
		return bool;
	}
	
	/**
	 * The back key goes through back() so the caller always gets the current message with result
	 * 210.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so the default finish() does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
