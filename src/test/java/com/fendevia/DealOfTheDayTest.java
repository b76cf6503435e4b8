/*
 * Checks the Deal of the Day section that MainActivity shows for the drawer row dr_categories. Its
 * deals sit in a ViewPager that the next and previous menu items step through, and tapping a
 * deal's picture opens PictureDetailsActivity with the picture's full address. A second case stops
 * the service and rotates the screen while the deals load. The message must then reach the new
 * screen.
 */
package com.fendevia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import webservice.WebService;

@RunWith(RobolectricTestRunner.class)
public class DealOfTheDayTest {
	@Rule
	public ServiceRule service = new ServiceRule();

	/** The deals in a pager, stepped by next and previous; a tap on the picture opens it. */
	@Test
	public void dealsArePagedAndTheirPictureOpens() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		DrawerTest.section(main, R.id.dr_categories);
		final ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
		// The pager has no adapter until the deals arrive from the service.
		ServiceRule.waitFor(() -> pager.getAdapter() != null);
		assertEquals(3, pager.getAdapter().getCount());

		shadowOf(main).clickMenuItem(R.id.menu_next);
		shadowOf(main).clickMenuItem(R.id.menu_next);
		shadowOf(main).clickMenuItem(R.id.menu_previous);
		// Next, next, then previous leaves page 1 current.
		assertEquals(1, pager.getCurrentItem());

		// page only finds pages the pager has built, which are the current one and its neighbours.
		// With page 1 current, all three deals are built.
		final View picture = page(pager, "Arabica Coffee 1kg").findViewById(R.id.image);
		ServiceRule.waitFor(() -> picture.getVisibility() == View.VISIBLE);
		picture.performClick();
		Intent details = shadowOf(main).getNextStartedActivity();
		assertEquals(PictureDetailsActivity.class.getName(), details.getComponent().getClassName());
		// The address is Utils.SERVICE_URL plus the picture's path, so it follows the service's
		// current port.
		assertEquals(Utils.SERVICE_URL + "images/deal-1010.png", details.getStringExtra("com.dealtic.android.dealsoftheday.fileName"));
	}

	/** A rotation while the deals fail to load: the screen left behind drops its message, the new one shows it. */
	@Test
	public void aRotationWhileTheDealsFailToLoad() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Lets the first offers load end before the service stops, so only the deals load fails.
		AllItemsTest.settle(() -> true);
		WebService.stop();
		controller.get().findViewById(R.id.dr_categories).performClick();
		controller.get().getSupportFragmentManager().executePendingTransactions(); // the deals start loading at once
		AllItemsTest.rotateWhileLoading(controller);
		ServiceRule.waitForToast(R.string.msgWeAreDoingSomeServerMaintenance);
	}

	private static View page(ViewPager pager, String deal) {
		for (int i = 0; i < pager.getChildCount(); i++)
			if (((TextView) pager.getChildAt(i).findViewById(R.id.text)).getText().toString().equals(deal))
				return pager.getChildAt(i);
		return null;
	}
}
