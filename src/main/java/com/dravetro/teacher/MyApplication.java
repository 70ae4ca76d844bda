/*
 * Sets up process-wide services once at startup and keeps shared state for the rest of the app.
 * onCreate builds the HTTP client, two image loaders, push messaging, the chat SDK helper and the
 * ORM database, including its schema upgrade steps, in that order. Later code reaches them through
 * the static fields or getInstance(). Screens register their Handler objects here so other code
 * can look them up, and per-category unread counters live here as plain fields. An optional crash
 * handler writes a stack trace and device report to external storage and then ends the process.
 */
package com.dravetro.teacher;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.easemob.EMCallBack;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.dravetro.teacher.activity.HomeWorkInfoActivity;
import com.dravetro.teacher.activity.MainActivity;
import com.dravetro.teacher.activity.SchoolMsgInfoActivity;
import com.dravetro.teacher.activity.SchoolNoticedetailActivity;
import com.dravetro.teacher.fragment.Fragment3_Homework;
import com.dravetro.teacher.fragment.Fragment3_SchoolMsg;
import com.dravetro.teacher.fragment.SchoolNoticeFragmnet2;
import com.dravetro.teacher.util.UserSP;
import com.dravetro.util.L;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.Date;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class MyApplication extends Application {

	/**
	 * Integer codes for message categories; this class only defines them and does not branch on
	 * them itself.
	 */
	public static final int MSG_RESOURCE = 1;
	public static final int MSG_HOMEWORK = 2;
	public static final int MSG_SCHOOLMSG = 3;
	public static final int MSG_SCHOOLNOTICE = 4;
	public static final int MSG_TRANSCRIPT = 5;
	public static final int MSG_FEEDBACK = 10;

	/**
	 * These static clients and the display config are assigned in onCreate, so they are null until
	 * the application object has been created.
	 */
	public static FinalBitmap finalBitmap;
	public static FinalHttp finalHttp;
	public static FinalDb finalDb;
	private static BitmapDisplayConfig config;

	/**
	 * Each slot holds the most recently registered handler for one screen type; a new registration
	 * overwrites the old one, and each stays null until its setter is called.
	 */
	private MainActivity.Handler_Main handler_main = null;
	private Fragment3_Homework.Handler_Homework handler_hw = null;
	private Fragment3_SchoolMsg.Handler_SchoolMsg handler_sm = null;
	private SchoolNoticeFragmnet2.Handler_SchoolNotice handler_no = null;

	private HomeWorkInfoActivity.Handler_Homeworkinfo handler_hw_info = null;
	private SchoolMsgInfoActivity.Handler_SchoolMsginfo handler_sm_info = null;
	private SchoolNoticedetailActivity.Handler_SchoolNoticeDetail handler_no_info = null;

	public static Context applicationContext;
	private static MyApplication instance;
	// login user name
	public final String PREF_USERNAME = "username";

	/**
	 * 当前用户nickname
	 */
	public static String currentUserNick = "";
	/**
	 * Built when the class loads but only initialised by initHx during onCreate; the user name,
	 * password and logout methods below delegate to it.
	 */
	public static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();

	/**
	 * Stored only; nothing in this class sets these flags, so callers must keep them in step with
	 * the real login state.
	 */
	boolean isLogined = false;
	boolean isHXLogined = false;

	private boolean isDownload;
	/**
	 * Needs onCreate to have run first, because finalBitmap and config are both null before then.
	 */
	public static void DisplayImg(ImageView mImageView, String url) {
		finalBitmap.display(mImageView, url, config);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// The crash handler is installed only when the ip resource matches this exact address, and
		// only on the thread running onCreate, which is the main thread.
		String ip = getString(R.string.ip);
		if ("http://api.school-app.example".equals(ip)) {
			Thread.currentThread().setUncaughtExceptionHandler(new MyExceptionHandler());
		}

		finalHttp = new FinalHttp();
		// Requests time out after 30 s (1000 * 30 ms) and are retried up to 3 times.
		finalHttp.configTimeout(1000*30);
		finalHttp.configRequestExecutionRetryCount(3);
		finalBitmap = FinalBitmap.create(this);
		// The default image is shown while loading and for an empty URI, and the error image on
		// failure; RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888.
		DisplayImageOptions mImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_img)
				.showImageForEmptyUri(R.drawable.default_img)
				.showImageOnFail(R.drawable.error).cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		// The memory cache is capped at 4 * 1024 * 1024 = 4,194,304 bytes, and with LIFO the most
		// recently queued image loads first.
		ImageLoaderConfiguration mConfiguration = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCacheSize(4 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(mImageOptions).build();
		ImageLoader.getInstance().init(mConfiguration);
		// The loading and failure bitmaps are decoded once here and shared by every DisplayImg
		// call.
		config = new BitmapDisplayConfig();
		config.setAnimationType(1);
		config.setLoadingBitmap(BitmapFactory.decodeResource(
				MyApplication.this.getResources(), R.drawable.default_img));
		config.setLoadfailBitmap(BitmapFactory.decodeResource(
				MyApplication.this.getResources(), R.drawable.error));
		// 推送
		JPushInterface.setDebugMode(true); // 设置开启日志
		JPushInterface.init(this); // 初始化 JPush

		// applicationContext must be assigned before initHx, because initHx passes it to the chat
		// helper.
		applicationContext = this;
		instance = this;

		initHx();
		// 初始化finalDb
		FinalDb.DaoConfig daoConfig = new FinalDb.DaoConfig();
		daoConfig.setContext(this);
		daoConfig.setDebug(true);
		// Raising this version triggers onUpgrade for existing databases; add any new migration
		// steps to the listener below.
		daoConfig.setDbVersion(3);
		daoConfig.setDbUpdateListener(new FinalDb.DbUpdateListener() {
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion,
					int newVersion) {
				// The checks are cumulative: upgrading from 1 to 3 adds gradeName and then runs
				// the ContactInfo block, while upgrading from 2 runs only the ContactInfo block.
				if (oldVersion == 1) {
					db.execSQL("ALTER TABLE ClassInfo ADD gradeName  TEXT;");
				}
				if (oldVersion <= 2) {
					// ALTER TABLE fails on a table that does not exist, so the ContactInfo columns
					// are added only if the table is present.
					if (exists(db, "ContactInfo")) {
						db.execSQL("ALTER TABLE ContactInfo ADD headteacher  TEXT;");
						db.execSQL("ALTER TABLE ContactInfo ADD teachSubject  TEXT;");
						db.execSQL("ALTER TABLE ContactInfo ADD relationship  TEXT;");
						db.execSQL("ALTER TABLE ContactInfo ADD stuName  TEXT;");
					}
				}
			}
		});
		finalDb = FinalDb.create(daoConfig);
		// Runs after create, so a stored flag can discard the whole local database on startup.
		if (UserSP.hasNeedDropDb(MyApplication.this)) {
			finalDb.dropDb();
		}
		L.isDebug = false;

		isDownload = false;
	}

	/**
	 * Matches any sqlite_master entry with this name, not only tables. The cursor is closed before
	 * returning, and the result is true when at least one row is found.
	 */
	public boolean exists(SQLiteDatabase db, String table) {
		boolean exists = false;
		String sql = "select * from sqlite_master where name=?";
		Cursor cursor = db.rawQuery(sql, new String[] { table });
		if (cursor.getCount() != 0) {
			exists = true;
		}
		cursor.close();
		return exists;
	}

	public boolean isLogined() {
		return isLogined;
	}

	public void setLogined(boolean isLogined) {
		this.isLogined = isLogined;
	}

	/**
	 * 初始化环信SDK
	 */
	private void initHx() {
		hxSDKHelper.onInit(applicationContext);
	}
	

	
	/**
	 * Returns null if called before onCreate has run.
	 */
	public static MyApplication getInstance() {
		return instance;
	}

	/**
	 * 获取当前登陆用户名
	 * 
	 * @return
	 */
	public String getUserName() {
		return hxSDKHelper.getHXId();
	}

	/**
	 * 获取密码
	 * 
	 * @return
	 */
	public String getPassword() {
		return hxSDKHelper.getPassword();
	}

	/**
	 * 设置用户名
	 * 
	 * @param username
	 */
	public void setUserName(String username) {
		hxSDKHelper.setHXId(username);
	}

	/**
	 * 设置密码
	 * 
	 * @param pwd
	 */
	public void setPassword(String pwd) {
		hxSDKHelper.setPassword(pwd);
	}

	

	 
	public boolean isHXLogined() {
		return isHXLogined;
	}

	public void setHXLogined(boolean isHXLogined) {
		this.isHXLogined = isHXLogined;
	}

	
	public void logout(boolean isGCM, EMCallBack emCallBack) {
		hxSDKHelper.logout(isGCM, emCallBack);
	}
	
	
	public void setHandlerMain(MainActivity.Handler_Main handler)
	{
		this.handler_main = handler;
	}
	
	public MainActivity.Handler_Main getHandlerMain(){
		return this.handler_main;
	}
	
	
	public void setHandlerHomework(Fragment3_Homework.Handler_Homework handler)
	{
		this.handler_hw = handler;
	}
	
	public Fragment3_Homework.Handler_Homework getHandlerHomework(){
		return this.handler_hw;
	}
	
	public void setHandlerScoolMsg(Fragment3_SchoolMsg.Handler_SchoolMsg handler)
	{
		this.handler_sm = handler;
	}
	
	public Fragment3_SchoolMsg.Handler_SchoolMsg getHandlerSchoolMsg(){
		return this.handler_sm;
	}
	
	public void setHandlerSchoolNotice(SchoolNoticeFragmnet2.Handler_SchoolNotice handler)
	{
		this.handler_no = handler;
	}
	
	public SchoolNoticeFragmnet2.Handler_SchoolNotice getHandlerSchoolNotice(){
		return this.handler_no;
	}
	
	public void setHandlerHomeworkInfo(HomeWorkInfoActivity.Handler_Homeworkinfo handler)
	{
		this.handler_hw_info = handler;
	}
	
	public HomeWorkInfoActivity.Handler_Homeworkinfo getHandlerHomeworkInfo(){
		return this.handler_hw_info;
	}
	
	public void setHandlerScoolMsgInfo(SchoolMsgInfoActivity.Handler_SchoolMsginfo handler)
	{
		this.handler_sm_info = handler;
	}
	
	public SchoolMsgInfoActivity.Handler_SchoolMsginfo getHandlerSchoolMsgInfo(){
		return this.handler_sm_info;
	}
	
	public void setHandlerSchoolNoticeInfo(SchoolNoticedetailActivity.Handler_SchoolNoticeDetail handler)
	{
		this.handler_no_info = handler;
	}
	
	public SchoolNoticedetailActivity.Handler_SchoolNoticeDetail getHandlerSchoolNoticeInfo(){
		return this.handler_no_info;
	}
	
	/**
	 * This badge value is separate from the per-category counters and is not included in
	 * getAllNotReadCount.
	 */
	public int getBadgeMsgNumber() {
		return badgeMsgNumber;
	}

	public void setBadgeMsgNumber(int badgeMsgNumber) {
		this.badgeMsgNumber = badgeMsgNumber;
	}

	private int badgeMsgNumber = 0;

	// 资源
	private int msgNotReadCount_Resource = 0;
	// 作业
	private int msgNotReadCount_Homework = 0;
	// 校园信息
	private int msgNotReadCount_SchoolMsg = 0;
	
	// 校园公告
	private int msgNotReadCount_SchoolNotice = 0;
	// 成绩单
	private int msgNotReadCount_Transcript = 0;
	// 道德表现
	private int msgNotReadCount_Moral = 0;
	// 意见反馈
	private int msgNotReadCount_feedback = 0;
	// 其他
	private int msgNotReadCount_other = 0;
	// 用户中心
	private int msgNotReadCount_userCenter = 0;

	public int getMsgNotReadCount_Resource() {
		return msgNotReadCount_Resource;
	}

	public void setMsgNotReadCount_Resource(int msgNotReadCount_Resource) {
		this.msgNotReadCount_Resource = msgNotReadCount_Resource;
	}

	public int getMsgNotReadCount_Homework() {
		return msgNotReadCount_Homework;
	}

	public void setMsgNotReadCount_Homework(int msgNotReadCount_Homework) {
		this.msgNotReadCount_Homework = msgNotReadCount_Homework;
	}

	public int getMsgNotReadCount_SchoolMsg() {
		return msgNotReadCount_SchoolMsg;
	}

	public void setMsgNotReadCount_SchoolMsg(int msgNotReadCount_SchoolMsg) {
		this.msgNotReadCount_SchoolMsg = msgNotReadCount_SchoolMsg;
	}

	public int getMsgNotReadCount_SchoolNotice() {
		return msgNotReadCount_SchoolNotice;
	}

	public void setMsgNotReadCount_SchoolNotice(int msgNotReadCount_SchoolNotice) {
		this.msgNotReadCount_SchoolNotice = msgNotReadCount_SchoolNotice;
	}

	public int getMsgNotReadCount_Transcript() {
		return msgNotReadCount_Transcript;
	}

	public void setMsgNotReadCount_Transcript(int msgNotReadCount_Transcript) {
		this.msgNotReadCount_Transcript = msgNotReadCount_Transcript;
	}

	public int getMsgNotReadCount_Moral() {
		return msgNotReadCount_Moral;
	}

	public void setMsgNotReadCount_Moral(int msgNotReadCount_Moral) {
		this.msgNotReadCount_Moral = msgNotReadCount_Moral;
	}

	public int getMsgNotReadCount_feedback() {
		return msgNotReadCount_feedback;
	}

	public void setMsgNotReadCount_feedback(int msgNotReadCount_feedback) {
		this.msgNotReadCount_feedback = msgNotReadCount_feedback;
	}

	public int getMsgNotReadCount_other() {
		return msgNotReadCount_other;
	}

	public void setMsgNotReadCount_other(int msgNotReadCount_other) {
		this.msgNotReadCount_other = msgNotReadCount_other;
	}

	public int getMsgNotReadCount_userCenter() {
		return msgNotReadCount_userCenter;
	}

	public void setMsgNotReadCount_userCenter(int msgNotReadCount_userCenter) {
		this.msgNotReadCount_userCenter = msgNotReadCount_userCenter;
	}
	
	
	
/**
 * Sums only five of the nine counters (Resource, Homework, SchoolMsg, SchoolNotice and
 * Transcript). For example, 2 + 1 + 0 + 3 + 0 gives 6, whatever the Moral, feedback, other and
 * userCenter counters hold.
 */
public int getAllNotReadCount() {
		
		return msgNotReadCount_Resource + msgNotReadCount_Homework
				+ msgNotReadCount_SchoolMsg + msgNotReadCount_SchoolNotice
				+ msgNotReadCount_Transcript;
	}
	
	/**
	 * Clears the same five counters that getAllNotReadCount sums; the other four and
	 * badgeMsgNumber keep their values.
	 */
	public void resetMsgCount() {
		msgNotReadCount_Resource = 0;
		msgNotReadCount_Homework = 0;
		msgNotReadCount_SchoolMsg = 0;
		msgNotReadCount_SchoolNotice = 0;
		msgNotReadCount_Transcript = 0;

	}
	
	
	/**
	 * The download flag is reset to false in onCreate and otherwise changes only through
	 * setDownload.
	 */
	public boolean isDownload() {
		return isDownload;
	}

	public void setDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}
	
	/**
	 * Builds a plain-text report made of the stack trace, a separator, every public field of Build
	 * and the current time, then writes it to a file.
	 */
	private class MyExceptionHandler implements Thread.UncaughtExceptionHandler {

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			Log.i("MyExceptionHandler", "程序发生异常,成功捕获...");
			StringWriter sw = new StringWriter();
			PrintWriter writer = new PrintWriter(sw);
			ex.printStackTrace(writer);

			StringBuilder sb = new StringBuilder();
			sb.append(sw.toString() + "\n");
			sb.append("------------------------------------------\n");
			try {
				// Build's public fields are static, so get(null) reads them; a reflection error is
				// printed and the report is still written without those lines.
				Field[] fileds = Build.class.getFields();
				for (Field field : fileds) {
					String name = field.getName();
					String value = String.valueOf(field.get(null));
					sb.append(name + ":" + value + "\n");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			sb.append("---------------------中文测试---------------------\n");
			sb.append(new Date().toString());

			FileOutputStream fos;
			try {
				// Writes to the external storage root as the app name plus ".log".
				// FileOutputStream without append mode truncates the file, so each crash replaces
				// the previous report.
				File file = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name_teacher) + ".log");
				fos = new FileOutputStream(file);
				fos.write(sb.toString().getBytes());
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Ends the process directly after writing the report; the exception is not passed on
			// to any other handler.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);

		}
	}

}
