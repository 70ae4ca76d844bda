/* Stand-in for afinal's BitmapDisplayConfig (the library is not served): the images shown while loading and on failure. */
package net.tsz.afinal.bitmap.core;

import android.graphics.Bitmap;

public class BitmapDisplayConfig {
	private Bitmap loadingBitmap;
	private Bitmap loadfailBitmap;

	/**
	 * Ignored here, so images appear without afinal's display animation.
	 */
	public void setAnimationType(int animationType) {
	}

	public void setLoadingBitmap(Bitmap bitmap) {
		loadingBitmap = bitmap;
	}

	public Bitmap getLoadingBitmap() {
		return loadingBitmap;
	}

	public void setLoadfailBitmap(Bitmap bitmap) {
		loadfailBitmap = bitmap;
	}

	public Bitmap getLoadfailBitmap() {
		return loadfailBitmap;
	}
}
