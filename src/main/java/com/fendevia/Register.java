package com.fendevia;

import android.widget.EditText;

import java.net.URLEncoder;

/**
 * Creates an account (Login's register button opens it with extra "user", the typed username): Login's form on
 * the register layout, which adds the nickname. Its button sends srv=register instead of srv=signin; the service
 * answers like signin, and Login's code then stores the member's preferences and opens MainActivity.
 */
public class Register extends Login {

	@Override
	public void setContentView(int layoutResID) {
		// Login picks login or login_ar; this screen shows the register layout in either language.
		super.setContentView(R.layout.register);
		((EditText) findViewById(R.id.username)).setText(getIntent().getStringExtra("user"));
	}

	@Override
	String service() {
		String nickname = ((EditText) findViewById(R.id.nickname)).getText().toString().trim();
		return "register&language=" + Utils.CurrentLanguage(this) + "&gender=&maritalstatus=&education=&agegroup=&zipcode="
				+ "&phonenumber=&nickname=" + URLEncoder.encode(nickname);
	}

	@Override
	String refusal() {
		return getString(R.string.msgUsernameTaken);
	}
}
