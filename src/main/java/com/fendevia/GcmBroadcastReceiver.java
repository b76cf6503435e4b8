package com.fendevia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Takes a push message (com.google.android.c2dm.intent.RECEIVE) and hands it on to GcmIntentService, keeping the
 * device awake until the service calls completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		startWakefulService(context, intent.setClass(context, GcmIntentService.class));
		setResultCode(Activity.RESULT_OK);
	}
}
