package com.melvirex.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the push vendor's alarm push service. The vendor's push server can't be had, so the
 * service only runs between actionStart and actionStop and keeps the callback that alarms would
 * reach; no alarm arrives.
 */
public class PushService extends Service
{
	static ServiceCallBack callBack;

	public interface ServiceCallBack
	{
		void alarmInfoCallBack(String[] alarmMessage);
	}

	public static void init(ServiceCallBack listener)
	{
		callBack = listener;
	}

	public static void actionStart(Context context)
	{
		context.startService(new Intent(context, PushService.class));
	}

	public static void actionStop(Context context)
	{
		context.stopService(new Intent(context, PushService.class));
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
