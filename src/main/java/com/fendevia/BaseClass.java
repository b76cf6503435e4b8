package com.fendevia;

import android.app.Activity;

/**
 * The screens with the framework action bar. A screen that keeps its loaded lists across a configuration
 * change returns them from onObjectsRetainNonConfigurationInstance and reads them back with
 * getLastNonConfigurationInstance.
 */
public class BaseClass extends Activity {

	public Object[] onObjectsRetainNonConfigurationInstance() {
		return null;
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return onObjectsRetainNonConfigurationInstance();
	}
}
