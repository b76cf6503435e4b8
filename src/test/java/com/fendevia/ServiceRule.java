package com.fendevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import webservice.WebService;

/**
 * Test support: runs the web-service stand-in for one test, points Utils.SERVICE_URL and the proxy for the fixed
 * .example hosts at it, and waits for what the app's worker threads post to the main thread. Its static helpers
 * sign demo in and build the screen that an activity started, as the app starts it.
 */
public class ServiceRule extends ExternalResource {
	@Override
	protected void before() throws Exception {
		Utils.SERVICE_URL = WebService.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(WebService.port()));
	}

	@Override
	protected void after() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		WebService.stop();
	}

	/** Signs the seed user demo in, with the preferences Login stores for it. */
	public static void signIn() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("username", "demo")
				.putString("pass", "demo123").putString("userid", "1").putString("language", "1").putString("nickname", "Demo").commit();
	}

	/** Runs the main looper until condition holds, for at most ten seconds. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				ShadowLooper.idleMainLooper();
				if (Boolean.TRUE.equals(condition.call()))
					return;
				if (System.currentTimeMillis() > end)
					fail("timed out waiting for the app");
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until the latest toast shows string id. */
	public static void waitForToast(int id) {
		final String message = RuntimeEnvironment.getApplication().getString(id);
		waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The activity that from started last, which must be screen, built from its intent as the app starts it. */
	public static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}
}
