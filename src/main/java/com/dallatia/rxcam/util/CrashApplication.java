package com.dallatia.rxcam.util;

import android.app.Activity;

import com.sydefen.comm.ContextUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * The application: keeps the activities that are open. Through ContextUtil it is also the
 * Context that the tunnel library asks for.
 */
public class CrashApplication extends ContextUtil {
	private List<Activity> activityList = new LinkedList<Activity>();

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		// Only the first match is removed, so an activity added twice stays listed once.
		activityList.remove(activity);
	}
}
