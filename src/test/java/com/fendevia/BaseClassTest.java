package com.fendevia;

import static org.junit.Assert.assertSame;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseClassTest {
	static final Object[] LISTS = new Object[] { "loaded lists" };

	/** A screen that keeps its lists the way Items and RatingsAndReviews do. */
	public static class Screen extends BaseClass {
		Object restored;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			restored = getLastNonConfigurationInstance();
		}

		@Override
		public Object[] onObjectsRetainNonConfigurationInstance() {
			return LISTS;
		}
	}

	@Test
	public void theListsOfAScreenComeBackAfterARotation() {
		ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();

		controller.recreate();

		assertSame(LISTS, controller.get().restored);
	}
}
