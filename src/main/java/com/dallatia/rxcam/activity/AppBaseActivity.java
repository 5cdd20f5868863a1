/*
 * Base activity that keeps the application object and, while in the foreground, listens for push
 * bind and unbind results, alarm-dialog requests and the closing of system dialogs. It registers a
 * PushRegisterBroadcastReceiver in onResume and unregisters it in onStop.
 */
package com.dallatia.rxcam.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.dallatia.rxcam.receiver.PushRegisterBroadcastReceiver;
import com.dallatia.rxcam.util.CrashApplication;

public class AppBaseActivity extends Activity {
	protected PushRegisterBroadcastReceiver mNotifyReceiver;
	protected IntentFilter mIntentFilter;
	protected CrashApplication application;
	
	@Override
	
	protected void onCreate(Bundle savedInstanceState) {
		// Subclasses read the application through this protected field.
		application = (CrashApplication) getApplication();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {

		if (mNotifyReceiver == null)
			mNotifyReceiver = new PushRegisterBroadcastReceiver();
		if (mIntentFilter == null)
			mIntentFilter = new IntentFilter();

		mIntentFilter.addAction("com.dallatia.intent.action.DEVICE_BIND_SUCCESSFUL");
		mIntentFilter.addAction("com.dallatia.intent.action.DEVICE_BIND_FAIL");

		mIntentFilter.addAction("com.dallatia.intent.action.DEVICE_UNBIND_SUCCESSFUL");
		mIntentFilter.addAction("com.dallatia.intent.action.DEVICE_UNBIND_FAIL");

		mIntentFilter.addAction("com.dallatia.intent.action.SHOW_ALARM_DIALOG");

		mIntentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

		registerReceiver(mNotifyReceiver, mIntentFilter);

		super.onResume();
	}

	@Override
	protected void onStop() {
		// The null check skips only a stop that comes before the first resume, when no receiver
		// exists yet.
		if (mNotifyReceiver != null)
			unregisterReceiver(mNotifyReceiver);
		super.onStop();
	}
}
