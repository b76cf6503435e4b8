/*
 * Robolectric tests of the older Main screen. Each button must start its screen, with "section" 1
 * for stores and 3 for settings sent to MainActivity. The options menu must open settings, and
 * logout must remove the stored username and restart Main.
 */
package com.fendevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The old home screen Main, started by intent. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
	/**
	 * JUnit makes a new instance for each test, so each test gets a Main activity that has just
	 * been set up.
	 */
	private final Main main = Robolectric.buildActivity(Main.class, new Intent(RuntimeEnvironment.getApplication(), Main.class))
			.setup().get();

	/** Taps button id and returns the intent it starts. */
	private Intent tap(int id) {
		main.findViewById(id).performClick();
		// Returns null if the click started nothing, and the callers then fail with a
		// NullPointerException instead of an assertion message.
		return shadowOf(main).getNextStartedActivity();
	}

	private static void assertOpens(Class<?> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void theButtonsOpenTheirScreens() {
		assertTrue(main.findViewById(R.id.btnLatestB).getBackground() instanceof GradientDrawable); // Gradients #43
		assertOpens(Items.class, tap(R.id.btnLatestB));
		Intent stores = tap(R.id.storesButton);
		assertOpens(MainActivity.class, stores);
		// With default 0, a missing extra fails the check instead of passing it.
		assertEquals(1, stores.getIntExtra("section", 0));
		assertOpens(Categories.class, tap(R.id.categoriesButton));
		assertOpens(Master.class, tap(R.id.btnfragments));
		Intent settings = tap(R.id.settings);
		assertOpens(MainActivity.class, settings);
		assertEquals(3, settings.getIntExtra("section", 0));
		// The two image buttons open outside content: one by ACTION_VIEW, the other by a
		// twitter.com URI.
		assertEquals(Intent.ACTION_VIEW, tap(R.id.imageButton6).getAction());
		assertTrue(tap(R.id.imageButton7).getDataString().startsWith("http://twitter.com/"));
	}

	@Test
	public void theMenuOpensSettingsAndLogoutClearsTheSignIn() {
		shadowOf(main).clickMenuItem(0);
		assertEquals(3, shadowOf(main).getNextStartedActivity().getIntExtra("section", 0));

		// commit writes at once, so logout has a username to remove.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("username", "demo").commit();
		shadowOf(main).clickMenuItem(1);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Runs the work posted by the dialog button before preferences are checked.
		ShadowLooper.idleMainLooper();
		assertFalse(PreferenceManager.getDefaultSharedPreferences(main).contains("username"));
		assertOpens(Main.class, shadowOf(main).getNextStartedActivity());
	}
}
