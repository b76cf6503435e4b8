/*
 * Starts Newbargains by intent with the test web service running and checks the rows its adapter
 * builds. It then taps row 5 and follows the Items screen that starts, until its grid holds one
 * bargain.
 */
package com.fendevia;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Newbargains, started by intent, lists dynamicproduct.php (through the proxy) and opens Items on a tap. */
@RunWith(RobolectricTestRunner.class)
public class NewbargainsTest {
	@Rule
	public ServiceRule service = new ServiceRule();

	/**
	 * Asks the adapter for a fresh view instead of a laid-out child, so any position can be read
	 * without scrolling to it.
	 */
	private static String text(AdapterView<?> list, int position, int id) {
		return ((TextView) ((ListAdapter) list.getAdapter()).getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void theNewBargainsAreListedAndATapOpensTheBargainInItems() {
		Newbargains screen = Robolectric.buildActivity(Newbargains.class,
				new Intent(RuntimeEnvironment.getApplication(), Newbargains.class)).setup().get();
		assertEquals(13, screen.getListAdapter().getCount());
		assertEquals("Smart Watch(Tech Hub)", text(screen.getListView(), 0, R.id.text));
		assertEquals("Large screen, 128 GB", text(screen.getListView(), 5, R.id.subtext));

		screen.getListView().setSelection(5);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // lays row 5 out at the top
		// After setSelection(5) row 5 is the first visible child, so child 0 is passed as its
		// view, with position and id 5.
		screen.getListView().performItemClick(screen.getListView().getChildAt(0), 5, 5);
		final Items items = ServiceRule.next(screen, Items.class);
		final GridView grid = (GridView) items.findViewById(R.id.items_list);
		// The Items grid is filled only after the app's request returns, so the test polls until
		// an adapter exists and holds exactly one row.
		ServiceRule.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
		assertEquals("Smartphone X2", text(grid, 0, R.id.text));
	}
}
