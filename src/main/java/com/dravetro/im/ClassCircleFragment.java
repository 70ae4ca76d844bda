/*
 * Shows the activity feed of the class that MainActivity reports as current. getData posts a paged
 * query, onFinishgetDate2 fills mData, and the row adapter built in setAdapter draws each post
 * with its photos or videos, one voice clip, its likes and a flattened comment thread. Row actions
 * (like, unlike, comment, reply, delete) post to the server and, on success, edit the same item
 * maps held in mData, then call notifyDataSetChanged so the rows are drawn again from the changed
 * data. boo_judge is worked out in initData and refrensh; it marks the user as class head and
 * widens who may delete. Detail screens report back through onActivityResult, which uses
 * selectPosition to put an edited post back in place, and one MediaPlayer shared by all rows is
 * stopped on pause and released with the view.
 */
package com.dravetro.im;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravetro.smallvideo.SmallVideoPlayActivity;
import com.dravetro.teacher.CommonAdapter;
import com.dravetro.teacher.ViewHolder;
import com.dravetro.teacher.XListViewFragment;
import com.dravetro.teacher.activity.Activity_ShowImgContent;
import com.dravetro.teacher.activity.MainActivity;
import com.dravetro.teacher.activity.WebviewActivity;
import com.dravetro.teacher.util.DialogUtil;
import com.dravetro.teacher.util.HtmlImageGetter;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.HttpConstant;
import com.dravetro.teacher.util.Tool;
import com.dravetro.teacher.util.UserSP;
import com.dravetro.teacher.widget.PraiseWidget;
import com.dravetro.util.DateUtil;
import com.dravetro.util.PopupWindowUtil;
import com.dravetro.util.Utils;
import com.dravetro.widget.CircleImageView;
import com.utilslibrary.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * List fragment whose items are the raw server maps for posts. Fields used below but not declared
 * here (mData, adapter, lv, pageNumber, pageSize, pageCount, isLoadMore, tvTitle, tvBack, view,
 * ibtRight) come from XListViewFragment.
 */
public class ClassCircleFragment extends XListViewFragment<Map<String, Object>> {

	/**
	 * Id of the shown class as a string. It is sent with every feed query, the create screens and
	 * the delete call, and it is added to the type 5 detail URL.
	 */
	private String classId;
	private String classHeadId, className;
	private Map<String, Object> mClass;
	/**
	 * True when the logged-in user's id equals the class head id. Then every post shows delete,
	 * other people's replies can be deleted, the header uses the head's role suffix, and the flag
	 * is passed to the detail screen.
	 */
	private boolean boo_judge = false;
	/**
	 * The comment or reply dialog opened last, shared by all rows. The success callbacks of
	 * createReply and createReplyChild use it to find the input field, hide the keyboard and
	 * cancel it.
	 */
	private Dialog answerDialog;
	/**
	 * Request code for every screen started for a result here; onActivityResult ignores any other
	 * code.
	 */
	private final static int REQUEST_CODE = 100;
	/**
	 * Result a screen sends back when the feed should reload through onRefresh.
	 */
	private final static int RESULT_CODE = 200;
	/**
	 * Result sent back with an edited post in the data extra; that post replaces the entry at
	 * selectPosition.
	 */
	private final static int RESULT_INFO = 201;
	/**
	 * Single player for all voice clips. It is created in initData, reset for each clip and
	 * released in onDestroyView.
	 */
	private MediaPlayer player;
	
	/**
	 * Index in mData of the post last opened from the list, set before its detail screen starts.
	 */
	private int selectPosition = 0;

	@Override
	public int initData() {
		// The class comes from the host MainActivity, so this fragment must be attached to that
		// activity.
		MainActivity mainActivity = (MainActivity) getActivity();
		mClass = mainActivity.getCurrentClass();
		// Ids are read through getLongValue as strings so they can be compared by equals with the
		// stored user and account ids.
		classId = Tool.getLongValue(mClass.get("id"));
		className = Tool.getStringValue(mClass.get("name"));
		classHeadId = Tool.getLongValue(mClass.get("classHeadId"));
		boo_judge = UserSP.getUserId(getActivity()).equals(classHeadId);
		
		// The first page is requested with the classId just read and whatever pageNumber the base
		// class holds.
		getData();
		
		player = new MediaPlayer();
		// The completion listener is empty, so a finished clip simply rests until the next
		// playVoice resets the player.
		player.setOnCompletionListener(new OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer arg0) {
				
			}
		});
		return R.layout.xlistview_head;
	}

	/**
	 * Reloads the feed for whichever class MainActivity now reports as current. It repeats the
	 * reads from initData, sets the title again and starts from page one, while keeping the
	 * existing player.
	 */
	public void refrensh() {
		
		MainActivity mainActivity = (MainActivity) getActivity();
		mClass = mainActivity.getCurrentClass();
		classId = Tool.getLongValue(mClass.get("id"));
		className = Tool.getStringValue(mClass.get("name"));
		classHeadId = Tool.getLongValue(mClass.get("classHeadId"));
		// Rows read boo_judge when they are next bound, so delete rights follow the new class
		// head.
		boo_judge = UserSP.getUserId(getActivity()).equals(classHeadId);
		
		tvTitle.setText(className);
		pageNumber = 1; // the new class starts at its first page
		getData();
	}

	@Override
	public void setAdapter() {

		// The title bar gets the class name and an add icon. Back is hidden, and the left text
		// view, handled in onClick, hands control to MainActivity to pick another class.
		initTitle(className, R.drawable.add);
		tvBack.setVisibility(View.GONE);
		TextView tv_left = (TextView) view.findViewById(R.id.tv_left);
		tv_left.setVisibility(View.VISIBLE);
		tv_left.setText("切换班级");
		tv_left.setOnClickListener(this);
		
		// Binder for one post map. It runs on every bind, so each visibility, text and listener is
		// set in both branches, and the nested reply list and the photo grid get fresh adapters
		// built from the item's current lists.
		adapter = new CommonAdapter<Map<String, Object>>(getActivity(),
				mData, R.layout.item_bjq) {
			@Override
			public void convert(ViewHolder helper, final Map<String, Object> item, final int position) {

				String image = Tool.getStringValue(item.get("headImgPath"));
				if (!Tool.isEmpty(image)) {
					helper.setImageUrl(R.id.iv_icon, image);
				} else {
					helper.setImageResource(R.id.iv_icon,
							R.drawable.default_user);
				}

				String creatorId = Tool.getLongValue(item.get("creator"));
				// Delete shows for the post's creator, when the server sets canClassAdminDelete,
				// or for the class head. The item must carry canClassAdminDelete as a Boolean,
				// because the value is cast and unboxed directly.
				boolean canClassAdminDelete = (Boolean) item
						.get("canClassAdminDelete");
				if (creatorId.equals(UserSP.getAccountId(getActivity()))
						|| canClassAdminDelete
						|| boo_judge) {
					helper.getView(R.id.tv_delete).setVisibility(View.VISIBLE);
					helper.getView(R.id.tv_delete).setOnClickListener(
							new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									// Deletion runs only after the confirm dialog. The row
									// position captured at bind time is the index removed from
									// mData on success.
									DialogUtil.showDeleteClassCircle(
											getActivity(), "确定删除这条动态吗？",
											new OnClickListener() {

												@Override
												public void onClick(View v) {
													String id = Tool.getLongValue(item
															.get("id"));
													deleteClassCircle(id,
															position);
												}
											});
								}
							});
				} else {
					helper.getView(R.id.tv_delete)
							.setVisibility(View.INVISIBLE);
				}
				
				// Shared by the name and the avatar: it opens the creator's album titled with name
				// plus identity. Type 5 posts ignore the tap.
				OnClickListener openListener = new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						String type = Tool.getStringValue(item.get("type"));
						if (!"5".equals(type)) {//5课程资讯
							Intent intent = new Intent(getActivity(), FriendPhotoActivity.class);
							intent.putExtra("accountId", Tool.getLongValue(item.get("creator")));
							intent.putExtra("name", Tool.getStringValue(item.get("name"))+Tool.getStringValue(item.get("identity")));
							startActivity(intent);
						}
						
					}
				};
				
				helper.setText(R.id.tv_teacher_name, Tool.getStringValue(item.get("name")));
				helper.getView(R.id.tv_teacher_name).setOnClickListener(openListener);
				helper.setText(R.id.tv_title, Tool.getStringValue(item.get("identity")));
				helper.setText(R.id.tv_time,
						Tool.getStringValue(item.get("createTime")));
				// A zero read count hides the label. Otherwise the long count goes through
				// getFriendCountStr for display.
				String viewCount = Tool.getLongValue(item.get("viewCnt"));
				if ("0".equals(viewCount)) {
					helper.getView(R.id.tv_read_count).setVisibility(View.GONE);
				} else {
					helper.getView(R.id.tv_read_count)
							.setVisibility(View.VISIBLE);
					helper.setText(R.id.tv_read_count,
							"浏览 "+DateUtil.getFriendCountStr(Tool.getLongValue2(item
									.get("viewCnt"))));
				}

				String content = Tool.getStringValue(item.get("content"));
				String type = Tool.getStringValue(item.get("type"));

				TextView tv_content = helper.getView(R.id.tv_content);
				TextView tv_content2 = helper.getView(R.id.tv_content2);
				TextView tv_reply = helper.getView(R.id.tv_reply);
				TextView tv_praise = helper.getView(R.id.tv_praise);

				TextView tv_title = helper.getView(R.id.tv_title);
				// The title view is reset to plain gray on each bind, so a reused row view does
				// not keep a blue type 5 badge set earlier.
				tv_title.setBackgroundResource(0);
				tv_title.setTextColor(getResources().getColor(R.color.gray_font_light));
				
				@SuppressWarnings("unchecked")
				final List<Map<String, Object>> photoList = (List<Map<String, Object>>) item.get("photoList");
				Object videoObj = item.get("videoList");
				final List<Map<String, Object>> videoList = new ArrayList<Map<String,Object>>();
				if (videoObj != null) {
					videoList.addAll((List<Map<String,Object>>)videoObj);
				}
				Object mediaObj = item.get("mediaList");
				final List<Map<String, Object>> mediaList = new ArrayList<Map<String,Object>>();
				if (mediaObj != null) {
					mediaList.addAll((List<Map<String,Object>>)mediaObj);
				}
				

				TextView tv_content_expand = (TextView) helper
						.getView(R.id.tv_content_expand);
				//5课程资讯
				//1博客 2 分享 3 系统消息
				if ("5".equals(type)) {
					String actionType = Tool.getStringValue(item.get("actionType"));
					String schoolBaseName = Tool.getStringValue(item.get("schoolBaseName"));
					// Without a school name the badge falls back to a fixed label.
					if (Tool.isEmpty(schoolBaseName)) {
						schoolBaseName = "课程资讯";
					}
					
					tv_content_expand.setVisibility(View.GONE);
					
					tv_content2.setText(Tool.getStringValue(item.get("title")));
					
					// actionType 2 adds a line above the title naming who reposted the article.
					if ("2".equals(actionType)) {
						tv_content.setVisibility(View.VISIBLE);
						tv_content.setText(Tool.getStringValue(item.get("name"))
								+ Tool.getStringValue(item.get("identity")) + "转载了文章");
					} else {
						tv_content.setVisibility(View.GONE);
					}
					
					tv_content2.setVisibility(View.VISIBLE);
					tv_reply.setVisibility(View.GONE);
					tv_praise.setVisibility(View.VISIBLE);
					tv_title.setText(schoolBaseName);
					tv_title.setBackgroundResource(R.drawable.frame_shape_round_blue);
					tv_title.setTextColor(getResources().getColor(R.color.blue_font_2f));
					
					// This overrides the delete decision made earlier, so type 5 posts never show
					// delete; it must stay after that block.
					helper.getView(R.id.tv_delete).setVisibility(View.INVISIBLE);
					
				} else if ("1".equals(type)) {
					String actionType = Tool.getStringValue(item.get("actionType"));
					
					tv_content_expand.setVisibility(View.GONE);
					
					tv_content2.setText(Tool.getStringValue(item.get("title")));
					
					if ("2".equals(actionType)) {
						tv_content.setVisibility(View.VISIBLE);
						tv_content.setText(Tool.getStringValue(item.get("name"))
								+ Tool.getStringValue(item.get("identity")) + "转载了文章");
					} else {
						tv_content.setVisibility(View.GONE);
					}
					
					tv_content2.setVisibility(View.VISIBLE);
					tv_praise.setVisibility(View.VISIBLE);
					tv_reply.setVisibility(View.VISIBLE);
					
				} else if ("3".equals(type)) {
					tv_content_expand.setVisibility(View.GONE);
					
					tv_content.setVisibility(View.VISIBLE);
					tv_content2.setVisibility(View.GONE);
					// Type 3 content is rendered from HTML without an image getter.
					tv_content.setText(Html.fromHtml(content));
					
					tv_praise.setVisibility(View.GONE);
					tv_reply.setVisibility(View.GONE);

				} else if ("2".equals(type)) {
					tv_content2.setVisibility(View.GONE);

					if (Tool.isEmpty(content)) {
						tv_content.setVisibility(View.GONE);
					} else {
						tv_content.setVisibility(View.VISIBLE);
						tv_content.setText(Html.fromHtml(content, new HtmlImageGetter(getActivity(),
								tv_content), null));
						// getLineCount is 0 until the text view has a layout, so the toggle
						// changes only when a count exists. More than 5 lines shows it: 7 lines
						// shows the toggle and 3 lines hides it.
						int count = tv_content.getLineCount();
						if (count > 0) {
							if (count > 5) {
								tv_content_expand.setVisibility(View.VISIBLE);
							} else {
								tv_content_expand.setVisibility(View.GONE);
							}
						}
					}
					
					tv_praise.setVisibility(View.VISIBLE);
					tv_reply.setVisibility(View.VISIBLE);
				}

				// childrenList must be present. When it is empty, the reply list view is hidden.
				final List<Map<String, Object>> listPraise = (List<Map<String, Object>>) item
						.get("childrenList");
				if (listPraise.isEmpty()) {
					helper.getView(R.id.lv).setVisibility(View.GONE);
				} else {
					helper.getView(R.id.lv).setVisibility(View.VISIBLE);
				}

				helper.getView(R.id.tv_reply).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Comment on the post itself. The hint names its author, and the
								// send handler posts only when the dialog's input is non-empty.
								final String hint = "评论"
										+ String.valueOf(item.get("name"))
										+ Tool.getStringValue(item.get("identity"));

								answerDialog = DialogUtil.answerDialog2(getActivity(),
										item, hint, new OnClickListener() {
											@Override
											public void onClick(View v) {
												if (!Tool.isEmpty(DialogUtil
														.getStrEditText())) {
													createReply(item,
															DialogUtil.getStrEditText());
												}
											}
										});
							}
						});

				// loginerPraiseCnt tells whether the current user liked the post: "0" shows the
				// normal icon and any other value the pressed one.
				String loginerPraiseCnt = Tool.getLongValue(item
						.get("loginerPraiseCnt"));
				if ("0".equals(loginerPraiseCnt)) {
					tv_praise.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.icon_praise_normal, 0, 0, 0);
				} else {
					tv_praise.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.icon_praise_pressed, 0, 0, 0);
				}

				helper.getView(R.id.tv_praise).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								String loginerPraiseCnt = Tool.getLongValue(item
										.get("loginerPraiseCnt"));
								String type = Tool.getStringValue(item.get("type"));
								String contentId = Tool.getLongValue(item.get("contentId"));
								String id = Tool.getLongValue(item.get("id"));
								// Only "0" (like) and "1" (unlike) are acted on. Type 2 passes an
								// empty article id, which selects the dynamic endpoints in praise
								// and praiseCancel; types 1 and 5 pass contentId and use the blog
								// endpoints. Type 3 and other values do nothing.
								if ("0".equals(loginerPraiseCnt)) {
									if ("2".equals(type)) {
										praise(id, "", item);
									} else if("1".equals(type) || "5".equals(type)){
										praise(id, contentId, item);
									}
								} else if ("1".equals(loginerPraiseCnt)) {
									if ("2".equals(type)) {
										praiseCancel(id, "", item);
									} else if("1".equals(type) || "5".equals(type)){
										praiseCancel(id, contentId, item);
									}
								}
							}
						});

				List<Map<String, Object>> praiseList = (List<Map<String, Object>>) item.get("praiseList");
				
				// Each liker becomes a PraiseBean for the PraiseWidget. Its nick is name plus
				// identity, with one role label swapped for another.
				ArrayList<PraiseBean> praiseBeans = new ArrayList<PraiseBean>();
				
				for (Map<String, Object> map : praiseList) {
					PraiseBean bean = new PraiseBean();
					bean.userNick = Utils.replaceStr(Tool.getStringValue(map.get("name")), "班主任", "老师")
							+ Utils.replaceStr(Tool.getStringValue(map.get("identity")), "班主任", "老师");
					bean.userId = Tool.getLongValue(map.get("creator"));
					praiseBeans.add(bean);
				}
				
				PraiseWidget praiseTextView = helper.getView(R.id.tv_praise_list);
				praiseTextView.setDataByArray(praiseBeans);
				
				// The like count is shown as text beside the icon and is empty when there are no
				// likes.
				if (praiseList.size() == 0) {
					helper.setText(R.id.tv_praise, "");
				} else {
					helper.setText(R.id.tv_praise, DateUtil.getFriendCountStr(praiseList.size()));
				}
				
				// replies is the same childrenList read above. It is flattened below so the reply
				// list shows each comment followed by its own replies.
				final List<Map<String, Object>> replies = (List<Map<String, Object>>) item.get("childrenList");
				
				final List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
				
				// Each child is tagged with its comment's id as parentId. This changes the server
				// map itself, and createReplyChild and the reply hints rely on the tag to tell
				// child replies from comments. For example, comment 7 with replies 8 and 9 gives
				// [7, 8 (parentId 7), 9 (parentId 7)].
				for (Map<String, Object> map : replies) {
					list.add(map);
					
					List<Map<String, Object>> childrenList = (List<Map<String, Object>>) map.get("childrenList");
					
					for (Map<String, Object> map2 : childrenList) {
						map2.put("parentId", Tool.getLongValue2(map.get("id")));
						list.add(map2);
					}
				}
				
				// The count shown is replies.size(), the number of top-level comments, so the
				// example above shows 1 rather than 3.
				if (list.size() == 0) {
					helper.setText(R.id.tv_reply, "");
				} else {
					helper.setText(R.id.tv_reply, DateUtil.getFriendCountStr(replies.size()));
				}
				
				ListView lv = (ListView) helper
						.getView(R.id.lv);	
				// Each reply row is built twice: tv gets clickable anchors and tv2 a plain colored
				// version of the same text.
				lv.setAdapter(new CommonAdapter<Map<String,Object>>(getActivity(), 
						list, R.layout.item_class_circle_reply) {
					 @Override
					public void convert(ViewHolder helper,
							Map<String, Object> itemRep, int position) {
						 	String toName = Utils.replaceStr(Tool.getStringValue(itemRep.get("byReplyName")), "班主任", "老师");
							String name = Utils.replaceStr(Tool.getStringValue(itemRep.get("name")), "班主任", "老师");
							String identity = Utils.replaceStr(Tool.getStringValue(itemRep.get("identity")), "班主任", "老师");
							String replyName = Utils.replaceStr(Tool.getStringValue(itemRep.get("replyName")), "班主任", "老师");
							String replyContent = Tool.getStringValue(itemRep
									.get("content"));

							// For a reply to a reply (byReplyName set), the speaker shown is
							// replyName; otherwise it is name plus identity.
							if(!Tool.isEmpty(toName))
							{
								name = replyName;
							}else{
								name = name + identity;
							}
							// Escaped before going into markup, so characters such as < or & in
							// names or content show as text instead of being parsed as tags.
							name = TextUtils.htmlEncode(name);
							toName = TextUtils.htmlEncode(toName);
							replyContent = TextUtils.htmlEncode(replyContent);
										
							//链接元素
							StringBuilder stringBuilder = new StringBuilder();
							
							// The href values name, toName and content are not URLs. They are keys
							// that FeedTextViewURLSpan reads back to decide what a click does.
							stringBuilder.append("<a style=\"text-decoration:none;\" href='name' >" + name
									+ "</a>");

							if (!Tool.isEmpty(toName)) {
								stringBuilder.append("回复");
								stringBuilder.append("<a style=\"text-decoration:none;\" href='toName'>"
										+ toName + "</a>");
							}
							
							stringBuilder.append("<a style=\"text-decoration:none;\" href='content'>:"+ replyContent + " </a>");
							
							//非链接元素
							StringBuilder stringBuilder2 = new StringBuilder();
							// This version uses a font color for the names instead of links.
							stringBuilder2.append("<font color='#2f719a'>"+ name + "</font>");
							
							if (!Tool.isEmpty(toName)) {
								stringBuilder2.append("回复");
								stringBuilder2.append("<font color='#2f719a'>"+ toName + "</font>");
							}
							
							stringBuilder2.append("<a style=\"text-decoration:none;\" >:"+ replyContent + " </a>");
							
							TextView txt_comment = helper.getView(R.id.tv);
							txt_comment.setText(Html.fromHtml(stringBuilder.toString(), new HtmlImageGetter(getActivity(),
									txt_comment), null));

							TextView txt_comment2 = helper.getView(R.id.tv2);
							txt_comment2.setText(Html.fromHtml(stringBuilder2.toString(), new HtmlImageGetter(getActivity(),
									txt_comment2), null));

							// LinkMovementMethod lets the spans on tv receive clicks.
							txt_comment.setMovementMethod(LinkMovementMethod
									.getInstance());

							
							// Every URLSpan that fromHtml produced is swapped for a
							// FeedTextViewURLSpan over the same range. clearSpans drops the
							// originals from the copy, and flag 33 is
							// Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
							CharSequence text = txt_comment.getText();
						    int ends = text.length();
						    Spannable spannable = (Spannable)txt_comment.getText();
						    URLSpan[] urlspan = spannable.getSpans(0, ends, URLSpan.class);
						    SpannableStringBuilder stylesBuilder = new SpannableStringBuilder(text);
						    stylesBuilder.clearSpans();
						    // position here is the reply row's own index in list, not the post's,
						    // so each span carries the reply it belongs to together with its post.
						    Map<String, Object> reply = list.get(position);			    
						    for (URLSpan url : urlspan) {
						        FeedTextViewURLSpan myURLSpan = new FeedTextViewURLSpan(url.getURL(), getActivity(), reply, item);
						        stylesBuilder.setSpan(myURLSpan, spannable.getSpanStart(url), spannable.getSpanEnd(url), 33);
						    }
						    txt_comment.setText(stylesBuilder);
						    
						    txt_comment.setClickable(false);
					}
				});
				
				// Tapping a reply row opens a reply to that entry. A comment (no parentId) is
				// named by name plus identity, a child reply by its replyName.
				lv.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Map<String, Object> map = list.get(position);
						final String hint;
						if (Tool.isEmpty(Tool.getStringValue(map.get("parentId")))) {
							hint = "回复"+ map.get("name") + Utils.replaceStr(Tool.getStringValue(map.get("identity")), "班主任", "老师");
						} else {
							hint = "回复"+ Utils.replaceStr(Tool.getStringValue(map.get("replyName")), "班主任", "老师");
						}
						
						answerDialog = DialogUtil
								.answerDialog2(getActivity(), list.get(position), hint,
										new OnClickListener() {

											@Override
											public void onClick(
													View v) {
												if (!Tool.isEmpty(DialogUtil.getStrEditText())) {
													createReplyChild(
															item,
															list.get(position),
															DialogUtil .getStrEditText());
												}
											}

										});
					}
				});
				// A long press opens a menu on the reply. Its author and the class head get a
				// delete action, and everyone else gets the menu without one. Returning true
				// consumes the press, so the item click does not also fire.
				lv.setOnItemLongClickListener(new OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						
						Map<String, Object> rep = list.get(position);
						String itemAccountId = Tool.getLongValue(rep.get("creator"));
						String itemContent = Tool.getStringValue(rep.get("content"));
						
						String accountId = UserSP.getAccountId(getActivity());
						if (itemAccountId.equals(accountId)) {
							PopupWindowUtil.showPopUp2(getActivity(), view, itemContent, list,
									new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											deleteReply(replies, list, position, item);
										}
									});
						} else {
							if (boo_judge) {
								PopupWindowUtil.showPopUp2(getActivity(), view, itemContent, replies,
										new OnClickListener() {
											
											@Override
											public void onClick(View v) {
												deleteReply(replies, list, position, item);
											}
										});
							} else {
								PopupWindowUtil.showPopUp3(getActivity(), view, itemContent, list);
							}
						}
						
						return true;
					}
				});
				
				// Only the first media entry is used: its duration is shown, and a tap plays its
				// url through the shared player.
				View view = helper.getView(R.id.iv_record_content);
				TextView tv_record_content = helper.getView(R.id.tv_record_content);
				if (!mediaList.isEmpty()) {
					view.setVisibility(View.VISIBLE);
					tv_record_content.setText(Tool.getLongValue(mediaList.get(0).get("duration")));
					tv_record_content.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							playVoice(Tool.getStringValue(mediaList.get(0).get("url")));
						}
					});
				} else {
					view.setVisibility(View.GONE);
				}
				
				// Videos take precedence. When videoList is empty the grid shows photos; otherwise
				// it shows only video thumbnails.
				GridView gv = helper.getView(R.id.gv);
				if (videoList.isEmpty()) {
					// photos holds HashMap copies of every photo for the viewer, so the list can
					// go into the intent as a Serializable extra; showPhotos holds the first nine
					// for the grid. With 12 photos the grid shows 9 cells, cell index 8 overlays
					// the total 12, and a tap opens all 12 starting at that index.
					final ArrayList<HashMap<String,Object>> photos = new ArrayList<HashMap<String,Object>>();
					final ArrayList<HashMap<String,Object>> showPhotos = new ArrayList<HashMap<String,Object>>();
					for (int i = 0; i < photoList.size(); i++) {
						Map<String, Object> map = photoList.get(i);
						HashMap<String, Object> map2 = new HashMap<String, Object>();
						map2.putAll(map);
						photos.add(map2);
						if (i < 9) {
							showPhotos.add(map2);
						}
					}
					
					gv.setAdapter(new CommonAdapter<HashMap<String,Object>>(getActivity(), 
							showPhotos, R.layout.item_imageview) {
						@Override
						public void convert(ViewHolder helper,
								HashMap<String, Object> itemPho, int position) {
							helper.setImageUrl(R.id.iv, Utils.addImagePixel(Tool.getStringValue(itemPho.get("url")), "_256_256"));
							
							TextView tv_more = helper.getView(R.id.tv_more);
							if (photos.size() > 9 && position == 8) {
								tv_more.setVisibility(View.VISIBLE);
								tv_more.setText(Tool.getStringValue(photos.size()));
							} else {
								tv_more.setVisibility(View.GONE);
							}
						}
					});
					gv.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							Intent intent = new Intent(getActivity(), Activity_ShowImgContent.class);
							intent.putExtra("viewList", photos);
							intent.putExtra("position", position);
							startActivity(intent);
						}
					});
				} else {
					gv.setAdapter(new CommonAdapter<Map<String, Object>>(getActivity(), 
							videoList, R.layout.item_imageview) {
						@Override
						public void convert(ViewHolder helper, Map<String, Object> itemVideo,
								int position) {
							// Each cell shows a frame taken from the video's url plus the play
							// overlay. A tap passes the url to the video player screen.
							ImageView iv = helper.getView(R.id.iv);
							ImageView iv_video = helper.getView(R.id.iv_video);
							String path = Tool.getStringValue(videoList.get(position).get("url"));
							iv_video.setVisibility(View.VISIBLE);
							Utils.setNetVideoBitmap(iv, path);
						}
					});
					gv.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							String path = Tool.getStringValue(videoList.get(position).get("url"));
							Intent intent = new Intent(getActivity(), SmallVideoPlayActivity.class);
							intent.putExtra("path", path);
							startActivity(intent);
						}
					});
				}
				
				
				// The comment area shows when there is any like or comment, the divider only when
				// both exist, and the like strip only when there are likes.
				if ((praiseList.size() + replies.size()) > 0) {
					helper.getView(R.id.ll).setVisibility(View.VISIBLE);
				} else {
					helper.getView(R.id.ll).setVisibility(View.GONE);
				}
				
				if (praiseList.size() > 0 && replies.size() > 0) {
					helper.getView(R.id.line).setVisibility(View.VISIBLE);
				} else {
					helper.getView(R.id.line).setVisibility(View.GONE);
				}
				
				if (praiseList.size() > 0) {
					helper.getView(R.id.ll_praise_list).setVisibility(View.VISIBLE);
				} else {
					helper.getView(R.id.ll_praise_list).setVisibility(View.GONE);
				}
				
				helper.getView(R.id.iv_icon).setOnClickListener(openListener);
			}
		};

		// Header row above the posts. It shows the user's avatar and name with a role suffix
		// chosen by boo_judge, and tapping the avatar opens the user's own album through onClick.
		View headView = LayoutInflater.from(getActivity()).inflate(
				R.layout.head_bjq, null);
		TextView tv_name = (TextView) headView.findViewById(R.id.tv_name);
		CircleImageView iv_icon = (CircleImageView) headView
				.findViewById(R.id.iv_icon);
		iv_icon.setOnClickListener(this);
		if (boo_judge) {
			tv_name.setText(UserSP.getUserName(getActivity()) + "班主任");
		} else {
			tv_name.setText(UserSP.getUserName(getActivity()) + "老师");
		}

		String userImage = UserSP.getUserImage(getActivity());
		if (!Tool.isEmpty(userImage)) {
			iv_icon.setImageURL(userImage);
		}

		lv.addHeaderView(headView);
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The first two list rows, one of them the header added above, are not posts. So
				// row 2 opens mData[0], row 5 opens mData[3], and taps on rows 0 and 1 do nothing.
				position = position - 2;
				if (position >= 0) {
					selectPosition = position;
					Bundle bundle = new Bundle();
					Map<String, Object> oldItem = mData.get(selectPosition);
					// The Gson round trip builds a separate HashMap copy of the post that fits in
					// the Bundle as Serializable. mData changes only if a RESULT_INFO result comes
					// back.
					Gson gson = new Gson();
					HashMap<String, Object> item = gson.fromJson(gson.toJson(oldItem),
							new TypeToken<HashMap<String, Object>>() {}.getType());
					
					// Types 1 and 5 open a web page built from the ip string resource, contentId
					// and the post id, and type 5 also adds classId. Other types open
					// DynamicInfoActivity with the copy and boo_judge.
					if ("1".equals(Tool.getStringValue(oldItem.get("type")))) {
						bundle.putSerializable("title", " 文章详情");
						bundle.putSerializable("url", getString(R.string.ip)
								+ "/dynamic/showBolgInfo?contentId="
								+ Tool.getLongValue(oldItem.get("contentId")) + "&dynamicId="
								+ Tool.getLongValue(oldItem.get("id")));
						openActivity(WebviewActivity.class, bundle, REQUEST_CODE);
					} else if ("5".equals(Tool.getStringValue(oldItem.get("type")))) {
						bundle.putSerializable("title", " 资讯详情");
						bundle.putSerializable("url", getString(R.string.ip)
								+ "/dynamic/showSchoolTitleInfo?contentId="
								+ Tool.getLongValue(oldItem.get("contentId")) + "&dynamicId="
								+ Tool.getLongValue(oldItem.get("id"))+"&classId="+classId);
						openActivity(WebviewActivity.class, bundle, REQUEST_CODE);
					} else {
						bundle.putSerializable("data", item);
						bundle.putBoolean("boo_judge", boo_judge);
						openActivity(DynamicInfoActivity.class, bundle, REQUEST_CODE);
					}

				}
			}
		});
	}

	@Override
	public void getData() {

		// Requests page pageNumber of size pageSize for this class. onFinishgetDate2 decides from
		// isLoadMore whether the page is appended or replaces the list.
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("accountId", UserSP.getAccountId(getActivity()));
		ajaxParams.put("classId", classId);
		ajaxParams.put("pageNumber", ""+pageNumber);
		ajaxParams.put("pageSize", ""+pageSize);
		Http.postAlwaysCallBack(getActivity(),
				getString(R.string.APP_QUERY_DYNAMIC), ajaxParams,
				new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						// A non-success code switches MainActivity to tab 1 instead of showing the
						// feed.
						if (!HttpConstant.SUCESS_CODE.equals("" + t.get("code"))) {
							((MainActivity)getActivity()).setTabSelection(1);
						} else {
							onFinishgetDate2(t);
							// After a successful load, a guide image is overlaid when
							// isFirstUseBjq reports it; tapping the guide opens the user's own
							// album.
							if (UserSP.isFirstUseBjq(getActivity(), false)) {
								//添加新手引导
								MainActivity mainActivity = (MainActivity) getActivity();
								mainActivity.addGuideImage(R.drawable.icon_guide_page_022, false, new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(getActivity(), FriendPhotoActivity.class);
										intent.putExtra("accountId", UserSP.getAccountId(getActivity()));
										intent.putExtra("name", UserSP.getUserName(getActivity()) + "老师");
										startActivity(intent);
									}
								});
							}
						}
						
					};
				});
	}

	public void onFinishgetDate2(Map<String, Object> t) {
		// Unless loading more, the old rows are dropped first, so a refresh or class switch does
		// not mix feeds.
		if (!isLoadMore)
			mData.clear();
		Object data = t.get("data");
		if (data != null) {
			Map<String, Object> map = (Map<String, Object>) t.get("data");
			// totalPage arrives as a Double and is truncated to the pageCount the base class uses.
			// list must be present whenever data is.
			pageCount = ((Double) map.get("totalPage")).intValue();
			List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("list");
			mData.addAll(list);
		}

		adapter.notifyDataSetChanged();
		// onLoaded runs on both paths, including a response without data, so the list's loading
		// state always ends.
		onLoaded();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			MainActivity mainActivity = (MainActivity) getActivity();
			mainActivity.setTabSelectorClassCircle();
			break;
		// The add button offers two create screens, ClassCircleCreateActivity and
		// ClassCircleCreateVideoActivity, both started with REQUEST_CODE.
		case R.id.btnRight:
			PopupWindowUtil.showSelectBjqPopUp(getActivity(), ibtRight,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), ClassCircleCreateActivity.class);
							intent.putExtra("classId", classId);
							// A create screen that finishes with RESULT_CODE triggers onRefresh
							// in onActivityResult.
							startActivityForResult(intent, REQUEST_CODE);
						}
					}, new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), ClassCircleCreateVideoActivity.class);
							intent.putExtra("classId", classId);
							startActivityForResult(intent, REQUEST_CODE);
						}
					});
			break;
		// The header avatar opens the user's own album with a fixed role suffix.
		case R.id.iv_icon:
			Intent intent = new Intent(getActivity(), FriendPhotoActivity.class);
			intent.putExtra("accountId", UserSP.getAccountId(getActivity()));
			intent.putExtra("name", UserSP.getUserName(getActivity()) + "老师");
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only REQUEST_CODE results are handled. RESULT_INFO expects the data extra to hold the
		// edited post as a HashMap.
		if (requestCode == REQUEST_CODE) {
			switch (resultCode) {
			case RESULT_CODE:
				onRefresh();
				break;
			case RESULT_INFO:
				HashMap<String, Object> item = (HashMap<String, Object>) data.getSerializableExtra("data");
				// Remove then add at the same index replaces the opened post in place and keeps
				// the order.
				mData.remove(selectPosition);
				mData.add(selectPosition, item);
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	}

	/** 删除动态 */
	private void deleteClassCircle(String id, final int position) {
		// The post id and class id are sent with isDelEntity false. On success, the entry at the
		// position bound earlier is removed from mData.
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("accountId", UserSP.getAccountId(getActivity()));
		ajaxParams.put("dynamicId", id);
		ajaxParams.put("isDelEntity", "false");
		ajaxParams.put("classId", classId);
		Http.post(getActivity(), getString(R.string.APP_DEL_DYNAMIC),
				ajaxParams, new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> t) {
						super.onSuccess(t);
						Tool.Toast(getActivity(), "删除成功!");
						mData.remove(position);
						adapter.notifyDataSetChanged();
					}
				});
	}

	/** 删除回复 */
	private void deleteReply(final List<Map<String, Object>> replies, final List<Map<String, Object>> list, int position,
			final Map<String, Object> item) {
		// A reply without byReplyName is a top-level comment and goes to the comment endpoint;
		// otherwise it is a child reply. The same id is sent as both commentId and replyId.
		Map<String, Object> deleteReply = list.get(position);
		String byReplyName = Tool.getStringValue(deleteReply.get("byReplyName"));
		final String id = Tool.getLongValue(deleteReply.get("id"));
		
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("accountId", UserSP.getAccountId(getActivity()));
		ajaxParams.put("dynamicId", Tool.getLongValue(item.get("id")));
		ajaxParams.put("commentId", id);
		ajaxParams.put("type", Tool.getStringValue(item.get("type")));
		ajaxParams.put("replyId", id);

		if (Tool.isEmpty(byReplyName)) { //删除评论
			Http.post(getActivity(), getString(R.string.APP_DEL_COMMENT),
					ajaxParams, new AjaxCallBack<Map<String, Object>>() {
						@Override
						public void onSuccess(Map<String, Object> t) {
							super.onSuccess(t);
							// The comment is removed from the post's own childrenList, and
							// rebinding rebuilds the flat list from it. The break stops the loop
							// right after the remove, so the changed list is not iterated further.
							for (Map<String, Object> map : replies) {
								String mapId = Tool.getLongValue(map.get("id"));
								if (mapId.equals(id)) {
									replies.remove(map);
									break;
								}
							}
							adapter.notifyDataSetChanged();
						}
					});
		} else {   //删除回复
			Http.post(getActivity(), getString(R.string.APP_DEL_REPLY),
					ajaxParams, new AjaxCallBack<Map<String, Object>>() {
						@Override
						public void onSuccess(Map<String, Object> t) {
							super.onSuccess(t);
							
							// Every comment's childrenList is searched. The break only leaves the
							// inner loop, so later comments are still scanned.
							for (Map map : replies) {
								List<Map<String, Object>> childReplies = (List<Map<String, Object>>) map.get("childrenList");
								for (Map<String, Object> map2 : childReplies) {
									String mapId = Tool.getLongValue(map2.get("id"));
									if (mapId.equals(id)) {
										childReplies.remove(map2);
										break;
									}
								}
							}
							
							adapter.notifyDataSetChanged();
						}
					});
		}
	}

	/**
	 * 回复回复
	 * 
	 * @param item
	 *            动态
	 * @param reply
	 *            回复
	 * @param content
	 */
	private void createReplyChild(final Map<String, Object> item,
			Map<String, Object> reply, String content) {

		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("dynamicId", Tool.getLongValue(item.get("id")));
		ajaxParams.put("accountId", UserSP.getAccountId(getActivity()));
		ajaxParams.put("content", content);
		ajaxParams.put("versionFlag", "2");
		ajaxParams.put("type", Tool.getStringValue(item.get("type")));

		String byReplyName = Tool.getStringValue(reply.get("byReplyName"));
		// When replying to a comment (no byReplyName), commentId is that comment and replyFlag is
		// 1, and creatorStuAcctId falls back to stuAccountId when empty. When replying to a reply,
		// commentId is the parentId set while flattening, replyFlag is 2 and replyId is the reply
		// itself.
		if (Tool.isEmpty(byReplyName)) {
			ajaxParams.put("commentId", Tool.getLongValue(reply.get("id")));
			ajaxParams.put("replyFlag", "1");
			
			if (Tool.isEmpty(Tool.getLongValue(reply.get("creatorStuAcctId")))) {
				ajaxParams.put("creatorStuAcctId", Tool.getLongValue(reply.get("stuAccountId")));
			} else {
				ajaxParams.put("creatorStuAcctId", Tool.getLongValue(reply.get("creatorStuAcctId")));
			}
		} else {
			ajaxParams.put("commentId", Tool.getLongValue(reply.get("parentId")));
			ajaxParams.put("replyFlag", "2");
			ajaxParams.put("replyId", Tool.getLongValue(reply.get("id")));
			ajaxParams.put("creatorStuAcctId", Tool.getLongValue(reply.get("stuAccountId")));
		}
		
		ajaxParams.put("replyCreator", Tool.getLongValue(reply.get("creator")));
		ajaxParams.put("contentId", Tool.getLongValue(item.get("contentId")));
		

		Http.post(getActivity(),
				getString(R.string.APP_CREATEDYNAMIC_REPLY),
				ajaxParams, new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> t) {
						// On success the server's data list replaces the post's childrenList
						// whole, so the thread shown is the server's copy. The input is then
						// cleared, the keyboard hidden and the dialog closed.
						String code = (String) t.get("code");
						if (HttpConstant.SUCESS_CODE.equals(code)) {
							Tool.Toast(getActivity(), "回复成功");
							DialogUtil.clearEditText();
							List<Map<String, Object>> childrenList = (List<Map<String, Object>>) t
									.get("data");
							item.put("childrenList", childrenList);
							adapter.notifyDataSetChanged();
							// answerDialog must still be the dialog that sent this reply, since
							// its et_input supplies the window token.
							EditText editText = (EditText) answerDialog
									.findViewById(R.id.et_input);
							InputMethodManager imm = (InputMethodManager) getActivity()
									.getSystemService(
											Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									editText.getWindowToken(), 0);
							answerDialog.cancel();
						}
					};
				});
	}

	/**
	 * 回复动态
	 * 
	 * @param item
	 * @param content
	 */
	private void createReply(final Map<String, Object> item, String content) {

		// Same flow as createReplyChild, but for a comment on the post itself, so no target
		// comment or reply ids are sent.
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("dynamicId", Tool.getLongValue(item.get("id")));
		ajaxParams.put("accountId", UserSP.getAccountId(getActivity()));
		ajaxParams.put("content", content);
		ajaxParams.put("versionFlag", "2");
		ajaxParams.put("type", Tool.getStringValue(item.get("type")));
		ajaxParams.put("contentId", Tool.getLongValue(item.get("contentId")));

		Http.post(getActivity(), getString(R.string.APP_CREATE_COMMENT),
				ajaxParams, new AjaxCallBack<Map<String, Object>>() {
					@Override
					public void onSuccess(Map<String, Object> t) {
						String code = (String) t.get("code");
						if (HttpConstant.SUCESS_CODE.equals(code)) {
							Tool.Toast(getActivity(), "评论成功");
							DialogUtil.clearEditText();
							List<Map<String, Object>> childrenList=(List<Map<String, Object>>) t.get("data");
							item.put("childrenList", childrenList);
							adapter.notifyDataSetChanged();
							EditText editText = (EditText) answerDialog
									.findViewById(R.id.et_input);
							InputMethodManager imm = (InputMethodManager) getActivity()
									.getSystemService(
											Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									editText.getWindowToken(), 0);
							answerDialog.cancel();
						}
					};
				});
	}

	/**
	 * 点赞
	 * 
	 * @param id
	 * @param articleId 
	 * @param item
	 */
	private void praise(String id, String articleId, final Map<String, Object> item) {
		// An empty articleId (type 2 posts) selects the dynamic praise endpoint and a non-empty
		// one the blog endpoint. Both success paths make the same local update.
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("accountId", UserSP.getAccountId(getActivity()));
		ajaxParams.put("dynamicId", id);
		ajaxParams.put("versionFlag", "2");
		ajaxParams.put("articleId", articleId);
		ajaxParams.put("type", Tool.getStringValue(item.get("type")));
		
		if (Tool.isEmpty(articleId)) {
			Http.post(getActivity(),
					getString(R.string.APP_PRAISE_DYNAMIC),
					ajaxParams, new AjaxCallBack<Map<String, Object>>() {
						@Override
						public void onSuccess(Map<String, Object> t) {
							super.onSuccess(t);
							Tool.Toast(getActivity(), "点赞成功");
							
							// Marks the user as having liked the post and puts a local liker entry
							// first, so the row shows the like without reloading.
							item.put("loginerPraiseCnt", 1l);
							
							List<Map<String, Object>> praiseList = (List<Map<String, Object>>) item.get("praiseList");
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("name", UserSP.getUserName(getActivity()));
							map.put("identity", "老师");
							map.put("headImgPath", UserSP.getUserImage(getActivity()));
							map.put("creator", UserSP.getAccountId(getActivity()));
							praiseList.add(0, map);
							
							adapter.notifyDataSetChanged();
						}
					});
		} else {
			Http.post(getActivity(),
					getString(R.string.APP_PRAISE_BLOG),
					ajaxParams, new AjaxCallBack<Map<String, Object>>() {
						@Override
						public void onSuccess(Map<String, Object> t) {
							super.onSuccess(t);
							Tool.Toast(getActivity(), "点赞成功");
							
							// Same local update as the dynamic branch.
							item.put("loginerPraiseCnt", 1l);
							
							List<Map<String, Object>> praiseList = (List<Map<String, Object>>) item.get("praiseList");
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("name", UserSP.getUserName(getActivity()));
							map.put("identity", "老师");
							map.put("headImgPath", UserSP.getUserImage(getActivity()));
							map.put("creator", UserSP.getAccountId(getActivity()));
							praiseList.add(0, map);
							
							adapter.notifyDataSetChanged();
						}
					});
		}
	}

	/**
	 * 取消点赞
	 * 
	 * @param id
	 * @param articleId 
	 * @param item
	 */
	private void praiseCancel(String id, String articleId, final Map<String, Object> item) {
		// The endpoint is chosen from articleId as in praise.
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("accountId", UserSP.getAccountId(getActivity()));
		ajaxParams.put("dynamicId", id);
		ajaxParams.put("versionFlag", "2");
		ajaxParams.put("articleId", articleId);
		ajaxParams.put("type", Tool.getStringValue(item.get("type")));
		
		if (Tool.isEmpty(articleId)) {
			Http.post(getActivity(), getString(R.string.APP_CANCEL_DYNAMICPRAISE),
					ajaxParams, new AjaxCallBack<Map<String, Object>>() {
						@Override
						public void onSuccess(Map<String, Object> t) {
							super.onSuccess(t);
							Tool.Toast(getActivity(), "取消点赞成功");
							// Only the first liker entry whose creator is the current account is
							// removed; the break leaves right after the removal.
							item.put("loginerPraiseCnt", 0l);
							List<Map<String, Object>> praiseList = (List<Map<String, Object>>) item.get("praiseList");
							for (Map<String, Object> map : praiseList) {
								String creatorId = Tool.getLongValue(map.get("creator"));
								if (UserSP.getAccountId(getActivity()).equals(creatorId)) {
									praiseList.remove(map);
									break;
								}
							}
							adapter.notifyDataSetChanged();
						}
					});
		} else {
			Http.post(getActivity(), getString(R.string.APP_CANCEL_BLOGPRAISE),
					ajaxParams, new AjaxCallBack<Map<String, Object>>() {
						@Override
						public void onSuccess(Map<String, Object> t) {
							super.onSuccess(t);
							Tool.Toast(getActivity(), "取消点赞成功");
							// Same local update as the dynamic branch.
							item.put("loginerPraiseCnt", 0l);
							List<Map<String, Object>> praiseList = (List<Map<String, Object>>) item.get("praiseList");
							for (Map<String, Object> map : praiseList) {
								String creatorId = Tool.getLongValue(map.get("creator"));
								if (UserSP.getAccountId(getActivity()).equals(creatorId)) {
									praiseList.remove(map);
									break;
								}
							}
							adapter.notifyDataSetChanged();
						}
					});
		}
	}

	@Override
	public void onDestroyView() {
		// Releases the shared player when the fragment's view is destroyed.
		player.release();
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		// Stops any clip that is playing when the fragment pauses.
		stopVoice();
		super.onPause();
	}
	
	private void playVoice(String url) {
		try {
			// reset clears any clip in progress so the same player can take a new source.
			// prepareAsync returns at once and onPrepared starts playback; errors such as a bad
			// url are only printed.
			player.reset();
			player.setDataSource(url);
			player.prepareAsync();
			player.setOnPreparedListener(new OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void stopVoice() {
		// Acts only while a clip is playing: it rewinds, then stops.
		if (player != null && player.isPlaying()) {
			player.seekTo(0);
			player.stop();
		}
	}
	
	/**
	 * Click span for one anchor in a reply line. The href key picks its color and action, and it
	 * keeps the reply map and its post for opening albums or a reply dialog.
	 */
	class FeedTextViewURLSpan extends ClickableSpan {

	    /**
	     * One of the keys name, toName or content from the markup built in the reply row.
	     */
	    private String clickString;
	    private Context context;
	    private Map<String, Object> reply;
		private Map<String, Object> item;

	    public FeedTextViewURLSpan(String clickString, Context context, Map<String, Object> reply, Map<String, Object> item) {
	        this.clickString = clickString;
	        this.context = context;
	        this.reply = reply;
	        this.item = item;
	    }

	    @Override
	    public void updateDrawState(TextPaint ds) {
	        // super is not called, so no underline or default link color is applied. name and
	        // toName get the blue color, and content keeps the text view's own color.
	        ds.setUnderlineText(false);
	        if (clickString.equals("toName")) {
	            ds.setColor(context.getResources().getColor(R.color.blue_font_2f));
	        } else if(clickString.equals("name")){
	            ds.setColor(context.getResources().getColor(R.color.blue_font_2f));
	        }
	    }

	    @Override
	    public void onClick(View widget) {

	        // toName opens the album of the person replied to, found by byReplyActId.
	        if (clickString.equals("toName")) {
	        	Intent intent = new Intent(getActivity(), FriendPhotoActivity.class);
				intent.putExtra("accountId", Tool.getLongValue(reply.get("byReplyActId")));
				intent.putExtra("name", Utils.replaceStr(Tool.getStringValue(reply.get("byReplyName")), "班主任", "老师"));
				startActivity(intent);
	        } else if(clickString.equals("name")){
				// name opens the speaker's album, titled with name plus identity, or with
				// replyName when both are empty.
				String name = Utils.replaceStr(Tool.getStringValue(reply.get("name")), "班主任", "老师") + Utils.replaceStr(Tool.getStringValue(reply.get("identity")), "班主任", "老师");
	        	if (Tool.isEmpty(name)) {
	        		name = Utils.replaceStr(Tool.getStringValue(reply.get("replyName")), "班主任", "老师");
				}
				Intent intent = new Intent(getActivity(), FriendPhotoActivity.class);
				intent.putExtra("accountId", Tool.getLongValue(reply.get("creator")));
				intent.putExtra("name", name);
				startActivity(intent);
	        } else if (clickString.equals("content")) {
				
				final String hint;
				// content opens a reply dialog aimed at this reply, using the same hint rules as
				// tapping the row, and sends through createReplyChild.
				if (Tool.isEmpty(Tool.getStringValue(reply.get("parentId")))) {
					hint = "回复"+ Utils.replaceStr(Tool.getStringValue(reply.get("name")), "班主任", "老师") + Utils.replaceStr(Tool.getStringValue(reply.get("identity")), "班主任", "老师");
				} else {
					hint = "回复"+ Utils.replaceStr(Tool.getStringValue(reply.get("replyName")), "班主任", "老师");
				}
				
				answerDialog = DialogUtil
						.answerDialog2(getActivity(), reply, hint,
								new OnClickListener() {

									@Override
									public void onClick(View v) {
										if (!Tool.isEmpty(DialogUtil.getStrEditText())) {
											createReplyChild(
													item,
													reply,
													DialogUtil .getStrEditText());
										}
									}

								});
	        }
	    }
	}
}
