/* Stand-in for the Umeng social share SDK (a share service is not rebuilt): a video to share, by URL. */
package com.umeng.socialize.media;

public class UMVideo {
	final String url;
	UMImage thumb;
	String title;

	public UMVideo(String url) {
		this.url = url;
	}

	public void setThumb(UMImage thumb) {
		this.thumb = thumb;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
