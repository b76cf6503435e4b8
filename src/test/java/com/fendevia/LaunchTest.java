/*
 * Robolectric tests of app start. The manifest's launcher activity is started from the package
 * manager's launch intent and starts Splash. After two seconds, Splash starts the sign-in screen
 * or MainActivity, depending on whether a username is stored. The launcher also sets the locale
 * from the stored language and sign-in state.
 */
package com.fendevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The launcher as the host starts it, its locale rule, and Splash's choice of the next screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	private final Context app = RuntimeEnvironment.getApplication();

	private void signIn(String username, String language) {
		// commit writes the preferences before the next activity is built.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("username", username).putString("language", language).commit();
	}

	/** Starts the manifest's launcher activity; returns it. */
	private Activity launcher() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class is found from the launch intent, so the test follows whatever activity the
		// manifest declares.
		return Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
	}

	/** Launches the app, lets the splash run its 2 s and returns the intent Splash then starts. */
	private Intent afterSplash() throws Exception {
		Intent splashIntent = shadowOf(launcher()).getNextStartedActivity();
		assertEquals(Splash.class.getName(), splashIntent.getComponent().getClassName());
		Splash splash = Robolectric.buildActivity(Splash.class, splashIntent).setup().get();
		// Nothing is started before the delay has passed.
		assertNull(shadowOf(splash).getNextStartedActivity());
		// Advancing the main looper's clock by 2 seconds runs Splash's delayed step, which
		// finishes it.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void aNewUserReachesTheSignInScreen() throws Exception {
		Intent next = afterSplash();

		assertEquals(MainLoginByOneClick.class.getName(), next.getComponent().getClassName());
		Activity login = Robolectric.buildActivity(MainLoginByOneClick.class, next).setup().get();
		assertEquals(View.VISIBLE, login.findViewById(R.id.okbutton).getVisibility());
	}

	@Test
	public void aSignedInUserReachesMainActivity() throws Exception {
		signIn("demo", "1");

		assertEquals(MainActivity.class.getName(), afterSplash().getComponent().getClassName());
	}

	@Test
	public void theLocaleIsArabicWhenSignedOutOrLanguage0AndEnglishOtherwise() throws Exception {
		// Language 1 with no username gives Arabic; once signed in, language 0 gives Arabic and
		// language 1 gives English.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("language", "1").commit();
		assertEquals("ar", language(launcher()));
		signIn("demo", "0");
		assertEquals("ar", language(launcher()));
		signIn("demo", "1");
		assertEquals("en", language(launcher()));
	}

	private static String language(Activity activity) {
		// The deprecated Configuration.locale field holds the locale of the activity's resources.
		return activity.getResources().getConfiguration().locale.getLanguage();
	}
}
