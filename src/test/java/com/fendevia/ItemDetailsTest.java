/*
 * Robolectric tests that walk through the screens of one bargain against the service that
 * ServiceRule brings up. details() stores a user in the default shared preferences and builds
 * ItemDetails for bargain 1001. open() taps a control and hands back the screen it started, so
 * each test chains from one screen to the next. Answers arrive asynchronously, so every check on
 * loaded data is wrapped in ServiceRule.waitFor or waitForToast. Failure paths are made by
 * pointing Utils.SERVICE_URL at a port that refuses, by stopping WebService, or by clearing the
 * active network info.
 */
package com.fendevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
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
import org.robolectric.shadows.ShadowToast;

import webservice.WebService;

/** The screens of a bargain, from ItemDetails as AllItems opens it. */
@RunWith(RobolectricTestRunner.class)
public class ItemDetailsTest {
	@Rule
	public ServiceRule service = new ServiceRule();

	/** ItemDetails of bargain 1001 with AllItems's extras, for the signed-in user userid ("-1": signed out). */
	private static ItemDetails details(String userid) {
		Context app = RuntimeEnvironment.getApplication();
		// commit writes the values before the activity is built, so its onCreate reads this userid
		// and nickname.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("userid", userid).putString("nickname", "Reviewer")
				.commit();
		Intent intent = new Intent(app, ItemDetails.class).putExtra("bargainid", "1001").putExtra("itemName", "Smartphone X2")
				.putExtra("storeName", "Tech Hub").putExtra("languageid", "1");
		// setup drives the activity through create, start and resume, so its loading has begun
		// when this returns.
		return Robolectric.buildActivity(ItemDetails.class, intent).setup().get();
	}

	/** Taps view (id of from) and starts the screen that it opens, which must be screen. */
	private static <T extends Activity> T open(Activity from, int id, Class<T> screen) {
		return open(from, from.findViewById(id), screen);
	}

	private static <T extends Activity> T open(Activity from, View view, Class<T> screen) {
		// The click only records the started intent on from, and ServiceRule.next turns that
		// intent into the screen of the given class.
		view.performClick();
		return ServiceRule.next(from, screen);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the app runs: its picture is decoded from the cached file
	public void theBargainIsShownWithItsPricesRatingAndPicture() {
		final ItemDetails a = details("1");
		// The price and the picture arrive separately, so the wait covers both before anything is
		// asserted.
		ServiceRule.waitFor(() -> text(a, R.id.tvPrice).length() > 0
				&& ((ImageView) a.findViewById(R.id.ivItemImage)).getDrawable() != null);

		assertEquals("Smartphone X2", text(a, R.id.tvItemName));
		assertEquals("Tech Hub", text(a, R.id.tvStoreName));
		assertEquals("899.00 KD", text(a, R.id.tvPrice));
		assertEquals("Was: 999.00 KD", text(a, R.id.tvOldPrice));
		assertEquals(4.0f, ((RatingBar) a.findViewById(R.id.rbRating)).getRating(), 0);
		// The loading panel is hidden once the details are shown.
		assertEquals(View.GONE, a.findViewById(R.id.pbLoadingCon).getVisibility());
	}

	@Test
	public void theGalleryPagesThroughThePicturesAndATapOpensOne() {
		final Gallery g = open(details("1"), R.id.btnGallery, Gallery.class);
		final ViewPager pager = (ViewPager) g.findViewById(R.id.view_pager);
		// The adapter is set only after the picture list has arrived, and bargain 1001 has three
		// pictures.
		ServiceRule.waitFor(() -> pager.getAdapter() != null);
		assertEquals(3, pager.getAdapter().getCount());

		// Starting from page 0, next, next and previous go from 0 to 1, then to 2, and back to 1.
		shadowOf(g).clickMenuItem(R.id.menu_next);
		shadowOf(g).clickMenuItem(R.id.menu_next);
		shadowOf(g).clickMenuItem(R.id.menu_previous);
		assertEquals(1, pager.getCurrentItem());

		// Each page carries its picture URL as its tag, and p1001b is the picture on page 1, the
		// current one. Tapping it opens PictureDetailsActivity, which must then show a drawable.
		final String picture = Utils.SERVICE_URL + "images/p1001b.png";
		ServiceRule.waitFor(() -> pager.findViewWithTag(picture) != null);
		final PictureDetailsActivity p = open(g, pager.findViewWithTag(picture), PictureDetailsActivity.class);
		ServiceRule.waitFor(() -> ((ImageView) p.findViewById(R.id.image)).getDrawable() != null);
	}

	@Test
	public void theReviewsAreListedNewestFirstAndATapOpensOne() {
		final RatingsAndReviews r = open(details("1"), R.id.btnRatingsAndReviews, RatingsAndReviews.class);
		final ListView list = (ListView) r.findViewById(R.id.reviewsList);
		ServiceRule.waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());

		// Position 1 is the second row, whose review is the one by Demo that is checked below.
		shadowOf(list).performItemClick(1);
		final ReviewDetails d = ServiceRule.next(r, ReviewDetails.class);
		// The review's details come in a second request, and the hidden panel shows that the
		// answer is on screen.
		ServiceRule.waitFor(() -> d.findViewById(R.id.pbLoadingCon).getVisibility() == View.GONE);

		assertEquals("Smartphone X2", text(d, R.id.tvProductHeader));
		assertEquals("Demo", text(d, R.id.tvReviewedBy));
		assertEquals("Fast and the battery lasts two days.", text(d, R.id.tvReviewBody));
		assertEquals(4.5f, ((RatingBar) d.findViewById(R.id.rateReviewValue)).getRating(), 0);
		assertEquals("1 to 6 months", text(d, R.id.tvOwnership));
		assertEquals("Monthly", text(d, R.id.tvUsage));
	}

	/** The new review form of bargain 1001 for user 2, filled with header and comment. */
	private static InsertNewReview review(String header, String comment) {
		// The user is signed in as user 2, and the service accepts this user's first review of
		// 1001, as the next test expects.
		InsertNewReview w = open(details("2"), R.id.btnWriteReview, InsertNewReview.class);
		((EditText) w.findViewById(R.id.txtRatingHeader)).setText(header);
		((EditText) w.findViewById(R.id.txtRatingComment)).setText(comment);
		((Spinner) w.findViewById(R.id.spnrOwnership)).setSelection(3);
		((RatingBar) w.findViewById(R.id.rateValue)).setRating(4);
		// Ownership index 3 and rating 4 are fixed above, so only the header and comment vary
		// between callers; the click sends the review.
		w.findViewById(R.id.SubmitReview).performClick();
		return w;
	}

	@Test
	public void aReviewIsWrittenThenASecondOneIsRefusedAsRatedBefore() {
		final InsertNewReview first = review("Solid", "Does what it should.");
		ServiceRule.waitForToast(R.string.msgYourReviewHasBeenSubmittedSuccessfully);
		// An accepted review closes the form.
		assertTrue(first.isFinishing());

		// A new form for the same user and bargain is refused as rated before, and it closes too.
		final InsertNewReview second = review("Again", "Once more.");
		ServiceRule.waitForToast(R.string.msgItemHasBeenRatedBefore);
		assertTrue(second.isFinishing());
	}

	@Test
	public void aReviewWithAnEmptyFieldIsRefusedAndCanBeSentAgain() {
		final InsertNewReview w = review("Solid", "");
		ServiceRule.waitForToast(R.string.msgYouMustFillAllInformationBeforeSubmit);
		// After the refusal the submit button is enabled again and the form stays open, so the
		// review can be corrected and sent again.
		ServiceRule.waitFor(() -> w.findViewById(R.id.SubmitReview).isEnabled());
		assertFalse(w.isFinishing());
	}

	@Test
	public void aBargainIsAddedToTheWatchListListedAndRemovedByALongPress() {
		ItemDetails a = details("1");
		a.findViewById(R.id.btnAddToWatchList).performClick();
		ServiceRule.waitForToast(R.string.msgProductHasBeenAddedSuccessfullyToYourWatchList);

		final WatchList w = open(a, R.id.btnMyWatchList, WatchList.class);
		final ListView list = w.getListView();
		// The list has two rows once the add has landed, and the first row shows the bargain just
		// added.
		ServiceRule.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
		assertEquals("Smartphone X2", ((TextView) list.getChildAt(0).findViewById(R.id.text)).getText().toString());

		// The long press opens a dialog whose first entry removes the row; after the toast, the
		// adapter holds one row.
		list.getChildAt(0).performLongClick();
		shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
		ServiceRule.waitForToast(R.string.msgProductHasBeenRemovedSuccessfullyFromYourWishList);
		ServiceRule.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
	}

	@Test
	public void aWatchListWithoutAnAnswerSaysSo() {
		ItemDetails a = details("1");
		final WatchList w = open(a, R.id.btnMyWatchList, WatchList.class);
		final ListView list = w.getListView();
		ServiceRule.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 1);

		Utils.SERVICE_URL = "http://127.0.0.1:1/"; // the service stops answering
		// Port 1 refuses the connection, so the removal fails with the generic error toast.
		list.getChildAt(0).performLongClick();
		shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
		ServiceRule.waitForToast(R.string.msgError);

		// Reopening the list with the service unreachable shows an AlertDialog with the connection
		// error. String.valueOf turns a null message into the text "null", so the comparison is
		// false, rather than throwing, until that dialog appears.
		open(a, R.id.btnMyWatchList, WatchList.class);
		ServiceRule.waitFor(() -> string(R.string.msgConnectionError)
				.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
	}

	@Test
	public void aSignedOutUserIsAskedToSignInBeforeWatchingABargain() {
		details("-1").findViewById(R.id.btnAddToWatchList).performClick();
		// No wait is needed here, because a signed-out user is turned away before any request and
		// the toast is already there.
		assertEquals(string(R.string.msgPleaseRegisterToContinue), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aReviewThatCouldNotBeSentOfflineOrWithTheServiceStoppedCanBeSentAgain() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network makes the app see itself as offline; the previous info is kept so
		// it can be restored.
		shadowOf(cm).setActiveNetworkInfo(null);
		final InsertNewReview w = review("Solid", "Does what it should.");
		ServiceRule.waitForToast(R.string.msgConnectionError);
		// The offline refusal re-enables the submit button, so the same form can be sent again.
		ServiceRule.waitFor(() -> w.findViewById(R.id.SubmitReview).isEnabled());

		shadowOf(cm).setActiveNetworkInfo(online);
		// Back online but with the service stopped, the request itself fails and gives the generic
		// error instead of the connection error.
		WebService.stop();
		w.findViewById(R.id.SubmitReview).performClick();
		ServiceRule.waitForToast(R.string.msgError);
		ServiceRule.waitFor(() -> w.findViewById(R.id.SubmitReview).isEnabled());
		assertFalse(w.isFinishing());
	}

	/** The reviews (asked in the user's language) and a review drop their loading panel when turned, offline or unanswered. */
	@Test
	public void theReviewScreensDropTheirLoadingPanelWhenTurnedOfflineOrUnanswered() {
		ItemDetails a = details("1");
		a.findViewById(R.id.btnRatingsAndReviews).performClick();
		// The controller is built from the recorded intent, which lets the test recreate the
		// screen as a rotation does.
		ActivityController<RatingsAndReviews> reviews = Robolectric
				.buildActivity(RatingsAndReviews.class, shadowOf(a).getNextStartedActivity()).setup();
		ServiceRule.waitFor(() -> ((ListView) reviews.get().findViewById(R.id.reviewsList)).getAdapter() != null);
		// The reviews request carries lang=1, which matches the languageid extra of 1.
		assertTrue(reviews.get().queryURL.contains("&lang=1"));
		// After the recreate, the list and the hidden panel are checked with no wait, so the new
		// instance must show them at once.
		reviews.recreate();
		final RatingsAndReviews r = reviews.get();
		final ListView list = (ListView) r.findViewById(R.id.reviewsList);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(View.GONE, r.findViewById(R.id.pbLoadingCon).getVisibility());

		shadowOf(list).performItemClick(1);
		ActivityController<ReviewDetails> review = Robolectric
				.buildActivity(ReviewDetails.class, shadowOf(r).getNextStartedActivity()).setup();
		ServiceRule.waitFor(() -> review.get().findViewById(R.id.pbLoadingCon).getVisibility() == View.GONE);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// The review screen is recreated while offline, and it must still show the review body
		// with no loading panel.
		shadowOf(cm).setActiveNetworkInfo(null);
		review.recreate();
		assertEquals("Fast and the battery lasts two days.", text(review.get(), R.id.tvReviewBody));
		assertEquals(View.GONE, review.get().findViewById(R.id.pbLoadingCon).getVisibility());

		// Opening the reviews again while offline leaves no loading panel on the new screen.
		a.findViewById(R.id.btnRatingsAndReviews).performClick();
		assertEquals(View.GONE, ServiceRule.next(a, RatingsAndReviews.class).findViewById(R.id.pbLoadingCon).getVisibility());

		shadowOf(cm).setActiveNetworkInfo(online);
		// With the network back and the service stopped, a tap on the recreated list opens a
		// review whose request gets no answer. The maintenance toast appears and the panel is
		// hidden.
		WebService.stop();
		shadowOf(list).performItemClick(1);
		final ReviewDetails d = ServiceRule.next(r, ReviewDetails.class);
		ServiceRule.waitForToast(R.string.msgWeAreDoingSomeServerMaintenance);
		assertEquals(View.GONE, d.findViewById(R.id.pbLoadingCon).getVisibility());
	}
}
