/*
 * Exercises the Categories screen against the web service. It walks from the top level through a
 * parent category to a leaf, where Items lists the offers. It also checks the search and sort
 * buttons and the back button, and a reload after the first load fails. rows waits until the
 * list's first text is the expected one and then reads every row through the adapter. tap lays the
 * rows out, clicks one, and takes the started screen from ServiceRule.next. That screen must be of
 * the class given.
 */
package com.fendevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Categories (Main's categories button) down to a leaf's offers in Items; its search and sort. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {
	@Rule
	public ServiceRule service = new ServiceRule();

	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup() takes the activity through create, start and resume, so the first load has
		// already started when it returns.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The texts of the rows of list (id text), once it shows first. */
	private static List<String> rows(final AdapterView<?> list, final String first) {
		// Waiting on the first row's text, not only the count, keeps the check from reading the
		// list from before a search or sort. Rows from a new load are read only after they arrive.
		ServiceRule.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && texts(list).get(0).equals(first));
		return texts(list);
	}

	/**
	 * Builds each row from the adapter instead of reading the list's children, so rows that are
	 * not laid out still count. Each row must hold a TextView with id text.
	 */
	private static List<String> texts(AdapterView<?> list) {
		List<String> texts = new ArrayList<String>();
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			texts.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.text)).getText().toString());
		return texts;
	}

	/** Taps row position and starts the screen that it opens, which must be screen. */
	private static <T extends Activity> T tap(Categories from, int position, Class<T> screen) {
		// Without this layout pass the list has no children yet, and getChildAt(position) would be
		// null.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // lays the rows out
		from.getListView().performItemClick(from.getListView().getChildAt(position), position, position);
		return ServiceRule.next(from, screen);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text sizes
	public void aParentOpensItsChildrenAndALeafItsOffers() {
		Categories top = start(Categories.class, new Intent(RuntimeEnvironment.getApplication(), Categories.class));
		assertEquals("Categories", ((TextView) top.findViewById(R.id.titleHeader)).getText().toString());
		TextView back = (TextView) top.findViewById(R.id.backButton); // its word fits the title bar
		// The label's line height must fit in the view's height minus its compound top and bottom
		// padding. Otherwise the word would be clipped in the title bar.
		assertTrue(back.getLineHeight() <= back.getHeight() - back.getCompoundPaddingTop() - back.getCompoundPaddingBottom());
		assertEquals(Arrays.asList("Electronics", "Fashion", "Groceries"), rows(top.getListView(), "Electronics"));

		// Electronics, at row 0, has children and opens another Categories. Phones, at row 1 of
		// that screen, is a leaf and opens Items with its two offers.
		Categories electronics = tap(top, 0, Categories.class);
		assertEquals(Arrays.asList("Laptops", "Phones"), rows(electronics.getListView(), "Laptops"));

		Items offers = tap(electronics, 1, Items.class);
		assertEquals(Arrays.asList("Smartphone X2", "Budget Phone A1"),
				rows((AdapterView<?>) offers.findViewById(R.id.items_list), "Smartphone X2"));
	}

	@Test
	public void theSearchAndSortButtonsReloadTheList() {
		Categories top = start(Categories.class, new Intent(RuntimeEnvironment.getApplication(), Categories.class));
		rows(top.getListView(), "Electronics");
		((EditText) top.findViewById(R.id.txtsearch)).setText("fash");
		top.findViewById(R.id.btnsearch).performClick();
		assertEquals(Arrays.asList("Fashion"), rows(top.getListView(), "Fashion"));

		((EditText) top.findViewById(R.id.txtsearch)).setText("");
		top.findViewById(R.id.btnsearch).performClick();
		rows(top.getListView(), "Electronics");
		top.findViewById(R.id.btnsort).performClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		// Row 1 of the sort dialog's list orders by rating, giving Groceries, Fashion,
		// Electronics.
		menu.getListView().performItemClick(null, 1, 1); // High rating
		assertEquals(Arrays.asList("Groceries", "Fashion", "Electronics"), rows(top.getListView(), "Groceries"));
		top.findViewById(R.id.backButton).performClick();
		assertEquals(true, top.isFinishing());
	}

	@Test
	public void aTurnAfterAFailedLoadLoadsTheCategories() {
		String service = Utils.SERVICE_URL;
		// Port 1 on the local host has no listener, so the first load fails.
		Utils.SERVICE_URL = "http://127.0.0.1:1/"; // no service when the screen opens
		ActivityController<Categories> top = Robolectric.buildActivity(Categories.class,
				new Intent(RuntimeEnvironment.getApplication(), Categories.class)).setup();
		// The progress dialog closing marks the end of the failed load.
		ServiceRule.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		Utils.SERVICE_URL = service;
		// recreate rebuilds the screen with the real address restored, and that load fills the
		// list.
		top.recreate();
		assertEquals(Arrays.asList("Electronics", "Fashion", "Groceries"), rows(top.get().getListView(), "Electronics"));
	}
}
