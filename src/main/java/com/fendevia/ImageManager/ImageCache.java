package com.fendevia.ImageManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Pictures by URL: decoded ones in memory, downloaded files in a folder of the app's cache. There is one
 * cache a name for the whole process, so it outlives the screen that made it.
 */
public class ImageCache {
	private static final Map<String, ImageCache> caches = new HashMap<String, ImageCache>();
	private final LruCache<String, Bitmap> memory;
	private final File folder;

	public static class ImageCacheParams {
		final Context context;
		final String uniqueName;
		float memCacheSizePercent = 0.125f;

		public ImageCacheParams(Context context, String uniqueName) {
			this.context = context;
			this.uniqueName = uniqueName;
		}

		/** The share of the heap that the decoded pictures may take. */
		public void setMemCacheSizePercent(float percent) {
			memCacheSizePercent = percent;
		}
	}

	public static synchronized ImageCache getInstance(ImageCacheParams params) {
		ImageCache cache = caches.get(params.uniqueName);
		if (cache == null) {
			cache = new ImageCache(params);
			caches.put(params.uniqueName, cache);
		}
		return cache;
	}

	private ImageCache(ImageCacheParams params) {
		int kilobytes = Math.round(params.memCacheSizePercent * Runtime.getRuntime().maxMemory() / 1024);
		memory = new LruCache<String, Bitmap>(kilobytes) {
			@Override
			protected int sizeOf(String url, Bitmap bitmap) {
				return Math.max(1, bitmap.getRowBytes() * bitmap.getHeight() / 1024);
			}
		};
		folder = new File(params.context.getCacheDir(), params.uniqueName);
		folder.mkdirs();
	}

	public Bitmap getBitmapFromMemCache(String url) {
		return memory.get(url);
	}

	public void addBitmapToCache(String url, Bitmap bitmap) {
		memory.put(url, bitmap);
	}

	/** The file that holds the download of url. */
	public File getCacheFile(String url) {
		return new File(folder, Integer.toHexString(url.hashCode()));
	}
}
