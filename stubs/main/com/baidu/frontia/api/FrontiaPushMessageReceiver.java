/*
 * onReceive is final and picks the callback from the action and, for RECEIVE, from the method
 * extra; an unknown action or method is dropped, error_msg is read as an int that defaults to 0,
 * and nothing here calls onListTags.
 */
package com.baidu.frontia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushManager;

import java.util.List;

/**
 * Stand-in for Baidu Frontia's push receiver base: dispatches the push intents to the callbacks.
 * RECEIVE (extras method, error_msg, request_id, appid, user_id, channel_id, success_tags,
 * fail_tags), MESSAGE (message_string, custom_content) and notification CLICK
 * (notification_title, notification_content, custom_content).
 */
public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (PushManager.ACTION_MESSAGE.equals(action)) {
			onMessage(context, intent.getStringExtra("message_string"), intent.getStringExtra("custom_content"));
		} else if (PushManager.ACTION_NOTIFICATION_CLICK.equals(action)) {
			onNotificationClicked(context, intent.getStringExtra("notification_title"),
					intent.getStringExtra("notification_content"), intent.getStringExtra("custom_content"));
		} else if (PushManager.ACTION_RECEIVE.equals(action)) {
			String method = intent.getStringExtra("method");
			int errorCode = intent.getIntExtra("error_msg", 0);
			String requestId = intent.getStringExtra("request_id");
			if ("method_bind".equals(method)) {
				onBind(context, errorCode, intent.getStringExtra("appid"), intent.getStringExtra("user_id"),
						intent.getStringExtra("channel_id"), requestId);
			} else if ("method_unbind".equals(method)) {
				onUnbind(context, errorCode, requestId);
			} else if ("method_set_tags".equals(method)) {
				onSetTags(context, errorCode, intent.getStringArrayListExtra("success_tags"),
						intent.getStringArrayListExtra("fail_tags"), requestId);
			} else if ("method_del_tags".equals(method)) {
				onDelTags(context, errorCode, intent.getStringArrayListExtra("success_tags"),
						intent.getStringArrayListExtra("fail_tags"), requestId);
			}
		}
	}

	public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId,
			String requestId);

	public abstract void onUnbind(Context context, int errorCode, String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);

	public abstract void onNotificationClicked(Context context, String title, String description,
			String customContentString);

	public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
			String requestId);

	public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
			String requestId);

	/** nothing here lists tags: kept for the app's receivers, which override it */
	public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);
}
