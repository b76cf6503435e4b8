package com.fendevia.GingerBread;

import android.support.v7.app.ActionBarActivity;

/**
 * The GingerBread screens, with the support library's action bar.
 */
public class BaseClass23 extends ActionBarActivity {
}
