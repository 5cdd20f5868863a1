/*
 * Tags live only in this object's list; setTags reports every given tag as done, deleteTags only
 * the tags the list held.
 */
package com.baidu.frontia.api;

import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Baidu Frontia's push handle: the tags are kept here, and each tag request is answered
 * to the app's push receivers (onSetTags / onDelTags) as the SDK does.
 */
public class FrontiaPush {
	private final Context context;
	private final List<String> tags = new ArrayList<String>();

	public FrontiaPush(Context context) {
		this.context = context;
	}

	public boolean isPushWorking() {
		return PushManager.isPushEnabled(context);
	}

	public void setTags(List<String> newTags) {
		ArrayList<String> done = new ArrayList<String>();
		for (String tag : newTags) {
			if (!tags.contains(tag)) {
				tags.add(tag);
			}
			done.add(tag);
		}
		answer("method_set_tags", done, new ArrayList<String>());
	}

	public void deleteTags(List<String> oldTags) {
		ArrayList<String> done = new ArrayList<String>(), failed = new ArrayList<String>();
		for (String tag : oldTags) {
			(tags.remove(tag) ? done : failed).add(tag);
		}
		answer("method_del_tags", done, failed);
	}

	public void stop() {
		PushManager.stopWork(context);
	}

	private void answer(String method, ArrayList<String> done, ArrayList<String> failed) {
		Intent intent = PushManager.result(context, method, done.isEmpty() ? PushManager.ERROR_PARAMS : 0);
		context.sendBroadcast(intent.putStringArrayListExtra("success_tags", done).putStringArrayListExtra("fail_tags", failed));
	}
}
