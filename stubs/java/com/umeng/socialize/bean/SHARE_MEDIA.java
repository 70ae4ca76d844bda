/* Stand-in for the Umeng social share SDK (a share service is not rebuilt): the platforms a post can go to. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN("微信"), WEIXIN_CIRCLE("朋友圈"), SMS("短信"), QQ("QQ"), QZONE("QQ空间"), TENCENT("腾讯微博"), SINA("新浪微博"),
	RENREN("人人网"), DOUBAN("豆瓣");

	public final String label;

	SHARE_MEDIA(String label) {
		this.label = label;
	}
}
