package com.fendevia;

import android.app.ListActivity;

/**
 * The list screens with the framework action bar.
 */
public class BaseListClass extends ListActivity {
}
