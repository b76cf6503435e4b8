package com.fendevia;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * The sign-in screen that Splash opens for a signed-out user and MainActivity's drawer opens with extra "state":
 * Login's form. A "state" of "0" signs out first (the preferences Login stores are cleared). Back goes on to
 * MainActivity, signed in or not.
 */
public class MainLoginByOneClick extends Login {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if ("0".equals(getIntent().getStringExtra("state"))) {
			PreferenceManager.getDefaultSharedPreferences(this).edit().remove("userid").remove("username").remove("pass")
					.remove("location").remove("language").remove("gender").remove("maritalstatus").remove("education")
					.remove("agegroup").remove("zipcode").remove("phonenumber").remove("nickname").commit();
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
		finish();
	}
}
