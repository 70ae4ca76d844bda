/*
 * Shows a paged feed of class-circle posts for one class and lets the user praise posts, comment
 * on them, reply to comments, delete posts and comments, and open the attached voice, photos or
 * video. The base list activity drives paging: getData posts the page request, and
 * onFinishgetDate2 merges the returned page into mData. The adapter built in setAdapter binds each
 * post map and flattens its comment tree into a nested list whose names and text carry clickable
 * spans. Every network handler edits the same post maps held in mData and then calls
 * notifyDataSetChanged, so the next bind redraws counts, icons and comments from those maps.
 * Tapping a row opens a web page or a detail screen for result, and a returned map replaces the
 * post at selectPosition.
 */
package com.dravetro.im;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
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
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravetro.smallvideo.SmallVideoPlayActivity;
import com.dravetro.teacher.CommonAdapter;
import com.dravetro.teacher.ViewHolder;
import com.dravetro.teacher.activity.Activity_ShowImgContent;
import com.dravetro.teacher.activity.WebviewActivity;
import com.dravetro.teacher.util.DialogUtil;
import com.dravetro.teacher.util.HtmlImageGetter;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.HttpConstant;
import com.dravetro.teacher.util.Tool;
import com.dravetro.teacher.util.UserSP;
import com.dravetro.teacher.widget.PraiseWidget;
import com.dravetro.teacher.widget.XListViewActivity;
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
 * Rows are raw JSON maps. Keys such as type, id, contentId, creator, childrenList and praiseList
 * are read throughout this class, so the server's field names are a contract for every method
 * below.
 */
public class ClassCircleActivity extends XListViewActivity<Map<String, Object>> {
    /**
     * Holds the reply dialog that is currently open. The success handlers of createReply and
     * createReplyChild cancel it, so each click that opens a dialog assigns it before its request
     * can return.
     */
    private Dialog answerDialog;
    /**
     * True when the logged-in user id equals the class head id from the intent. It shows the
     * delete link on every post, allows deleting other people's replies, and labels the header
     * name 班主任 instead of 老师.
     */
    private boolean boo_judge = false;
    /**
     * Index in mData of the post last opened from the feed. onActivityResult writes the returned
     * copy back to this index when the screen answers with RESULT_INFO.
     */
    private int selectPosition = 0;
    private String classId;
    private String classHeadId;
    /**
     * The same request code is used for the create screen and for both kinds of detail screen. The
     * two result codes below tell onActivityResult what came back.
     */
    private final static int REQUEST_CODE = 100;// 返回标识
    /**
     * Result code that makes onActivityResult call onRefresh.
     */
    private final static int RESULT_CODE = 200;
    /**
     * Result code whose intent carries an edited post map under the extra "data". That map
     * replaces the entry at selectPosition.
     */
    private final static int RESULT_INFO = 201;

    /**
     * A single player is reused for every voice clip. playVoice resets it for each clip, onPause
     * stops it, and onDestroy releases it.
     */
    private MediaPlayer player;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The intent extras are read before super.onCreate. Any list setup that the base class
        // runs during onCreate therefore already sees classId and boo_judge.
        classId = getIntent().getStringExtra("classId");
        classHeadId = getIntent().getStringExtra("classHeadId");
        String className = getIntent().getStringExtra("className");
        // A missing or empty class name falls back to the default title 班级圈.
        if (Tool.isEmpty(className)) {
            className = "班级圈";
        }
        // A null classHeadId makes equals return false, so the user then gets no head rights.
        boo_judge = UserSP.getUserId(getApplicationContext()).equals(classHeadId);
        super.onCreate(savedInstanceState);
        initTitle(className, R.drawable.add);
        // Created once here. playVoice calls reset before each use, so this one instance serves
        // every row.
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
            }
        });
    }

    @Override
    public void setAdapter() {
        // Binds one post map per row. convert runs on each scroll and each notifyDataSetChanged,
        // and row views are reused for other posts. Every branch below must therefore set each
        // view it touches, or a view keeps the state of a previous post.
        adapter = new CommonAdapter<Map<String, Object>>(ClassCircleActivity.this, mData,
                R.layout.item_bjq) {
            @Override
            public void convert(ViewHolder helper, final Map<String, Object> item, final int position) {
                // An empty headImgPath shows the bundled default avatar instead of leaving the
                // image from a reused row.
                String image = Tool.getStringValue(item.get("headImgPath"));

                if (!Tool.isEmpty(image)) {
                    helper.setImageUrl(R.id.iv_icon, image);
                } else {
                    helper.setImageResource(R.id.iv_icon, R.drawable.default_user);
                }

                // Ids come through Tool.getLongValue as strings, so ownership is checked by
                // comparing strings with the stored account id.
                String creatorId = Tool.getLongValue(item.get("creator"));
                boolean canClassAdminDelete = (Boolean) item.get("canClassAdminDelete");
                // The delete link shows when the post belongs to the current account, when the
                // server marks it canClassAdminDelete, or when the user is the class head. Type 5
                // posts hide it again further down.
                if (creatorId.equals(UserSP.getAccountId(ClassCircleActivity.this))
                        || canClassAdminDelete || boo_judge) {
                    helper.getView(R.id.tv_delete).setVisibility(View.VISIBLE);
                    helper.getView(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Deletion runs only after the confirm button is pressed. position is
                            // the row index in mData at bind time, and deleteClassCircle removes
                            // that index on success.
                            DialogUtil.showDeleteClassCircle(
                                    ClassCircleActivity.this, "确定删除这条动态吗？",
                                    new View.OnClickListener() {//确定删除
                                        @Override
                                        public void onClick(View v) {
                                            String id = Tool.getLongValue(item.get("id"));
                                            deleteClassCircle(id, position);
                                        }
                                    });
                        }
                    });
                } else {
                    // INVISIBLE rather than GONE keeps the link's space, so the row layout is the
                    // same whether or not the post can be deleted.
                    helper.getView(R.id.tv_delete).setVisibility(View.INVISIBLE);
                }

                // Shared by the name and the avatar. It opens the poster's album with the creator
                // id and the name followed by identity. For type 5 posts the tap does nothing.
                View.OnClickListener openListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String type = Tool.getStringValue(item.get("type"));
                        if(!"5".equals(type)){
                            Intent intent = new Intent(ClassCircleActivity.this, FriendPhotoActivity.class);
                            intent.putExtra("accountId", Tool.getLongValue(item.get("creator")));

                            String name = Tool.getStringValue(item.get("name"))
                                    + Tool.getStringValue(item.get("identity"));

                            intent.putExtra("name", name);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                        }
                    }
                };

                // 点击头像，进入好友相册
                helper.setText(R.id.tv_teacher_name, Tool.getStringValue(item.get("name")));
                helper.getView(R.id.tv_teacher_name).setOnClickListener(openListener);
                helper.setText(R.id.tv_title, Tool.getStringValue(item.get("identity")));
                helper.setText(R.id.tv_time, Tool.getStringValue(item.get("createTime")));
                // viewCnt comes back through Tool.getLongValue as a string. Only the exact string
                // 0 hides the counter; any other value is formatted by DateUtil.getFriendCountStr.
                if ("0".equals(Tool.getLongValue(item.get("viewCnt")))) { // 不显示浏览
                    helper.getView(R.id.tv_read_count).setVisibility(View.GONE);
                } else {
                    helper.getView(R.id.tv_read_count).setVisibility(View.VISIBLE);
                    helper.setText(R.id.tv_read_count, "浏览 " + DateUtil.getFriendCountStr(Tool.getLongValue2(item.get("viewCnt"))));
                }

                final String content = Tool.getStringValue(item.get("content"));
                final String type = Tool.getStringValue(item.get("type"));
                final TextView tv_content = helper.getView(R.id.tv_content);
                final TextView tv_content2 = helper.getView(R.id.tv_content2);
                final TextView tv_reply = helper.getView(R.id.tv_reply);
                final TextView tv_praise = helper.getView(R.id.tv_praise);
                final TextView tv_title = helper.getView(R.id.tv_title);
                // Type 5 restyles the title as a blue badge, so every row first restores the plain
                // style. Without this, a reused view would keep the badge on a different kind of
                // post.
                tv_title.setBackgroundResource(0);
                tv_title.setTextColor(getResources().getColor(R.color.gray_font_light));
                tv_content.setMaxLines(Integer.MAX_VALUE); // a long post before may have cut it to 5

                // photoList is cast directly and used later. videoList and mediaList are copied
                // into new lists that stay empty when their key is absent, so the voice and video
                // checks below can call isEmpty without a null check.
                final List<Map<String, Object>> photoList = (List<Map<String, Object>>) item.get("photoList"); // 图片
                Object videoListValue = item.get("videoList");
                final List<Map<String, Object>> videoList = new ArrayList<>();
                if(videoListValue!=null){
                    videoList.addAll((List<Map<String, Object>>) videoListValue);// 视频集合
                }
                Object mediaListValue = item.get("mediaList");
                final List<Map<String, Object>> mediaList = new ArrayList<>();
                if(mediaListValue!=null){
                    mediaList.addAll((List<Map<String, Object>>) mediaListValue);// 语音集合
                }

                // Types 5 and 1 both put the title in tv_content2 and show a reprint line when
                // actionType is 2. Type 5 also hides the reply button, turns the title label into
                // a school-name badge (default 课程资讯) and hides delete.
                if ("5".equals(type)) {
                    String actionType = Tool.getStringValue(item.get("actionType"));
                    String schoolBaseName = Tool.getStringValue(item.get("schoolBaseName"));
                    if (Tool.isEmpty(schoolBaseName)) {
                        schoolBaseName = "课程资讯";
                    }
                    TextView tv_content_expand = helper.getView(R.id.tv_content_expand);
                    tv_content_expand.setVisibility(View.GONE);
                    tv_content2.setText(Tool.getStringValue(item.get("title")));
                    if ("2".equals(actionType)) {
                        tv_content.setVisibility(View.VISIBLE);
                        tv_content.setText(Tool.getStringValue(item.get("name")) + Tool.getStringValue(item.get("identity")) + "转载了文章");
                    } else {
                        tv_content.setVisibility(View.GONE);
                    }
                    tv_content2.setVisibility(View.VISIBLE);
                    tv_reply.setVisibility(View.GONE);
                    tv_praise.setVisibility(View.VISIBLE);

                    tv_title.setText(schoolBaseName);
                    tv_title.setBackgroundResource(R.drawable.frame_shape_round_blue);
                    tv_title.setTextColor(getResources().getColor(R.color.blue_font_2f));
                    helper.getView(R.id.tv_delete).setVisibility(View.INVISIBLE);
                } else if ("1".equals(type)) { // 文章
                    String actionType = Tool.getStringValue(item.get("actionType"));
                    TextView tv_content_expand = helper.getView(R.id.tv_content_expand);
                    tv_content_expand.setVisibility(View.GONE);

                    tv_content2.setText(Tool.getStringValue(item.get("title")));
                    if ("2".equals(actionType)) {
                        tv_content.setVisibility(View.VISIBLE);
                        tv_content.setText(Tool.getStringValue(item.get("name")) + Tool.getStringValue(item.get("identity")) + "转载了文章");
                    } else {
                        tv_content.setVisibility(View.GONE);
                    }
                    tv_content2.setVisibility(View.VISIBLE);
                    tv_praise.setVisibility(View.VISIBLE);
                    tv_reply.setVisibility(View.VISIBLE);
                } else if ("3".equals(type)) { // 文字
                    TextView tv_content_expand = helper.getView(R.id.tv_content_expand);
                    tv_content_expand.setVisibility(View.GONE);

                    // Plain text posts render content as HTML without an image getter and hide
                    // both praise and reply.
                    tv_content.setVisibility(View.VISIBLE);
                    tv_content2.setVisibility(View.GONE);
                    tv_content.setText(Html.fromHtml(content));
                    tv_praise.setVisibility(View.GONE);
                    tv_reply.setVisibility(View.GONE);
                } else if ("2".equals(type)) { // 博客
                    tv_content.setVisibility(View.VISIBLE);
                    tv_content2.setVisibility(View.GONE);

                    // Empty blog content hides the text. Otherwise images inside the HTML are
                    // loaded through HtmlImageGetter into this TextView.
                    if (Tool.isEmpty(content)) {
                        tv_content.setVisibility(View.GONE);
                    } else {
                        tv_content.setVisibility(View.VISIBLE);
                        tv_content.setText(Html.fromHtml(content, new HtmlImageGetter(ClassCircleActivity.this, tv_content), null));
                    }

                    final TextView tv_content_expand = helper.getView(R.id.tv_content_expand);
                    // The line count is known only after layout, so a one-shot layout listener
                    // measures it. More than 5 lines shows the 全文 label and cuts the text to 5
                    // lines; otherwise the label is hidden. Example: 8 lines give 全文 and 5 visible
                    // lines, while 3 lines stay whole.
                    if (tv_content.getVisibility() == View.VISIBLE && !Tool.isEmpty(content)) {
                        tv_content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                int count = tv_content.getLineCount();
                                // Before the first layout pass getLineCount returns 0. The
                                // listener therefore stays registered until a real count arrives,
                                // then removes itself so it acts only once.
                                if (count > 0) {
                                    tv_content.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    if (count > 5) {
                                        tv_content_expand.setVisibility(View.VISIBLE);
                                        tv_content_expand.setText("全文");
                                        tv_content.setMaxLines(5);
                                    } else {
                                        tv_content_expand.setVisibility(View.GONE);
                                    }
                                }
                            }
                        });
                    }

                    // Blog posts allow both praise and comment.
                    tv_praise.setVisibility(View.VISIBLE);
                    tv_reply.setVisibility(View.VISIBLE);
                }

                // The nested comment list is hidden when the post has no comments. childrenList
                // must be present, because isEmpty is called on it directly.
                List<Map<String, Object>> children = (List<Map<String, Object>>) item.get("childrenList");
                if (children.isEmpty()) {
                    helper.getView(R.id.lv).setVisibility(View.GONE);
                } else {
                    helper.getView(R.id.lv).setVisibility(View.VISIBLE);
                }

                // 回复点击事件
                helper.getView(R.id.tv_reply).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The dialog hint joins the poster's name and identity. The send handler
                        // ignores empty text and otherwise posts a top-level comment on this post
                        // through createReply.
                        String edittextString = "评论" + item.get("name") + Tool.getStringValue(item.get("identity"));
                        answerDialog = DialogUtil.answerDialog2(ClassCircleActivity.this, item,
                                edittextString, new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        String content = DialogUtil.getStrEditText();
                                        if (!Tool.isEmpty(content)) {
                                            createReply(item, content);
                                        }
                                    }
                                });
                    }
                });

                // loginerPraiseCnt, read as a string, picks the icon: 0 shows the normal icon and
                // any other value the pressed one. praise and praiseCancel set it to 1L or 0L on
                // success.
                String loginerPraiseCnt = Tool.getLongValue(item.get("loginerPraiseCnt"));
                if ("0".equals(loginerPraiseCnt)) {
                    tv_praise.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_praise_normal, 0, 0, 0);
                } else {
                    tv_praise.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_praise_pressed, 0, 0, 0);
                }
                // 赞点击事件
                helper.getView(R.id.tv_praise).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The praise state is read again from the map at click time, so a tap
                        // after a successful praise sees the updated value. Blog posts (type 2)
                        // send an empty article id, which routes to the post endpoints. Types 1
                        // and 5 send contentId and use the article endpoints. Other types do
                        // nothing.
                        String loginerPraiseCnt = Tool.getLongValue(item.get("loginerPraiseCnt"));
                        String type = Tool.getStringValue(item.get("type"));

                        String contentId = Tool.getLongValue(item.get("contentId"));
                        String id = Tool.getLongValue(item.get("id"));
                        if ("0".equals(loginerPraiseCnt)) {
                            if ("2".equals(type)) {
                                praise(id, "", item);
                            } else if ("1".equals(type) || "5".equals(type)) {
                                praise(id, contentId, item);
                            }
                        } else if ("1".equals(loginerPraiseCnt)) { // 取消点赞
                            if ("2".equals(type)) {
                                praiseCancel(id, "", item);
                            } else if ("1".equals(type) || "5".equals(type)) {
                                praiseCancel(id, contentId, item);
                            }
                        }
                    }
                });

                // Each praise entry becomes a PraiseBean whose nickname is name plus identity,
                // with 班主任 replaced by 老师 in both parts. For example, an identity of 班主任 shows as
                // 老师. The widget then lists these beans.
                List<Map<String, Object>> praiseList = (List<Map<String, Object>>) item.get("praiseList");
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

                // The count next to the praise icon stays blank when there are no praises, instead
                // of showing 0.
                if (praiseList.size() == 0) {
                    helper.setText(R.id.tv_praise, "");
                } else {
                    helper.setText(R.id.tv_praise, DateUtil.getFriendCountStr(praiseList.size()));
                }
                // Flattens the two-level comment tree into one list for the nested ListView. Each
                // top-level comment is followed by its own replies, and each reply gets parentId
                // set to its comment's id. Example: comments A (with replies a1 and a2) and B give
                // the rows A, a1, a2, B. The parentId written here into the shared maps is what
                // later tells replies apart from comments.
                List<Map<String, Object>> replies = (List<Map<String, Object>>) item.get("childrenList");
                final List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> map : replies) {
                    list.add(map);
                    List<Map<String, Object>> childrenList2 = (List<Map<String, Object>>) map.get("childrenList");
                    for (Map<String, Object> map2 : childrenList2) {
                        map2.put("parentId", Tool.getLongValue2(map.get("id")));
                        list.add(map2);
                    }
                }
                // The count shows only top-level comments. For the example above, list has 4 rows
                // but the label reads 2.
                if (list.size() == 0) {
                    helper.setText(R.id.tv_reply, "");
                } else {
                    helper.setText(R.id.tv_reply, DateUtil.getFriendCountStr(replies.size()));
                }

                ListView lv = helper.getView(R.id.lv);
                // Each comment row is built twice from HTML. tv gets anchors tagged name, toName
                // and content, which become clickable spans. tv2 gets the same text with font
                // colors and no working links.
                lv.setAdapter(new CommonAdapter<Map<String, Object>>(ClassCircleActivity.this, list,
                        R.layout.item_class_circle_reply) {
                    @Override
                    public void convert(ViewHolder helper, Map<String, Object> itemRep,
                                        int position) {
                        // Every name shown in a comment row swaps 班主任 for 老师.
                        String toName = Utils.replaceStr(Tool.getStringValue(itemRep.get("byReplyName")), "班主任", "老师");
                        String name = Utils.replaceStr(Tool.getStringValue(itemRep.get("name")), "班主任", "老师");
                        String identity = Utils.replaceStr(Tool.getStringValue(itemRep.get("identity")), "班主任", "老师");
                        String replyName = Utils.replaceStr(Tool.getStringValue(itemRep.get("replyName")), "班主任", "老师");

                        String replyContent = Tool.getStringValue(itemRep.get("content"));
                        // A reply to a reply (byReplyName present) shows replyName as its author.
                        // A top-level comment shows name followed by identity.
                        if (!Tool.isEmpty(toName))
                            name = replyName;
                        else
                            name = name+identity;

                        // HTML-encoding the names and the content keeps characters such as < or &
                        // in user text from being parsed as markup by Html.fromHtml.
                        String nameText = TextUtils.htmlEncode(name);
                        String toNameText = TextUtils.htmlEncode(toName);
                        String replyContentText = TextUtils.htmlEncode(replyContent);

                        StringBuilder stringBuilder = new StringBuilder();
                        // The href values are tags, not addresses. The loop below reads each
                        // URLSpan's URL to decide what a tap on that range does.
                        stringBuilder.append("<a style=\"text-decoration:none;\" href='name' >" + nameText + "</a>");
                        if (!Tool.isEmpty(toName)) {
                            stringBuilder.append("回复");
                            stringBuilder.append("<a style=\"text-decoration:none;\" href='toName'>" + toNameText + "</a>");
                        }
                        stringBuilder.append("<a style=\"text-decoration:none;\" href='content'>:" + replyContentText + " </a>");

                        StringBuilder colorBuilder = new StringBuilder();
                        colorBuilder.append("<font color='#2f719a'>" + nameText + "</font>");
                        if (!Tool.isEmpty(toName)) {
                            colorBuilder.append("回复");
                            colorBuilder.append("<font color='#2f719a'>" + toNameText + "</font>");
                        }
                        colorBuilder.append("<a style=\"text-decoration:none;\" >:" + replyContentText + " </a>");

                        TextView txt_comment = helper.getView(R.id.tv);
                        txt_comment.setText(Html.fromHtml(stringBuilder.toString(), new HtmlImageGetter(ClassCircleActivity.this, txt_comment), null));

                        TextView txt_comment2 = helper.getView(R.id.tv2);
                        txt_comment2.setText(Html.fromHtml(colorBuilder.toString(), new HtmlImageGetter(ClassCircleActivity.this, txt_comment2), null));

                        txt_comment.setMovementMethod(LinkMovementMethod.getInstance());
                        CharSequence text = txt_comment.getText();
                        int ends = text.length();
                        // Html.fromHtml turned each anchor into a URLSpan. Those spans are
                        // collected, stripped from a copy with clearSpans, and replaced by
                        // FeedTextViewURLSpan over the same ranges. A tap then runs the handlers
                        // below instead of opening the tag as a link.
                        Spannable spannable = (Spannable) txt_comment.getText();
                        URLSpan[] urlspan = spannable.getSpans(0, ends, URLSpan.class);
                        SpannableStringBuilder stylesBuilder = new SpannableStringBuilder(text);
                        stylesBuilder.clearSpans();
                        // position here is the nested list row. reply is therefore the flattened
                        // comment or reply that this row shows, and item is the enclosing post.
                        Map<String, Object> reply = list.get(position);
                        for (URLSpan url : urlspan) {
                            FeedTextViewURLSpan myURLSpan = new FeedTextViewURLSpan(url.getURL(), ClassCircleActivity.this, reply, item);
                            stylesBuilder.setSpan(myURLSpan, spannable.getSpanStart(url),
                                    spannable.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        txt_comment.setText(stylesBuilder);
                        txt_comment.setClickable(false);
                    }
                });
                // A tap anywhere on a comment row opens a reply dialog addressed to that row. Rows
                // without parentId are top-level comments and use name plus identity; nested
                // replies use replyName. The send button posts through createReplyChild with the
                // post and this row.
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
                        Map<String, Object> map = list.get(p);
                        String edittextString;
                        if (Tool.isEmpty(Tool.getStringValue(map.get("parentId")))) {
                            edittextString = "回复" + map.get("name") + Utils.replaceStr(Tool.getStringValue(map.get("identity")), "班主任", "老师");
                        } else {
                            edittextString = "回复" + Utils.replaceStr(Tool.getStringValue(map.get("replyName")), "班主任", "老师");
                        }
                        answerDialog = DialogUtil.answerDialog2(ClassCircleActivity.this,
                                list.get(p), edittextString, new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        String content = DialogUtil.getStrEditText();
                                        if (!Tool.isEmpty(content)) {
                                            createReplyChild(item, list.get(p), content);
                                        }
                                    }
                                });
                    }
                });
                // Long press offers delete only when the current account wrote the row or the user
                // is the class head. Everyone else gets showPopUp3, which is passed no delete
                // handler. Returning true consumes the press, so no item click follows.
                lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                                   int position, long id) {
                        Map<String, Object> rep = list.get(position);
                        String itemAccountId = Tool.getLongValue(rep.get("creator"));
                        String itemContent = Tool.getStringValue(rep.get("content"));
                        String accountId = UserSP.getAccountId(ClassCircleActivity.this);
                        if (itemAccountId.equals(accountId)) {
                            PopupWindowUtil.showPopUp2(ClassCircleActivity.this, view, itemContent,
                                    list, new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // deleteReply receives the post's own childrenList
                                            // (replies) and the flattened list. It uses them to
                                            // find the row's map and remove it from the source
                                            // tree.
                                            deleteReply(replies, list, position, item);

                                        }
                                    });
                        } else if (boo_judge) { // 是班主任，可删除回复
                            PopupWindowUtil.showPopUp2(ClassCircleActivity.this, view, itemContent,
                                    replies, new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            deleteReply(replies, list, position, item);

                                        }
                                    });

                        } else {
                            PopupWindowUtil.showPopUp3(ClassCircleActivity.this, view, itemContent,
                                    list);
                        }
                        return true;
                    }
                });

                // 语音
                View view = helper.getView(R.id.iv_record_content);
                TextView tv_record_content = helper.getView(R.id.tv_record_content);
                // Only the first media entry is used. Its duration is shown as text, and a tap
                // plays its url through the shared player.
                if (!mediaList.isEmpty()) {
                    view.setVisibility(View.VISIBLE);
                    // 播放时间
                    String duration = Tool.getLongValue(mediaList.get(0).get("duration"));
                    tv_record_content.setText(duration);
                    tv_record_content.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            playVoice(Tool.getStringValue(mediaList.get(0).get("url")));
                        }
                    });
                } else {
                    view.setVisibility(View.GONE);
                }

                GridView gv = helper.getView(R.id.gv);

                // A post with any video shows the video grid, and its photos are not shown in that
                // case.
                if (videoList.isEmpty()) { // 图片
                    final ArrayList<HashMap<String, Object>> photos = new ArrayList<HashMap<String, Object>>();// 所有图片
                    final ArrayList<HashMap<String, Object>> showPhotos = new ArrayList<HashMap<String, Object>>();// gv显示的图片

                    // Each photo map is copied into a HashMap so the list can travel as a
                    // Serializable extra. Every photo goes into photos, and only the first 9 go
                    // into the grid. Example: 12 photos give a 9-cell grid, while all 12 are kept
                    // for the viewer.
                    for (int i = 0; i < photoList.size(); i++) {
                        Map<String, Object> map = photoList.get(i);
                        HashMap<String, Object> map2 = new HashMap<>();
                        map2.putAll(map);
                        photos.add(map2);
                        if (i < 9) {
                            showPhotos.add(map2);
                        }
                    }

                    gv.setAdapter(new CommonAdapter<HashMap<String, Object>>(ClassCircleActivity.this, showPhotos, R.layout.item_imageview) {

                        @Override
                        public void convert(ViewHolder helper, HashMap<String, Object> itemPho, int position) {
                            helper.setImageUrl(R.id.iv,
                                    Utils.addImagePixel(Tool.getStringValue(itemPho.get("url")), "_256_256"));
                            TextView tv_more = helper.getView(R.id.tv_more);
                            // With more than 9 photos, the ninth cell (position 8) shows the total
                            // count over the image, for example 12.
                            if (photos.size() > 9 && position == 8) {
                                tv_more.setVisibility(View.VISIBLE);
                                tv_more.setText(Tool.getStringValue(photos.size()));
                            } else {
                                tv_more.setVisibility(View.GONE);
                            }
                        }
                    });

                    gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(ClassCircleActivity.this, Activity_ShowImgContent.class);
                            // Grid positions equal indexes in photos, because the first 9 were
                            // added in order. The viewer therefore opens at the tapped photo and
                            // can page through all of them.
                            intent.putExtra("viewList", photos);
                            intent.putExtra("position", position);
                            startActivity(intent);
                        }
                    });

                } else { // 视频
                    // Every video gets a cell with the play marker and a thumbnail loaded from its
                    // url by Utils.setNetVideoBitmap. A tap passes that url as path to
                    // SmallVideoPlayActivity.
                    gv.setAdapter(new CommonAdapter<Map<String, Object>>(ClassCircleActivity.this, videoList, R.layout.item_imageview) {
                        @Override
                        public void convert(ViewHolder helper, Map<String, Object> itemVideo, int position) {
                            final ImageView iv = helper.getView(R.id.iv);
                            ImageView iv_video = helper.getView(R.id.iv_video);
                            String path = Tool.getStringValue(videoList.get(position).get("url"));
                            iv_video.setVisibility(View.VISIBLE);
                            Utils.setNetVideoBitmap(iv, path);
                        }
                    });
                    gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            String path = Tool.getStringValue(videoList.get(position).get("url"));
                            Intent intent = new Intent(ClassCircleActivity.this, SmallVideoPlayActivity.class);
                            intent.putExtra("path", path);
                            startActivity(intent);
                        }
                    });
                }

                // 赞和回复
                if (praiseList.size() + replies.size() > 0) {
                    // The whole praise-and-comment box shows if either list has entries. The
                    // divider line appears only when both lists have entries, and the praise row
                    // only when someone has praised.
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

                // The row avatar reuses openListener. Because every row avatar has its own
                // listener, the activity's onClick case for iv_icon is reached only from the
                // header avatar.
                helper.getView(R.id.iv_icon).setOnClickListener(openListener);
            }
        };

        // The header above the feed shows the current user's name with 班主任 or 老师, and their
        // avatar. Tapping the avatar goes to onClick, which opens the user's own album.
        View headView = LayoutInflater.from(this).inflate(R.layout.head_bjq, null);
        TextView tv_name = (TextView) headView.findViewById(R.id.tv_name);
        CircleImageView iv_icon = (CircleImageView) headView.findViewById(R.id.iv_icon);
        iv_icon.setOnClickListener(this);
        if (boo_judge) {
            tv_name.setText(UserSP.getUserName(this) + "班主任");
        } else {
            tv_name.setText(UserSP.getUserName(this) + "老师");
        }

        String userImage = UserSP.getUserImage(this);
        if (!Tool.isEmpty(userImage)) {
            // 加载图片
            iv_icon.setImageURL(userImage);
        }

        // The header is added before setAdapter, because older ListView versions reject
        // addHeaderView once an adapter is set.
        lv.addHeaderView(headView);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The code treats the first two list positions as header rows, one of which is
                // headView. A post's mData index is therefore position minus 2; for example,
                // position 5 opens mData[3]. Taps on positions 0 and 1 do nothing.
                if (position > 1) {
                    selectPosition = position - 2;
                    Bundle bundle = new Bundle();
                    Map<String, Object> oldItem = mData.get(selectPosition);
                    // A Gson round trip makes a detached HashMap copy of the post for the bundle.
                    // Edits made in the detail screen reach mData only through RESULT_INFO.
                    // Numbers in the copy come back as Double.
                    Gson gson = new Gson();
                    HashMap<String, Object> item = gson.fromJson(gson.toJson(oldItem), new TypeToken<HashMap<String, Object>>() {
                    }.getType());

                    // Articles and type 5 posts open a web page whose address is the ip string
                    // resource plus contentId and the post id; type 5 also passes classId. All
                    // other types open DynamicInfoActivity with the copy and the head flag.
                    if ("1".equals(Tool.getStringValue(oldItem.get("type")))) {// 文章
                        bundle.putSerializable("title", " 文章详情");
                        bundle.putSerializable("url",
                                getString(R.string.ip)
                                        + "/dynamic/showBolgInfo?contentId="
                                        + Tool.getLongValue(oldItem.get("contentId"))
                                        + "&dynamicId="
                                        + Tool.getLongValue(oldItem.get("id")));
                        // Screens started with REQUEST_CODE report back to onActivityResult. A
                        // detail screen that returns RESULT_INFO updates the row at
                        // selectPosition.
                        openActivity(WebviewActivity.class, bundle, REQUEST_CODE);
                    } else if ("5".equals(Tool.getStringValue(oldItem.get("type")))) {// 学校资讯
                        bundle.putSerializable("title", " 资讯详情");
                        bundle.putSerializable("url",
                                getString(R.string.ip)
                                        + "/dynamic/showSchoolTitleInfo?contentId="
                                        + Tool.getLongValue(oldItem.get("contentId"))
                                        + "&dynamicId="
                                        + Tool.getLongValue(oldItem.get("id"))
                                        + "&classId=" + classId);
                        openActivity(WebviewActivity.class, bundle, REQUEST_CODE);
                    } else {
                        bundle.putSerializable("data", item);
                        bundle.putBoolean("boo_judge", boo_judge);
                        openActivity(DynamicInfoActivity.class, bundle,
                                REQUEST_CODE);
                    }
                }
            }
        });
    }

    /**
     * Requests one page for this class, with pageNumber and pageSize taken from the base list
     * class. The response is handed to onFinishgetDate2.
     */
    public void getData() {
        final AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("accountId", UserSP.getAccountId(this));
        ajaxParams.put("classId", classId);
        ajaxParams.put("pageNumber", pageNumber + "");
        ajaxParams.put("pageSize", pageSize + "");

        Http.post(this, getString(R.string.APP_QUERY_DYNAMIC), ajaxParams, new AjaxCallBack<Map<String, Object>>() {

            @Override
            public void onSuccess(Map<String, Object> t) {
                super.onSuccess(t);

                onFinishgetDate2(t);

                // After the page is shown, the guide image is added when UserSP.isFirstUseBjq says
                // so. Tapping it opens the user's own album, labelled 老师.
                if (UserSP.isFirstUseBjq(getApplicationContext(), false)) {
                    addGuideImage(R.drawable.icon_guide_page_022, false,
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(ClassCircleActivity.this, FriendPhotoActivity.class);
                                    intent.putExtra("accountId", UserSP.getAccountId(ClassCircleActivity.this));
                                    intent.putExtra("name", UserSP.getUserName(ClassCircleActivity.this) + "老师");
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                                }
                            });
                }
            }
        });
    }

    @Override
    public void onFinishgetDate2(Map<String, Object> t) {
        // A refresh replaces the list, while a load-more appends to it. The response's data object
        // carries totalPage, stored in pageCount, and list, which holds the posts.
        if (!isLoadMore)
            mData.clear();// 清空原数据

        Map<String, Object> map = (Map<String, Object>) t.get("data");
        // Numbers parsed into Object maps arrive as Double, hence the cast before intValue. For
        // example, a totalPage of 3.0 gives a pageCount of 3.
        pageCount = ((Double) map.get("totalPage")).intValue(); // 总页数
        List<Map<String, Object>> list = (List<Map<String, Object>>) map
                .get("list");
        mData.addAll(list);
        adapter.notifyDataSetChanged();
        onLoaded();
    }

    /**
     * The base class's onClick runs first. Then the header avatar opens the user's own album, and
     * btnRight opens ClassCircleCreateActivity for result with this classId.
     */
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_icon:
                Intent intent = new Intent(this, FriendPhotoActivity.class);
                intent.putExtra("accountId", UserSP.getAccountId(this));
                intent.putExtra("name", UserSP.getUserName(this) + "老师");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                break;
            case R.id.btnRight: // 发布
                Intent replyIntent = new Intent(this, ClassCircleCreateActivity.class);
                replyIntent.putExtra("classId", classId);
                startActivityForResult(replyIntent, REQUEST_CODE);
                overridePendingTransition(R.anim.slide_in_from_right,
                        R.anim.slide_out_to_left);
                break;
            default:
                break;
        }
    }

    /**
     * Only results for REQUEST_CODE are handled. RESULT_CODE reloads through onRefresh.
     * RESULT_INFO swaps the post at selectPosition for the returned map, keeping its place in the
     * feed.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            switch (resultCode) {
                case RESULT_CODE:
                    onRefresh();
                    break;
                case RESULT_INFO:
                    // For RESULT_INFO, data must carry the edited post under the extra "data". A
                    // HashMap is expected, because the copy sent to the detail screen was one.
                    HashMap<String, Object> item = (HashMap<String, Object>) data.getSerializableExtra("data");
                    mData.remove(selectPosition);
                    mData.add(selectPosition, item);
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Deletes one row of the flattened comment list on the server, then removes it from the post's
     * comment tree. A row without byReplyName is a top-level comment: it goes to APP_DEL_COMMENT
     * and is then dropped from replies by id. Any other row is a nested reply: it goes to
     * APP_DEL_REPLY and is removed from the comment's childrenList that holds that id. The same id
     * is sent as both commentId and replyId.
     */
    private void deleteReply(final List<Map<String, Object>> replies,
                             final List<Map<String, Object>> list, final int position,
                             final Map<String, Object> item) {

        // list is the flattened row list, so position indexes rows, not top-level comments.
        final Map<String, Object> deleteReply = list.get(position);

        String byReplyName = Tool.getStringValue(deleteReply.get("byReplyName"));

        final String id = Tool.getLongValue(deleteReply.get("id"));
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("accountId", UserSP.getAccountId(this));
        ajaxParams.put("dynamicId", Tool.getLongValue(item.get("id")));
        ajaxParams.put("commentId", id);
        ajaxParams.put("type", Tool.getStringValue(item.get("type")));
        ajaxParams.put("replyId", id);

        if (Tool.isEmpty(byReplyName)) { // 删除评论
            Http.post(this, getString(R.string.APP_DEL_COMMENT), ajaxParams, new AjaxCallBack<Map<String, Object>>() {

                @Override
                public void onSuccess(Map<String, Object> t) {
                    super.onSuccess(t);
                    // Stops at the first id match. The flattened list is rebuilt from replies on
                    // the next bind, so list needs no separate edit.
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
        } else { // 删除回复
            Http.post(this, getString(R.string.APP_DEL_REPLY), ajaxParams, new AjaxCallBack<Map<String, Object>>() {

                @Override
                public void onSuccess(Map<String, Object> t) {
                    super.onSuccess(t);
                    // Scans the childrenList of every comment and removes the first child with
                    // this id. The inner break leaves only the inner loop, so the scan goes on
                    // through the remaining comments.
                    for (Map map : replies) {
                        List<Map<String, Object>> childReplies = (List<Map<String, Object>>) map.get("childrenList");
                        for (Map<String, Object> child : childReplies) {
                            String mapId = Tool.getLongValue(child.get("id"));
                            if (mapId.equals(id)) {
                                childReplies.remove(child);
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
     * Posts a reply to a row of the flattened comment list, and the row decides the mode. Without
     * byReplyName the row is a top-level comment: commentId is its own id and replyFlag is 1.
     * Otherwise it is a nested reply: commentId is the parentId written during flattening,
     * replyFlag is 2 and replyId is its own id. The row must therefore have been flattened by the
     * adapter first.
     */
    private void createReplyChild(final Map<String, Object> item, Map<String, Object> reply, final String content) {
        final AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("dynamicId", Tool.getLongValue(item.get("id")));
        ajaxParams.put("accountId", UserSP.getAccountId(this));
        ajaxParams.put("content", content);
        ajaxParams.put("versionFlag", "2");
        ajaxParams.put("type", Tool.getStringValue(item.get("type")));

        String byReplyName = Tool.getStringValue(reply.get("byReplyName"));
        if (Tool.isEmpty(byReplyName)) {// 回复评论
            ajaxParams.put("commentId", Tool.getLongValue(reply.get("id")));
            ajaxParams.put("replyFlag", "1");
            // creatorStuAcctId falls back to stuAccountId when the comment has none.
            if (Tool.isEmpty(Tool.getLongValue(reply.get("creatorStuAcctId")))) {
                ajaxParams.put("creatorStuAcctId", Tool.getLongValue(reply.get("stuAccountId")));
            } else {
                ajaxParams.put("creatorStuAcctId", Tool.getLongValue(reply.get("creatorStuAcctId")));
            }
        } else {// 回复回复
            ajaxParams.put("commentId", Tool.getLongValue(reply.get("parentId")));
            ajaxParams.put("replyFlag", "2");
            ajaxParams.put("replyId", Tool.getLongValue(reply.get("id")));
            ajaxParams.put("creatorStuAcctId", Tool.getLongValue(reply.get("stuAccountId")));
        }
        ajaxParams.put("replyCreator", Tool.getLongValue(reply.get("creator")));
        ajaxParams.put("contentId", Tool.getLongValue(item.get("contentId")));

        Http.post(this, getString(R.string.APP_CREATEDYNAMIC_REPLY), ajaxParams,
                new AjaxCallBack<Map<String, Object>>() {

                    @Override
                    public void onSuccess(Map<String, Object> t) {
                        // Only a response whose code matches HttpConstant.SUCESS_CODE updates the
                        // screen. The returned data then replaces the post's whole childrenList,
                        // which the next bind flattens again, and the open dialog is cancelled.
                        String code = (String) t.get("code");
                        if (HttpConstant.SUCESS_CODE.equals(code)) {
                            Tool.Toast(getApplicationContext(), "回复成功");
                            DialogUtil.clearEditText();
                            List<Map<String, Object>> childrenList = (List<Map<String, Object>>) t.get("data");
                            // The post map is changed in place, so the same map object in mData
                            // now holds the new comment tree.
                            item.put("childrenList", childrenList);
                            adapter.notifyDataSetChanged();
                            answerDialog.cancel();
                        }
                    }
                });

    }

    // 创建评论
    private void createReply(final Map<String, Object> item,  String content) {
        // Posts a top-level comment on the post. On success, the server's comment list replaces
        // childrenList, just as for nested replies.
        final AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("dynamicId", Tool.getLongValue(item.get("id")));
        ajaxParams.put("accountId", UserSP.getAccountId(ClassCircleActivity.this));
        ajaxParams.put("content", content);
        ajaxParams.put("versionFlag", "2");
        ajaxParams.put("type", Tool.getStringValue(item.get("type")));
        ajaxParams.put("contentId", Tool.getLongValue(item.get("contentId")));

        Http.post(this, getString(R.string.APP_CREATE_COMMENT), ajaxParams, new AjaxCallBack<Map<String, Object>>() {

            @Override
            public void onSuccess(Map<String, Object> t) {
                String code = (String) t.get("code");
                if (HttpConstant.SUCESS_CODE.equals(code)) {
                    Tool.Toast(getApplicationContext(), "评论成功");
                    DialogUtil.clearEditText();
                    List<Map<String, Object>> childrenList = (List<Map<String, Object>>) t.get("data");
                    item.put("childrenList", childrenList);

                    adapter.notifyDataSetChanged();
                    answerDialog.cancel();
                }
            }
        });

    }

    /**
     * 删除班级圈
     *
     * @param id       删除动态的id
     * @param position 动态在列表中的位置
     */
    private void deleteClassCircle(String id, final int position) {
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("accountId", UserSP.getAccountId(this));
        ajaxParams.put("dynamicId", id);
        ajaxParams.put("isDelEntity", "false");// false-只删动态，不删文章
        ajaxParams.put("classId", classId);
        // On success the row at position is removed from mData. position was captured at bind
        // time, so it points at the right post only while mData is unchanged since that bind.
        Http.post(this, getString(R.string.APP_DEL_DYNAMIC), ajaxParams, new AjaxCallBack<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> t) {
                super.onSuccess(t);
                Tool.Toast(getApplicationContext(), "删除成功!");
                mData.remove(position);
                adapter.notifyDataSetChanged();
            }
        });
    }

    // 点赞
    private void praise(final String id, String articleId,
                        final Map<String, Object> item) {
        // articleId chooses the endpoint: an empty value posts to APP_PRAISE_DYNAMIC and any other
        // value to APP_PRAISE_BLOG. Both success handlers make the same local update.
        // loginerPraiseCnt becomes 1L, and a praise entry for the current user, labelled 老师, is
        // put first in praiseList, so the count and names change without a reload.
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("accountId", UserSP.getAccountId(this));
        ajaxParams.put("dynamicId", id);
        ajaxParams.put("versionFlag", "2");
        ajaxParams.put("articleId", articleId); // 文章ID
        ajaxParams.put("type", Tool.getStringValue(item.get("type"))); // 2、博客
        if (Tool.isEmpty(articleId)) { // 动态
            Http.post(this, getString(R.string.APP_PRAISE_DYNAMIC), ajaxParams,
                    new AjaxCallBack<Map<String, Object>>() {
                        @Override
                        public void onSuccess(Map<String, Object> t) {
                            super.onSuccess(t);
                            Tool.Toast(getApplicationContext(), "点赞成功");
                            // Stored as a Long and read back through Tool.getLongValue like the
                            // server value. The click handler then routes the next tap to
                            // praiseCancel.
                            item.put("loginerPraiseCnt", 1L);
                            List<Map<String, Object>> praiseList = (List<Map<String, Object>>) item
                                    .get("praiseList");
                            Map<String, Object> map = new HashMap<>();
                            map.put("name", UserSP.getUserName(ClassCircleActivity.this));
                            map.put("identity", "老师");
                            map.put("headImgPath",
                                    UserSP.getUserImage(ClassCircleActivity.this));
                            map.put("creator",
                                    UserSP.getAccountId(ClassCircleActivity.this));
                            // Index 0 puts the new praiser first in the praise widget.
                            praiseList.add(0, map);
                            adapter.notifyDataSetChanged();
                        }
                    });
        } else { // 文章
            Http.post(this, getString(R.string.APP_PRAISE_BLOG), ajaxParams,
                    new AjaxCallBack<Map<String, Object>>() {
                        @Override
                        public void onSuccess(Map<String, Object> t) {
                            super.onSuccess(t);
                            Tool.Toast(getApplicationContext(), "点赞成功");
                            item.put("loginerPraiseCnt", 1L);
                            List<Map<String, Object>> praiseList = (List<Map<String, Object>>) item
                                    .get("praiseList");
                            Map<String, Object> map = new HashMap<>();
                            map.put("name", UserSP.getUserName(ClassCircleActivity.this));
                            map.put("identity", "老师");
                            map.put("headImgPath",
                                    UserSP.getUserImage(ClassCircleActivity.this));
                            map.put("creator",
                                    UserSP.getAccountId(ClassCircleActivity.this));
                            praiseList.add(0, map);
                            adapter.notifyDataSetChanged();
                        }
                    });
        }

    }

    // 取消点赞
    private void praiseCancel(final String id, final String articleId,
                              final Map<String, Object> item) {
        // Works like praise in reverse. An empty articleId uses APP_CANCEL_DYNAMICPRAISE, and any
        // other value APP_CANCEL_BLOGPRAISE. On success, loginerPraiseCnt becomes 0L and the
        // current account's entry leaves praiseList.
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("accountId", UserSP.getAccountId(this));
        ajaxParams.put("dynamicId", id);
        ajaxParams.put("versionFlag", "2");
        ajaxParams.put("articleId", articleId);
        ajaxParams.put("type",
                Tool.getStringValue(item.get("type"))); // 2、博客
        if (Tool.isEmpty(articleId)) {
            Http.post(this, getString(R.string.APP_CANCEL_DYNAMICPRAISE),
                    ajaxParams, new AjaxCallBack<Map<String, Object>>() {

                        @Override
                        public void onSuccess(Map<String, Object> t) {
                            super.onSuccess(t);
                            Tool.Toast(getApplicationContext(), "取消点赞成功");
                            // Reset so the next tap on the icon routes to praise again.
                            item.put("loginerPraiseCnt", 0L);
                            List<Map<String, Object>> praiseList = (List<Map<String, Object>>) item
                                    .get("praiseList");
                            // The entry to drop is the one this account made. Only the first match is removed. The loop breaks
                            // right after remove, because continuing a for-each after a remove
                            // would throw ConcurrentModificationException.
                            for (Map<String, Object> map : praiseList) {
                                String creatorId = Tool.getLongValue(map.get("creator"));
                                if (UserSP.getAccountId(ClassCircleActivity.this).equals(creatorId)) {
                                    praiseList.remove(map);
                                    break;
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
        } else {
            Http.post(this, getString(R.string.APP_CANCEL_BLOGPRAISE),
                    ajaxParams, new AjaxCallBack<Map<String, Object>>() {

                        @Override
                        public void onSuccess(Map<String, Object> t) {
                            super.onSuccess(t);
                            Tool.Toast(getApplicationContext(), "取消点赞成功");
                            item.put("loginerPraiseCnt", 0L);
                            List<Map<String, Object>> praiseList = (List<Map<String, Object>>) item
                                    .get("praiseList");
                            // Matches on the creator id as the post branch does, so the entry
                            // removed is the current account's wherever it sits in praiseList.
                            for (Map<String, Object> map : praiseList) {
                                String creatorId = Tool.getLongValue(map.get("creator"));
                                if (UserSP.getAccountId(ClassCircleActivity.this).equals(creatorId)) {
                                    praiseList.remove(map);
                                    break;
                                }
                            }

                            adapter.notifyDataSetChanged();
                        }
                    });
        }
    }

    /**
     * Clickable span for one tagged range of a comment row. clickString is the href tag (name,
     * toName or content), reply is the flattened row map, and item is the enclosing post.
     */
    class FeedTextViewURLSpan extends ClickableSpan {
        private String clickString;
        private Context context;
        private Map<String, Object> reply;
        private Map<String, Object> item;

        public FeedTextViewURLSpan(String url, Context context, Map<String, Object> reply, Map<String, Object> item) {
            clickString = url;
            this.context = context;
            this.reply = reply;
            this.item = item;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Links lose their underline. The name and toName ranges take the blue font color,
            // while the content range keeps the text view's default color.
            ds.setUnderlineText(false);
            if (clickString.equals("toName"))
                ds.setColor(context.getResources().getColor(R.color.blue_font_2f));
            else if (clickString.equals("name")) {
                ds.setColor(context.getResources().getColor(R.color.blue_font_2f));
            }
        }

        @Override
        public void onClick(View widget) {
            // toName opens the album of the person being replied to, through byReplyActId. name
            // opens the writer's album, using name plus identity, or replyName when both are
            // empty. content opens the reply dialog for this row, which posts through
            // createReplyChild.
            if (clickString.equals("toName")) {// 点击名称，进入相册
                Intent intent = new Intent(ClassCircleActivity.this, FriendPhotoActivity.class);
                intent.putExtra("accountId", Tool.getLongValue(reply.get("byReplyActId")));
                intent.putExtra("name", Utils.replaceStr( Tool.getStringValue(reply.get("byReplyName")), "班主任", "老师"));
                startActivity(intent);
            } else if (clickString.equals("name")) {// 点击名称，进入相册
                String name = Utils.replaceStr(Tool.getStringValue(reply.get("name")), "班主任", "老师")+
                        Utils.replaceStr(Tool.getStringValue(reply.get("identity")), "班主任", "老师");
                if (Tool.isEmpty(name)) {
                    name = Utils.replaceStr(Tool.getStringValue(reply.get("replyName")), "班主任", "老师");
                }

                Intent intent = new Intent(ClassCircleActivity.this, FriendPhotoActivity.class);
                intent.putExtra("accountId", Tool.getLongValue(reply.get("creator")));
                intent.putExtra("name", name);
                startActivity(intent);
            } else if (clickString.equals("content")) {// 点击内容，回复该人消息
                String edittextString;
                // A row without parentId is a top-level comment and is addressed by name and
                // identity. A nested reply is addressed by replyName.
                if (Tool.isEmpty(Tool.getStringValue(reply.get("parentId")))) {
                    edittextString = "回复" + Utils.replaceStr(Tool.getStringValue(reply.get("name")), "班主任", "老师")
                            +  Utils.replaceStr(Tool.getStringValue(reply.get("identity")), "班主任", "老师");
                } else {
                    edittextString = "回复" + Utils.replaceStr(Tool.getStringValue(reply.get("replyName")), "班主任", "老师");
                }

                // answerDialog is replaced here as well, so the success handler of
                // createReplyChild cancels this dialog.
                answerDialog = DialogUtil.answerDialog2(
                        ClassCircleActivity.this, reply, edittextString,
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                String content = DialogUtil
                                        .getStrEditText();
                                if (!Tool.isEmpty(content)) {
                                    createReplyChild(item, reply, content);
                                }
                            }
                        });
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the player's native resources, so player must not be used after this call.
        player.release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Leaving the screen stops any clip that is playing.
        stopVoice();
        super.onPause();
    }

    private void playVoice(String url) {
        try {
            // reset returns the player to the idle state, whatever state the last clip left it in,
            // and setDataSource requires that state. prepareAsync returns at once, and the
            // listener starts playback when preparation finishes. Exceptions such as one from an
            // unusable url are printed, and the tap has no other effect.
            player.reset();
            player.setDataSource(url);
            player.prepareAsync();// prepare之后自动播放
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Playback starts from the prepared callback because preparation has not
                    // finished when playVoice returns.
                    mp.start();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopVoice() {
        // Only a playing clip is rewound and stopped. A stopped player needs reset before it can
        // be used again, and playVoice always does that first.
        if (player != null && player.isPlaying()) {
            player.seekTo(0);
            player.stop();
        }
    }
}
