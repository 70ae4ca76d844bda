/* Stand-in for the Umeng social share SDK (a share service is not rebuilt): told when a share starts and ends. */
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {
	public interface SnsPostListener {
		void onStart();

		void onComplete(SHARE_MEDIA media, int code, SocializeEntity entity);
	}
}
