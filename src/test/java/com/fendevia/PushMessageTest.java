/*
 * Simulates an incoming push message. A RECEIVE broadcast reaches the app's receiver, the service
 * it starts is built and run by hand, and the notification it leaves is unwrapped to the intent it
 * would launch. The tests then check what each message made the app store or open. One imports a
 * shared list with its friend, one is a clearance that opens Items, and one imports lists whose
 * owner ids are null or whose items request fails.
 */
package com.fendevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.PowerManager;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.List;

/** A push message through GcmBroadcastReceiver and GcmIntentService, and the notification it leaves. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
	@Rule
	public ServiceRule service = new ServiceRule();

	Context app = RuntimeEnvironment.getApplication();

	/** Delivers a message as the messaging service does and lets the service handle it; answers its notification's intent. */
	Intent push(String tickerText) {
		// tickerText carries the semicolon-separated fields the tests vary, such as "n;sara;1" for
		// a shared list or "cl;3;Fresh Market" for a clearance.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.fendevia")
				.putExtra("message", "For you").putExtra("tickerText", tickerText));
		ShadowLooper.idleMainLooper();
		// Robolectric records the started service instead of running it, so the intent is taken
		// from the queue and onHandleIntent is called directly with it.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);
		ShadowLooper.idleMainLooper();
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, shown.size());
		// The saved intents of the notification's PendingIntent are read, and the last one is
		// taken as the activity it opens.
		Intent[] opened = shadowOf(shown.get(0).contentIntent).getSavedIntents();
		return opened[opened.length - 1];
	}

	@Test
	public void aSharedListIsImportedAndItsNotificationOpensIt() {
		Robolectric.buildActivity(Default.class).setup();
		Intent opened = push("n;sara;1");

		// The tag identifies the lock taken for this message, and isHeld must be false, so the
		// lock was released after handling.
		PowerManager.WakeLock woke = ShadowPowerManager.getLatestWakeLock(); // by Default's receiver of the message
		assertEquals("fendevia:WakeLock", shadowOf(woke).getTag());
		assertFalse(woke.isHeld());
		// Column 1 of the first friend row must be the sender named in the message.
		assertEquals("sara", text(new ShoppingListDatabaseHelper(app).getAllFriendsData(), 1));
		MyShoppingListItems items = Robolectric.buildActivity(MyShoppingListItems.class, opened).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals("Weekend", items.getActionBar().getTitle());
		ListView rows = (ListView) items.findViewById(R.id.lv_shoppinglistitems);
		// The opened list shows the two items the service holds for list 1.
		assertEquals(2, rows.getCount());
	}

	@Test
	public void aClearanceMessageOpensTheStoresItems() {
		Intent opened = push("cl;3;Fresh Market");

		assertEquals(Items.class.getName(), opened.getComponent().getClassName());
		// The three extras are joined into one string so a single assertion reports all of them at
		// once.
		assertEquals("3 Fresh Market y", opened.getStringExtra("storeid") + " " + opened.getStringExtra("storename") + " "
				+ opened.getStringExtra("notification"));
	}

	@Test
	public void aListWithoutOwnerIdsOrWhoseItemsRequestFailsIsStillImported() throws Exception {
		// a list shared without owner ids: the service answers OwnerID null for the list and its item
		String shared = Utils.getJSONfromURL(Utils.SERVICE_URL + "Handler.ashx", "srv=syncShoppingList&id=0&name=Party&item=Cake&sb=sara", null)
				.getJSONArray("result").getJSONObject(0).getString("ID");
		// The cloud id returned by the sync replaces 1 in the message, so the import reads a list
		// whose owner ids are null.
		push("n;sara;" + shared);
		ShoppingListDatabaseHelper db = new ShoppingListDatabaseHelper(app);
		assertEquals("Party Cake", text(db.getAllShoppingListData(), 1) + " " + text(db.getAllShoppingListItemData(local(db, shared)), 1));

		// The JVM-wide default selector is kept so the finally block can restore it and every
		// other request is still routed as before.
		final ProxySelector direct = ProxySelector.getDefault(); // the items request of list 1 fails
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				return String.valueOf(uri.getQuery()).contains("srv=gssli") ? Arrays.asList(new Proxy(Proxy.Type.HTTP,
						new InetSocketAddress("127.0.0.1", 1))) : direct.select(uri);
			}

			// Left empty, so the failure surfaces in the app's own request and is not handled
			// here.
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			push("n;sara;1");
		} finally {
			// Restored even if push throws, because the selector is global to the JVM.
			ProxySelector.setDefault(direct);
		}
		assertEquals("Weekend", db.getShoppingListName(local(db, "1")));
		// The list is imported under its name but with zero items, because its items request
		// failed.
		assertEquals(0, db.getShoppingListItemsCount(String.valueOf(local(db, "1"))));
	}

	/** The local id of the list imported from cloud id shared. */
	static int local(ShoppingListDatabaseHelper db, String shared) {
		// Looks up the row by cloud id; column 0 of the first match is the local id.
		Cursor c = db.getShoppingListDataByCloudId(Integer.parseInt(shared));
		c.moveToFirst();
		return c.getInt(0);
	}

	/**
	 * Moves to the first row on every call, so the same cursor can be read again and again.
	 */
	static String text(Cursor c, int column) {
		c.moveToFirst();
		return c.getString(column);
	}
}
