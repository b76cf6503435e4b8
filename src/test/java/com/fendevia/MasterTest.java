package com.fendevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import webservice.WebService;

/** Master (Main's "fragments" button) with its four pages, search, menus and long-press menus. */
@RunWith(RobolectricTestRunner.class)
public class MasterTest {
	@Rule
	public ServiceRule service = new ServiceRule();

	private Master master;

	/** The lists keep their sort order and search in statics, for the whole process: each test starts afresh. */
	@Before
	public void freshProcess() {
		StoresFragment.sortBy = StoresFragment.SORT_BY_STORE_NAME_A_Z;
		AllFragment.sortBy = 7;
		MasterActivity.sfsearchkey = "";
	}

	private Master start() {
		master = Robolectric.buildActivity(Master.class, new Intent(RuntimeEnvironment.getApplication(), Master.class)).setup().get();
		return master;
	}

	/** Shows page n as a tap on its title does, waits for its first load and returns its list fragment. */
	private ListFragment page(final int n) {
		master.mPager.setCurrentItem(n);
		ServiceRule.waitFor(() -> master.mAdapter.getFragment(n) != null && master.mAdapter.getFragment(n).getListAdapter() != null);
		return master.mAdapter.getFragment(n);
	}

	/** The main texts of a list's rows. */
	private static List<String> rows(ListFragment list) {
		List<String> texts = new ArrayList<String>();
		ListAdapter adapter = list.getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			texts.add(((TextView) adapter.getView(i, null, list.getListView()).findViewById(R.id.text)).getText().toString());
		return texts;
	}

	/** Waits until the list shows these rows first. */
	private static void waitForRows(final ListFragment list, final String... first) {
		ServiceRule.waitFor(() -> rows(list).size() >= first.length
				&& rows(list).subList(0, first.length).equals(Arrays.asList(first)));
	}

	/** Row position of a list, scrolled to and laid out on screen. */
	private static View row(ListFragment list, int position) {
		ListView view = list.getListView();
		view.setSelection(position);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		return view.getChildAt(position - view.getFirstVisiblePosition());
	}

	private static void tap(ListFragment list, int position) {
		list.getListView().performItemClick(row(list, position), position, position);
	}

	private static void longPress(ListFragment list, int position) {
		row(list, position).performLongClick();
	}

	/** Picks the item of the context menu on screen whose title is string title. */
	private static void pick(int titleId) {
		String title = RuntimeEnvironment.getApplication().getString(titleId);
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++)
			if (items.getAdapter().getItem(i).toString().equals(title)) {
				items.performItemClick(null, i, i);
				return;
			}
		throw new AssertionError("no menu item " + title);
	}

	private Intent next() {
		return shadowOf(master).getNextStartedActivity();
	}

	@Test
	public void theFourPagesShowStoresCategoriesAllAndFeaturedOffers() {
		start();
		assertNull(next()); // not sent through Splash
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < master.mAdapter.getCount(); i++)
			titles.add(master.mAdapter.getPageTitle(i).toString());
		assertEquals(Arrays.asList("Stores", "Categories", "All Offers", "Featured"), titles);
		assertEquals(Arrays.asList("Fresh Market", "Gadget World", "Style Corner", "Tech Hub"), rows(page(0)));
		assertEquals(Arrays.asList("Electronics", "Fashion", "Groceries"), rows(page(1)));
		assertEquals(10, rows(page(2)).size());
		ListFragment featured = page(3);
		assertEquals(Arrays.asList("Wireless Earbuds", "Ultrabook 14", "Smartphone X2", "Linen Shirt"), rows(featured));
		TextView footer = (TextView) featured.getListView().findViewById(R.id.footerText); // its own footer, not All's
		ServiceRule.waitFor(() -> footer.getText().toString().equals(master.getString(R.string.itemNoMoreItems)));

		tap(featured, 2);
		Intent details = next();
		assertEquals(ItemDetails.class.getName(), details.getComponent().getClassName());
		assertEquals("1001", details.getStringExtra("bargainid"));
		tap(page(1), 1); // Fashion: the stores section on Fashion's stores
		MainActivity main = ServiceRule.next(master, MainActivity.class);
		GridView stores = (GridView) main.findViewById(R.id.storesList);
		ServiceRule.waitFor(() -> stores.getChildCount() == 1 && main.getSupportActionBar().getSelectedNavigationIndex() == 2);
		assertEquals("Style Corner", ((TextView) stores.getChildAt(0).findViewById(R.id.text)).getText().toString());
	}

	@Test
	public void aSearchFiltersTheStoresAndClearingItListsThemAll() {
		start();
		ListFragment stores = page(0);
		master.mSearchView.setQuery("gadget", true);
		waitForRows(stores, "Gadget World");
		assertEquals(1, rows(stores).size());

		master.mSearchView.setQuery("", false);
		waitForRows(stores, "Fresh Market", "Gadget World", "Style Corner", "Tech Hub");
	}

	@Test
	public void theLongPressMenusAndTheSortMenuAct() {
		start();
		ListFragment stores = page(0);
		longPress(stores, 3);
		pick(R.string.mnuLatestBargains);
		Intent items = next();
		assertEquals(Items.class.getName(), items.getComponent().getClassName());
		assertEquals("1", items.getStringExtra("storeid"));
		assertEquals("Tech Hub", items.getStringExtra("storename"));
		longPress(stores, 0);
		pick(R.string.mnuLocationOnMap);
		assertEquals(StoreLocation.class.getName(), next().getComponent().getClassName());

		shadowOf(master).clickMenuItem(2); // Sort
		pick(R.string.mnuHighRating);
		waitForRows(stores, "Tech Hub", "Style Corner", "Gadget World", "Fresh Market");
		longPress(stores, 0);
		pick(R.string.mnuLatestBargains); // the stores' own menu again
		assertEquals("Tech Hub", next().getStringExtra("storename"));

		ListFragment categories = page(1);
		longPress(categories, 0);
		pick(R.string.mnuHighRating);
		waitForRows(categories, "Groceries", "Fashion", "Electronics");
		longPress(categories, 0);
		pick(R.string.mnuMostPopular);
		waitForRows(categories, "Electronics", "Fashion", "Groceries");

		shadowOf(master).clickMenuItem(5); // My shopping list
		assertEquals(4, next().getIntExtra("section", 0));
		shadowOf(master).clickMenuItem(3); // Settings
		assertEquals(3, next().getIntExtra("section", 0));
	}

	@Test
	public void anOfferIsSortedAndAddedToANewShoppingList() {
		start();
		page(1);
		ListFragment all = page(2);
		shadowOf(master).clickMenuItem(2); // Sort
		ShadowDialog.getLatestDialog().findViewById(R.id.mnuPriceAsc).performClick();
		waitForRows(all, "Olive Oil 1L", "Dates Box");

		row(all, 10); // the end of page 1 loads page 2
		ServiceRule.waitFor(() -> all.getListAdapter().getCount() == 13);
		Dialog before = ShadowDialog.getLatestDialog();
		longPress(all, 13); // the footer row: no menu
		assertSame(before, ShadowDialog.getLatestDialog());
		longPress(all, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.mnuAddToShoppingList).performClick();
		Dialog lists = ShadowDialog.getLatestDialog();
		lists.findViewById(R.id.btnAddNewShoppingList).performClick();
		Dialog entry = ShadowDialog.getLatestDialog();
		((EditText) entry.findViewById(R.id.etShoppingListTitle)).setText("Pantry");
		entry.findViewById(R.id.btnSLTSave).performClick();
		final ListView picker = (ListView) lists.findViewById(R.id.lv_shoppinglist);
		ServiceRule.waitFor(() -> picker.getAdapter() != null && picker.getAdapter().getCount() == 1);
		picker.performItemClick(null, 0, picker.getAdapter().getItemId(0));

		Cursor saved = new ShoppingListDatabaseHelper(master).getAllShoppingListItemData((int) picker.getAdapter().getItemId(0));
		assertTrue(saved.moveToFirst());
		assertEquals("Dates Box", saved.getString(1));
		assertEquals("Fresh Market", saved.getString(2));
	}

	@Test
	public void withoutTheServiceMasterShowsNoConnectionToServer() {
		Utils.SERVICE_URL = "http://127.0.0.1:1/";
		start();
		NoConnectionToServer screen = ServiceRule.next(master, NoConnectionToServer.class);
		assertEquals(screen.getString(R.string.msgConnectionError),
				((TextView) screen.findViewById(R.id.txtMsg)).getText().toString());
		// the pages' loads fail with a message, posted from their threads: stores and categories first
		ServiceRule.waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(master.getString(R.string.msgWeAreDoingSomeServerMaintenance), ShadowToast.getTextOfLatestToast());
		master.mPager.setCurrentItem(2); // all and featured offers: msgError each
		ServiceRule.waitFor(() -> ShadowToast.shownToastCount() == 4);
		assertEquals(master.getString(R.string.msgError), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aStoresPageThatFailsIsAskedForAgain() throws Exception {
		start();
		ListFragment stores = page(0);
		final TextView footer = (TextView) stores.getListView().findViewById(R.id.storefooterText);
		ServiceRule.waitFor(() -> footer.getText().toString().equals(master.getString(R.string.itemNoMoreItems)));
		int port = WebService.port();
		WebService.stop();
		ServiceRule.waitFor(() -> row(stores, 4) != null // the end of the list asks for the next page, which fails
				&& footer.getText().toString().equals(master.getString(R.string.itemLoadingItems)));
		WebService.start(port);
		row(stores, 4); // and again
		ServiceRule.waitFor(() -> footer.getText().toString().equals(master.getString(R.string.itemNoMoreItems)));
		int asked = ((StoresFragment) stores).page;
		for (int i = 0; i < 50; i++) { // the end of the list, left on screen, asks for no more pages on its own
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertTrue(((StoresFragment) stores).page <= asked + 1);
	}

	/** A finger held on a row past the long-press time, then lifted: the product menu, and no details or sort menu with it. */
	private void hold(ListFragment list, int position) {
		View row = row(list, position);
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.getListView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() * 2, TimeUnit.MILLISECONDS);
		list.getListView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
		assertNull(next());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	/** Adds the offer whose product menu is on screen to the shopping list shown at row 0 of the picker; returns that list's id. */
	private static int addToFirstList() {
		ShadowDialog.getLatestDialog().findViewById(R.id.mnuAddToShoppingList).performClick();
		final ListView picker = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_shoppinglist);
		ServiceRule.waitFor(() -> picker.getAdapter() != null && picker.getAdapter().getCount() == 1);
		picker.performItemClick(null, 0, picker.getAdapter().getItemId(0));
		return (int) picker.getAdapter().getItemId(0);
	}

	/** Picks titleId from the context menu that open shows, a new one. */
	private static void pickFrom(Runnable open, int titleId) {
		Dialog before = ShadowDialog.getLatestDialog();
		open.run();
		assertNotSame(before, ShadowDialog.getLatestDialog());
		pick(titleId);
	}

	@Test
	public void theOffersPagesLongPressAddsForTheSignedInUserAndTheirSortMenusOpen() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("username", "sara").putString("userid", "2").commit(); // sara signed in
		start();
		new ShoppingListDatabaseHelper(master).insertShoppingList("Pantry", false, 2, "sara", false, 0);
		page(1);
		AllFragment all = (AllFragment) page(2);
		hold(all, 1);
		Cursor saved = new ShoppingListDatabaseHelper(master).getAllShoppingListItemData(addToFirstList());
		assertTrue(saved.moveToFirst());
		assertEquals("Wireless Earbuds", saved.getString(1));
		assertEquals(2, saved.getInt(7)); // the signed-in user
		assertEquals("sara", saved.getString(8));
		saved.close();

		FeaturedFragment featured = (FeaturedFragment) page(3);
		Dialog before = ShadowDialog.getLatestDialog();
		longPress(featured, 4); // the footer row: no menu
		assertSame(before, ShadowDialog.getLatestDialog());
		hold(featured, 2);
		saved = new ShoppingListDatabaseHelper(master).getAllShoppingListItemData(addToFirstList());
		assertTrue(saved.moveToLast());
		assertEquals("Smartphone X2", saved.getString(1));
		assertEquals(2, saved.getInt(7));
		assertEquals("sara", saved.getString(8));
		saved.close();

		pickFrom(() -> featured.openSortingMenu(featured), R.string.mnuPriceAsc);
		waitForRows(featured, "Linen Shirt", "Wireless Earbuds", "Smartphone X2", "Ultrabook 14");
		pickFrom(() -> featured.openSortingMenu(featured), R.string.mnuNew);
		waitForRows(featured, "Wireless Earbuds", "Ultrabook 14", "Smartphone X2", "Linen Shirt");
		master.mPager.setCurrentItem(2);
		pickFrom(() -> all.openSortingMenu(all), R.string.mnuPriceAsc);
		waitForRows(all, "Olive Oil 1L", "Dates Box");
	}

	@Test
	public void allOffersAskAgainForAPageThatFailedAndKeepOneSearchHeader() throws Exception {
		start();
		page(1);
		final ListFragment all = page(2);
		int port = WebService.port();
		WebService.stop();
		row(all, 10); // the end of page 1 asks for page 2: no answer
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		WebService.start(port);

		row(all, 0);
		ListView list = all.getListView();
		while (list.getLastVisiblePosition() < list.getCount() - 1)
			list.scrollListBy(list.getHeight() / 2); // down to the end again: page 2 asked for once more
		master.mPager.setCurrentItem(0); // and the user turns to the stores before it comes
		ServiceRule.waitFor(() -> all.getListAdapter().getCount() == 13);
		master.mPager.setCurrentItem(2);
		assertEquals(13, rows(all).size());
		int headers = 0;
		for (int i = 0; i < master.mPager.getChildCount(); i++)
			if (master.mPager.getChildAt(i).findViewById(R.id.txtsearch) != null)
				headers++;
		assertEquals(1, headers); // All's view was made twice
	}

	@Test
	public void theOffersPagesMadeOfflineLoadWhenTheNetworkReturnsAndSurviveARotation() throws Exception {
		ActivityController<Master> controller = Robolectric.buildActivity(Master.class,
				new Intent(RuntimeEnvironment.getApplication(), Master.class)).setup();
		master = controller.get();
		ConnectivityManager cm = (ConnectivityManager) master.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		master.mPager.setCurrentItem(3); // the offers pages are made offline
		ShadowLooper.idleMainLooper();
		shadowOf(cm).setActiveNetworkInfo(network);
		shadowOf(master).clickMenuItem(2); // Sort, once the network is back
		ShadowDialog.getLatestDialog().findViewById(R.id.mnuNew).performClick();
		final ListFragment featured = master.mAdapter.getFragment(3);
		ServiceRule.waitFor(() -> featured.getListAdapter() != null);
		waitForRows(featured, "Wireless Earbuds", "Ultrabook 14", "Smartphone X2", "Linen Shirt");
		master.mPager.setCurrentItem(2);
		shadowOf(master).clickMenuItem(2);
		ShadowDialog.getLatestDialog().findViewById(R.id.mnuNew).performClick();
		ListFragment all = master.mAdapter.getFragment(2);
		ServiceRule.waitFor(() -> all.getListAdapter() != null && all.getListAdapter().getCount() == 10);
		shadowOf(cm).setActiveNetworkInfo(null);
		row(all, 10); // offline at the end of the list: its own footer says so, not Featured's (made first)
		assertEquals(master.getString(R.string.msgThenetworkIsCurrentlyUnavailable),
				((TextView) all.getListView().findViewById(R.id.footerText)).getText().toString());
		shadowOf(cm).setActiveNetworkInfo(network);

		// both offers pages load again as the screen turns
		master.mPager.setCurrentItem(3);
		shadowOf(master).clickMenuItem(2);
		ShadowDialog.getLatestDialog().findViewById(R.id.mnuNew).performClick();
		master.mPager.setCurrentItem(2);
		shadowOf(master).clickMenuItem(2);
		ShadowDialog.getLatestDialog().findViewById(R.id.mnuPriceAsc).performClick();
		Thread.sleep(500); // their answers come, to be shown after the turn
		controller.recreate();
		master = controller.get();
		master.mPager.setCurrentItem(3);
		master.mPager.setCurrentItem(2);
		final ListFragment turned = master.mAdapter.getFragment(2);
		ServiceRule.waitFor(() -> turned.getListAdapter() != null);
		waitForRows(turned, "Olive Oil 1L", "Dates Box");
		shadowOf(master).clickMenuItem(2); // the turned screen's own All page sorts
		ShadowDialog.getLatestDialog().findViewById(R.id.mnuPriceDesc).performClick();
		waitForRows(turned, "Gaming Laptop 17", "Ultrabook 14");
	}
}
