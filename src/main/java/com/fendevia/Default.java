/*
 * Startup activity that chooses the app language and then opens Splash. It chooses Arabic when no
 * username is stored. Otherwise it follows the language preference: "0" means Arabic, and anything
 * else means English. It applies that choice to the default Locale and to this context's resources
 * before starting Splash. Coming back to it later finishes it straight away, and its receiver
 * briefly wakes the device on each display-message broadcast.
 */
package com.fendevia;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Locale;

public class Default extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.e("log_tag", "Dealtic -> Default: onCreate()");
        super.onCreate(savedInstanceState);
        // Registered first, so display-message broadcasts are handled even if the locale setup
        // below fails.
        registerReceiver(mHandleMessageReceiver, new android.content.IntentFilter(Utils.DISPLAY_MESSAGE_ACTION));
        try {

            Locale locale;

            // "0" is the default for a missing username, so a user who has not signed in always
            // gets Arabic.
            if (PreferenceManager.getDefaultSharedPreferences(this).getString("username", "0").equals("0")) {
                locale = new Locale("ar");
            } else {
                final String language = PreferenceManager.getDefaultSharedPreferences(this).getString("language", "1");

                if (language.equals("0")) {
                    locale = new Locale("ar");
                } else {
                    locale = new Locale("en");
                }
            }

            // Setting both the JVM default and the resource configuration makes formatting and
            // resource lookup agree. It happens before Splash starts so that Splash loads its
            // strings in the chosen language.
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

            Intent myIntent = new Intent(this, Splash.class);

            startActivity(myIntent);
        } catch (Exception e) {
            // On any failure here, Splash is not started and only a log line remains.
            Log.e("log_tag", "Error parsing data ");
        }
    }

    @Override
    public void onRestart() {
        Log.e("log_tag", "Dealtic -> Default: onRestart()");
        super.onRestart();

        // Reached when the user comes back to this activity, for example by pressing back from
        // Splash, so the app closes instead of showing an empty screen.
        finish();
    }

    protected void onResume() {
        Log.e("log_tag", "Dealtic -> Default: onResume()");
        super.onResume();
    }

    protected void onStop() {
        Log.e("log_tag", "Dealtic -> Default: onStop()");
        super.onStop();
    }

    /**
     * Acquires a wake lock and releases it immediately, which only wakes the screen if the device
     * is asleep.
     */
    private final BroadcastReceiver mHandleMessageReceiver =
            new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Waking up mobile if it is sleeping
            WakeLocker.acquire(getApplicationContext());

            // Releasing wake lock
            WakeLocker.release();
        }
    };
}
