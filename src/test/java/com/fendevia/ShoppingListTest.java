/*
 * Exercises the ShoppingList screen's add, tap-to-strike and context-menu delete. It also checks
 * that DBAdapter's rebuild of its own table leaves ShoppingListDatabaseHelper's list and item
 * intact in the same database.
 */
package com.fendevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Paint;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The old shopping list (DBAdapter) and its share of the database file with ShoppingListDatabaseHelper. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingListTest {
	/**
	 * JUnit makes a new instance for each test method, so each test starts from a freshly built
	 * screen.
	 */
	ShoppingList screen = Robolectric.buildActivity(ShoppingList.class).setup().get();

	void add(String item) {
		((EditText) screen.findViewById(R.id.txtadd)).setText(item);
		screen.findViewById(R.id.btnadd).performClick();
	}

	/**
	 * Populates the list before reading it, so rows added since the last layout have child views.
	 */
	TextView row(int position) {
		ListView list = screen.getListView();
		shadowOf(list).populateItems();
		return (TextView) list.getChildAt(position).findViewById(R.id.text);
	}

	void delete(int position) {
		// Reuses MyShoppingListTest's long-press helper; on this screen menu item 0 is the delete.
		MyShoppingListTest.contextMenu(screen.getListView(), position, 0); // Delete Item
	}

	@Test
	public void anItemIsAddedStruckThroughAndDeleted() {
		add("Milk");
		add("Bread");
		screen.getListView().performItemClick(row(0), 0, 0);

		// Tapping row 0 sets the strike-through flag on that row only; row 1 must stay plain.
		assertTrue((row(0).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals(0, row(1).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);

		delete(0);

		assertEquals(1, screen.getListView().getCount());
		assertEquals("Bread", row(0).getText().toString());
	}

	@Test
	public void theTwoHelpersKeepEachOthersData() {
		add("Milk"); // DBAdapter opened the fresh file first
		ShoppingListDatabaseHelper helper = new ShoppingListDatabaseHelper(screen);
		int list = (int) helper.insertShoppingList("Weekend", false, 1, "demo", false, 0);
		helper.insertShoppingListItem("Tea", null, false, 1, "demo", list, -1, 0);
		add("Bread");

		delete(0); // DBAdapter rebuilds its table

		assertEquals("Bread", row(0).getText().toString());
		// One list and one item survive the rebuild, so the rebuild touched only DBAdapter's
		// table.
		assertEquals(1, helper.getAllShoppingListData().getCount());
		assertEquals("Weekend", helper.getShoppingListName(list));
		assertEquals(1, helper.getShoppingListItemsCount(String.valueOf(list)));
	}
}
