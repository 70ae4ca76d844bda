/* Stand-in for afinal's FinalBitmap (the library is not served): hands each display on to Universal Image Loader. */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

public class FinalBitmap {
	private final Context context;

	private FinalBitmap(Context context) {
		this.context = context;
	}

	public static FinalBitmap create(Context context) {
		// Each call builds a new FinalBitmap here, while afinal's create hands back one shared
		// instance.
		return new FinalBitmap(context.getApplicationContext());
	}

	public void display(View view, String uri) {
		display(view, uri, null);
	}

	public void display(final View view, String uri, BitmapDisplayConfig config) {
		DisplayImageOptions options = config == null ? null : new DisplayImageOptions.Builder()
				.showImageOnLoading(drawable(config.getLoadingBitmap()))
				.showImageForEmptyUri(drawable(config.getLoadfailBitmap()))
				.showImageOnFail(drawable(config.getLoadfailBitmap())).cacheInMemory(true).build();
		if (view instanceof ImageView) {
			ImageLoader.getInstance().displayImage(uri, (ImageView) view, options);
		} else {
			ImageLoader.getInstance().loadImage(uri, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View v, Bitmap loaded) {
					view.setBackground(new BitmapDrawable(context.getResources(), loaded));
				}
			});
		}
	}

	private BitmapDrawable drawable(Bitmap bitmap) {
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}
}
