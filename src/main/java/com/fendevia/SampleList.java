/*
 * Holds two public static theme style ids and adds no behaviour.
 */
package com.fendevia;

import android.app.ListActivity;

public class SampleList extends ListActivity {
	public static int THEME = R.style.AppTheme;
	public static int THEME23 = R.style.Theme_AppCompat;
}
