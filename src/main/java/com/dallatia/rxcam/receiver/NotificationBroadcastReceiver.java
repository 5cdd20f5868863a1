package com.dallatia.rxcam.receiver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.dallatia.rxcam.service.PushRegisterIntentService;

/**
 * Hands the push intents it receives to PushRegisterIntentService under a wake lock; the service
 * releases it with completeWakefulIntent.
 */
public class NotificationBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent is redirected to the service, keeping its action and extras.
		startWakefulService(context, intent.setClass(context, PushRegisterIntentService.class));
		// RESULT_OK tells the sender of an ordered broadcast it was handled.
		setResultCode(Activity.RESULT_OK);
	}
}
