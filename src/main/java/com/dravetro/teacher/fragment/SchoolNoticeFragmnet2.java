/*
 * Shows a paged list of school notices (message type 4, version flag 2) fetched from the server,
 * with each row showing the creator, time, HTML content, a confirmation status and a grid of image
 * and PDF attachments. Rows open the detail, confirmation, image viewer, PDF viewer or download
 * screens. The handler is registered with MyApplication; a message sent to it with an "infId" in
 * its bundle runs findMsgStatus, which patches the read counts of the matching Message in mData
 * and redraws. Deleting after a long press, or returning from the detail screen with result 220,
 * reloads the list through onRefresh.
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
import com.dravetro.teacher.activity.HomeworkConfirmActivty;
import com.dravetro.teacher.activity.SchoolNoticedetailActivity;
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
 * 描述:学校通知
 */
public class SchoolNoticeFragmnet2 extends XListViewFragment<Message> {
    /**
     * Created in initData and handed to MyApplication, so status updates can reach this fragment
     * instance from outside.
     */
    private Handler_SchoolNotice handler = null;
    /**
     * Sent as query parameters by getData on every page request.
     */
    private static final String VERSIONFLAG = "2";
    private static final String MSGTYPE = "4";

    /**
     * The handler is registered before the first getData request is posted; the returned value is
     * the layout resource for the fragment.
     */
    @Override
    public int initData() {
        handler = new Handler_SchoolNotice();
        MyApplication.getInstance().setHandlerSchoolNotice(handler);
        getData();
        return R.layout.xlistview;
    }

    @Override
    public void setAdapter() {
        // The 10 is in dp and is scaled by screen density, so a density of 2.0 gives a 20 px gap
        // between notices.
        lv.setDivider(getResources().getDrawable(R.color.bg_gray));
        lv.setDividerHeight((int) (10 * ScreenUtils.getScreenDensity(getActivity())));
        adapter = new CommonAdapter<Message>(getActivity(), mData, R.layout.item_school_notice) {

            @Override
            public void convert(ViewHolder helper, final Message item, int position) {
                // The row and the content text both open the detail screen with request code 100,
                // which onActivityResult watches for the refresh result.
                View rl = helper.getView(R.id.ll);
                rl.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(getActivity(), SchoolNoticedetailActivity.class);
                        i.putExtra("data", item);
                        i.putExtra("style", "1");
                        startActivityForResult(i, 100);
                        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                    }
                });
                helper.getView(R.id.tv_content).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(getActivity(), SchoolNoticedetailActivity.class);
                        i.putExtra("data", item);
                        i.putExtra("style", "1");
                        startActivityForResult(i, 100);
                        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                    }
                });

                // An empty avatar URL falls back to the bundled default image.
                String image = Tool.getStringValue(item.getResCenterImage());
                if (!Tool.isEmpty(image)) {
                    helper.setImageUrl(R.id.iv_teacher_icon, image);
                } else {
                    helper.setImageResource(R.id.iv_teacher_icon, R.drawable.default_user);
                }
                helper.setText(R.id.tv_teacher_name, Tool.getStringValue(item.getCreatorName()) + "老师");
                helper.setText(R.id.tv_createTime, Tool.getStringValue(item.getCreateTime()));
                // Empty content hides the text view. Otherwise the HTML is parsed with an
                // HtmlImageGetter bound to this TextView, so inline images load into it.
                String content = Tool.getStringValue(item.getContent());
                if (Tool.isEmpty(content)) {
                    helper.getView(R.id.tv_content).setVisibility(View.GONE);
                } else {
                    helper.getView(R.id.tv_content).setVisibility(View.VISIBLE);
                    helper.setText(R.id.tv_content, Html.fromHtml(content,
                            new HtmlImageGetter(getActivity(), helper.getTextView(R.id.tv_content)), null));
                }
                helper.getView(R.id.tv_read).setVisibility(View.GONE);
                TextView tv_read_count = helper.getView(R.id.tv_read_count);
                tv_read_count.setVisibility(View.VISIBLE);
                // Status cases: a sending item, or one with both counts zero, shows the "being
                // sent" text. An unread count of zero shows "all confirmed". Otherwise the unread
                // count is shown, so 3 gives "3人未确认".
                int unReadCount = item.getUnReadCount();
                int isReadCount = item.getIsReadCount();

                if (item.isSending()) {
                    tv_read_count.setText("消息正在发送");
                    // The listener is cleared so that one attached by an earlier binding of this
                    // view does not stay on a sending item.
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

                    // This is attached after the status branches, so it replaces the null listener
                    // set in the both-zero case too; every item that is not sending opens the
                    // confirmation details.
                    tv_read_count.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), HomeworkConfirmActivty.class);
                            intent.putExtra("message", item);
                            intent.putExtra("title", "通知确认详情");
                            intent.putExtra("style", "school");
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                        }
                    });
                }
                /*------------------------图片显示----------------------*/
                GridView gv = helper.getView(R.id.gv);
                // The grid data starts with the notice's ResOrPhoto entries, then adds enclosures
                // of type "img" or "pdf"; enclosures of any other type are dropped. Only PDFs
                // carry a file size. The items are copied into new lists, so the Message's own
                // lists are not appended to.
                final List<ResOrPhoto> gvDatas = new ArrayList<ResOrPhoto>();
                List<Enclosure> enclosureList = new ArrayList<Enclosure>();
                gvDatas.addAll(item.getResOrPhoto());
                enclosureList.addAll(item.getEnclosureList());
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

                gv.setAdapter(new CommonAdapter<ResOrPhoto>(getActivity(), gvDatas, R.layout.item_imageview) {

                    @Override
                    public void convert(ViewHolder helper, ResOrPhoto item, int position) {
                        // An image with a resource name is loaded by its URL unchanged. One
                        // without a name gets the "_256_256" variant from Utils.addImagePixel.
                        if ("img".equals(Tool.getStringValue(item.getType()))) {
                            if (!Tool.isEmpty(Tool.getStringValue(item.getResName()))) {
                                helper.setImageUrl(R.id.iv, Tool.getStringValue(item.getImgUrl()));
                            } else {
                                helper.setImageUrl(R.id.iv, Utils.addImagePixel(Tool.getStringValue(item.getImgUrl()), "_256_256"));
                            }
                        } else if ("pdf".equals(Tool.getStringValue(item.getType()))) {
                            // A PDF cell shows its name and a generic document icon, with the icon
                            // inset by fixed margins.
                            TextView tv_title = helper.getView(R.id.tv_title);
                            tv_title.setVisibility(View.VISIBLE);
                            tv_title.setText(Tool.getStringValue(item.getResName()));
                            ImageView iv = helper.getView(R.id.iv);
                            iv.setImageResource(R.drawable.icon_document);
                            Utils.setMargins(iv, 40, 20, 40, 45);
                        }
                        TextView tv_more = helper.getView(R.id.tv_more);
                        // With more than three entries, the third cell (position 2) shows the
                        // total count. For example, 5 attachments put "5" with a folder icon on
                        // the third cell.
                        if (gvDatas.size() > 3 && (position == 2)) {
                            tv_more.setVisibility(View.VISIBLE);
                            Drawable drawable = getActivity().getResources().getDrawable(R.drawable.icon_folder);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            tv_more.setCompoundDrawables(drawable, null, null, null);
                            tv_more.setText(Tool.getStringValue(gvDatas.size()));
                        } else {
                            tv_more.setVisibility(View.GONE);
                        }
                    }
                });
                // Only image entries go into photos. Grid positions can therefore differ from
                // viewer indices when non-image entries come earlier, which is why the click
                // handler passes the position through ResOrPhoto.imagePosition with gvDatas.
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
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int position, long arg3) {
                        if ("img".equals(gvDatas.get(position).getType())) {
                            Intent intent = new Intent(getActivity(), Activity_ShowImgContent.class);
                            intent.putExtra("viewList", photos);
                            intent.putExtra("position", ResOrPhoto.imagePosition(gvDatas, position));
                            startActivity(intent);
                        } else if ("pdf".equals(gvDatas.get(position).getType())) {
                            // The local copy is looked up under "dayangres" on the SD path, named
                            // after the URL's file name from SubStrUtil. The folder is created
                            // first. An existing file opens in MuPDFActivity; otherwise the
                            // download screen gets the name, URL and size.
                            String target = FileUtils.getSDPath() + File.separator + "dayangres"
                                    + File.separator + new SubStrUtil(gvDatas.get(position).getImgUrl()).getFullName();
                            FileUtils.createFolder(FileUtils.getSDPath() + File.separator + "dayangres");
                            File file = new File(target);
                            if (file.exists()) {
                                Uri uri = Uri.parse(target);
                                Intent intent = new Intent(getActivity(), MuPDFActivity.class);
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(uri);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(getActivity(), DownloadEnclosureActivity.class);
                                intent.putExtra("resName", gvDatas.get(position).getResName());
                                intent.putExtra("imgUrl", gvDatas.get(position).getImgUrl());
                                intent.putExtra("fileSize", gvDatas.get(position).getFileSize());
                                startActivity(intent);
                            }
                        }
                        // The slide transition runs after any cell click, including types that
                        // started no activity.
                        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                    }
                });
            }
        };

        lv.setAdapter(adapter);
        // The data index is position minus one, which relies on the list placing exactly one
        // header row before the notices.
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,

                                           final int position, long id) {
                DialogUtil.showDeleteClassCircle(getActivity(), "确定删除这条通知吗？", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The notice's id and creation time are read when the delete is confirmed,
                        // from the position captured at long-press time.
                        deleteSchoolMsg(Tool.getLongValue(mData.get(position - 1).getId()), Tool.getStringValue(mData.get(position - 1).getCreateTime()));

                    }
                });
                return true;
            }
        });

    }

    @Override
    public void getData() {
        // Both paging fields are read when the request is built, so a refresh or load-more must
        // set them before calling getData.
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("accountId", UserSP.getAccountId(getActivity()));
        ajaxParams.put("msgType", MSGTYPE);
        ajaxParams.put("versionFlag", VERSIONFLAG);
        ajaxParams.put("pageSize", pageSize + "");
        ajaxParams.put("pageNumber", pageNumber + "");
        Http.post(getActivity(), getString(R.string.APP_QUERYMSG), ajaxParams, new AjaxCallBack<Map<String, Object>>() {

            @Override
            public void onSuccess(Map<String, Object> t) {
                super.onSuccess(t);
                // The "data" map of the response is passed to onFinishgetDate with Message.class,
                // which fills mData. Only success is handled here.
                onFinishgetDate((Map<String, Object>) t.get("data"), Message.class);
            }
        });
    }

    //删除学校通知
    private void deleteSchoolMsg(String infId, String createTime) {
        // The notice is removed on the server; on success a toast is shown and onRefresh reloads
        // the list, rather than removing the row locally.
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("infId", infId);
        Http.post(getActivity(), getString(R.string.APP_DELMSG_BYID), ajaxParams, new AjaxCallBack<Map<String, Object>>() {

            @Override
            public void onSuccess(Map<String, Object> t) {
                super.onSuccess(t);
                Tool.Toast(getActivity(), "删除成功!");
                onRefresh();
            }
        });
    }

    /**
     * Runs without a progress dialog. On success it reads isReadCount and unReadCount from the
     * response's "data" map. Every Message whose id string equals infId gets those counts and
     * loses its sending flag. The adapter is notified even if no notice matched.
     */
    private void findMsgStatus(String infId) {
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("infId", infId);
        ajaxParams.put("acctId", UserSP.getAccountId(getActivity()));
        Http.postNoProgressDialog(getActivity(), getString(R.string.APP_FIND_MSG_STATUS), ajaxParams, new AjaxCallBack<Map<String, Object>>() {

            @Override
            public void onSuccess(Map<String, Object> t) {
                super.onSuccess(t);
                Map<String, Object> map = (Map<String, Object>) t.get("data");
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
     * Expects the message bundle to hold the notice id under "infId"; each message triggers one
     * status request.
     */
    public class Handler_SchoolNotice extends Handler {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            Bundle bd = msg.getData();
            findMsgStatus(bd.getString("infId"));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is used by both detail launches in the rows; result code 220 from that
        // screen triggers a full reload.
        if (requestCode == 100 && resultCode == 220) {
            onRefresh();
        }
    }
}
