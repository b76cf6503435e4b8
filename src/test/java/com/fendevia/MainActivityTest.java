/*
 * Robolectric tests of MainActivity against the test web service that ServiceRule provides. Signed
 * out, the drawer hides its sign-out row, and its settings and what-to-see rows show a register
 * toast and start MainLoginByOneClick with state "0". Signed in, the sign-out row disappears after
 * a pause and resume, a "section" extra picks the fragment shown, and a registration id reaches
 * the service. Results that arrive off the main thread are polled for with ServiceRule.waitFor.
 */
package com.fendevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import webservice.WebService;

/** The drawer of MainActivity, and its push registration for a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule
	public ServiceRule service = new ServiceRule();

	/** No thread but the main one runs the app's code (pictures aside). */
	static boolean loaded() {
		// The current thread gets an empty frame array because the test's own frames are in
		// com.fendevia and would always match. Any other thread with a com.fendevia frame, other
		// than one from an ImageLoader class, returns false.
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement frame : thread.getKey() == Thread.currentThread() ? new StackTraceElement[0] : thread.getValue())
				if (frame.getClassName().startsWith("com.fendevia.") && !frame.getClassName().contains("ImageLoader"))
					return false;
		// True only for the moment of the scan: a thread may start app work right afterwards.
		return true;
	}

	@Test
	public void signedOutTheDrawerAsksToSignInFirst() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.GONE, main.findViewById(R.id.dr_signout).getVisibility());

		for (int row : new int[] { R.id.dr_settings, R.id.dr_WhatToSee }) {
			// getNextStartedActivity takes the intent off the queue, so each pass of the loop
			// checks only the intent from its own tap.
			main.findViewById(row).performClick();
			assertEquals(main.getString(R.string.msgPleaseRegisterToContinue), ShadowToast.getTextOfLatestToast());
			Intent signIn = shadowOf(main).getNextStartedActivity();
			assertEquals(MainLoginByOneClick.class.getName(), signIn.getComponent().getClassName());
			assertEquals("0", signIn.getStringExtra("state"));
		}
		// Neither tap replaced the content: the AllItems fragment is still shown.
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AllItems);
	}

	@Test
	public void signingOutFromTheDrawerHidesItsRow() {
		ServiceRule.signIn();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.get().findViewById(R.id.dr_signout).performClick();

		Intent signOut = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals("0", signOut.getStringExtra("state"));
		// The sign-in screen is run with the very intent the sign-out tap sent. MainActivity then
		// goes through pause and resume, and after that the row must be GONE.
		Robolectric.buildActivity(MainLoginByOneClick.class, signOut).setup();
		controller.pause().resume();
		assertEquals(View.GONE, controller.get().findViewById(R.id.dr_signout).getVisibility());
	}

	@Test
	public void theSectionExtraOpensThatSection() {
		ServiceRule.signIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("section", 3);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof Settings);
	}

	@Test
	public void aSignedInUsersRegistrationIdReachesTheService() throws Exception {
		ServiceRule.signIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		// Registration is asynchronous, so this polls until the service holds a non-empty id for
		// "demo". The stored PROPERTY_REG_ID must then equal that id.
		ServiceRule.waitFor(() -> !WebService.registrationId("demo").isEmpty());
		assertEquals(WebService.registrationId("demo"),
				PreferenceManager.getDefaultSharedPreferences(main).getString(MainActivity.PROPERTY_REG_ID, ""));
	}
}
