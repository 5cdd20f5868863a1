/*
 * Bridges the pushSet and PushService SDK callbacks to app broadcasts. The constructor initialises
 * the SDK, clears the last push and registers the phone. A successful phone-registration callback
 * then switches the push service on. Bind and unbind requests are recorded in the static
 * mPushDataList by pushId, so asynchronous result codes can be turned back into broadcasts with
 * device name, company and delete flag. Incoming alarm messages are forwarded to
 * NotificationService as a start-service intent, except while live view is showing.
 */
package com.dallatia.rxcam.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.melvirex.sdk.PushService;
import com.melvirex.sdk.pushSet;
import com.dallatia.rxcam.activity.LiveActivity;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.timebar.TimeBarUtil;
import com.dallatia.rxcam.viewdata.PushData;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PushServiceCallBack implements pushSet.PushSetCallBack, PushService.ServiceCallBack {
	private static final String TAG = PushServiceCallBack.class.getSimpleName();
	private Context mContext;
	/**
	 * Shared by every instance. BingingPushService adds entries, and result codes 3 to 5 remove
	 * them.
	 */
	public static List<PushData> mPushDataList = new ArrayList<PushData>();
	private DevicesManager mDevicesManager;

	public PushServiceCallBack(Context mContext) {
		this.mContext = mContext;
		// An SDK setup failure is only logged. The object is still built and mDevicesManager is
		// still set.
		try {
			pushSet.initPush(this.mContext, this);
			pushSet.removeLastPush();
			pushSet.mobileRegister();// 手机注册到服务器
		} catch (Exception e) {
			Log.i(TAG, "PushServiceCallBack init fail!");
		}
		if (mDevicesManager == null)
			mDevicesManager = DevicesManager.getInstance(this.mContext);
	}

	public void unRegisterPushService(String deviceName, String pushId, String companyId, boolean delFlag) {
		// With no recorded bind for this pushId, nothing is sent and no result broadcast follows.
		PushData pushData = this.getPushData(pushId);
		if (pushData != null) {
			// The flag is stored so OnPushSetCallBack can echo it as del_flag.
			pushData.setmDelFlag(delFlag);
			pushSet.alarmSet(1, deviceName, pushId, companyId);
		}
	}
	@Override
	public void OnPhoneResCallBack(boolean result) {
		if (result) {
			pushSet.setPushService(1, this);
		}
	}

	public void BingingPushService(String deviceName, String pushId, String companyId) {
		PushData pushData = this.getPushData(pushId);
		// An existing entry keeps its original name and company, but the request is sent again.
		if (pushData == null) {
			PushData newPushData = new PushData(deviceName, pushId, companyId);
			mPushDataList.add(newPushData);
		}
		pushSet.alarmSet(2, deviceName, pushId, companyId);
	}

	@Override
	public void OnPushSetCallBack(String pushId, int code) {// 消息返回
		Intent intent = new Intent();
		Bundle data = new Bundle();
		// Callbacks for a pushId not in the list produce no broadcast.
		PushData pushData = this.getPushData(pushId);
		if (pushData != null) {
			data.putString("pushid", pushId);
			data.putString("devicename", pushData.getmDeviceName());
			data.putString("companyid", pushData.getmCompanyId());
			data.putBoolean("del_flag", pushData.ismDelFlag());
			// Codes 1 and 2 keep the entry so a later unbind can find it. Codes 3, 4 and 5 remove
			// it. Any other code broadcasts DEVICE_BIND_FAIL and keeps the entry.
			switch (code) {
			case 1:
			case 2:
				intent.setAction("com.dallatia.intent.action.DEVICE_BIND_SUCCESSFUL");
				break;
			case 3:
				data.putInt("flag_type", 0);
				intent.setAction("com.dallatia.intent.action.DEVICE_BIND_FAIL");
				mPushDataList.remove(pushData);
				break;
			case 4:
				data.putInt("flag_type", 1);
				intent.setAction("com.dallatia.intent.action.DEVICE_UNBIND_SUCCESSFUL");
				mPushDataList.remove(pushData);
				break;
			case 5:
				data.putInt("flag_type", 2);
				intent.setAction("com.dallatia.intent.action.DEVICE_UNBIND_FAIL");
				mPushDataList.remove(pushData);
				break;
			default:
				intent.setAction("com.dallatia.intent.action.DEVICE_BIND_FAIL");
				break;
			}

			intent.putExtras(data);
			mContext.sendBroadcast(intent);
		}

	}

	@Override
	public void alarmInfoCallBack(String[] message) {// 推送消息返回，如果界面InLive，则不用发送提示音
		if (!LiveActivity.isOnLive) {
			EyeHomeDevice[] devices = mDevicesManager.getAllDevices();
			if(devices != null && devices.length > 0) {
				for (EyeHomeDevice device : devices) {
					// One broadcast per matching device, so two push-enabled devices with the same
					// name as message[0] send it twice.
					if (device.getPushId() != null && !"".equals(device.getPushId()) && device.isUsedPush()) {
						if (message[0].equals(device.getDeviceName()))
							sendMsgBroadcast(message);
					}
				}
			}
		}
	}

	private void sendMsgBroadcast(String[] message) {// message[0]=devicename
														// message[1]=channel
														// message[2]=eventype
														// message[3]=eventtime
		String time = null;
		try {
			// Converts to epoch seconds; a parsed time of 1234567 ms gives "1234". A parse failure
			// falls back to the current time.
			Date mCurrDate = TimeBarUtil.mAlarmTimeFormat.parse(message[3]);
			time = String.valueOf(mCurrDate.getTime() / 1000);
		} catch (ParseException e) {
			time = String.valueOf(System.currentTimeMillis() / 1000);
		}

		Intent intent = new Intent(mContext, NotificationService.class);
		intent.setAction("com.dallatia.intent.action.PROGRESS_LT_MSG");
		Bundle extras = new Bundle();
		extras.putString("device_name", message[0]);
		extras.putString("event_channel", message[1]);
		extras.putString("event_type", message[2]);
		extras.putString("event_time", time);
		intent.putExtras(extras);
		mContext.startService(intent);
	}

	/** 根据pushId查询已经注册的PushData */
	private PushData getPushData(String pushId) {
		PushData pushData = null;
		for (PushData data : mPushDataList) {
			// pushId must be non-null; the first match wins.
			if (pushId.equals(data.getmPushId())) {
				pushData = data;
				break;
			}
		}
		return pushData;
	}
}
