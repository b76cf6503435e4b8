/*
 * Tests the MyShoppingListItems screen on a database seeded through ShoppingListDatabaseHelper,
 * with 20 items in a new list, opened by a long "shoppinglistid" extra. The first test adds items
 * by button and by editor action, moves, checks and removes rows, and opens a bargain's details.
 * The second scrolls, then checks which rows show the store line and that a details tap moves the
 * bargain's hit rank. items() reads the stored rows back as one string, so the final state is
 * compared in a single assertion. Looper idling between steps lets posted and delayed work run
 * before each check.
 */
package com.fendevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;

import com.mobeta.android.dslv.DragSortListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/** The items of a list, as MyShoppingList opens it (a long "shoppinglistid"). */
@RunWith(RobolectricTestRunner.class)
public class MyShoppingListItemsTest {
	@Rule
	public ServiceRule service = new ServiceRule();

	ShoppingListDatabaseHelper db = new ShoppingListDatabaseHelper(RuntimeEnvironment.getApplication());

	/** The list's items in their order, a checked one marked with "+". */
	String items(int list) {
		String items = "";
		// Cursor column 1 is the name, column 4 equal to 1 adds "+", and column 3 must equal the
		// cursor position or "@" and its value is added. For example, a checked Bread at position
		// 19 with column 3 at 19 reads "Bread+", but with column 3 at 21 it reads "Bread+@21".
		for (Cursor c = db.getAllShoppingListItemData(list); c.moveToNext();)
			items += c.getString(1) + (c.getInt(4) == 1 ? "+" : "") + (c.getInt(3) == c.getPosition() ? " " : "@" + c.getInt(3) + " ");
		// trim drops the space left after the last item.
		return items.trim();
	}

	@Test
	public void itemsAreAddedCheckedMovedAndRemovedAndABargainOpensItsDetails() {
		int list = (int) db.insertShoppingList("Weekend", false, 1, "demo", false, 0);
		// Items i0 to i19 get positions 0 to 19; only i0 carries bargain id 1010, the rest -1.
		for (int i = 0; i < 20; i++)
			db.insertShoppingListItem("i" + i, null, false, 1, "demo", list, i == 0 ? 1010 : -1, i);
		MyShoppingListItems screen = Robolectric.buildActivity(MyShoppingListItems.class,
				new Intent(RuntimeEnvironment.getApplication(), MyShoppingListItems.class).putExtra("shoppinglistid", (long) list))
				.setup().get();
		// One second of looper time lets the screen finish loading its rows.
		shadowOf(screen.getMainLooper()).idleFor(Duration.ofSeconds(1));
		DragSortListView view = (DragSortListView) screen.findViewById(R.id.lv_shoppinglistitems);

		// Row 0 is i0, the only bargain, so its details link must carry "1010".
		view.getChildAt(0).findViewById(R.id.viewDetials).performClick();
		Intent details = shadowOf(screen).getNextStartedActivity();
		assertEquals(ItemDetails.class.getName(), details.getComponent().getClassName());
		assertEquals("1010", details.getStringExtra("bargainid"));

		EditText item = (EditText) screen.findViewById(R.id.etItem);
		item.setText("Milk");
		screen.findViewById(R.id.btnAddItem).performClick();
		ShadowLooper.idleMainLooper();
		item.setText("Bread");
		item.onEditorAction(MyShoppingListItems.NEW);
		// Milk, added first, lands at position 20 and Bread at 21; each idle lets an add finish
		// before the next step.
		ShadowLooper.idleMainLooper();

		view.setSelection(21);
		shadowOf(screen.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// With 22 rows the list has scrolled, so child indexes below must subtract the first
		// visible position.
		assertTrue(view.getFirstVisiblePosition() > 0);
		// Bread moves above Milk, then the click on position 20 checks Bread, and removing
		// position 19 drops i19.
		view.moveItem(21, 20);
		shadowOf(screen.getMainLooper()).idleFor(Duration.ofSeconds(1));
		view.performItemClick(view.getChildAt(20 - view.getFirstVisiblePosition()), 20, view.getItemIdAtPosition(20));
		view.removeItem(19);
		shadowOf(screen.getMainLooper()).idleFor(Duration.ofSeconds(1));

		// 21 rows remain, each at a position equal to its column 3, so no "@" appears: i0 to i18,
		// then the checked Bread and Milk.
		assertEquals("i0 i1 i2 i3 i4 i5 i6 i7 i8 i9 i10 i11 i12 i13 i14 i15 i16 i17 i18 Bread+ Milk", items(list));
	}

	@Test
	public void aScrolledListShowsEachRowsStoreAndABargainCountsItsHit() throws Exception {
		int list = (int) db.insertShoppingList("Week", false, 1, "demo", false, 0);
		for (int i = 0; i < 20; i++)
			db.insertShoppingListItem("i" + i, i < 10 ? null : "Tech Hub", false, 1, "demo", list, i == 19 ? 1014 : -1, i);
		MyShoppingListItems screen = Robolectric.buildActivity(MyShoppingListItems.class,
				new Intent(RuntimeEnvironment.getApplication(), MyShoppingListItems.class).putExtra("shoppinglistid", (long) list))
				.setup().get();
		shadowOf(screen.getMainLooper()).idleFor(Duration.ofSeconds(1));
		DragSortListView view = (DragSortListView) screen.findViewById(R.id.lv_shoppinglistitems);

		for (int p : new int[] { 10, 19 }) { // the second step gets the rows that the first let go
			view.setSelection(p);
			shadowOf(screen.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertTrue(view.getFirstVisiblePosition() > 10);
		// Rows before position 10 must hide the store line and later rows must show it, even when
		// a view is reused from an earlier row.
		for (int c = 0, p = view.getFirstVisiblePosition(); c < view.getChildCount(); c++, p++) // recycled rows too
			assertEquals("row " + p, p >= 10 ? View.VISIBLE : View.GONE, view.getChildAt(c).findViewById(R.id.tv_shoppinglist_date).getVisibility());

		// i19's details tap is expected to count a hit for bargain 1014 on the service; waitFor
		// polls until 1014 ranks above 1012.
		view.getChildAt(19 - view.getFirstVisiblePosition()).findViewById(R.id.viewDetials).performClick();
		ServiceRule.waitFor(() -> AllItemsTest.rank("1014") < AllItemsTest.rank("1012")); // they had equal hits, the lower id first
	}
}
