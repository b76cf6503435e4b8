package com.fendevia.GingerBread;

import android.content.Intent;

import com.fendevia.Login;
import com.fendevia.MainActivity;

/**
 * GingerBread twin of Login: the sign-in screen that MainActivity23's drawer opens. A good sign-in goes on to
 * MainActivity23, where Login goes on to MainActivity.
 */
public class Login23 extends Login {

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		if (intent.getComponent() != null && intent.getComponent().getClassName().equals(MainActivity.class.getName()))
			intent.setClass(this, MainActivity23.class);
		super.startActivityForResult(intent, requestCode);
	}
}
