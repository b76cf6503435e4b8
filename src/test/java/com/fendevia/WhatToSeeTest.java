/*
 * Every test signs in through ServiceRule and builds a fresh MainActivity, then opens the What to
 * See section from the drawer. The four category checkboxes are read from the rows of its list
 * once the list has loaded. The tests cover three cases: a saved choice shown again on the next
 * visit, Save and Retry while offline, and a save that the service never answers.
 */
package com.fendevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import webservice.WebService;

@RunWith(RobolectricTestRunner.class)
public class WhatToSeeTest {
	@Rule
	public ServiceRule service = new ServiceRule();

	MainActivity main;
	ListView list;

	@Before
	public void signIn() {
		ServiceRule.signIn();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private void open() {
		// The list is looked up after every open, because the test reopens the section after Save
		// has gone back to Stores.
		DrawerTest.section(main, R.id.dr_WhatToSee);
		list = (ListView) main.findViewById(R.id.categoriesList);
	}

	private CheckBox check(int row) {
		// getChildAt returns laid-out row views only, so this needs the rows to exist; checks()
		// waits for that first.
		return (CheckBox) list.getChildAt(row).findViewById(R.id.cbCategory);
	}

	private List<Boolean> checks() {
		// The categories load in the background; four rows are All plus three categories.
		ServiceRule.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 4);
		return Arrays.asList(check(0).isChecked(), check(1).isChecked(), check(2).isChecked(), check(3).isChecked());
	}

	/** All, Electronics, Fashion, Groceries: select all clears every check, one is checked, saved and shown again. */
	@Test
	public void theChosenCategoriesAreSavedAndShownOnTheNextVisit() {
		open();
		assertEquals(Arrays.asList(true, true, true, true), checks());
		// Clicking the All row (0) clears all four checks, and then clicking row 1 leaves only
		// that row checked: true, false, false, false becomes false, true, false, false.
		check(0).performClick();
		assertEquals(Arrays.asList(false, false, false, false), checks());
		check(1).performClick();
		assertEquals(Arrays.asList(false, true, false, false), checks());

		shadowOf(main).clickMenuItem(R.id.menu_save);
		ServiceRule.waitForToast(R.string.msgYourCustomizationHaveBeenSavedSuccessfully);
		ServiceRule.waitFor(() -> main.findViewById(R.id.storesList) != null); // the save went back to Stores

		open();
		assertEquals(Arrays.asList(false, true, false, false), checks());
	}

	/** Offline: the retry panel, Save does nothing before the list has loaded, and Retry loads it. */
	@Test
	public void offlineSaveWaitsForTheListAndRetryLoadsIt() {
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be restored before Retry.
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network info, the app treats the device as offline and shows the retry
		// panel.
		shadowOf(cm).setActiveNetworkInfo(null);
		open();
		assertEquals(View.VISIBLE, main.findViewById(R.id.toast_layout_root).getVisibility());

		shadowOf(main).clickMenuItem(R.id.menu_save);
		// No toast appears, because Save is a no-op before the list has loaded.
		assertNull(ShadowToast.getLatestToast());

		shadowOf(cm).setActiveNetworkInfo(network);
		main.findViewById(R.id.llRetry).performClick();
		assertEquals(Arrays.asList(true, true, true, true), checks());
	}

	/** A save that the service does not answer says so and closes its please-wait dialog. */
	@Test
	public void anUnansweredSaveClosesItsPleaseWaitDialog() {
		open();
		// Waiting for the list first makes Save really send, unlike the offline case where it does
		// nothing.
		checks();
		WebService.stop();
		shadowOf(main).clickMenuItem(R.id.menu_save);
		// The dialog is captured right after the click, before waiting for the toast, so it is the
		// please-wait dialog and not a later one.
		final Dialog wait = ShadowDialog.getLatestDialog();
		ServiceRule.waitForToast(R.string.msgWeAreDoingSomeServerMaintenance);
		ServiceRule.waitFor(() -> !wait.isShowing());
	}
}
