/*
 * Tests the stores section of MainActivity through its grid. It covers paging ten at a time,
 * category and search filters, tile and long-press actions, and the offline retry panel. It also
 * covers retries after the web service is stopped and restarted, the branch map's fit, and
 * switching sections while the stores load. The main and grid fields are shared by openStores,
 * name and choose, so name and choose work only after grid has been set.
 */
package com.fendevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.maps.MapView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import webservice.WebService;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	@Rule
	public ServiceRule service = new ServiceRule();

	/**
	 * Set by openStores or directly by a test, and read by name and choose.
	 */
	MainActivity main;
	GridView grid;

	private Store openStores() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Store store = (Store) DrawerTest.section(main, R.id.dr_stores);
		grid = (GridView) main.findViewById(R.id.storesList);
		// Waits for child views as well as an adapter, because name and choose read laid-out
		// children.
		ServiceRule.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
		return store;
	}

	private String name(int position) {
		return ((TextView) grid.getChildAt(position).findViewById(R.id.text)).getText().toString();
	}

	/** In Arabic (twelve stores): pages of ten, a category, then a search; a tile opens the store's offers. */
	@Test
	public void storesArePagedFilteredAndSearchedAndATileOpensTheStoresOffers() {
		// Language "0" gives Arabic answers, as the store names asserted below show.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("language", "0").commit();
		Store store = openStores();
		assertEquals(10, grid.getAdapter().getCount());
		assertEquals("أرض الحواسيب", name(0));

		// Selecting the tenth tile reaches the end of the first page, which loads the remaining
		// two of the twelve stores.
		grid.setSelection(9);
		ServiceRule.waitFor(() -> grid.getAdapter().getCount() == 12);
		// With all twelve loaded, the footer must say there are no more items.
		assertEquals(main.getString(R.string.itemNoMoreItems), ((TextView) main.findViewById(R.id.storefooterText)).getText());

		main.getSupportActionBar().setSelectedNavigationItem(1); // Electronics
		ServiceRule.waitFor(() -> grid.getAdapter().getCount() == 5);
		store.mSearchView.setQuery("التقنية", true);
		// The child count is awaited too, so child 0 is the single result before it is read or
		// clicked.
		ServiceRule.waitFor(() -> grid.getAdapter().getCount() == 1 && grid.getChildCount() == 1);
		assertEquals("مركز التقنية", name(0));

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent offers = shadowOf(main).getNextStartedActivity();
		assertEquals(Items.class.getName(), offers.getComponent().getClassName());
		// storeid travels as a string extra, so "1" is compared as text.
		assertEquals("1", offers.getStringExtra("storeid"));
		assertEquals("مركز التقنية", offers.getStringExtra("storename"));
		final Items items = Robolectric.buildActivity(Items.class, offers).setup().get();
		assertEquals("مركز التقنية", ((TextView) items.findViewById(R.id.tvstoreHeader)).getText().toString());
		final GridView offersGrid = (GridView) items.findViewById(R.id.items_list);
		ServiceRule.waitFor(() -> offersGrid.getAdapter() != null);
		assertEquals(2, offersGrid.getAdapter().getCount()); // the two with an Arabic name
	}

	/** A long press offers the store's latest bargains and its branches on the map. */
	@Test
	public void aLongPressOpensTheLatestBargainsOrTheBranchesOnTheMap() {
		Store store = openStores();
		store.mSearchView.setQuery("hub", true);
		ServiceRule.waitFor(() -> grid.getAdapter().getCount() == 1 && grid.getChildCount() == 1);

		// Cancel comes first, so the null check shows that dismissing starts nothing.
		choose(2); // Cancel
		assertNull(shadowOf(main).getNextStartedActivity());
		choose(0); // Latest bargains
		assertEquals("1", shadowOf(main).getNextStartedActivity().getStringExtra("storeid"));
		choose(1); // Location on map
		MapView map = (MapView) ServiceRule.next(main, StoreLocation.class).findViewById(R.id.mapview);
		assertEquals(2, map.getOverlays().size()); // Tech Hub's two branches
		// The centre is in microdegrees, so 29354250 is 29.35425° and 47989250 is 47.98925°.
		assertEquals(Arrays.asList(29354250, 47989250), Arrays.asList(map.getMapCenter().getLatitudeE6(), map.getMapCenter().getLongitudeE6()));
	}

	/** Offline, a refresh shows the no-connection panel; Retry loads once the network is back. */
	@Test
	public void offlineTheRefreshShowsTheRetryPanelAndRetryLoads() {
		openStores();
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be put back before Retry.
		NetworkInfo network = cm.getActiveNetworkInfo();
		// A null active network makes the app see no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(main).clickMenuItem(R.id.menu_load);
		assertEquals(View.VISIBLE, main.findViewById(R.id.toast_layout_root).getVisibility());

		shadowOf(cm).setActiveNetworkInfo(network);
		// The old adapter is kept so the wait below can tell a fresh load from the stale one.
		final Object before = grid.getAdapter();
		main.findViewById(R.id.llRetry).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.toast_layout_root).getVisibility());
		// A different adapter with four stores shows that Retry really reloaded.
		ServiceRule.waitFor(() -> grid.getAdapter() != before && grid.getAdapter().getCount() == 4);
	}

	/** In Arabic (twelve stores): the service down at a refresh, at the next page and at a rotation; each is tried again. */
	@Test
	public void aRefreshOrANextPageThatFailsIsTriedAgain() throws Exception {
		AllItemsTest.arabic();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		DrawerTest.section(main, R.id.dr_stores);
		grid = (GridView) main.findViewById(R.id.storesList);
		AllItemsTest.settle(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 10);

		// The service is stopped, so this refresh fails; afterwards SERVICE_URL is reassigned from
		// the restart's result.
		WebService.stop();
		shadowOf(main).clickMenuItem(R.id.menu_load);
		// The refresh is taken as over once the refresh menu item no longer has an action view.
		AllItemsTest.settle(() -> Store.refreshMenuItem.getActionView() == null);
		// Selecting tile nine while the service is down makes the next-page request fail.
		grid.setSelection(9);
		AllItemsTest.settle(() -> true);
		Utils.SERVICE_URL = WebService.start(0);
		// Selecting again after the restart retries that page, which brings the count to twelve.
		grid.setSelection(9);
		AllItemsTest.settle(() -> grid.getAdapter().getCount() == 12);

		WebService.stop(); // a failed refresh keeps the page of the stores shown
		shadowOf(main).clickMenuItem(R.id.menu_load);
		AllItemsTest.settle(() -> Store.refreshMenuItem.getActionView() == null);
		Utils.SERVICE_URL = WebService.start(0);
		// After the failed refresh the twelve stores stay shown, and scrolling to the last one
		// must not change the count.
		grid.setSelection(11);
		AllItemsTest.settle(() -> true);
		ServiceRule.waitFor(() -> true);
		assertEquals(12, grid.getAdapter().getCount());

		WebService.stop();
		shadowOf(main).clickMenuItem(R.id.menu_load);
		// A rotation during the failing refresh must still end with the maintenance toast.
		AllItemsTest.rotateWhileLoading(controller);
		ServiceRule.waitForToast(R.string.msgWeAreDoingSomeServerMaintenance);
	}

	/** A branch without a place (0,0) stays off the map, which fits the others, here south and west of zero; without the service the map opens empty. */
	@Test
	public void theMapFitsTheBranchesWithAPlaceAndOpensEmptyWithoutTheService() {
		AllItemsTest.arabic();
		Store store = openStores();
		store.mSearchView.setQuery("الهاتف", true);
		ServiceRule.waitFor(() -> grid.getAdapter().getCount() == 1 && grid.getChildCount() == 1);
		// Item 1 of the long-press menu is the location on the map.
		choose(1);
		MapView map = (MapView) ServiceRule.next(main, StoreLocation.class).findViewById(R.id.mapview);
		assertEquals(2, map.getOverlays().size());
		// Both coordinates are negative: -23555950 microdegrees is -23.55595°, south of zero, and
		// -46644600 is -46.6446°, west of zero.
		assertEquals(Arrays.asList(-23555950, -46644600), Arrays.asList(map.getMapCenter().getLatitudeE6(), map.getMapCenter().getLongitudeE6()));

		WebService.stop();
		choose(1);
		assertEquals(0, ((MapView) ServiceRule.next(main, StoreLocation.class).findViewById(R.id.mapview)).getOverlays().size());
	}

	/** Another section picked while the stores load: what arrives for the stores afterwards is dropped. */
	@Test
	public void anotherSectionPickedWhileTheStoresLoadTakesOver() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		DrawerTest.section(main, R.id.dr_stores);
		// Categories is picked without waiting, so the stores request is still in flight.
		main.findViewById(R.id.dr_categories).performClick();
		ServiceRule.waitFor(MainActivityTest::loaded);
		// One more pass lets any late stores result arrive before the fragment is checked.
		ServiceRule.waitFor(() -> true);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DealOfTheDay);
	}

	/**
	 * Long-presses the first tile and picks an item of the dialog: 0 latest bargains, 1 location
	 * on map, 2 cancel.
	 */
	private void choose(int item) {
		grid.getChildAt(0).performLongClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(menu.getListView()).performItemClick(item);
	}
}
