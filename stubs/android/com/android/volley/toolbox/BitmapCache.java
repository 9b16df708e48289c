/*
 * Local stand-in for com.android.volley.toolbox.BitmapCache, which is not part of Volley 1.0.19
 * (nor of any package a registry serves): a memory cache of bitmaps, for Volley's ImageLoader and
 * for pictures in local files.
 */
package com.android.volley.toolbox;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.File;

/**
 * One cache for the whole app (static), holding at most an eighth of the VM's memory. Volley's
 * ImageLoader keys its entries by URL and size; local files are keyed by path and modification
 * time, so a file that is written again is decoded again.
 */
public class BitmapCache implements ImageLoader.ImageCache {

	private static final LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(
			(int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// in KB, like the maximum size
			return Math.max(1, bitmap.getRowBytes() * bitmap.getHeight() / 1024);
		}
	};

	public BitmapCache() {
	}

	@Override
	public Bitmap getBitmap(String url) {
		return sCache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		if (url != null && bitmap != null) {
			sCache.put(url, bitmap);
		}
	}

	/**
	 * The picture in a local file, decoded down-sampled to about the screen size on the first
	 * call and then taken from the cache.
	 * @return null for a null or empty path, a missing file or a file that is no picture
	 */
	public static Bitmap getBitmapFromCache(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		String key = "file:" + path + "#" + file.lastModified();
		Bitmap bitmap = sCache.get(key);
		if (bitmap != null) {
			return bitmap;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		options.inSampleSize = sampleSize(options.outWidth, options.outHeight, metrics.widthPixels, metrics.heightPixels);
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap != null) {
			sCache.put(key, bitmap);
		}
		return bitmap;
	}

	/**
	 * The largest power of two that keeps both sides at least as large as the wanted ones.
	 */
	private static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
		int sampleSize = 1;
		if (width <= 0 || height <= 0 || reqWidth <= 0 || reqHeight <= 0) {
			return sampleSize;
		}
		while (width / (sampleSize * 2) >= reqWidth && height / (sampleSize * 2) >= reqHeight) {
			sampleSize *= 2;
		}
		return sampleSize;
	}
}
