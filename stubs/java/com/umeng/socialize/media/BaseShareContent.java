/* Stand-in for the Umeng social share SDK (a share service is not rebuilt): what one platform will post (text, title, link, image). */
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class BaseShareContent {
	public final SHARE_MEDIA media;
	public String text;
	public String title;
	public String url;
	public UMImage image;

	protected BaseShareContent(SHARE_MEDIA media) {
		this.media = media;
	}

	public void setShareContent(String text) {
		this.text = text;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTargetUrl(String url) {
		this.url = url;
	}

	public void setShareImage(UMImage image) {
		this.image = image;
	}
}
