/* Stand-in for the Umeng social share SDK (a share service is not rebuilt): the share panel, a list of the added platforms under
 * what will be posted; tapping one ends the share (as sent, code 200) and tells the listeners. */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UMSocialService {
	private final Config config = new Config();
	private final Map<SHARE_MEDIA, BaseShareContent> contents = new LinkedHashMap<SHARE_MEDIA, BaseShareContent>();
	private String text;

	public Config getConfig() {
		return config;
	}

	public void setShareMedia(BaseShareContent content) {
		contents.put(content.media, content);
	}

	public void setShareContent(String text) {
		this.text = text;
	}

	/**
	 * forceLogin is ignored, and tapping a platform posts nothing. The listeners get code 200 at
	 * once, while Umeng's panel sends the post and reports the platform's actual status.
	 */
	public void openShare(Activity activity, boolean forceLogin) {
		final List<SHARE_MEDIA> shown = new ArrayList<SHARE_MEDIA>(UMServiceFactory.PLATFORMS);
		shown.removeAll(config.removed);
		String[] labels = new String[shown.size()];
		for (int i = 0; i < labels.length; i++) labels[i] = shown.get(i).label;
		BaseShareContent first = contents.isEmpty() ? null : contents.values().iterator().next();
		String about = first == null ? text : first.title + "\n" + first.text + "\n" + first.url + "\n" + (first.image == null ? "" : first.image.url);
		for (SnsPostListener listener : config.listeners) listener.onStart();
		TextView shared = new TextView(activity); // a message would hide the rows
		shared.setText(about);
		shared.setPadding(40, 0, 40, 0);
		new AlertDialog.Builder(activity).setTitle("分享到").setView(shared).setItems(labels, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				for (SnsPostListener listener : config.listeners) listener.onComplete(shown.get(which), 200, new SocializeEntity());
			}
		}).show();
	}

	/** The panel's platforms and listeners. */
	public static class Config {
		final List<SHARE_MEDIA> removed = new ArrayList<SHARE_MEDIA>();
		final List<SnsPostListener> listeners = new ArrayList<SnsPostListener>();

		public void removePlatform(SHARE_MEDIA... media) {
			removed.addAll(Arrays.asList(media));
		}

		public void setSsoHandler(UMSsoHandler handler) {
			handler.addToSocialSDK();
		}

		public void registerListener(SnsPostListener listener) {
			listeners.add(listener);
		}
	}
}
