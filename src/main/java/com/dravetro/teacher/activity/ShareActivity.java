/*
 * Lets the user share the teacher or parent edition of the app through the Umeng social SDK.
 * onCreate registers the share platforms first, then fetches share data whose "teaVersion" and
 * "parVersion" maps fill teacher and parent and supply the preview images. A tap on either image,
 * or the title button's two-item dialog, calls share with one of those maps. share shows a toast
 * while the map is still null, and otherwise calls umsShare, which sets content for each platform
 * and opens the share panel.
 */
package com.dravetro.teacher.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dravetro.teacher.BaseActivity;
import com.dravetro.teacher.MyApplication;
import com.dravetro.teacher.R;
import com.dravetro.teacher.util.Http;
import com.dravetro.teacher.util.Tool;
import com.dravetro.teacher.util.UserSP;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

public class ShareActivity extends BaseActivity {
	private ImageView iv_teacher;
	private ImageView iv_parent;
	/**
	 * The same service instance is configured in initUMSShare and given content in umsShare.
	 */
	private final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	/**
	 * Both maps stay null until getUrl succeeds, and share handles that case with a toast.
	 */
	private Map<String, Object> parent;
	private Map<String, Object> teacher;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		initTitle(getString(R.string.app_name) + "app分享",R.drawable.icon_share);
		// Platforms are registered before any data arrives, so a share can start as soon as the
		// maps are filled.
		initUMSShare();
		iv_teacher = (ImageView) findViewById(R.id.iv_teacher);
		iv_parent = (ImageView) findViewById(R.id.iv_parent);
		iv_teacher.setOnClickListener(this);
		iv_parent.setOnClickListener(this);
		getUrl();
	}

	private void getUrl() {
		// Sends no parameters; the response decides both share payloads.
		Http.post(this,getString( R.string.APP_GET_APP_SHARE),null, new AjaxCallBack<Map<String, Object>>(){
			@Override
			public void onSuccess(Map<String, Object> t) {
				super.onSuccess(t);
				Map<String, Object> data=(Map<String, Object>) t.get("data");
				parent=(Map<String, Object>) data.get("parVersion");
				teacher=(Map<String, Object>) data.get("teaVersion");
				// The preview images come from each payload's "img" URL, the same value later used
				// as the share image.
				MyApplication.finalBitmap.display(iv_teacher,Tool.getStringValue(teacher.get("img")));
				MyApplication.finalBitmap.display(iv_parent,Tool.getStringValue(parent.get("img")));
			}
			
		});
	}

	private void share(Map<String, Object> map) {
		if(map==null){
			Tool.Toast(this,"分享失败！未获取到分享数据");
		}else{
			// The title is read from the "titile" key exactly as spelled.
			String title = Tool.getStringValue(map.get("titile"));
			// map.get("text") is concatenated directly, so a missing value appears as the word
			// "null" after the user's name.
			String text=UserSP.getUserName(this)+"给您分享了"+map.get("text");
			 String img = Tool.getStringValue(map.get("img"));
			 String url = Tool.getStringValue(map.get("url"));
			umsShare(title, text, img, url);
		}
		

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The title bar's right button opens the chooser dialog instead of sharing directly.
		case R.id.btnRight:
			showSelectDialog();
			break;
		case R.id.iv_teacher:
			share(teacher);
			break;
		case R.id.iv_parent:
			share(parent);
			break;
		default:
			break;
		}
	}

	private void showSelectDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(new String[] { "分享教师版APP", "分享家长版APP" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The index follows the item array order: 0 is the teacher edition and 1
						// is the parent edition.
						switch (which) {
						case 0:
							share(teacher);
							break;
						case 1:
							share(parent);
							break;
						default:
							break;
						}
					}
				});
		builder.show();
	}

	// 初始化分享
	private void initUMSShare() {
		// Turns on the Umeng SDK's own logging.
		Log.LOG = true;
		// remove unexpected platform
		mController.getConfig()
				.removePlatform(SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN, SHARE_MEDIA.SINA);
		// WeChat friends and Moments need two separate handlers with the same app ID and secret;
		// only the second is marked setToCircle.
		UMWXHandler wxHandler =  new UMWXHandler(this, getString(R.string.WXappID), getString(R.string.WXappSecret));
		// add WeChat platform
		wxHandler.addToSocialSDK();

		// support朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this, getString(R.string.WXappID), getString(R.string.WXappSecret));
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		// ......add短信 分享
		SmsHandler smsHandler = new SmsHandler();
		smsHandler.addToSocialSDK();

		// 参数1为当前Activity，参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this,getString(R.string.QQappID), getString(R.string.QQappKey));
		qqSsoHandler.addToSocialSDK(); // 添加qq平台

		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this,
				getString(R.string.QQappID), getString(R.string.QQappKey)); // 添加qq空间
		qZoneSsoHandler.addToSocialSDK();

		// Tencent Weibo is enabled through an SSO handler on the config instead of an
		// addToSocialSDK call.
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler()); // 支持腾讯微博和腾讯微博的sso

		// 添加分享状态监听
		mController.getConfig().registerListener(
				new SocializeListeners.SnsPostListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onComplete(SHARE_MEDIA share_media,
							int eStCode, SocializeEntity socializeEntity) {

					}


				});

	}

	/**
	 * 分享到朋友圈、QZONE、微信、QQ
	 * 
	 * @param Title
	 *            要分享的标题
	 * @param text
	 *            要分享的内容
	 * @param image
	 *            要分享的图片
	 * @param url
	 *            分享跳转的链接
	 */
	private void umsShare(String Title, String text, String image, String url) {

		// One image object is reused for WeChat, Moments, QZone and the Weibo thumbnail; the QQ
		// content gets no image.
		UMImage img=new UMImage(this,image);
		// 设置微信好友分享的内容
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(text);
		weixinContent.setTitle(Title);
		weixinContent.setTargetUrl(url);
		weixinContent.setShareImage(img);
		mController.setShareMedia(weixinContent);
		// 设置朋友圈分享的内容
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(text);
		circleMedia.setTitle(Title);
		circleMedia.setTargetUrl(url);
		circleMedia.setShareImage(img);
		mController.setShareMedia(circleMedia);
		
		
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(text);
		qqShareContent.setTitle(Title);
		qqShareContent.setTargetUrl(url);
		mController.setShareMedia(qqShareContent);
		// 设置QQ空间分享内容
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(text);
		qzone.setTargetUrl(url);
		qzone.setTitle(Title);
		qzone.setShareImage(img);
		mController.setShareMedia(qzone);

		// 设置腾讯微博分享内容
		UMVideo umVideo = new UMVideo(url);
		umVideo.setThumb(img);
		umVideo.setTitle(Title);

		TencentWbShareContent tencentContent = new TencentWbShareContent(umVideo);

		tencentContent.setShareContent(text); // 设置分享内容
		mController.setShareMedia(tencentContent);

		// Fallback content for platforms given nothing specific above, for example the registered
		// SMS handler: the text, a colon, then the URL.
		mController.setShareContent(text+":"+url);
		mController.openShare(this, false);
	}

}
