/*
 * Robolectric tests of the Items screen, which lists one store's offers in a grid that loads a
 * page at a time from the ServiceRule service. Results are checked with AllItemsTest's settle and
 * first helpers. The tests page by selecting the last row, and they also search, sort, refresh and
 * rotate. They stop and restart the service to show that failed loads can be tried again.
 */
package com.fendevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import webservice.WebService;

/** A store's offers (Items), opened from a store or from a clearance notification. */
@RunWith(RobolectricTestRunner.class)
public class ItemsTest {
	@Rule
	public ServiceRule service = new ServiceRule();

	/** Fresh Market's offers, as Store opens them: 17 in Arabic, 3 in English. */
	static Intent fromStore(String name) {
		// Store 3 is fixed; the name passed in is shown in the header and carried on to
		// ItemDetails.
		return new Intent(RuntimeEnvironment.getApplication(), Items.class).putExtra("storeid", "3").putExtra("storename", name);
	}

	@Test
	public void aStoresOffersPageSearchSortRefreshAndTap() {
		AllItemsTest.arabic();
		Items items = Robolectric.buildActivity(Items.class, fromStore("السوق الطازج")).setup().get();
		final GridView grid = (GridView) items.findViewById(R.id.items_list);
		assertEquals("السوق الطازج", ((TextView) items.findViewById(R.id.tvstoreHeader)).getText().toString());
		AllItemsTest.settle(() -> grid.getCount() == 10);

		// The first page holds ten offers, and selecting row 9, the last one, loads the next page,
		// which brings the Arabic list to all 17.
		grid.setSelection(9);
		AllItemsTest.settle(() -> grid.getCount() == 17);

		// Submitting the query narrows the grid to three offers, and the sort dialog's ascending
		// price then puts another of them first.
		items.mSearchView.setQuery("زيت", true);
		AllItemsTest.settle(() -> grid.getCount() == 3 && "زيت زيتون".equals(AllItemsTest.first(grid)));
		shadowOf(items).clickMenuItem(R.id.menu_sort);
		ShadowDialog.getLatestDialog().findViewById(R.id.mnuPriceAsc).performClick();
		AllItemsTest.settle(() -> "زيت ذرة".equals(AllItemsTest.first(grid)));
		// The refresh item is passed to onOptionsItemSelected directly, and its action view being
		// cleared again marks the refresh as done. The search is kept, so three offers remain.
		final RoboMenuItem refresh = new RoboMenuItem(R.id.menu_load);
		items.onOptionsItemSelected(refresh);
		AllItemsTest.settle(() -> refresh.getActionView() == null && grid.getCount() == 3);

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent details = shadowOf(items).getNextStartedActivity();
		assertEquals(ItemDetails.class.getName(), details.getComponent().getClassName());
		// Bargain 1026 is the first offer after the price sort.
		assertEquals("1026", details.getStringExtra("bargainid"));
		assertEquals("السوق الطازج", details.getStringExtra("storeName"));
	}

	@Test
	public void fromAClearanceNotificationTheStoreSurvivesARotationAndBackOpensMainActivity() {
		// The notification extra changes where back leads.
		ActivityController<Items> controller = Robolectric.buildActivity(Items.class, fromStore("Fresh Market").putExtra("notification", "y"))
				.setup();
		AllItemsTest.settle(() -> ((GridView) controller.get().findViewById(R.id.items_list)).getCount() == 3);

		// After the rotation, the rows still show the store name and the loading panel is hidden.
		controller.recreate();
		Items items = controller.get();
		GridView grid = (GridView) items.findViewById(R.id.items_list);
		AllItemsTest.settle(() -> grid.getChildCount() > 0);
		assertEquals("Fresh Market", ((TextView) grid.getChildAt(0).findViewById(R.id.subtext1)).getText().toString());
		assertEquals(View.GONE, items.findViewById(R.id.pbLoadingCon).getVisibility());

		items.onBackPressed();
		assertTrue(items.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(items).getNextStartedActivity().getComponent().getClassName());
	}

	/** The service down at a refresh and at the next page: the spinner goes and both are tried again. */
	@Test
	public void aRefreshOrANextPageThatFailsIsTriedAgain() throws Exception {
		AllItemsTest.arabic();
		Items items = Robolectric.buildActivity(Items.class, fromStore("السوق الطازج")).setup().get();
		final GridView grid = (GridView) items.findViewById(R.id.items_list);
		AllItemsTest.settle(() -> grid.getCount() == 10);

		// With the service stopped, the refresh still ends and a page request at row 9 fails. Once
		// the service is restarted on a new port, selecting row 9 again loads page two.
		WebService.stop();
		final RoboMenuItem refresh = new RoboMenuItem(R.id.menu_load);
		items.onOptionsItemSelected(refresh);
		AllItemsTest.settle(() -> refresh.getActionView() == null);
		grid.setSelection(9);
		AllItemsTest.settle(() -> true);
		Utils.SERVICE_URL = WebService.start(0);
		grid.setSelection(9);
		AllItemsTest.settle(() -> grid.getCount() == 17);

		WebService.stop(); // a failed refresh keeps the page of the rows shown
		items.onOptionsItemSelected(refresh);
		AllItemsTest.settle(() -> refresh.getActionView() == null);
		Utils.SERVICE_URL = WebService.start(0);
		// Row 16 is the last of 17, and with nothing more to load, the count must stay at 17 after
		// the pending work runs.
		grid.setSelection(16);
		AllItemsTest.settle(() -> true);
		ServiceRule.waitFor(() -> true);
		assertEquals(17, grid.getCount());
	}
}
