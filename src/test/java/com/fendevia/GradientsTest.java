package com.fendevia;

import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GradientsTest {

	@Test
	public void everyGradientOfTheScreensKeepsItsTextReadable() {
		List<GradientColor> gradients = Gradients.AllGradients();

		assertTrue(gradients.size() >= 44); // the screens take entry 43
		for (GradientColor gc : gradients) {
			assertTrue(contrast(gc.getTextColor(), gc.colorS) >= 4.5);
			assertTrue(contrast(gc.getTextColor(), gc.getColorE()) >= 4.5);
		}
	}

	/** The WCAG contrast ratio of two colours. */
	private static double contrast(int a, int b) {
		double la = luminance(a), lb = luminance(b);
		return (Math.max(la, lb) + 0.05) / (Math.min(la, lb) + 0.05);
	}

	private static double luminance(int color) {
		return 0.2126 * channel(Color.red(color)) + 0.7152 * channel(Color.green(color)) + 0.0722 * channel(Color.blue(color));
	}

	private static double channel(int value) {
		double c = value / 255.0;
		return c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
	}
}
