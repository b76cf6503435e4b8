package com.fendevia;

import android.content.Context;

/**
 * The deal of the day pages' loader (the adapters declare it and use ImageFetcher).
 */
public class DOTDImageLoader extends ImageLoaderAdvanced {

	public DOTDImageLoader(Context context) {
		super(context);
	}
}
