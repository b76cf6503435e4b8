/*
 * Shares a local list with a friend through MyFriendsList and checks both outcomes. With the
 * service up, the row's shared flag becomes 1 and the service returns the list and its items under
 * the shared id. With the service stopped, a toast reports the failure, the screen stays open and
 * the flag stays 0. Before each test a fresh list is inserted with one bargain item and one
 * checked item.
 */
package com.fendevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** A list shared with friends through MyFriendsList, from MyShoppingListItems's refresh. */
@RunWith(RobolectricTestRunner.class)
public class ShareShoppingListTest {
	@Rule
	public ServiceRule service = new ServiceRule();

	/**
	 * Uses the application's database, the same one the activities open.
	 */
	ShoppingListDatabaseHelper db = new ShoppingListDatabaseHelper(RuntimeEnvironment.getApplication());
	int list;

	@Before
	public void signedInWithAList() {
		ServiceRule.signIn();
		// insertShoppingList returns a long row id; it is narrowed because the item inserts take
		// the list id as an int.
		list = (int) db.insertShoppingList("Party", false, 1, "demo", false, 0);
		db.insertShoppingListItem("Arabica Coffee 1kg", "Fresh Market", false, 1, "demo", list, 1010, 0);
		// The second item is checked, with -1 as bargain id and sort order 1; the sharing test
		// reads exactly these values back from the service.
		db.insertShoppingListItem("Cake", null, true, 1, "demo", list, -1, 1);
	}

	/** MyFriendsList as the list's refresh opens it, with a friend added. */
	MyFriendsList friends() {
		final MyShoppingListItems items = Robolectric.buildActivity(MyShoppingListItems.class,
				new Intent(RuntimeEnvironment.getApplication(), MyShoppingListItems.class).putExtra("shoppinglistid", (long) list))
				.setup().get();
		shadowOf(items).clickMenuItem(R.id.menu_load);
		// The refresh starts MyFriendsList only after its request returns, so the test polls for a
		// started activity instead of idling once.
		ServiceRule.waitFor(() -> shadowOf(items).peekNextStartedActivity() != null);
		assertFalse(items.isFinishing());
		MyFriendsList screen = ServiceRule.next(items, MyFriendsList.class);
		((EditText) screen.findViewById(R.id.etFriend)).setText("sara@example.com");
		screen.findViewById(R.id.btnAddFriend).performClick();
		// Lets the work posted by the add-friend click run for a simulated second.
		shadowOf(screen.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return screen;
	}

	@Test
	public void aListIsSharedAndFoundOnTheService() throws Exception {
		final MyFriendsList screen = friends();
		screen.findViewById(R.id.btnShare).performClick();
		ServiceRule.waitFor(() -> screen.isFinishing());

		Cursor row = db.getShoppingListDataById(list);
		row.moveToFirst();
		// Column 5 is read as the shared flag and column 6 as the shared id, as both tests use
		// them.
		assertEquals(1, row.getInt(5));
		String shared = Utils.SERVICE_URL + "Handler.ashx?lang=1&os=1&sharedShoppingListId=" + row.getInt(6) + "&srv=";
		assertEquals("Party", JSONfunctions.getJSONfromURL(shared + "gssl").getJSONArray("shoppinglist").getJSONObject(0).getString("Name"));
		// Index 1 is Cake, the second item inserted, returned with its flags unchanged.
		JSONObject cake = JSONfunctions.getJSONfromURL(shared + "gssli").getJSONArray("shoppinglistitems").getJSONObject(1);
		assertEquals("Cake true -1 1", cake.getString("Item") + " " + cake.getString("Checked") + " "
				+ cake.getString("BargainID") + " " + cake.getString("SortOrder"));
	}

	@Test
	public void aListTheServiceDoesNotTakeStaysUnshared() {
		MyFriendsList screen = friends();
		// after() stops the service and clears the proxy properties, so the share request that
		// follows cannot reach the service.
		service.after();
		screen.findViewById(R.id.btnShare).performClick();
		ServiceRule.waitFor(() -> ShadowToast.getLatestToast() != null);

		assertEquals(screen.getString(R.string.msgShoppingListHasNotBeenShareddWithOthers), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		Cursor row = db.getShoppingListDataById(list);
		row.moveToFirst();
		assertEquals(0, row.getInt(5));
	}
}
