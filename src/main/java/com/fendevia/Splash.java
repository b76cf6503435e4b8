/*
 * Shows the splash layout without a title bar for 2000 ms and then opens the next screen. The
 * choice depends on whether a "username" preference is stored and on the Android version. On
 * GingerBread or older, MainActivity23 is opened in both cases. On newer versions, a stored
 * username leads to MainActivity and no stored username leads to MainLoginByOneClick.
 */
package com.fendevia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Window;

import com.fendevia.GingerBread.MainActivity23;

public class Splash extends Activity {

	// Splash screen timer
	private final int SPLASH_DISPLAY_LENGTH = 2000;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Removing title
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Setting main layout
		this.setContentView(R.layout.splash);

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent mainIntent;

				// The default "0" stands for no saved username, so a first launch takes the else
				// branch.
				String userid = PreferenceManager.getDefaultSharedPreferences(Splash.this).getString("username", "0");

				if (!(userid.equals("0"))) {
					if (Utils.IsGingerBreadOrOlder()) {
						mainIntent = new Intent(Splash.this, MainActivity23.class);
					} else {
						mainIntent = new Intent(Splash.this, MainActivity.class);
					}

				} else {
					if (Utils.IsGingerBreadOrOlder()) {
						mainIntent = new Intent(Splash.this, MainActivity23.class);
					} else {
						mainIntent = new Intent(Splash.this, MainLoginByOneClick.class);
					}

				}
				Splash.this.startActivity(mainIntent);
				// Finishing removes the splash from the back stack, so Back from the next screen
				// does not return here.
				Splash.this.finish();
			}

		}, SPLASH_DISPLAY_LENGTH);

	}

}
