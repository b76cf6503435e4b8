package com.fendevia;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SitesOverlayTest {
	@Test
	public void markerSitsAtTheBranchInMicrodegrees() {
		SitesOverlay overlay = new SitesOverlay(RuntimeEnvironment.getApplication(), new ColorDrawable(), 29.3759996, -47.9774004);

		assertEquals(1, overlay.size());
		assertEquals(29376000, overlay.getItem(0).getPoint().getLatitudeE6());
		assertEquals(-47977400, overlay.getItem(0).getPoint().getLongitudeE6());
	}
}
