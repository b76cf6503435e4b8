/*
 * Runs the GingerBread (suffix 23) screens on SDK 35 against the web service, with a user signed
 * in before each case. Each screen is opened the way its caller opens it. listItems and details
 * create a shopping list in ShoppingListDatabaseHelper, open it, and go from its row to the
 * bargain's details. The screens each case needs (gallery, ratings, review form, friends list,
 * map, login) are taken from there with ServiceRule.next. The cases also cover failure paths: no
 * network, a stopped service, a rotation after loading, and an empty shared list. rank reads the
 * service's most-popular order to check that opening a bargain counts a hit.
 */
package com.fendevia.GingerBread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fendevia.JSONfunctions;
import com.fendevia.R;
import com.fendevia.ServiceRule;
import com.fendevia.ShoppingListDatabaseHelper;
import com.fendevia.Utils;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.mobeta.android.dslv.DragSortListView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import webservice.WebService;

/**
 * The GingerBread screens that run on SDK 35, each started as its caller starts it (the list and offer
 * screens that inflate the items and stores layouts get the GridView variants here and can't run).
 */
@RunWith(RobolectricTestRunner.class)
public class GingerBreadTest {
	@Rule
	public ServiceRule service = new ServiceRule();

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The helper writes to the same database that the screens under check read, so rows inserted
	 * here show in their lists.
	 */
	private final ShoppingListDatabaseHelper db = new ShoppingListDatabaseHelper(app);

	@Before
	public void signIn() {
		ServiceRule.signIn();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** MyShoppingListItems23 as MyShoppingList23 opens it, on a new list holding bargain 1001 of Tech Hub. */
	private MyShoppingListItems23 listItems() {
		// Creates the list and one item pointing at bargain 1001. The list id comes back as a
		// long, while insertShoppingListItem takes it as an int.
		long list = db.insertShoppingList("Weekend", false, 1, "demo", false, 0);
		db.insertShoppingListItem("Smartphone X2", "Tech Hub", false, 1, "demo", (int) list, 1001, 1);
		Intent intent = new Intent(app, MyShoppingListItems23.class).putExtra("shoppinglistid", list);
		final MyShoppingListItems23 items = Robolectric.buildActivity(MyShoppingListItems23.class, intent).setup().get();
		// Waiting for one laid-out row ensures its viewDetials button exists before details()
		// clicks it.
		ServiceRule.waitFor(() -> ((ListView) items.findViewById(R.id.lv_shoppinglistitems)).getChildCount() == 1);
		return items;
	}

	/** ItemDetails23 of bargain 1001, opened from its row in a shopping list. */
	private ItemDetails23 details() {
		MyShoppingListItems23 items = listItems();
		((ListView) items.findViewById(R.id.lv_shoppinglistitems)).getChildAt(0).findViewById(R.id.viewDetials).performClick();
		return ServiceRule.next(items, ItemDetails23.class);
	}

	@Test
	public void aListItemOpensItsBargainWhoseGalleryPagesAndOpensAPicture() {
		final ItemDetails23 d = details();
		// The price text is empty until the bargain's details arrive.
		ServiceRule.waitFor(() -> text(d, R.id.tvPrice).length() > 0);
		assertEquals("Smartphone X2", text(d, R.id.tvItemName));
		assertEquals("899.00 KD", text(d, R.id.tvPrice));

		d.findViewById(R.id.btnGallery).performClick();
		Gallery23 g = ServiceRule.next(d, Gallery23.class);
		final ViewPager pager = (ViewPager) g.findViewById(R.id.view_pager);
		ServiceRule.waitFor(() -> pager.getAdapter() != null);
		// Bargain 1001 has three pictures, and menu_next moves the pager from page 0 to page 1.
		assertEquals(3, pager.getAdapter().getCount());
		shadowOf(g).clickMenuItem(R.id.menu_next);
		assertEquals(1, pager.getCurrentItem());

		// Each gallery page's view is tagged with its picture's full address, which is how the
		// page is found and clicked.
		final String picture = Utils.SERVICE_URL + "images/p1001b.png";
		ServiceRule.waitFor(() -> pager.findViewWithTag(picture) != null);
		pager.findViewWithTag(picture).performClick();
		final PictureDetailsActivity23 p = ServiceRule.next(g, PictureDetailsActivity23.class);
		// The picture screen fills its ImageView only after it loads the file.
		ServiceRule.waitFor(() -> ((ImageView) p.findViewById(R.id.image)).getDrawable() != null);
	}

	@Test
	public void theReviewsAreAskedInTheUsersLanguageAndATapShowsOne() {
		ItemDetails23 d = details();
		d.findViewById(R.id.btnRatingsAndReviews).performClick();
		RatingsAndReviews23 r = ServiceRule.next(d, RatingsAndReviews23.class);
		final ListView list = (ListView) r.findViewById(R.id.reviewsList);
		ServiceRule.waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		// No language was set, so the reviews are asked with the default code 1, English.
		assertTrue(r.queryURL.contains("&lang=1"));

		// Opens the second review, position 1, whose author, rating and body are then checked.
		shadowOf(list).performItemClick(1);
		final ReviewDetails23 rd = ServiceRule.next(r, ReviewDetails23.class);
		ServiceRule.waitFor(() -> text(rd, R.id.tvReviewBody).length() > 0);
		assertEquals("Smartphone X2", text(rd, R.id.tvProductHeader));
		assertEquals("Demo", text(rd, R.id.tvReviewedBy));
		assertEquals(4.5f, ((RatingBar) rd.findViewById(R.id.rateReviewValue)).getRating(), 0);
	}

	@Test
	public void aReviewMissingAFieldIsRefusedThenWrittenForTheBargain() {
		// A positive userid counts as signed in under Utils.IsActiveUser. The form shows that
		// user's nickname.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("userid", "2").commit();
		ItemDetails23 d = details();
		d.findViewById(R.id.btnWriteReview).performClick();
		final InsertNewReview23 w = ServiceRule.next(d, InsertNewReview23.class);
		assertEquals("Demo", text(w, R.id.tvNickname));
		((EditText) w.findViewById(R.id.txtRatingHeader)).setText("Solid");
		// Only the header is filled, so the submit is refused with a toast. Submit must be enabled
		// again so the user can retry.
		w.findViewById(R.id.SubmitReview).performClick();
		ServiceRule.waitForToast(R.string.msgYouMustFillAllInformationBeforeSubmit);
		ServiceRule.waitFor(() -> w.findViewById(R.id.SubmitReview).isEnabled());

		((EditText) w.findViewById(R.id.txtRatingComment)).setText("Does what it should.");
		w.findViewById(R.id.SubmitReview).performClick();
		ServiceRule.waitForToast(R.string.msgYourReviewHasBeenSubmittedSuccessfully);
		assertTrue(w.isFinishing());
		// Two toasts in total: the refusal and the success.
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void refreshSharesANewListThroughTheFriendsListThenSyncsIt() throws Exception {
		MyShoppingListItems23 items = listItems();
		// Refreshing a list that was never shared opens MyFriendsList23 to pick friends. The list
		// screen stays open.
		shadowOf(items).clickMenuItem(R.id.menu_load);
		ServiceRule.waitFor(() -> shadowOf(items).peekNextStartedActivity() != null);
		assertFalse(items.isFinishing());

		final MyFriendsList23 friends = ServiceRule.next(items, MyFriendsList23.class);
		((EditText) friends.findViewById(R.id.etFriend)).setText("sara@example.com");
		friends.findViewById(R.id.btnAddFriend).performClick();
		final ListView list = (ListView) friends.findViewById(R.id.lv_friendslist);
		ServiceRule.waitFor(() -> list.getChildCount() == 1);
		((CheckBox) list.getChildAt(0).findViewById(R.id.ctvFriend)).setChecked(true);
		// Sharing with the checked friend finishes the friends screen.
		friends.findViewById(R.id.btnShare).performClick();
		ServiceRule.waitFor(() -> friends.isFinishing());

		// Adds a second item to the same list with no store. The next refresh must send it too.
		db.insertShoppingListItem("Milk", null, false, 1, "demo", (int) items.getIntent().getLongExtra("shoppinglistid", 0), -1, 2);
		// Clearing the toasts means the success toast counted next comes from the second refresh.
		ShadowToast.reset();
		shadowOf(items).clickMenuItem(R.id.menu_load);
		ServiceRule.waitForToast(R.string.msgYourShoppingListHasBeenSharedSuccessfully);

		Cursor shared = db.getShoppingListDataById((int) items.getIntent().getLongExtra("shoppinglistid", 0));
		shared.moveToFirst();
		// After the sync, column 5 of the list row reads 1. Column 6 holds the id the service uses
		// for the shared copy, which is queried next.
		assertEquals(1, shared.getInt(5));
		JSONArray kept = JSONfunctions.getJSONfromURL(Utils.SERVICE_URL + "Handler.ashx?srv=gssli&sharedShoppingListId="
				+ shared.getInt(6)).getJSONArray("shoppinglistitems");
		assertEquals(2, kept.length());
		// The service now holds both items, with Milk second.
		assertEquals("Milk", kept.getJSONObject(1).getString("Item"));
	}

	@Test
	public void aBranchIsMarkedOnTheMap() {
		Intent intent = new Intent(app, StoreBranchLocation23.class).putExtra("storebranchid", "101").putExtra("store", "Tech Hub")
				.putExtra("address", "Salmiya");
		StoreBranchLocation23 a = Robolectric.buildActivity(StoreBranchLocation23.class, intent).setup().get();
		final SupportMapFragment map = (SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.mapview);
		// The marker appears only after the branch's location arrives, so the wait is on the
		// marker count.
		ServiceRule.waitFor(() -> map.getMap().getMarkers().size() == 1);

		Marker marker = map.getMap().getMarkers().get(0);
		assertEquals("Tech Hub", marker.getTitle());
		assertEquals("Salmiya", marker.getSnippet());
		assertEquals(29.3759, marker.getPosition().latitude, 1e-9);
		// The camera zooms to level 14 on the branch.
		assertEquals(14, map.getMap().getCameraZoom(), 0);
	}

	@Test
	public void signingInFromTheDrawerGoesOnToMainActivity23() {
		// Clearing the preferences removes the signed-in user that @Before set, so the login
		// screen starts from nobody.
		PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
		Login23 login = Robolectric.buildActivity(Login23.class, new Intent(app, Login23.class)).setup().get();
		((EditText) login.findViewById(R.id.username)).setText("demo");
		((EditText) login.findViewById(R.id.password)).setText("demo123");
		login.findViewById(R.id.okbutton).performClick();

		// The result alert appears once the login call returns. The wait also needs
		// Utils.progressDialog closed, since that single dialog is shared by all screens.
		ServiceRule.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !Utils.progressDialog.isShowing());
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Idling runs what the neutral button posted, which starts MainActivity23.
		ShadowLooper.idleMainLooper();
		assertEquals(MainActivity23.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("demo", PreferenceManager.getDefaultSharedPreferences(app).getString("username", null));
	}

	/** DealOfTheDayAdapter23, built directly: only MainActivity23's Deal of the Day section holds it, and that can't run here. */
	@Test
	public void dealOfTheDayPagesAddedLaterShowTheirTextAndStore() {
		// The list screen only serves as a host activity for the pager and adapter.
		MyShoppingListItems23 host = listItems();
		ViewPager pager = new ViewPager(host);
		ArrayList<String> urls = new ArrayList<String>(Arrays.asList("u1"));
		DealOfTheDayAdapter23 deals = new DealOfTheDayAdapter23(host, urls, new ArrayList<String>(Arrays.asList("First")),
				new ArrayList<String>(Arrays.asList("s1")));
		deals.addItem("u2", "Second", "s2", "0");
		// The one-argument addItem adds a page from a URL alone. Instantiating that page at
		// position 2 must not throw.
		deals.addItem("u3");
		View second = (View) deals.instantiateItem(pager, 1);
		assertEquals("Second", ((TextView) second.findViewById(R.id.text)).getText().toString());
		assertEquals("s2", second.findViewById(R.id.storeimage).getTag());
		deals.instantiateItem(pager, 2);

		// The two-argument constructor has no name or store lists, yet a four-argument addItem
		// still raises the count to 2.
		DealOfTheDayAdapter23 plain = new DealOfTheDayAdapter23(host, urls);
		plain.addItem("u2", "Second", "s2", "0");
		assertEquals(2, plain.getCount());
	}

	/** Offline, then with the service stopped, a review is refused with its message and Submit comes back. */
	@Test
	public void aReviewThatCouldNotBeSentOfflineOrWithTheServiceStoppedCanBeSentAgain() {
		ItemDetails23 d = details();
		d.findViewById(R.id.btnWriteReview).performClick();
		final InsertNewReview23 w = ServiceRule.next(d, InsertNewReview23.class);
		((EditText) w.findViewById(R.id.txtRatingHeader)).setText("Solid");
		((EditText) w.findViewById(R.id.txtRatingComment)).setText("Does what it should.");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Keeps the current network info so it can be restored after the offline attempt.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		w.findViewById(R.id.SubmitReview).performClick();
		// Offline, the submit is refused with the connection-error toast and Submit comes back.
		ServiceRule.waitForToast(R.string.msgConnectionError);
		ServiceRule.waitFor(() -> w.findViewById(R.id.SubmitReview).isEnabled());

		shadowOf(cm).setActiveNetworkInfo(online);
		WebService.stop();
		w.findViewById(R.id.SubmitReview).performClick();
		// With the network back but the service stopped, the failure shows msgError instead. The
		// form stays open for another try.
		ServiceRule.waitForToast(R.string.msgError);
		ServiceRule.waitFor(() -> w.findViewById(R.id.SubmitReview).isEnabled());
		assertFalse(w.isFinishing());
	}

	/** A review drops its loading panel when turned after loading and when the service does not answer; the reviews list drops its offline. */
	@Test
	public void aReviewDropsItsLoadingPanelWhenTurnedOrUnanswered() {
		ItemDetails23 d = details();
		d.findViewById(R.id.btnRatingsAndReviews).performClick();
		RatingsAndReviews23 r = ServiceRule.next(d, RatingsAndReviews23.class);
		final ListView list = (ListView) r.findViewById(R.id.reviewsList);
		ServiceRule.waitFor(() -> list.getAdapter() != null);
		shadowOf(list).performItemClick(1);
		// A controller is kept so the review screen can be recreated after its body has loaded.
		ActivityController<ReviewDetails23> review = Robolectric
				.buildActivity(ReviewDetails23.class, shadowOf(r).getNextStartedActivity()).setup();
		ServiceRule.waitFor(() -> text(review.get(), R.id.tvReviewBody).length() > 0);
		review.recreate();
		assertEquals("Fast and the battery lasts two days.", text(review.get(), R.id.tvReviewBody));
		// After the rebuild, the body is still shown and the loading panel stays hidden.
		assertEquals(View.GONE, review.get().findViewById(R.id.pbLoadingCon).getVisibility());

		WebService.stop();
		shadowOf(list).performItemClick(1);
		final ReviewDetails23 rd = ServiceRule.next(r, ReviewDetails23.class);
		// With the service stopped, the maintenance toast shows and the panel is hidden again, not
		// left spinning.
		ServiceRule.waitForToast(R.string.msgWeAreDoingSomeServerMaintenance);
		assertEquals(View.GONE, rd.findViewById(R.id.pbLoadingCon).getVisibility());

		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		d.findViewById(R.id.btnRatingsAndReviews).performClick();
		// Offline, the reviews screen hides its panel straight away, with no wait.
		assertEquals(View.GONE, ServiceRule.next(d, RatingsAndReviews23.class).findViewById(R.id.pbLoadingCon).getVisibility());
	}

	@Test
	public void aScrolledListShowsEachRowsStoreCountsTheBargainsHitAndMovesTheDraggedItem() throws Exception {
		long list = db.insertShoppingList("Week", false, 1, "demo", false, 0);
		// Items i0 to i9 have no store and i10 to i19 are at Tech Hub. Only i19 points at bargain
		// 1014, and the last argument numbers the items 0 to 19.
		for (int i = 0; i < 20; i++)
			db.insertShoppingListItem("i" + i, i < 10 ? null : "Tech Hub", false, 1, "demo", (int) list, i == 19 ? 1014 : -1, i);
		MyShoppingListItems23 items = Robolectric.buildActivity(MyShoppingListItems23.class,
				new Intent(app, MyShoppingListItems23.class).putExtra("shoppinglistid", list)).setup().get();
		final DragSortListView view = (DragSortListView) items.findViewById(R.id.lv_shoppinglistitems);
		ServiceRule.waitFor(() -> view.getChildCount() > 0);
		((EditText) items.findViewById(R.id.etItem)).setText("Milk");
		// Adding Milk puts it at position 20, with no store.
		items.findViewById(R.id.btnAddItem).performClick();
		ShadowLooper.idleMainLooper();

		for (int p : new int[] { 10, 20 }) { // the second step gets the rows that the first let go
			view.setSelection(p);
			ShadowLooper.idleMainLooper();
		}
		// Scrolled past row 10, so rows that were laid out for earlier positions get reused for
		// new ones.
		assertTrue(view.getFirstVisiblePosition() > 10);
		// The date view must be visible exactly for rows 10 to 19, which are the rows with a
		// store. Rows 0 to 9 and Milk at row 20 must have it gone, including rows whose views were
		// reused.
		for (int c = 0, p = view.getFirstVisiblePosition(); c < view.getChildCount(); c++, p++) // recycled rows too
			assertEquals("row " + p, p >= 10 && p < 20 ? View.VISIBLE : View.GONE,
					view.getChildAt(c).findViewById(R.id.tv_shoppinglist_date).getVisibility());

		// Row 19 is reached through its index among the laid-out children. Opening its details
		// counts a hit for bargain 1014.
		view.getChildAt(19 - view.getFirstVisiblePosition()).findViewById(R.id.viewDetials).performClick();
		ServiceRule.waitFor(() -> rank("1014") < rank("1012")); // they had equal hits, the lower id first

		// Dragging i19 from 19 to 20 puts it below Milk, and the new order is written to the
		// database.
		view.moveItem(19, 20);
		ShadowLooper.idleMainLooper();
		String order = "";
		for (Cursor c = db.getAllShoppingListItemData((int) list); c.moveToNext();)
			order += c.getString(1) + (c.getInt(3) == c.getPosition() ? " " : "@" + c.getInt(3) + " ");
		assertEquals("i0 i1 i2 i3 i4 i5 i6 i7 i8 i9 i10 i11 i12 i13 i14 i15 i16 i17 i18 Milk i19", order.trim());
	}

	@Test
	public void refreshingASharedListWithoutItemsSaysSoAndGivesTheRefreshBack() {
		// A list inserted as shared but with no items.
		long list = db.insertShoppingList("Empty", false, 1, "demo", true, 5);
		MyShoppingListItems23 items = Robolectric.buildActivity(MyShoppingListItems23.class,
				new Intent(app, MyShoppingListItems23.class).putExtra("shoppinglistid", list)).setup().get();
		shadowOf(items).clickMenuItem(R.id.menu_load);
		ServiceRule.waitForToast(R.string.msgShoppingListIsEmpty);
		// After the empty-list toast, the refresh item's progress view is removed again.
		assertNull(MyShoppingListItems23.refreshMenuItem.getActionView()); // the progress bar gave the icon back
	}

	/** The place of bargain id among the offers by most popular. */
	private static int rank(String id) throws Exception {
		// Language 0, sort 5 and one page of 50 hold every offer. The method returns -1 when the
		// id is absent.
		JSONArray rows = JSONfunctions.getJSONfromURL(Utils.SERVICE_URL + "Handler.ashx?srv=items&lang=0&so=5&ps=50&page=1")
				.getJSONArray("product");
		for (int i = 0; i < rows.length(); i++)
			if (rows.getJSONObject(i).getString("ID").equals(id))
				return i;
		return -1;
	}
}
