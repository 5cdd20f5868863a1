/*
 * Handles app broadcasts about alarm dialogs and about the outcome of binding or unbinding a
 * device for push, plus the system broadcast that closes dialogs. Before acting on any action, it
 * looks up the device from the extras: by MAC address when pushtype is 1, otherwise by device
 * name. Bind success marks the device as using push and saves status 1 under its DVR id. Bind
 * failure and unbind success save status 0. Unbind failure always shows a toast, and pressing the
 * Home key hides the alarm dialog.
 */
package com.dallatia.rxcam.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.quasalin.R;

public class PushRegisterBroadcastReceiver extends BroadcastReceiver {

	private final String TAG = PushRegisterBroadcastReceiver.class.getSimpleName();
	String SYSTEM_REASON = "reason";
	String SYSTEM_HOME_KEY = "homekey";

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		// Broadcasts without an action are ignored.
		if (action != null) {
			Bundle data = intent.getExtras();
			EyeHomeDevice dev = null;
			if (data != null) {
				// getInt returns 0 when pushtype is absent, so such intents fall through to the
				// lookup by device name.
				if (data.getInt("pushtype") == 1) {
					if (data.getString("pushid") != null) {
						dev = DevicesManager.getInstance(context).getEyeHomeDeviceByMacAddr(data.getString("pushid"));
					}
				} else if (data.getString("devicename") != null) {
					dev = DevicesManager.getInstance(context).getEyeHomeDeviceByDevName(data.getString("devicename"));
				}
			}

			if (action.equals("com.dallatia.intent.action.SHOW_ALARM_DIALOG")) {
				// The alarm dialog action expects the intent to carry extras; the values are
				// passed straight to AppUtil.showAlarmDialog.
				Bundle dialogData = intent.getExtras();
				int channel = dialogData.getInt("channel");
				String msg = dialogData.getString("msg");
				String deviceName = dialogData.getString("devicename");
				int alarmIndex = dialogData.getInt("alarmindex");
				String alarmType = dialogData.getString("alarm_type");
				AppUtil.showAlarmDialog(context, deviceName, channel, msg, alarmIndex, alarmType);

			} else if (action.equals("com.dallatia.intent.action.DEVICE_BIND_SUCCESSFUL")) {

				if (dev != null) {
					Log.e(TAG, "##### bind ok");
					dev.setUsedPush(true);
					AppUtil.saveDevicePushServiceStatus(context, 1, dev.getDvrId());
				}

			} else if (action.equals("com.dallatia.intent.action.DEVICE_BIND_FAIL")) {

				if (dev != null) {
					Log.e(TAG, "##### bind fail");
					dev.setUsedPush(false);
					AppUtil.saveDevicePushServiceStatus(context, 0, dev.getDvrId());
				}

			} else if (action.equals("com.dallatia.intent.action.DEVICE_UNBIND_SUCCESSFUL")) {

				if (dev != null) {
					Log.e(TAG, "#### unbind ok");
					dev.setUsedPush(false);
					AppUtil.saveDevicePushServiceStatus(context, 0, dev.getDvrId());
				}

			} else if (action.equals("com.dallatia.intent.action.DEVICE_UNBIND_FAIL")) {

				if (dev != null) {
					Log.e(TAG, "#### unbind fail");
					// The saved status is rewritten only when the device is already marked as not
					// using push; a device still marked as using push keeps its current state.
					if (!dev.isUsedPush()) {
						dev.setUsedPush(false);
						AppUtil.saveDevicePushServiceStatus(context, 0, dev.getDvrId());
					}
				}
				// The toast is shown even when no matching device was found.
				Toast.makeText(context, R.string.unregiste_fail, Toast.LENGTH_LONG).show();

			} else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				// TextUtils.equals tolerates a missing reason and returns false instead of
				// throwing.
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					// 表示按了home键,程序到了后台
					AppUtil.hidemAlertDialog();
				}
			}
		}
	}
}
