/* Stand-in for the Umeng social share SDK (a share service is not rebuilt): what QQ will post. */
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class QQShareContent extends BaseShareContent {
	public QQShareContent() {
		super(SHARE_MEDIA.QQ);
	}
}
