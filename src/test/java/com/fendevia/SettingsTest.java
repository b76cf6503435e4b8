/*
 * Checks that the settings section of MainActivity's drawer keeps the language and nickname. They
 * are changed on one activity, and a fresh MainActivity must read them back.
 */
package com.fendevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Rule
	public ServiceRule service = new ServiceRule();

	/**
	 * Builds a new MainActivity each time, so the second call sees only what was stored and none
	 * of the first activity's views.
	 */
	private MainActivity openSettings() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		DrawerTest.section(main, R.id.dr_settings);
		return main;
	}

	/** The language and the nickname are kept at once; the next start is in Arabic and shows them. */
	@Test
	public void theLanguageAndNicknameAreSavedAndReadOnTheNextStart() {
		ServiceRule.signIn();
		MainActivity main = openSettings();
		assertEquals(main.getString(R.string.hUserSettings), main.getSupportActionBar().getTitle());
		assertTrue(((RadioButton) main.findViewById(R.id.rbEnglish)).isChecked());

		((RadioButton) main.findViewById(R.id.rbArabic)).performClick();
		((EditText) main.findViewById(R.id.txtNickname)).setText("Sam");

		main = openSettings();
		// The locale is checked on the new activity's configuration, so the stored language must
		// be applied at start, not only shown as the checked button.
		assertEquals("ar", main.getResources().getConfiguration().locale.getLanguage());
		assertTrue(((RadioButton) main.findViewById(R.id.rbArabic)).isChecked());
		assertEquals("Sam", ((EditText) main.findViewById(R.id.txtNickname)).getText().toString());
	}
}
