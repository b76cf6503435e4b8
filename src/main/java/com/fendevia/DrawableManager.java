package com.fendevia;

import android.content.Context;
import android.widget.ImageView;

/**
 * Fills the gallery's image views through an ImageLoader.
 */
public class DrawableManager {
	private ImageLoader loader;

	public void fetchDrawableOnThread(Context context, String url, ImageView imageView, int position) {
		if (loader == null)
			loader = new ImageLoader(context);
		loader.load(url, imageView, null);
	}
}
