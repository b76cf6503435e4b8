/*
 * Robolectric tests of sign-in, registration and sign-out against the ServiceRule service. A
 * successful answer stores userid, username, pass and nickname in the default shared preferences
 * and shows a dialog whose Continue starts MainActivity. Failures must leave the preferences
 * without a username. The shared Utils.progressDialog is checked to be closed after each answer.
 */
package com.fendevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Sign in, register and sign out, on the sign-in screen as Splash and MainActivity open it. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Rule
	public ServiceRule service = new ServiceRule();

	/**
	 * These are the same default preferences that the screens read and write, so each test can
	 * check what was stored.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	/** The sign-in screen as Splash opens it, with the fields typed in. */
	private MainLoginByOneClick signInScreen(String user, String pass) {
		// The screen is built without an intent, so no state extra is passed.
		MainLoginByOneClick login = Robolectric.buildActivity(MainLoginByOneClick.class).setup().get();
		type(login, R.id.username, user);
		type(login, R.id.password, pass);
		return login;
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Waits for the answer, then takes the success dialog's Continue; returns the screen started then. */
	private static String continueAfterSuccess(Activity activity) {
		// The progress dialog closing marks the answer, after which the latest AlertDialog is the
		// success dialog. Idling the main looper lets its Continue handler start the next screen
		// before that screen is read.
		ServiceRule.waitFor(() -> !Utils.progressDialog.isShowing());
		AlertDialog success = ShadowAlertDialog.getLatestAlertDialog();
		success.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void aGoodPairStoresTheMemberAndOpensMainActivity() {
		MainLoginByOneClick login = signInScreen("demo", "demo123");

		login.findViewById(R.id.okbutton).performClick();

		// The service answers the good pair with userid 1 and nickname Demo, which are stored
		// along with the typed username and password.
		assertEquals(MainActivity.class.getName(), continueAfterSuccess(login));
		assertEquals("1", prefs.getString("userid", null));
		assertEquals("demo", prefs.getString("username", null));
		assertEquals("demo123", prefs.getString("pass", null));
		assertEquals("Demo", prefs.getString("nickname", null));
	}

	@Test
	public void aWrongPairOrNoAnswerStoresNothingAndClosesTheDialog() {
		MainLoginByOneClick login = signInScreen("demo", "wrong");

		((EditText) login.findViewById(R.id.password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		// The Done action on the password field submits just as the button does, and the wait ends
		// once a toast appears.
		ServiceRule.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals("The username or password you entered is incorrect", ShadowToast.getTextOfLatestToast());
		// The failed attempt closes the progress dialog and stores no username.
		assertFalse(Utils.progressDialog.isShowing());
		assertFalse(prefs.contains("username"));

		// Port 1 refuses connections, so the second attempt ends with the connection error toast.
		Utils.SERVICE_URL = "http://127.0.0.1:1/";
		login.findViewById(R.id.okbutton).performClick();
		ServiceRule.waitFor(() -> !Utils.progressDialog.isShowing());
		ServiceRule.waitForToast(R.string.msgConnectionError);
		assertFalse(prefs.contains("username"));
	}

	@Test
	public void anEmptyFieldShowsTheErrorDialog() {
		MainLoginByOneClick login = signInScreen("demo", "");

		// With the password empty, the error dialog is up right after the click with no wait, and
		// no progress dialog is showing.
		login.findViewById(R.id.okbutton).performClick();

		ShadowAlertDialog error = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(login.getString(R.string.tvError), error.getTitle().toString());
		assertEquals(login.getString(R.string.msgPleaseEnterUsernameAndPassword), error.getMessage().toString());
		assertFalse(Utils.progressDialog.isShowing());
	}

	@Test
	public void registerCreatesTheAccountAndSignsIn() {
		MainLoginByOneClick login = signInScreen("newbie", "");
		// Register opens with the username already typed on the sign-in screen.
		login.findViewById(R.id.register).performClick();
		Register register = ServiceRule.next(login, Register.class);
		assertEquals("newbie", ((EditText) register.findViewById(R.id.username)).getText().toString());
		type(register, R.id.nickname, "Newbie");
		type(register, R.id.password, "secret");
		// The name demo is taken, so the first attempt is refused with a toast and the name is
		// changed before sending again.
		type(register, R.id.username, "demo"); // taken
		register.findViewById(R.id.okbutton).performClick();
		ServiceRule.waitForToast(R.string.msgUsernameTaken);
		type(register, R.id.username, "newbie");

		register.findViewById(R.id.okbutton).performClick();

		assertEquals(MainActivity.class.getName(), continueAfterSuccess(register));
		// The new account gets userid 3 and is signed in at once.
		assertEquals("3", prefs.getString("userid", null));
		assertEquals("newbie", prefs.getString("username", null));
		assertEquals("Newbie", prefs.getString("nickname", null));
	}

	@Test
	public void signingOutClearsTheStoredSignInAndBackGoesOnToMainActivity() {
		prefs.edit().putString("userid", "1").putString("username", "demo").putString("pass", "demo123").putString("nickname", "Demo").commit();
		// A state of 0 asks the sign-in screen to sign out, and all the stored values set above
		// must be gone once it is created.
		Intent signOut = new Intent(RuntimeEnvironment.getApplication(), MainLoginByOneClick.class)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("state", "0");

		MainLoginByOneClick login = Robolectric.buildActivity(MainLoginByOneClick.class, signOut).setup().get();

		assertNull(prefs.getString("username", null));
		assertFalse(prefs.contains("userid") || prefs.contains("pass") || prefs.contains("nickname"));
		// After sign-out, back starts MainActivity.
		login.onBackPressed();
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}
}
