/*
 * Signs in a user and picks each drawer row of MainActivity. Each pick must show its section
 * fragment in content_frame and give the row the selected_menu background colour. Pressing Back
 * returns to the stores section, and a second Back still leaves Store shown. The social link at
 * the end must start a view intent for its page.
 */
package com.fendevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** MainActivity's drawer opens each section as a signed-in user picks it; Back goes to stores, then away. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
	@Rule
	public ServiceRule service = new ServiceRule();

	/** Picks a drawer row once the section shown has loaded, as a user does. */
	static Fragment section(MainActivity main, int row) {
		// Waiting first keeps a load from the current section from ending after the switch.
		AllItemsTest.settle(() -> true);
		main.findViewById(row).performClick();
		ServiceRule.waitFor(() -> true);
		// The picked row's background must be a ColorDrawable, or the cast throws.
		assertEquals(main.getResources().getColor(R.color.selected_menu), ((ColorDrawable) main.findViewById(row).getBackground()).getColor());
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	@Test
	public void theDrawerOpensEachSectionAndBackGoesToStores() {
		// Signing in before the build makes the drawer show its sign-out row.
		ServiceRule.signIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.dr_signout).getVisibility());

		assertTrue(section(main, R.id.dr_stores) instanceof Store);
		// The row with id dr_categories opens the deals section, DealOfTheDay.
		assertTrue(section(main, R.id.dr_categories) instanceof DealOfTheDay);
		assertTrue(section(main, R.id.dr_settings) instanceof Settings);
		assertTrue(section(main, R.id.dr_WhatToSee) instanceof WhatToSee);
		assertTrue(section(main, R.id.dr_myshoppinglist) instanceof MyShoppingList);
		assertTrue(section(main, R.id.dr_items) instanceof AllItems);

		main.onBackPressed();
		// The first Back swaps fragments, so the check waits for Store to appear.
		ServiceRule.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof Store);
		main.onBackPressed();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof Store);

		main.findViewById(R.id.facebook_link).performClick();
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertTrue(page.getDataString().contains("facebook.com"));
	}
}
