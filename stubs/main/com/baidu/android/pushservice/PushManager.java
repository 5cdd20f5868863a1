package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * Stand-in for the Baidu push SDK's PushManager (the cloud push service can't be had). Binding is
 * done on this machine: startWork computes the app's ids and hands the result, like the SDK, as a
 * RECEIVE broadcast with method "method_bind" to the app's push receivers (FrontiaPushMessageReceiver
 * subclasses declared in the manifest), which dispatch it to onBind; stopWork likewise to onUnbind.
 */
public class PushManager {
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	public static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";
	/** the SDK's error code for a bind request with bad parameters (here: no api key) */
	public static final int ERROR_PARAMS = 30602;
	private static boolean working;

	public static void startWork(Context context, int loginType, String apiKey) {
		working = apiKey != null && apiKey.length() > 0;
		Intent intent = result(context, "method_bind", working ? 0 : ERROR_PARAMS);
		if (working) {
			String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			intent.putExtra("appid", id(apiKey));
			intent.putExtra("user_id", id(apiKey + context.getPackageName() + device));
			intent.putExtra("channel_id", id(device + context.getPackageName()));
		}
		context.sendBroadcast(intent);
	}

	public static void stopWork(Context context) {
		working = false;
		context.sendBroadcast(result(context, "method_unbind", 0));
	}

	public static boolean isPushEnabled(Context context) {
		return working;
	}

	/** A RECEIVE broadcast for the app's own receivers, carrying method, error code and request id. */
	public static Intent result(Context context, String method, int errorCode) {
		return new Intent(ACTION_RECEIVE).setPackage(context.getPackageName()).putExtra("method", method)
				.putExtra("error_msg", errorCode).putExtra("request_id", Long.toString(System.nanoTime()));
	}

	private static String id(String seed) {
		return Long.toString(seed.hashCode() & 0xffffffffL);
	}
}
