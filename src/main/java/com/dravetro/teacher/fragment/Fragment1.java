/*
 * Builds a teacher home screen with an auto-advancing banner pager above a grid of app entries,
 * both filled from server requests. initData starts three requests: the school web URL, the
 * classroom and evaluation app URLs, and the app buttons. Each success stores its result in fields
 * and calls refreshGridView, which rebuilds gvData from all current fields, so the grid reflects
 * whichever responses have arrived, in any order. onItemClick routes a tapped entry by its appUrl
 * or else by its name. Banners come from a fourth request, fall back to bundled images when the
 * list is empty, and mBannerAction cycles them every SCROOLL_TIME ms while a touch pauses it.
 */
package com.dravetro.teacher.fragment;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dravetro.im.SelectorClassCircleActivity;
import com.dravetro.teacher.BaseFragment;
import com.dravetro.teacher.CommonAdapter;
import com.dravetro.teacher.MyApplication;
import com.dravetro.teacher.R;
import com.dravetro.teacher.ViewHolder;
import com.dravetro.teacher.activity.ClassScheduleActivity;
import com.dravetro.teacher.activity.MainActivity;
import com.dravetro.teacher.activity.SchoolNoticeActivity;
import com.dravetro.teacher.activity.WebviewActivity;
import com.dravetro.teacher.attendance.AttendanceActivity;
import com.dravetro.teacher.bean.AppButton;
import com.dravetro.teacher.bean.Banner;
import com.dravetro.teacher.bean.ClassInfo;
import com.dravetro.teacher.moral.SelectMoralActivity;
import com.dravetro.teacher.resource.ResourcesActivity;
import com.dravetro.teacher.util.DialogUtil;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.HttpConstant;
import com.dravetro.teacher.util.Tool;
import com.dravetro.teacher.util.UserSP;
import com.dravetro.teacher.webview.NewWebViewActivity;
import com.dravetro.teacher.webview.TWWebViewActivity;
import com.dravetro.util.NullStringToEmptyAdapterFactory;
import com.dravetro.util.Setting;
import com.dravetro.widget.BadgeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class Fragment1 extends BaseFragment implements AdapterView.OnItemClickListener
{
    /**
     * Rows backing the grid; each map carries "appName" and may carry "iconUrl", "appUrl" and
     * "isUnread". refreshGridView clears and refills it, so no entry survives a refresh unless its
     * source field still holds it.
     */
    private List<Map<String, Object>> gvData = new ArrayList<Map<String, Object>>();
    
    private GridView gridview;
    
    private BaseAdapter adapter;
    
    /**
     * Filled from the home URL response; while empty, the "微官网" entry is not added to the grid.
     */
    private String webUrl = "";
    
    /**
     * Each name/URL pair is set together from one response. The name is the grid label and also
     * the match key in onItemClick and getIconByName, where it is compared only after the fixed
     * names, so a fixed name of the same text wins.
     */
    private String smktUrl = "";
    
    private String smktName = "";
    
    private String smpjUrl = "";
    
    private String smpjName = "";
    
    /**
     * The last app-button list from the server; it is appended whole to the grid and mirrored into
     * AppButton rows in finalDb.
     */
    private List<Map<String, Object>> appButtons = new ArrayList<Map<String,Object>>();
    
    private ViewPager vp_banner;
    private LinearLayout ll_banner_point;
    private List<Banner> banners = new ArrayList<Banner>();
    private BannerAdapter bannerAdapter = new BannerAdapter();
    /**
     * Shared by the page listener, the auto-scroll runnable and the indicator points;
     * BannerAdapter.notifyDataSetChanged resets it to 0 when it falls outside the current list.
     */
    private int bannerCurrentPostion = 0;
    
    private static final int SCROOLL_TIME = 3000;// ms
    // 默认banner图
    private int defaultBannerImg[] = { R.drawable.banner_011, R.drawable.banner_022, R.drawable.banner_033 };
    
    /**
     * 获取学校的url
     */
    private void getSchoolWebUrl()
    {
        // Sends accountId and versionFlag "2"; only onSuccess is handled, so a failed request
        // leaves webUrl as it was.
        AjaxParams params = new AjaxParams();
        params.put("accountId", UserSP.getAccountId(getActivity()));
        params.put("versionFlag", "2");
        Http.post(getActivity(), getString(R.string.APP_FINDHOMEURL), params, new AjaxCallBack<Map<String, Object>>()
        {
            
            @Override
            public void onSuccess(Map<String, Object> t)
            {
                super.onSuccess(t);
                Map<String, String> data = (Map<String, String>) t.get("data");
                
                // Reads "homeUrl" from the "data" object of the response.
                webUrl = data.get("homeUrl");
                
                refreshGridView();
            }
        });
    }
    
    /**
     * 获取课堂和评价应用的url
     */
    private void getSMUrl()
    {
        AjaxParams params = new AjaxParams();
        params.put("accountId", UserSP.getAccountId(getActivity()));
        params.put("versionFlag", "2");
        Http.post(getActivity(), getString(R.string.APP_FIND_APPMANAGE), params, new AjaxCallBack<Map<String, Object>>()
        {
            
            @Override
            public void onSuccess(Map<String, Object> t)
            {
                super.onSuccess(t);
                // All four values come from one "data" object, so the classroom and evaluation
                // entries update together in the refresh below.
                Map<String, String> data = (Map<String, String>) t.get("data");
                
                smktUrl = data.get("smktUrl");
                smktName = data.get("smktName");
                smpjUrl = data.get("smpjUrl");
                smpjName = data.get("smpjName");
                
                refreshGridView();
            }
        });
    }
    
    /**
     * 获取对应按钮
     */
    private void getAppButton()
    {
        // Adds orgId to the usual account parameters and uses the variant without a progress
        // dialog, since onResume repeats this call on every return to the screen.
        AjaxParams params = new AjaxParams();
        params.put("accountId", UserSP.getAccountId(getActivity()));
        params.put("versionFlag", "2");
        params.put("orgId", UserSP.getOrgId(getActivity()));

        Http.postNoProgressDialog(getActivity(), getString(R.string.APP_FIND_APPMANAGEV2), params, new AjaxCallBack<Map<String, Object>>()
        {
            
            @Override
            public void onSuccess(Map<String, Object> t)
            {
                super.onSuccess(t);
                List<Map<String, Object>> data = (List<Map<String, Object>>) t.get("data");
                
                // Clear before addAll so repeated calls replace the list instead of stacking
                // duplicates.
                appButtons.clear();
                appButtons.addAll(data);
                
                // Sums isUnread over all buttons; for example buttons with 2 and 3 unread give 5,
                // stored as the app-wide "other" unread count.
                int total = 0;
                // Deleting every AppButton row first keeps the table equal to this response alone.
                MyApplication.finalDb.deleteAll(AppButton.class);
                for (Map<String, Object> appButton : appButtons)
                {
                    total += Tool.getIntValue(appButton.get("isUnread"));
                    AppButton button = new AppButton();
                    button.setAppName(Tool.getStringValue(appButton.get("appName")));
                    button.setAppKey(Tool.getStringValue(appButton.get("appKey")));
                    button.setAppUrl(Tool.getStringValue(appButton.get("appUrl")));
                    MyApplication.finalDb.save(button);
                }
                
                // Stores the total on the application object, then has the host activity redraw
                // its badge; the cast requires the host to be MainActivity.
                MyApplication.getInstance().setMsgNotReadCount_other(total);
                ((MainActivity) getActivity()).refreshNotReadMsgCount();
                refreshGridView();
            }
        });
    }

    @Override
    public int initData()
    {
        // The three requests run independently; each success triggers its own grid rebuild.
        getSchoolWebUrl();
        getSMUrl();
        getAppButton();
        return R.layout.fragment1;
    }
    
    @Override
    public void initLayout()
    {
        vp_banner = (ViewPager) view.findViewById(R.id.vp);
        ll_banner_point = (LinearLayout) view.findViewById(R.id.ll_point);
        
        gridview = (GridView) view.findViewById(R.id.gv_menu);
        adapter = new CommonAdapter<Map<String, Object>>(getActivity(), gvData, R.layout.item_menu)
        {
            
            @Override
            public void convert(ViewHolder helper, Map<String, Object> item, int position)
            {
                // Starts at 0, so an entry without iconUrl shows no badge unless its name is one
                // of the two handled below.
                int count = 0;
                ImageView imageView = helper.getView(R.id.iv);
                BadgeView badge = helper.getView(R.id.bv);
                badge.setBadgePosition(2);
                
                String appName = Tool.getStringValue(item.get("appName"));
                String iconUrl = Tool.getStringValue(item.get("iconUrl"));
                
                int isUnread = Tool.getIntValue(item.get("isUnread"));
                
                helper.setText(R.id.tv, appName);
                // Entries without an icon URL use a bundled drawable chosen by name; getIconByName
                // returns 0 for a name it does not know.
                if (Tool.isEmpty(iconUrl))
                {
                    imageView.setImageResource(getIconByName(appName));
                }
                else
                {
                    // 只有带图标地址的应用才显示未读数
                    count = isUnread;
                    MyApplication.finalBitmap.display(imageView, iconUrl);
                }
                
                // These two names take their count from the application's own counters, overriding
                // any isUnread value.
                if ("校内通知".equals(appName))
                {
                    count = MyApplication.getInstance().getMsgNotReadCount_SchoolNotice();
                }
                else if ("德育评价".equals(appName))
                {
                    count = MyApplication.getInstance().getMsgNotReadCount_Moral();
                }
                
                // Caps the text: a count of 150 shows "99+", 7 shows "7".
                String badgeText = count > 99 ? "99+" : Tool.getStringValue(count);
                badge.setText(badgeText);
                
                if (count > 0)
                {
                    badge.show();
                }
                else
                {
                    badge.hide();
                }
                
                LinearLayout ll = helper.getView(R.id.ll);
                ViewGroup.LayoutParams linearParams = ll.getLayoutParams();
                // Each cell is a third of the grid's height, so three rows fill the visible grid;
                // the value depends on the grid having been laid out when the cell is bound.
                linearParams.height = gridview.getHeight() / 3;
                ll.setLayoutParams(linearParams);
            }
        };
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(this);
        
        // banner
        vp_banner.setAdapter(bannerAdapter);
        // Keeps bannerCurrentPostion in step with manual swipes so auto-scroll continues from the
        // page shown, and repaints the points; this relies on ll_banner_point holding one child
        // per banner, as setBannerPoint builds it.
        vp_banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                bannerCurrentPostion = position;
                
                for (int i = 0; i < banners.size(); i++)
                {
                    ImageView point = (ImageView) ll_banner_point.getChildAt(i);
                    if (i == position)
                    {
                        point.setImageResource(R.drawable.icon_round_press);
                    }
                    else
                    {
                        point.setImageResource(R.drawable.icon_round_normal);
                    }
                }
            }
            
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {
            }
            
            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });
        // Returning false lets the ViewPager still handle the swipe itself.
        vp_banner.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // 手指离开屏幕时恢复自动播放，触摸期间停止
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                {
                    startScrooll();
                }
                else
                {
                    stopScrooll();
                }
                return false;
            }
        });
        
        // Auto-scroll starts before any banner has loaded; the runnable skips advancing while the
        // list is empty but keeps rescheduling.
        startScrooll();
        getSchoolBanner();
    }

    /**
     * Public entry for reloading banners and rebuilding the grid; it does nothing while the
     * fragment has no activity.
     */
    public void refresh()
    {
        if (getActivity() != null)
        {
            getSchoolBanner();
            refreshGridView();
        }
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // Reloads the buttons on every resume so unread counts and badges stay current.
        getAppButton();
    }
    
    /**
     * 刷新gridView
     */
    private void refreshGridView()
    {
        if (!isAdded())
        {
            return; // a response that arrives after the fragment left its activity
        }
        // Rebuild order sets grid order: debug H5 entry, configured fixed apps, classroom app,
        // evaluation app, micro site, then server buttons.
        gvData.clear();
        
        // 不是外网环境的话，加入H5
        if (!getString(R.string.ip).contains("school-portal.example"))
        {
            Map<String, Object> map_h5 = new HashMap<String, Object>();
            map_h5.put("appName", "H5调试");
            map_h5.put("iconUrl", "http://pics.sc.chinaz.com/Files/pic/icons128/6530/d10.png");
            gvData.add(map_h5);
        }
        
        // The stored app-management setting is a comma-separated list of positions into
        // Setting.teacher_texts.
        String[] splits = UserSP.getAppManagement(getActivity()).split(",");
        for (int i = 0; i < splits.length; i++)
        {
            // Entries are 1-based positions in Setting.teacher_texts. For example, "3" becomes
            // teacher_texts[2]. Empty entries, 0 and entries greater than the array length are
            // skipped. A non-numeric entry makes Integer.valueOf throw NumberFormatException.
            if (!Tool.isEmpty(splits[i]) && Integer.valueOf(splits[i]) > 0 && Integer.valueOf(splits[i]) <= Setting.teacher_texts.length)
            {
                Map<String, Object> map_menu = new HashMap<String, Object>();
                map_menu.put("appName", Setting.teacher_texts[Integer.valueOf(splits[i]) - 1]);
                gvData.add(map_menu);
            }
        }
        
        // 课堂应用
        if (!Tool.isEmpty(smktUrl))
        {
            Map<String, Object> map_kc = new HashMap<String, Object>();
            map_kc.put("appName", smktName);
            gvData.add(map_kc);
        }
        
        // 评价应用
        if (!Tool.isEmpty(smpjUrl))
        {
            Map<String, Object> map_psp = new HashMap<String, Object>();
            map_psp.put("appName", smpjName);
            gvData.add(map_psp);
        }

        if (!Tool.isEmpty(webUrl))
        {
            Map<String, Object> map_web = new HashMap<String, Object>();
            map_web.put("appName", "微官网");
            gvData.add(map_web);
        }
        
        // Server buttons go last; they carry their own iconUrl, appUrl and isUnread fields.
        if (!appButtons.isEmpty())
        {
            gvData.addAll(appButtons);
        }
        
        // The adapter reads gvData directly, so notifying it is enough to redraw the grid.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long rowid)
    {
        // Routing order: the debug name first, then any entry with an appUrl opens a web view, and
        // only entries without a URL are routed by name.
        String link = Tool.getStringValue(gvData.get(position).get("appUrl"));
        String name = Tool.getStringValue(gvData.get(position).get("appName"));
        
        if ("H5调试".equals(name))
        {
            DialogUtil.inputUrlDialog(getActivity());
        }
        else if (!Tool.isEmpty(link))
        {
            Intent intent = null;
            // This one name opens TWWebViewActivity; every other linked entry opens
            // NewWebViewActivity with the header hidden.
            if ("睿智课堂".equals(name))
            {
                intent = new Intent(getActivity(), TWWebViewActivity.class);
            }
            else
            {
                intent = new Intent(getActivity(), NewWebViewActivity.class);
            }
            intent.putExtra("title", name);// 标题
            intent.putExtra("url", link);// url
            intent.putExtra("showHead", false);// 显示头
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        }
        else
        {
            // 课件资源
            if ("课件资源".equals(name))
            {
                Tool.Jump(getActivity(), ResourcesActivity.class);
            }
            // 校内通知
            else if ("校内通知".equals(name))
            {
                Tool.Jump(getActivity(), SchoolNoticeActivity.class);
            }
            // 课程表
            else if ("课程表".equals(name))
            {
                Tool.Jump(getActivity(), ClassScheduleActivity.class);
            }
            // 班级圈
            else if ("班级圈".equals(name))
            {
                Tool.Jump(getActivity(), SelectorClassCircleActivity.class);
            }
            // 成绩单
            else if ("成绩单".equals(name))
            {
                // 暂无功能
            }
            else if ("微官网".equals(name))
            {
                // The micro-site page opens from the stored webUrl, not from the grid row.
                Intent intent = new Intent(getActivity(), WebviewActivity.class);
                intent.putExtra("title", "微官网");// 标题
                intent.putExtra("url", webUrl);// url
                startActivity(intent);
            }
            else if (smktName.equals(name))
            {
                Intent intent = new Intent(getActivity(), WebviewActivity.class);
                intent.putExtra("title", smktName);// 标题
                intent.putExtra("url", smktUrl);// url
                startActivity(intent);
            }
            else if (smpjName.equals(name))
            {
                Intent intent = new Intent(getActivity(), WebviewActivity.class);
                intent.putExtra("title", smpjName);// 标题
                intent.putExtra("url", smpjUrl);// url
                startActivity(intent);
            }
            else if ("课堂点名".equals(name))
            {
                // Attendance opens only if at least one ClassInfo row is stored locally; otherwise
                // a toast is shown.
                List<ClassInfo> classes = MyApplication.finalDb.findAll(ClassInfo.class);
                if (!classes.isEmpty())
                {
                    Tool.Jump(getActivity(), AttendanceActivity.class);
                }
                else
                {
                    Tool.Toast(getActivity(), "当前没有可管理的班级");
                }
            }
            // 德育评价
            else if ("德育评价".equals(name))
            {
                Tool.Jump(getActivity(), SelectMoralActivity.class);
            }
            
            // Runs for every name in this branch, including one with no action or no match.
            getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        }
    }
    
    
    /**
     * 获取学校Banner
     */
    private void getSchoolBanner()
    {
        // Sends the org id as schId together with the account id, without a progress dialog.
        AjaxParams params = new AjaxParams();
        params.put("schId", UserSP.getOrgId(getActivity()));
        params.put("accountId", UserSP.getAccountId(getActivity()));
        Http.postNoProgressDialog(getActivity(), getString(R.string.APP_FINDAPPBANNER), params, new AjaxCallBack<Map<String, Object>>()
        {
            
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Map<String, Object> t)
            {
                super.onSuccess(t);
                // Any code other than the success code leaves the current banners and pager
                // untouched.
                String code = (String) t.get("code");
                // Only the success code replaces the banners. Any other code leaves the current list
                // and pager untouched.
                if (HttpConstant.SUCESS_CODE.equals(code))
                {
                    // Cleared before parsing; if parsing throws partway, the banners parsed so far
                    // are kept and the exception is swallowed.
                    banners.clear();
                    try
                    {
                        List<Map<String, Object>> datas = (List<Map<String, Object>>) t.get("data");
                        
                        // Each map is serialized back to JSON and read into a Banner through a
                        // Gson instance with the registered adapter factory.
                        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory<Banner>()).create();
                        for (Map<String, Object> banner_data : datas)
                        {
                            String bannerJson = gson.toJson(banner_data);
                            Banner banner = gson.fromJson(bannerJson, Banner.class);
                            banners.add(banner);
                        }
                    }
                    catch (Exception e)
                    {
                    }
                    refreshBanner();
                }
            }
        });
    }
    
    // 刷新banner
    private void refreshBanner()
    {
        // An empty list gets one blank Banner per default image, three here; their empty imgUrl
        // makes instantiateItem show the bundled pictures.
        if (banners.isEmpty())
        {
            for (int i = 0; i < defaultBannerImg.length; i++)
            {
                Banner banner = new Banner();
                banners.add(banner);
            }
        }
        bannerAdapter.notifyDataSetChanged();
    }
    
    /**
     * Each page is a fresh ImageView added to the container and removed again in destroyItem;
     * isViewFromObject matches by identity.
     */
    class BannerAdapter extends PagerAdapter
    {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View) object);
        }
        
        @Override
        public int getCount()
        {
            return banners.size();
        }
        
        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            final Banner banner = banners.get(position);
            
            ImageView iv = new ImageView(getActivity());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (Tool.isEmpty(banner.getImgUrl()))
            {
                // Cycles the defaults by position, so position 4 would use index 1.
                iv.setImageResource(defaultBannerImg[position % defaultBannerImg.length]);
            }
            else
            {
                MyApplication.finalBitmap.display(iv, banner.getImgUrl());
                
                // Only banners with an image URL are clickable; the click opens the banner's
                // linkUrl with its title.
                iv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(getActivity(), WebviewActivity.class);
                        intent.putExtra("title", banner.getTitle());
                        intent.putExtra("url", banner.getLinkUrl());
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                    }
                });
            }
            container.addView(iv);
            return iv;
        }
        
        @Override
        public void notifyDataSetChanged()
        {
            // Clamps the index before redrawing; for example 4 with a list shrunk to 3 becomes 0,
            // and an empty list also gives 0.
            if (bannerCurrentPostion > banners.size() - 1)
            {
                bannerCurrentPostion = 0;
            }
            // Points are rebuilt before the pager refreshes, so their count matches the new list.
            setBannerPoint();
            
            super.notifyDataSetChanged();
        }
        
        private void setBannerPoint()
        {
            ll_banner_point.removeAllViews();
            for (int i = 0; i < banners.size(); i++)
            {
                ImageView view = new ImageView(getActivity());
                if (i == bannerCurrentPostion)
                {
                    view.setImageResource(R.drawable.icon_round_press);
                }
                else
                {
                    view.setImageResource(R.drawable.icon_round_normal);
                }
                ll_banner_point.addView(view);
            }
        }
    }
    
    // 开始自动播放
    private void startScrooll()
    {
        // Removing any pending post first keeps a single scheduled action, even though every touch
        // release calls this.
        stopScrooll();
        vp_banner.postDelayed(mBannerAction, SCROOLL_TIME);
    }
    
    // 停止自动播放
    private void stopScrooll()
    {
        if (mBannerAction != null)
        {
            vp_banner.removeCallbacks(mBannerAction);
        }
    }
    
    // 自动播放任务
    private Runnable mBannerAction = new Runnable()
    {
        @Override
        public void run()
        {
            // Advances with wraparound (with 3 banners: 0, 1, 2, 0), then reposts itself, so the
            // loop runs until stopScrooll removes it.
            if (vp_banner != null)
            {
                if (!banners.isEmpty())
                {
                    if (bannerCurrentPostion < banners.size() - 1)
                    {
                        bannerCurrentPostion++;
                    }
                    else
                    {
                        bannerCurrentPostion = 0;
                    }
                    vp_banner.setCurrentItem(bannerCurrentPostion);
                }
                vp_banner.postDelayed(mBannerAction, SCROOLL_TIME);
            }
        }
    };
    
    /**
     * 根据功能名初始化Icon
     * 
     * @param name 功能名
     * @return 图标资源id，未匹配时为0
     */
    private int getIconByName(String name)
    {
        // Maps a known name to a bundled drawable and returns 0 when nothing matches.
        int resId = 0;
        
        {
            // 课件资源
            if ("课件资源".equals(name))
            {
                resId = R.drawable.icon_common_02;
            }
            // 校内通知
            else if ("校内通知".equals(name))
            {
                resId = R.drawable.home_02;
            }
            // 课程表
            else if ("课程表".equals(name))
            {
                resId = R.drawable.home_05;
            }
            // 班级圈
            else if ("班级圈".equals(name))
            {
                resId = R.drawable.home_06;
            }
            // 微官网
            else if ("微官网".equals(name))
            {
                resId = R.drawable.home_10;
            }
            // 课堂应用
            else if (smktName.equals(name))
            {
                resId = R.drawable.home_ykt;
            }
            // 评价应用
            else if (smpjName.equals(name))
            {
                resId = R.drawable.home_kc;
            }
            else if ("课堂点名".equals(name))
            {
                resId = R.drawable.icon_common_12;
            }
            // 德育评价
            else if ("德育评价".equals(name))
            {
                resId = R.drawable.home_11;
            }
        }
        
        return resId;
    }
}
