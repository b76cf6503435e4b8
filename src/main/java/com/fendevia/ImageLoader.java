package com.fendevia;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.fendevia.ImageManager.ImageCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the pictures that the web service names into image views: from memory, from the cache folder or
 * from the network, off the UI thread. A view whose URL tag has changed meanwhile (a recycled row) keeps
 * its new picture. The other loaders build on this one.
 */
public class ImageLoader {
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());
	protected ImageCache cache;
	/** The smallest width and height to decode to; 0 decodes the full picture. */
	protected int size;

	public ImageLoader(Context context) {
		this(context, "images");
	}

	public ImageLoader(Context context, String cacheName) {
		cache = ImageCache.getInstance(new ImageCache.ImageCacheParams(context, cacheName));
	}

	public void DisplayImage(String url, Activity activity, ImageView imageView) {
		load(url, imageView, null);
	}

	/** Shows the picture of url in view; progress, if any, shows until it is there. */
	protected void load(final String url, final ImageView view, final View progress) {
		Bitmap bitmap = cache.getBitmapFromMemCache(url);
		if (bitmap != null) {
			show(url, view, progress, bitmap);
			return;
		}
		if (progress != null)
			progress.setVisibility(View.VISIBLE);
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap fetched = fetch(url);
				handler.post(new Runnable() {
					public void run() {
						show(url, view, progress, fetched);
					}
				});
			}
		});
	}

	private static void show(String url, ImageView view, View progress, Bitmap bitmap) {
		Object tag = view.getTag();
		if (tag instanceof String && !tag.equals(url))
			return;
		if (bitmap != null)
			view.setImageBitmap(bitmap);
		view.setVisibility(View.VISIBLE);
		if (progress != null)
			progress.setVisibility(View.GONE);
	}

	private Bitmap fetch(String url) {
		try {
			File file = cache.getCacheFile(url);
			if (!file.exists()) {
				File part = new File(file.getPath() + ".part");
				InputStream in = new URL(url).openStream();
				OutputStream out = new FileOutputStream(part);
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;)
					out.write(buffer, 0, n);
				out.close();
				in.close();
				part.renameTo(file);
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			if (size > 0) {
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(file.getPath(), options);
				int sample = 1;
				while (options.outWidth / (2 * sample) >= size && options.outHeight / (2 * sample) >= size)
					sample *= 2;
				options = new BitmapFactory.Options();
				options.inSampleSize = sample;
			}
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
			if (bitmap != null)
				cache.addBitmapToCache(url, bitmap);
			return bitmap;
		} catch (Exception e) {
			Log.e("log_tag", "Image not loaded " + url + ": " + e);
			return null;
		}
	}
}
