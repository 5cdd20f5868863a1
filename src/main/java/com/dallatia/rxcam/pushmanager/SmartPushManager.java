/*
 * Wraps one push-library manager that the whole process shares, forwards alarm registration calls
 * to it, and acts as its callback listener. The first getInstance call must pass a non-null
 * context, since only then is the PushManager built. addOrUpdataDevAlarm and deleteDevAlarm
 * convert the MAC with AppUtil.MacStrToStr before delegating, and they record the raw MAC in mac.
 * subscribeResult later packs that MAC, the result code and a matching string resource id into an
 * intent for PushRegisterIntentService. initResult sets the public isInit flag, which
 * PushNoticeReceiver also reads and writes.
 */
package com.dallatia.rxcam.pushmanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.dallatia.rxcam.service.PushRegisterIntentService;
import com.dallatia.rxcam.util.AppUtil;
import com.quasalin.R;
import com.lorbemex.suv.push.OnPushManagerListener;
import com.lorbemex.suv.push.PushManager;

import java.util.ArrayList;

import org.json.JSONArray;

public class SmartPushManager implements OnPushManagerListener {

	/**
	 * Singleton instance; a context passed to later getInstance calls is ignored.
	 */
	private static SmartPushManager smartPushManager = null;
	private String TAG = SmartPushManager.class.getSimpleName();
	/**
	 * Static, so the constructor builds it at most once, and every delegating method below depends
	 * on it being non-null.
	 */
	private static PushManager mPushManager;
	private Context mContext;
	private Handler mHandler;
	public static boolean isInit = false;
	/**
	 * MAC from the most recent add or delete call; subscribeResult reports whichever MAC was set
	 * last.
	 */
	private String mac = null;
	/**
	 * Set to false by addOrUpdataDevAlarm and to true by deleteDevAlarm.
	 */
	public static boolean isOpenedPush = false;

	private SmartPushManager(Context context) {
		if (context != null) {
			mContext = context;
			if (mPushManager == null) {
				mPushManager = new PushManager(mContext, "Smart Meye Lite", this);
			}
		}
	}

	public static synchronized SmartPushManager getInstance(final Context context) {
		if (smartPushManager == null) {
			smartPushManager = new SmartPushManager(context);
		}
		return smartPushManager;
	}

	public void setHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	public void initPush() {
		Log.e(TAG, "initSmartPush********************************************************************");
		mPushManager.alarmInit();
	}

	public void uninitPush() {
		mPushManager.alarmUninit();
	}

	public void addOrUpdataDevAlarm(String DevMac, long channelMask, int typeMask) {
		Log.e(TAG, "~~~~~~~~~~~~~~~~~~~~~~addOrUpdataDevAlarm DevMac=" + DevMac);
		isOpenedPush = false;
		mac = DevMac;
		mPushManager.addOrUpdataDevAlarm(AppUtil.MacStrToStr(DevMac), channelMask, typeMask);
	}

	public void deleteDevAlarm(String DevMac) {
		Log.e(TAG, "~~~~~~~~~~~~~~~~~~~~~~deleteDevAlarm DevMac=" + DevMac);
		isOpenedPush = true;
		mac = DevMac;
		mPushManager.deleteDevAlarm(AppUtil.MacStrToStr(DevMac));
	}

	public long channelToMask(ArrayList<Integer> channelList) {
		return mPushManager.channelToMask(channelList);
	}

	public void AlarmConstrast(ArrayList<String> macList) {
		for (String str : macList) {
			Log.e(TAG, "~~~~~~~~~~~~~~~~~~~~~~AlarmConstrast str=" + str);
		}
		mPushManager.AlarmConstrast(macList);
	}

	@Override
	public void alarmDetailResult(int result, JSONArray details) {
		Log.e(TAG, "~~~~~~~~~~~~~~~~~~~~~~alarmDetailResult arg0=" + result);
	}

	@Override
	public void contrastResult(int result) {
		Log.e(TAG, "~~~~~~~~~~~~~~~~~~~~~~contrastResult arg0=" + result);
	}

	@Override
	public void getSubscribeResult(int result, int status) {
		Log.e(TAG, "~~~~~~~~~~~~~~~~~~~~~~getSubscribeResult arg0=" + result);
	}

	@Override
	public void initResult(int result) {
		// Only result 1 counts as success, the same code explainServerCallBallMessage maps to
		// operate_success; any other result leaves isInit unchanged.
		if (result == 1) {
			isInit = true;
		}
		Log.e(TAG, "~~~~~~~~~~~~~~~~~~~~~~initResult arg0=" + result);
	}

	@Override
	public void subscribeResult(int result) {
		Log.e(TAG, "~~~~~~~~~~~~~~~~~~~~~~subscribeResult arg0=" + result);
		// The extras carry the last MAC, the raw result as arg1, and its string resource id as
		// arg2.
		Intent intent = new Intent(mContext, PushRegisterIntentService.class);
		Bundle msg = new Bundle();
		msg.putString("mac", mac);
		msg.putInt("arg1", result);
		msg.putInt("arg2", explainServerCallBallMessage(result));
		intent.putExtras(msg);
		intent.setAction("com.dallatia.intent.action.smart.SUBSCRIBE");
		mContext.startService(intent);
	}

	/**
	 * Maps subscribe result codes 0 to 4 onto string resource ids, for example 2 gives
	 * network_disconnect; any other code, such as 7, returns -1.
	 */
	private int explainServerCallBallMessage(int flag) {
		int msgMeanStingID = -1;
		if (flag == 0) {
			msgMeanStingID = R.string.operate_fail;
		} else if (flag == 1) {
			msgMeanStingID = R.string.operate_success;
		} else if (flag == 2) {
			msgMeanStingID = R.string.network_disconnect;
		} else if (flag == 3) {
			msgMeanStingID = R.string.no_appname_error;
		} else if (flag == 4) {
			msgMeanStingID = R.string.no_init_error;
		}
		return msgMeanStingID;
	}

}
