/*
 * An ImageView whose drawing is clipped to the largest circle centred in the view; setImageURL
 * leaves loading to MyApplication.DisplayImg.
 */
package com.dravetro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dravetro.teacher.MyApplication;

/**
 * 圆形头像: the image clipped to a circle; setImageURL loads it.
 */
public class CircleImageView extends ImageView {
	private final Path clip = new Path();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageURL(String url) {
		MyApplication.DisplayImg(this, url);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The circle is rebuilt on every draw so it follows size changes, and reusing one Path
		// avoids allocating in onDraw.
		clip.reset();
		clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// The clip is set before super.onDraw, so image pixels outside the circle are never drawn.
		canvas.clipPath(clip);
		super.onDraw(canvas);
	}
}
