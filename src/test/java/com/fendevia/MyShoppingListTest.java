/*
 * Drives MainActivity's "my shopping lists" section with the test web service running. A list is
 * created through the title dialog, then opened, renamed, given an item, reloaded, shared and
 * deleted. The static helpers contextMenu, title and text are also used by other tests. Each
 * helper flushes the main looper after its click, so the dialog, adapter or started activity it
 * causes is ready before the next step reads it.
 */
package com.fendevia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The shopping lists of MainActivity's drawer row "my shopping lists". */
@RunWith(RobolectricTestRunner.class)
public class MyShoppingListTest {
	@Rule
	public ServiceRule service = new ServiceRule();

	/** Long-presses row and picks the context menu's item (0 edit, 1 share, 2 delete, 3 cancel). */
	static void contextMenu(ListView list, int row, int item) {
		// Robolectric does not lay out list rows on its own, so the rows are populated first and
		// getChildAt(row) has a view to long-press.
		shadowOf(list).populateItems();
		list.showContextMenuForChild(list.getChildAt(row));
		ShadowLooper.idleMainLooper();
		// The context menu appears as an AlertDialog, so its items are reached through the latest
		// dialog's own ListView.
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		shadowOf(menu).populateItems();
		shadowOf(menu).performItemClick(item);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Fills in the title of the latest dialog and presses its save button; the same dialog serves
	 * both a new list and a rename.
	 */
	static void title(String title) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.etShoppingListTitle)).setText(title);
		dialog.findViewById(R.id.btnSLTSave).performClick();
		ShadowLooper.idleMainLooper();
	}

	static String text(ListView list, int row, int id) {
		shadowOf(list).populateItems();
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	@Test
	public void aListIsAddedOpenedRenamedCountedSharedAndDeleted() {
		ServiceRule.signIn();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.dr_myshoppinglist).performClick();
		ShadowLooper.idleMainLooper();
		ListView lists = (ListView) home.findViewById(R.id.lv_shoppinglist);

		home.findViewById(R.id.btnAddNewShoppingList).performClick();
		title("Weekend");
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(MyShoppingListItems.class.getName(), opened.getComponent().getClassName());
		// The id is kept so the later row tap and share action can be checked against the same
		// list.
		long id = opened.getLongExtra("shoppinglistid", 0);
		assertEquals("Weekend", text(lists, 0, R.id.tv_shoppinglist_name));
		assertEquals(home.getString(R.string.tvNoItems), text(lists, 0, R.id.tv_shoppinglist_date));

		lists.performItemClick(lists.getChildAt(0), 0, lists.getItemIdAtPosition(0));
		assertEquals(id, shadowOf(home).getNextStartedActivity().getLongExtra("shoppinglistid", 0));

		contextMenu(lists, 0, 0);
		title("Party");
		// The item is written straight to the database, so only the menu_load refresh below can
		// make the row read "1" items.
		new ShoppingListDatabaseHelper(home).insertShoppingListItem("Tea", null, false, 1, "demo", (int) id, -1, 0);
		shadowOf(home).clickMenuItem(R.id.menu_load);
		ShadowLooper.idleMainLooper();
		assertEquals("Party", text(lists, 0, R.id.tv_shoppinglist_name));
		assertEquals("1 " + home.getString(R.string.tvItems), text(lists, 0, R.id.tv_shoppinglist_date));

		contextMenu(lists, 0, 1);
		Intent share = shadowOf(home).getNextStartedActivity();
		assertEquals(MyFriendsList.class.getName(), share.getComponent().getClassName());
		// The share intent carries the id as an int extra, while the open intent carried a long,
		// hence the cast on the expected value.
		assertEquals((int) id, share.getIntExtra("shoppinglistid", 0));

		contextMenu(lists, 0, 2);
		assertEquals(0, lists.getCount());
	}
}
