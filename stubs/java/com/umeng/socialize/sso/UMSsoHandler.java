/* Stand-in for the Umeng social share SDK (a share service is not rebuilt): a platform the share panel offers once added. */
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;

public class UMSsoHandler {
	protected SHARE_MEDIA media;

	protected UMSsoHandler(SHARE_MEDIA media) {
		this.media = media;
	}

	public void addToSocialSDK() {
		UMServiceFactory.PLATFORMS.add(media);
	}
}
