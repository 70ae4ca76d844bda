/*
 * Supplies images for Html rendering. It returns an empty placeholder at once and lets Universal
 * Image Loader fetch the picture in the background. When the picture arrives it becomes the
 * placeholder's visible level, and the TextView's text is set again so the span is drawn at the
 * new size.
 */
package com.dravetro.teacher.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Loads the images of an Html text; each shows once it has arrived, and the TextView is laid out again.
 */
public class HtmlImageGetter implements Html.ImageGetter {
	private final Context context;
	private final TextView textView;

	public HtmlImageGetter(Context context, TextView textView) {
		this.context = context;
		this.textView = textView;
	}

	@Override
	public Drawable getDrawable(String source) {
		// A level list starts empty with zero bounds, so the image takes no space until it is
		// added at level 1.
		final LevelListDrawable drawable = new LevelListDrawable();
		ImageLoader.getInstance().loadImage(source, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loaded) {
				BitmapDrawable image = new BitmapDrawable(context.getResources(), loaded);
				drawable.addLevel(1, 1, image);
				// The bounds are the bitmap's own pixel size; without them the drawable would
				// still draw at zero size.
				drawable.setBounds(0, 0, loaded.getWidth(), loaded.getHeight());
				drawable.setLevel(1);
				// Setting the same text again makes the TextView lay out its spans anew with the
				// loaded bounds.
				textView.setText(textView.getText());
			}
		});
		return drawable;
	}
}
