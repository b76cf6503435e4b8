package com.fendevia.ImageManager;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fendevia.ImageLoader;

/**
 * Loads pictures decoded to about the thumbnail size into a cache of its own; the picture view is shown
 * and the progress view hidden when the picture is there.
 */
public class ImageFetcher extends ImageLoader {

	public ImageFetcher(Context context, int imageSize) {
		super(context);
		size = imageSize;
	}

	/** The cache lives as long as the process, which is as long as a retained fragment would keep it. */
	public void addImageCache(android.app.FragmentManager fragmentManager, ImageCache.ImageCacheParams params) {
		cache = ImageCache.getInstance(params);
	}

	public void addImageCache(android.support.v4.app.FragmentManager fragmentManager, ImageCache.ImageCacheParams params) {
		cache = ImageCache.getInstance(params);
	}

	public void loadImage(String url, ImageView imageView, LinearLayout progress) {
		load(url, imageView, progress);
	}
}
