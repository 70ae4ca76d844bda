/* Stand-in for the Umeng social share SDK (a share service is not rebuilt): the SMS platform. */
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SmsHandler extends UMSsoHandler {
	public SmsHandler() {
		super(SHARE_MEDIA.SMS);
	}
}
