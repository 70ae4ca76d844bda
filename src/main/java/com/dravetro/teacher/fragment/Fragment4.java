package com.dravetro.teacher.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravetro.im.FriendPhotoActivity;
import com.dravetro.teacher.BaseFragment;
import com.dravetro.teacher.MyApplication;
import com.dravetro.teacher.MyBaseAdapter;
import com.dravetro.teacher.R;
import com.dravetro.teacher.activity.MainActivity;
import com.dravetro.teacher.activity.ModifyPassword;
import com.dravetro.teacher.activity.MyFeedbackActivity;
import com.dravetro.teacher.activity.MyresourcesActivity;
import com.dravetro.teacher.activity.ResPushListActivity;
import com.dravetro.teacher.activity.SchoolNoticeActivity;
import com.dravetro.teacher.activity.SettingActivity;
import com.dravetro.teacher.activity.UserInfoActivity;
import com.dravetro.teacher.bean.AppButton;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.Tool;
import com.dravetro.teacher.util.UserSP;
import com.dravetro.teacher.webview.NewWebViewActivity;
import com.dravetro.widget.BadgeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Profile tab list. Fixed entries come from names, and server message items are inserted after
 * "我的动态". Fixed rows have no "msgItemUrl", and both click handling and getView use that to tell
 * the two kinds apart.
 */
public class Fragment4 extends BaseFragment {
    private ListView lv;
    private List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
    /**
     * names[i] is paired with icons[i] by index, so icons must have at least as many entries as
     * names.
     */
    private String[] names = {"个人信息", "我的动态", "密码管理", "我的反馈", "设置"};
    private int[] icons = {R.drawable.g_nav01, R.drawable.g_nav08, R.drawable.g_nav03,
            R.drawable.g_nav06, R.drawable.g_nav11, R.drawable.g_nav07};
    private MyAdapter adapter;

    private HashMap<String, Object> teacherInfo = new HashMap<String, Object>();

    private ImageView iv_userIcon;

    private boolean hasZiyuan = false;
    //课件资源
    private boolean hasKjzy = false;
    private String zyzxUrl = "";

    @Override
    public int initData() {
        // Placeholder rows shown until getMsgItem's response rebuilds the list.
        for (int i = 0; i < names.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("msgItemName", names[i]);
            map.put("icon", icons[i]);
            listData.add(map);
        }
        getUserInfo();
        getMsgItem();
        return R.layout.fragment4;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Flags are recomputed from the stored AppButton rows on every resume. getMsgItem's
        // response reads hasZiyuan, so they must be settled before that response is handled.
        hasZiyuan = false;
        hasKjzy = false;
        zyzxUrl="";

        // Rebuilds the adapter on each resume over the same listData instance.
        initLayout();
        getMsgItem();

        //查询是否有资源
        FinalDb fd = FinalDb.create(getActivity());
        // Either app key enables "我的资源". Only KEJIANZIYUAN sends it to the native screen. With
        // several ZIYUANZHONGXIN rows, the last one's URL wins.
        List<AppButton> list = fd.findAll(AppButton.class);
        for (AppButton button : list) {
            if ("KEJIANZIYUAN".equals(button.getAppKey()) || "ZIYUANZHONGXIN".equals(button.getAppKey())) {
                hasZiyuan = true;
            }
            if ("KEJIANZIYUAN".equals(button.getAppKey())) {
                hasKjzy = true;
            }
            if ("ZIYUANZHONGXIN".equals(button.getAppKey())) {
                zyzxUrl = button.getAppUrl();
            }
        }
    }

    @Override
    public void initLayout() {
        initTitle("个人中心");

        TextView tv_userName = (TextView) view.findViewById(R.id.tv_userName);
        iv_userIcon = (ImageView) view.findViewById(R.id.iv_userIcon);
        String image = UserSP.getUserImage(getActivity());
        if (!Tool.isEmpty(image)) {
            MyApplication.finalBitmap.display(iv_userIcon, image);
        }
        tv_userName.setText(UserSP.getUserName(getActivity()));
        tvBack.setVisibility(View.GONE);

        lv = (ListView) view.findViewById(R.id.lv);
        adapter = new MyAdapter(getActivity(), listData);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // "资源推送" and "我的资源" are matched by name before the URL check. Any other row with a
                // URL opens in the web view without a header. Rows without a URL fall through to
                // the fixed-name matches.
                String url = Tool.getStringValue(listData.get(position).get("msgItemUrl"));
                String name = Tool.getStringValue(listData.get(position).get("msgItemName"));
                if ("资源推送".equals(name)) {
                    openActivity(ResPushListActivity.class);
                } else if ("我的资源".equals(name)) {
                    if (hasKjzy) {
                        openActivity(MyresourcesActivity.class);
                    } else {
                        // Without KEJIANZIYUAN, "我的资源" opens only if the server row has a URL;
                        // otherwise the tap does nothing.
                        if (!Tool.isEmpty(url)) {
                            Intent intent = new Intent(getActivity(), NewWebViewActivity.class);
                            intent.putExtra("title", name);
                            intent.putExtra("url", url);
                            intent.putExtra("showHead", false);
                            startActivity(intent);
                        }
                    }
                }
                else {
                    if (!Tool.isEmpty(url)) {
                        Intent intent = new Intent(getActivity(), NewWebViewActivity.class);
                        intent.putExtra("title", name);
                        intent.putExtra("url", url);
                        intent.putExtra("showHead", false);
                        startActivity(intent);
                    } else {
                        if ("个人信息".equals(name)) {
                            Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                            // Filled by getUserInfo's response; empty if that has not arrived yet.
                            intent.putExtra("data", teacherInfo);
                            startActivity(intent);
                        } else if ("我的动态".equals(name)) {
                            Intent intent = new Intent(getActivity(), FriendPhotoActivity.class);
                            intent.putExtra("accountId", UserSP.getAccountId(getActivity()));
                            intent.putExtra("name", UserSP.getUserName(getActivity()) + "老师");
                            startActivity(intent);
                        } else if ("资源推送".equals(name)) {
                            openActivity(ResPushListActivity.class);
                        }
                        else if ("我的资源".equals(name)) {
                            openActivity(MyresourcesActivity.class);
                        } else if ("校内通知".equals(name)) {
                            openActivity(SchoolNoticeActivity.class);
                        }
                        else if ("密码管理".equals(name)) {
                            openActivity(ModifyPassword.class);
                        } else if ("我的反馈".equals(name)) {
                            openActivity(MyFeedbackActivity.class);
                        } else if ("设置".equals(name)) {
                            openActivity(SettingActivity.class);
                        }
                        // Runs for every row in this branch, including names that matched nothing.
                        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                    }
                }
            }
        });
    }

    /**
     * Re-renders rows so getView picks up the current feedback unread count.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    /**
     * putAll merges into the existing map, so keys from earlier responses remain if a later
     * response omits them.
     */
    private void getUserInfo() {
        AjaxParams params = new AjaxParams();
        params.put("accountId", UserSP.getAccountId(getActivity()));
        Http.post(getActivity(), getString(R.string.APP_GET_TEAINFOBYACCOUNT), params, new AjaxCallBack<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> t) {
                super.onSuccess(t);
                Map<String, Object> data = (Map<String, Object>) t.get("data");
                teacherInfo.putAll(data);
                //个人中心区域
                TextView tv_userOrg = (TextView) view.findViewById(R.id.tv_userOrg);
                tv_userOrg.setText(Tool.getStringValue(teacherInfo.get("orgName")));
            }
        });
    }

    /**
     * Sends versionFlag "2" with the account, org and dept. The response rebuilds the list.
     */
    private void getMsgItem() {
        AjaxParams params = new AjaxParams();
        params.put("accountId", UserSP.getAccountId(getActivity()));
        params.put("versionFlag", "2");
        params.put("orgId", UserSP.getOrgId(getActivity()));
        params.put("deptId", UserSP.getDeptId(getActivity()));
        Http.post(getActivity(), getString(R.string.APP_QUERY_MSG_ITEM_LIST), params, new AjaxCallBack<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> t) {
                super.onSuccess(t);
                // Cleared in place because the adapter holds this exact list, so
                // notifyDataSetChanged is enough.
                listData.clear();
                List<Map<String, Object>> data = (List<Map<String, Object>>) t.get("data");
                for (int i = 0; i < names.length; i++) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    String name = names[i];
                    map.put("msgItemName", name);
                    map.put("icon", icons[i]);
                    listData.add(map);
                    // With 5 names and 2 server items, the order becomes 个人信息, 我的动态, item1, item2,
                    // 密码管理, 我的反馈, 设置.
                    if ("我的动态".equals(name)) {
                        listData.addAll(data);
                    }
                }
                //如果不显示资源 删除资源 zyzx
                if(!hasZiyuan){
                    Map<String,Object> resourceItem = null;
                    for (Map<String, Object> item : listData)
                    {
                        String ItemName = Tool.getStringValue(item.get("msgItemName"));
                        if ("我的资源".equals(ItemName)){
                            resourceItem = item;
                        }
                    }
                    if(resourceItem!=null){
                        listData.remove(resourceItem);
                    }
                }
                //筛选出未读的数目并显示个人中心的消息数目
                int count = 0;
                // Sums over the raw response, so a removed "我的资源" row still counts. For example,
                // isUnread values 1, 0, 3 give 4.
                for (Map<String, Object> map : data) {
                    int isUnread = Tool.getIntValue(map.get("isUnread"));
                    count += isUnread;
                }
                MyApplication.getInstance().setMsgNotReadCount_userCenter(count);
                // The cast requires the host activity to be MainActivity; none once detached.
                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity != null) mainActivity.refreshNotReadMsgCount();
                adapter.notifyDataSetChanged();
            }
        });
    }

    class MyAdapter extends MyBaseAdapter<Map<String, Object>> {
        public MyAdapter(Context context, List<Map<String, Object>> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            if (convertView == null) {
                holder = new Holder();
                convertView = inflater.inflate(R.layout.item_fragment4, null);
                holder.iv = (ImageView) convertView.findViewById(R.id.iv);
                holder.tv = (TextView) convertView.findViewById(R.id.tv);
                holder.v = convertView.findViewById(R.id.v);
                // One badge per inflated row, anchored to the v view and reused with the holder.
                holder.badge = new BadgeView(getActivity(), holder.v);
                holder.badge.setBadgePosition(5);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            Map<String, Object> map = (Map<String, Object>) getItem(position);

            // Fixed rows show no badge, except "我的反馈", which takes the app-wide feedback count.
            // Server rows use isUnread, and a count of 150 shows as "99+".
            long count = 0;
            String url = Tool.getStringValue(map.get("msgItemUrl"));
            String name = Tool.getStringValue(map.get("msgItemName"));
            holder.tv.setText(name);
            if (map.get("icon") != null) {
                // Only fixed rows store an Integer "icon"; server rows load "iconUrl" instead.
                holder.iv.setImageResource((Integer) map.get("icon"));
            } else {
                String iconUrl = Tool.getStringValue(map.get("iconUrl"));
                count = Tool.getLongValue2(map.get("isUnread"));
                MyApplication.finalBitmap.display(holder.iv, iconUrl);
            }
            if ("我的反馈".equals(name)) {
                count = MyApplication.getInstance().getMsgNotReadCount_feedback();
            }
            if (count > 0) {
                holder.badge.setText(count > 99 ? "99+" : Tool.getStringValue(count));
                holder.badge.show();
            } else {
                holder.badge.hide();
            }
            return convertView;
        }

        class Holder {
            ImageView iv;
            TextView tv;
            View v;
            BadgeView badge;
        }
    }
}
