/* Stand-in for the Umeng social share SDK (a share service is not rebuilt): the share controller, and the platforms added to the panel. */
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.LinkedHashSet;
import java.util.Set;

public class UMServiceFactory {
	public static final Set<SHARE_MEDIA> PLATFORMS = new LinkedHashSet<SHARE_MEDIA>();

	/**
	 * Ignores descriptor and returns a new service on each call, where Umeng keeps one controller
	 * per descriptor.
	 */
	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
