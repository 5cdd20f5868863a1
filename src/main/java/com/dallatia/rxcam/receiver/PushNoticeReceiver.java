/*
 * Receives callbacks from the push platform and turns them into work for NotificationService. On
 * the first successful bind it sets SmartPushManager.isInit and sends message 401 to
 * NotificationService.handler. onMessage parses the alarm JSON, reads device, channel, type and
 * time from its custom_content object, and passes them in an intent with the RECEIVE action.
 * Unbind and notification clicks are only logged or passed to the superclass.
 */
package com.dallatia.rxcam.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.dallatia.rxcam.pushmanager.SmartPushManager;
import com.dallatia.rxcam.service.NotificationService;
import com.lorbemex.suv.push.platform.PushMessageReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNoticeReceiver extends PushMessageReceiver {
	private final String TAG = PushNoticeReceiver.class.getSimpleName();
	private SmartPushManager smartPushManager;
	private Handler handler;

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
		super.onBind(context, errorCode, appid, userId, channelId, requestId);
		String responseString = "onBind errorCode=" + errorCode + " appid=" + appid + " userId=" + userId + " channelId=" + channelId
				+ " requestId=" + requestId;
		// Acts only when errorCode is 0 and isInit is still false, so message 401 goes out once
		// for as long as isInit stays true.
		if (errorCode == 0 && !SmartPushManager.isInit) {
			SmartPushManager.isInit = true;
			// Static handler owned by NotificationService; if it is null, no message is sent.
			handler = NotificationService.handler;
			if (handler != null) {
				handler.sendEmptyMessage(401);
			}
		}
		Log.e(TAG, responseString);
	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		String responseString = "~~~~~~~~~~~~onUnBind errorCode=" + errorCode + " requestId=" + requestId;
		Log.e(TAG, responseString);
	}

	@Override
	public void onMessage(Context context, String message, String customContentString) {
		// A null or empty payload is ignored.
		if (!TextUtils.isEmpty(message)) {
			JSONObject ContentJson = null;
			try {
				JSONObject customJson = new JSONObject(message);
				// The alarm fields sit in a nested custom_content object; if it is absent or JSON
				// null, the method returns and no service is started.
				if (!customJson.isNull("custom_content")) {
					ContentJson = customJson.getJSONObject("custom_content");
				}
				if (ContentJson == null) {
					return;
				}
				// Keys that are missing default to an empty string or 0; for example
				// {"custom_content":{"type":3}} gives pushID "", channelID 0, alarmType 3 and
				// alarmTime "".
				String pushID = "";
				int channelID = 0;
				int alarmType = 0;
				String alarmTime = "";
				if (!ContentJson.isNull("deviceID")) {
					pushID = ContentJson.getString("deviceID");
				}
				if (!ContentJson.isNull("channel")) {
					channelID = ContentJson.getInt("channel");
				}
				if (!ContentJson.isNull("type")) {
					alarmType = ContentJson.getInt("type");
				}
				if (!ContentJson.isNull("dateTime")) {
					alarmTime = ContentJson.getString("dateTime");
				}
				Intent intent = new Intent(context, NotificationService.class);
				intent.setAction("com.dallatia.intent.action.smart.RECEIVE");
				Bundle data = new Bundle();
				data.putString("pushID", pushID);
				data.putInt("channelID", channelID);
				data.putInt("alarmType", alarmType);
				data.putString("alarmTime", alarmTime);
				intent.putExtras(data);
				context.startService(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onNotificationClicked(Context context, String title, String description, String customContentString) {
		super.onNotificationClicked(context, title, description, customContentString);
	}

}
