/* Stand-in for the Umeng social share SDK (a share service is not rebuilt): the QZONE platform (its app id and key are the app's). */
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class QZoneSsoHandler extends UMSsoHandler {
	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
		// The activity, id and key are dropped here; Umeng's handler uses them to register with
		// QQ's SDK.
		super(SHARE_MEDIA.QZONE);
	}
}
