package com.fendevia;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The list rows' loader: the row's progress view shows until the picture is there.
 */
public class ImageLoaderAdvanced extends ImageLoader {

	public ImageLoaderAdvanced(Context context) {
		super(context);
	}

	public void DisplayImage(String url, Activity activity, ImageView imageView, LinearLayout progress) {
		load(url, imageView, progress);
	}
}
