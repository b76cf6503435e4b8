/*
 * Builds the settings view from the stored preferences and saves each change straight back: a
 * radio group for the language and a text field for the nickname, both written through commit. The
 * layout follows the current language, so the Arabic layout is used when the language code is 0.
 */
package com.fendevia;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

/**
 * The signed-in user's settings (MainActivity's drawer section 3): the language and the nickname, kept in the
 * preferences the app reads ("language" "0" Arabic, "1" English; "nickname"). Each is saved as soon as it
 * changes; the language shows from the next start, when Default and MainActivity read it.
 */
public class Settings extends BaseFragment {
	RadioGroup rgLanguage;
	EditText txtNickname;

	/**
	 * The host must be an ActionBarActivity or the cast fails. This resets the bar to standard
	 * navigation, dropping any list or tab navigation that another section set.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((ActionBarActivity) getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		int languageid = Utils.CurrentLanguageCode(getActivity());
		View rootView = inflater.inflate(languageid == 0 ? R.layout.settings_ar : R.layout.settings, container, false);

		rgLanguage = (RadioGroup) rootView.findViewById(R.id.rgLanguage);
		// The stored choice is checked before the listener is attached, so showing it neither
		// saves nor toasts.
		rgLanguage.check(languageid == 0 ? R.id.rbArabic : R.id.rbEnglish);
		rgLanguage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any choice other than rbArabic stores "1"; commit writes synchronously, before
				// the toast shows.
				prefs.edit().putString("language", checkedId == R.id.rbArabic ? "0" : "1").commit();
				Toast.makeText(getActivity(), getString(R.string.msgLanguageNextStart), Toast.LENGTH_SHORT).show();
			}
		});

		txtNickname = (EditText) rootView.findViewById(R.id.txtNickname);
		txtNickname.setText(prefs.getString("nickname", ""));
		txtNickname.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every keystroke. The field keeps what was typed, but "  Sam " is stored
				// as "Sam".
				prefs.edit().putString("nickname", s.toString().trim()).commit();
			}
		});
		return rootView;
	}
}
