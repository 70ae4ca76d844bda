/* Stand-in for the Umeng social share SDK (a share service is not rebuilt): what Tencent Weibo will post (a video with its thumbnail). */
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class TencentWbShareContent extends BaseShareContent {
	public TencentWbShareContent(UMVideo video) {
		super(SHARE_MEDIA.TENCENT);
		setTargetUrl(video.url);
		setShareImage(video.thumb);
		setTitle(video.title);
	}
}
