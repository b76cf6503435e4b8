/*
 * Drives MainActivity's first section, the recent offers grid, against the web service at
 * Utils.SERVICE_URL. The tests cover paging, the category filter, search, sort, hit counting, the
 * offline messages, and retries after the service stops. Grid loads run on worker threads, so each
 * check goes through settle. settle waits for MainActivityTest.loaded() and for the asked
 * condition together, the way a user waits. The static helpers settle, rotateWhileLoading and find
 * are shared with DealOfTheDayTest and DrawerTest. The tests stop the service with
 * WebService.stop(), then start it again on a new port and store that address in Utils.SERVICE_URL
 * before the next call.
 */
package com.fendevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import webservice.WebService;

/** The recent offers (AllItems) that MainActivity shows first. */
@RunWith(RobolectricTestRunner.class)
public class AllItemsTest {
	@Rule
	public ServiceRule service = new ServiceRule();

	/** The Arabic offers are 26, the English 13: Arabic shows a second page of 25. */
	static void arabic() {
		// commit() writes synchronously, so the screen built next already reads "0".
		// Utils.CurrentLanguage otherwise falls back to "1", English.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("language", "0").commit();
	}

	@Test
	public void recentOffersPageFilterSearchAndSort() {
		arabic();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final GridView grid = (GridView) main.findViewById(R.id.items_list);
		// With 26 Arabic offers the first page holds 25. Waiting on the first cell's name as well
		// as the count ensures the rows are laid out, not only counted by the adapter.
		settle(() -> grid.getCount() == 25 && "خبز عربي".equals(first(grid)));

		// Selecting the last position, 24 of 0..24, reaches the end of the grid and asks for page
		// 2. That page holds the one offer left, so the count becomes 26 and the footer shows the
		// no-more-items text.
		grid.setSelection(24);
		settle(() -> grid.getCount() == 26);
		assertEquals(main.getString(R.string.itemNoMoreItems), ((TextView) main.findViewById(R.id.footerText)).getText().toString());

		// find walks the decor view depth first and returns the first Spinner it meets, which is
		// the category spinner here.
		Spinner categories = find(main.getWindow().getDecorView(), Spinner.class);
		assertEquals("أزياء", ((TextView) categories.getAdapter().getView(2, null, categories)).getText().toString());
		// Category position 2 narrows the grid from 26 offers to 4.
		categories.setSelection(2);
		settle(() -> grid.getCount() == 4);

		// The fragment's mSearchView field is read directly. setQuery with submit true runs the
		// search inside the chosen category, and two of its four offers match.
		SearchView search = ((AllItems) main.getSupportFragmentManager().findFragmentById(R.id.content_frame)).mSearchView;
		search.setQuery("قميص", true);
		settle(() -> grid.getCount() == 2 && "قميص قطن".equals(first(grid)));

		shadowOf(main).clickMenuItem(R.id.menu_sort);
		View sort = ShadowDialog.getLatestDialog().getWindow().getDecorView(); // the rows' words, as sortBy 5 and 6 order
		assertEquals(main.getString(R.string.mnuMostPopular), find(sort.findViewById(R.id.mnuItemNameAsc), TextView.class).getText().toString());
		assertEquals(main.getString(R.string.mnuHighRating), find(sort.findViewById(R.id.mnuItemNameDesc), TextView.class).getText().toString());
		// Price descending puts "قميص كتان" ahead of the other match.
		sort.findViewById(R.id.mnuPriceDesc).performClick();
		settle(() -> "قميص كتان".equals(first(grid)));

		// Clearing the query without submitting still reloads, and the grid returns to the
		// category's 4 offers rather than all 26.
		search.setQuery("", false);
		settle(() -> grid.getCount() == 4);
	}

	@Test
	public void aTapCountsAHitAndOpensTheDetails() throws Exception {
		arabic();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final GridView grid = (GridView) main.findViewById(R.id.items_list);
		settle(() -> grid.getCount() == 25 && "خبز عربي".equals(first(grid)));
		// rank reads the service's most-popular order (so=5) directly, so it shows the hit counts
		// before any tap.
		assertTrue(rank("1012") < rank("1014")); // equal hits: the lower id first

		// The first cell holds bargain 1014. The tap starts ItemDetails with its id and name, and
		// the service's count of that hit then lifts 1014 above 1012.
		grid.performItemClick(grid.getChildAt(0), 0, 0);

		Intent details = shadowOf(main).getNextStartedActivity();
		assertEquals(ItemDetails.class.getName(), details.getComponent().getClassName());
		assertEquals("1014", details.getStringExtra("bargainid"));
		assertEquals("خبز عربي", details.getStringExtra("itemName"));
		settle(() -> rank("1014") < rank("1012"));
	}

	@Test
	public void offlineTheEndOfTheGridAndASearchSayTheNetworkIsMissing() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final GridView grid = (GridView) main.findViewById(R.id.items_list);
		// No language is set here, so the English list of 13 offers loads.
		settle(() -> grid.getCount() == 13 && "Smart Watch".equals(first(grid))); // English, the default
		// With no active network, Utils.isNetworkAvailable returns false, because it needs a
		// non-null, connected NetworkInfo.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		// Reaching the end while offline sets the footer text and does not ask for a page. A
		// submitted search shows an alert instead of loading.
		grid.setSelection(12);
		settle(() -> main.getString(R.string.msgThenetworkIsCurrentlyUnavailable)
				.equals(((TextView) main.findViewById(R.id.footerText)).getText().toString()));
		((AllItems) main.getSupportFragmentManager().findFragmentById(R.id.content_frame)).mSearchView.setQuery("shirt", true);

		assertEquals(main.getString(R.string.msgConnectionError), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The failed search leaves the 13 rows already shown in place.
		assertEquals(13, grid.getCount());
	}

	/** The service down at a refresh, at the next page and at a rotation: the spinner goes and each is tried again. */
	@Test
	public void aRefreshOrANextPageThatFailsIsTriedAgain() throws Exception {
		arabic();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		final GridView grid = (GridView) main.findViewById(R.id.items_list);
		settle(() -> grid.getCount() == 25);

		// The refresh fails because the service is down. Success here means the spinner leaves the
		// refresh menu item, so its action view becomes null again.
		WebService.stop();
		shadowOf(main).clickMenuItem(R.id.menu_load);
		settle(() -> AllItems.refreshMenuItem.getActionView() == null);
		grid.setSelection(24);
		// settle with a true condition only waits for the worker threads, so the failed page
		// request finishes before the service comes back.
		settle(() -> true);
		// Port 0 lets WebService pick a free port. The new address goes into Utils.SERVICE_URL,
		// which the later calls build their URLs from.
		Utils.SERVICE_URL = WebService.start(0);
		grid.setSelection(24);
		// The same page is asked again and now arrives, growing the grid from 25 to 26.
		settle(() -> grid.getCount() == 26);

		WebService.stop(); // a failed refresh keeps the page of the rows shown
		shadowOf(main).clickMenuItem(R.id.menu_load);
		settle(() -> AllItems.refreshMenuItem.getActionView() == null);
		Utils.SERVICE_URL = WebService.start(0);
		grid.setSelection(25);
		settle(() -> true);
		ServiceRule.waitFor(() -> true);
		// After the failed refresh, reaching the end of the grid again must not add rows, so the
		// count stays at 26.
		assertEquals(26, grid.getCount());

		WebService.stop();
		shadowOf(main).clickMenuItem(R.id.menu_load);
		// The refresh fails while the screen is rotated. The rebuilt screen shows the maintenance
		// toast.
		rotateWhileLoading(controller);
		ServiceRule.waitForToast(R.string.msgWeAreDoingSomeServerMaintenance);
	}

	/** Rotates the screen once the app's worker threads have posted what they got, before the screen takes it. */
	static void rotateWhileLoading(ActivityController<?> controller) throws InterruptedException {
		// Polls every 20 ms until the worker threads have posted their results. recreate then
		// destroys and rebuilds the activity before the old screen handles them.
		while (!MainActivityTest.loaded())
			Thread.sleep(20);
		controller.recreate();
	}

	/** Waits until the app's worker threads are done and the screen shows what is asked, as a user waits. */
	static void settle(Callable<Boolean> shown) {
		// Requiring loaded() as well keeps a condition that already holds from ending the wait
		// while a load is still running.
		ServiceRule.waitFor(() -> MainActivityTest.loaded() && shown.call());
	}

	/** The place of a bargain among the most popular (so=5). */
	static int rank(String id) throws Exception {
		// Uses JSONfunctions directly, with language 0, sort 5 and page size 50. One page of 50
		// covers all 26 Arabic offers, and -1 means the id is absent.
		JSONArray rows = JSONfunctions.getJSONfromURL(Utils.SERVICE_URL
				+ "Handler.ashx?srv=items&lang=0&so=5&ps=50&page=1").getJSONArray("product");
		for (int i = 0; i < rows.length(); i++)
			if (rows.getJSONObject(i).getString("ID").equals(id))
				return i;
		return -1;
	}

	/** The name on the first cell of the grid. */
	static String first(GridView grid) {
		// Returns "" before any cell is laid out, so the checks that compare names keep waiting
		// instead of failing.
		return grid.getChildCount() == 0 ? "" : ((TextView) grid.getChildAt(0).findViewById(R.id.text)).getText().toString();
	}

	/**
	 * Depth-first search that counts the starting view itself. It returns the first view of class
	 * c, or null if there is none.
	 */
	static <T extends View> T find(View v, Class<T> c) {
		if (c.isInstance(v))
			return c.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), c);
				if (t != null)
					return t;
			}
		return null;
	}
}
