/* Stand-in for the Umeng social share SDK (a share service is not rebuilt): WeChat, or its Moments once setToCircle(true). */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
	public UMWXHandler(Context context, String appId, String appSecret) {
		// The id and secret are dropped here; Umeng's handler uses them to register with WeChat's
		// SDK.
		super(SHARE_MEDIA.WEIXIN);
	}

	public void setToCircle(boolean circle) {
		media = circle ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN;
	}
}
