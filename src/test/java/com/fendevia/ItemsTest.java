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

/** H3: a store's offers (Items), opened from a store or from a clearance notification. */
@RunWith(RobolectricTestRunner.class)
public class ItemsTest {
	@Rule
	public ServiceRule service = new ServiceRule();

	static Intent fromStore() {
		return new Intent(RuntimeEnvironment.getApplication(), Items.class).putExtra("storeid", "3").putExtra("storename",
				"Fresh Market");
	}

	@Test
	public void aStoresOffersPageSearchSortRefreshAndTap() {
		Items items = Robolectric.buildActivity(Items.class, fromStore()).setup().get();
		final GridView grid = (GridView) items.findViewById(R.id.items_list);
		assertEquals("Fresh Market", ((TextView) items.findViewById(R.id.tvstoreHeader)).getText().toString());
		AllItemsTest.settle(() -> grid.getCount() == 10);

		grid.setSelection(9);
		AllItemsTest.settle(() -> grid.getCount() == 16);

		items.mSearchView.setQuery("kg", true);
		AllItemsTest.settle(() -> grid.getCount() == 5 && "Arabica Coffee 1kg".equals(AllItemsTest.first(grid)));
		shadowOf(items).clickMenuItem(R.id.menu_sort);
		ShadowDialog.getLatestDialog().findViewById(R.id.mnuPriceAsc).performClick();
		AllItemsTest.settle(() -> "Basmati Rice 5kg".equals(AllItemsTest.first(grid)));
		final RoboMenuItem refresh = new RoboMenuItem(R.id.menu_load);
		items.onOptionsItemSelected(refresh);
		AllItemsTest.settle(() -> refresh.getActionView() == null && grid.getCount() == 5);

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent details = shadowOf(items).getNextStartedActivity();
		assertEquals(ItemDetails.class.getName(), details.getComponent().getClassName());
		assertEquals("1016", details.getStringExtra("bargainid"));
		assertEquals("Fresh Market", details.getStringExtra("storeName"));
	}

	@Test
	public void fromAClearanceNotificationTheStoreSurvivesARotationAndBackOpensMainActivity() {
		ActivityController<Items> controller = Robolectric.buildActivity(Items.class, fromStore().putExtra("notification", "y"))
				.setup();
		AllItemsTest.settle(() -> ((GridView) controller.get().findViewById(R.id.items_list)).getCount() == 10);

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
}
