// Stand-in for GestureImageView (com.polites.android), which no registry serves: an ImageView that shows its
// picture whole (no pinch or drag).
package com.polites.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GestureImageView extends ImageView {
	public GestureImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}
}
