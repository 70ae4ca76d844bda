/* Stand-in for the Umeng social share SDK (a share service is not rebuilt): the TENCENT platform. */
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class TencentWBSsoHandler extends UMSsoHandler {
	public TencentWBSsoHandler() {
		super(SHARE_MEDIA.TENCENT);
	}
}
