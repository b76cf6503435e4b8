/*
 * Builds the palette by stepping the hue evenly around the colour wheel twice: once with pale,
 * bright gradients and black text, then with deep, dark ones and white text. NewGradient turns one
 * entry into a rounded top-to-bottom drawable.
 */
package com.fendevia;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's palette of button and title gradients: 22 hues, first light ones with black text, then
 * dark ones with white text.
 */
public class Gradients {
	private static final int HUES = 22;

	public static List<GradientColor> AllGradients() {
		List<GradientColor> gradients = new ArrayList<GradientColor>();
		for (int i = 0; i < 2 * HUES; i++) {
			// Indices 0-21 and 22-43 reuse the same hues, each step about 16.36 degrees, so index
			// 23 gets about 16.36 and index 0 gets 0.
			float hue = (i % HUES) * 360f / HUES;
			if (i < HUES)
				gradients.add(new GradientColor(Color.HSVToColor(new float[] { hue, 0.2f, 1f }),
						Color.HSVToColor(new float[] { hue, 0.4f, 1f }), Color.BLACK));
			else
				gradients.add(new GradientColor(Color.HSVToColor(new float[] { hue, 0.85f, 0.45f }),
						Color.HSVToColor(new float[] { hue, 0.9f, 0.25f }), Color.WHITE));
		}
		return gradients;
	}

	public static Drawable NewGradient(GradientColor gc) {
		GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { gc.colorS, gc.getColorE() });
		drawable.setCornerRadius(6);
		return drawable;
	}
}
