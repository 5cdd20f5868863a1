/*
 * Handles push enable, disable and result intents one at a time on the IntentService worker
 * thread. onCreate prepares shared state: AppUtil setup and device loading run once per process,
 * then the DevicesManager and SmartPushManager singletons are fetched. onHandleIntent checks the
 * pushid, and for enable also the device. Enable and disable send a START broadcast, then pass the
 * MAC to SmartPushManager. A later SUBSCRIBE intent carries the result, which becomes an END
 * broadcast plus a success or failure broadcast. Every intent, even a null one, releases its wake
 * lock in the finally block. Separate helpers register by HTTP (GCM token plus
 * reg_client/reg_mapping calls) or delegate to AppUtil.mPushServiceCallBack.
 */
package com.dallatia.rxcam.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.pushmanager.SmartPushManager;
import com.dallatia.rxcam.receiver.NotificationBroadcastReceiver;
import com.dallatia.rxcam.util.AppUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class PushRegisterIntentService extends IntentService {

	public final static String TAG = "PushRegisterIntentService";
	/**
	 * Both request objects are replaced on every connTutkPushServer call, so they only hold the
	 * most recent request.
	 */
	private HttpClient httpClient;
	private HttpGet httpGet;
	private String server = "203.0.113.10";

	private String senderID = "YOUR_GCM_SENDER_ID";
	/**
	 * Static, so a GCM registration id fetched once is reused by later instances of this service
	 * in the same process.
	 */
	private static String regID = null;

	/**
	 * Holds the latest response; it is reset to null when the request throws.
	 */
	private HttpResponse httpRes;
	private String packageName = "YOUR_PUSH_APP_ID";
	/**
	 * Set in onCreate and appended to every push-server URL built below.
	 */
	private String IMEI;

	private DevicesManager mDevicesManager;
	private SmartPushManager smartPushManager;
	private final String COMPANY_ID = "YOUR_COMPANY_ID";

	public PushRegisterIntentService() {
		super("PushRegisterIntentService");
	}

	@Override
	public void onCreate() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		IMEI = tm.getDeviceId();
		// The flag makes AppUtil setup and the database load happen once per process, not on every
		// service start.
		if (!Intents.isInitLib) {
			AppUtil.init(PushRegisterIntentService.this);
			AppUtil.loadAllDevicesFromDB(PushRegisterIntentService.this);
			Intents.isInitLib = true;
		}
		if (mDevicesManager == null)
			mDevicesManager = DevicesManager
					.getInstance(PushRegisterIntentService.this);
		if (smartPushManager == null)
			smartPushManager = SmartPushManager
					.getInstance(PushRegisterIntentService.this);
		super.onCreate();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			// A null intent skips all work, but the finally block still runs.
			if (intent != null) {
				Bundle extras = intent.getExtras();
				if (intent.getAction().equals(
						"com.dallatia.intent.action.ENABLE_DEVICE_PUSH")) {// 注册到push服务器
					String pushId = extras.getString("pushid");
					String deviceName = extras.getString("devicename");
					extras.getInt("pushtype", -1);
					// A missing or empty pushid returns before any broadcast, so listeners see no
					// START or END for this request.
					if (pushId == null || pushId.equals("")) {
						return;
					}
					// The device must already be known to DevicesManager by name, or the request
					// is dropped silently.
					EyeHomeDevice eyeHomeDevice = mDevicesManager
							.getEyeHomeDeviceByDevName(deviceName);
					if (eyeHomeDevice == null) {
						return;
					}
					enableSMARTPush(extras);
				} else if (intent.getAction().equals(
						"com.dallatia.intent.action.DISABLE_DEVICE_PUSH")) {
					String pushId = extras.getString("pushid");
					if (pushId == null || pushId.equals("")) {
						return;
					}
					disableSMARTPush(extras);
				} else if (!intent.getAction().equals("com.dallatia.intent.action.REGISTER_GCM")
						&& intent.getAction().equals("com.dallatia.intent.action.smart.SUBSCRIBE")) {
					HandleEnableOrDisableSMARTPushRes(extras);
				}
			}
		} finally {
			// Release the wake lock provided by the WakefulBroadcastReceiver.
			NotificationBroadcastReceiver.completeWakefulIntent(intent);
		}
	}

	/**
	 * Sends BIND_START and fetches the GCM id lazily. processEnableTKPush then sends the result
	 * and BIND_END.
	 */
	private void enableTKPush(Bundle extras) {
		Intent intent = new Intent();
		intent.setAction("com.dallatia.intent.action.DEVICE_BIND_START");
		sendBroadcast(intent);
		if (regID == null) {
			regID = regGcmClient();
		}
		processEnableTKPush(extras);
	}

	private void processEnableTKPush(Bundle extras) {
		// 绑定push id进push服务器
		String pushId = extras.getString("pushid");
		String deviceName = extras.getString("devicename");
		// The elapsed time below enforces a visible minimum. If both requests took 300 ms, the
		// thread sleeps a full 1000 ms, giving 1300 ms in total.
		Long mStartPushTime = System.currentTimeMillis();
		// Starts as "error", so a missing GCM id ends in a DEVICE_BIND_FAIL broadcast.
		String retStr = "error";
		if (regID != null) {
			String reg = "http://" + server
					+ "/tpns/apns.php?cmd=reg_client" + "&token="
					+ regID + "&appid=" + packageName + "&dev=" + 0 + "&imei="
					+ IMEI;
			// The mapping request is only sent if reg_client got any response.
			if (connTutkPushServer(reg) != null) {
				String mapping = "http://" + server
						+ "/tpns/apns.php?cmd=reg_mapping" + "&token="
						+ regID + "&uid=" + pushId + "&appid=" + packageName
						+ "&imei=" + IMEI;
				retStr = connTutkPushServer(mapping);
			}
		}
		Long mEndPushTime = System.currentTimeMillis();
		if (((mEndPushTime - mStartPushTime) < 1000)) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		Intent retIntent = new Intent();
		Bundle data = new Bundle();
		data.putString("pushid", pushId);
		data.putString("devicename", deviceName);
		// A body matching neither branch leaves retIntent with no action, but it is still
		// broadcast.
		if (retStr != null
				&& (retStr.contains("registered") || retStr.contains("updated"))) {
			retIntent.setAction("com.dallatia.intent.action.DEVICE_BIND_SUCCESSFUL");
		} else if (retStr == null
				|| retStr.contains("Cannot found device or client")
				|| retStr.contains("error")) {
			retIntent.setAction("com.dallatia.intent.action.DEVICE_BIND_FAIL");
		}
		retIntent.putExtras(data);
		sendBroadcast(retIntent);
		Intent intent1 = new Intent();
		intent1.setAction("com.dallatia.intent.action.DEVICE_BIND_END");
		sendBroadcast(intent1);
	}

	private void disableTKPush(Bundle extras) {
		Intent intent = new Intent();
		intent.setAction("com.dallatia.intent.action.DEVICE_UNBIND_START");
		sendBroadcast(intent);
		String pushId = extras.getString("pushid");
		String deviceName = extras.getString("devicename");
		String unreg_map = "http://" + server
				+ "/tpns/apns.php?cmd=unreg_mapping" + "&uid=" + pushId
				+ "&token=" + regID + "&appid=" + packageName + "&imei=" + IMEI;
		String retStr = connTutkPushServer(unreg_map);
		// Reuses the START intent object. Here UNBIND_END goes out before the result, while the
		// bind path sends END after it.
		intent.setAction("com.dallatia.intent.action.DEVICE_UNBIND_END");
		sendBroadcast(intent);
		Intent retIntent = new Intent();
		Bundle data = new Bundle();
		data.putString("pushid", pushId);
		data.putString("devicename", deviceName);
		if (retStr != null && retStr.contains("unregistered successfully")) {
			retIntent.setAction("com.dallatia.intent.action.DEVICE_UNBIND_SUCCESSFUL");
		} else if (retStr == null
				|| retStr.contains("Cannot found device or client")
				|| retStr.contains("error")) {
			retIntent.setAction("com.dallatia.intent.action.DEVICE_UNBIND_FAIL");
		}
		retIntent.putExtras(data);
		sendBroadcast(retIntent);
	}

	// 去google注册
	private String regGcmClient() {
		// gcm.register blocks; an IOException yields null, which callers treat as not registered.
		String registrationId = null;
		GoogleCloudMessaging gcm = GoogleCloudMessaging
				.getInstance(PushRegisterIntentService.this);
		try {
			registrationId = gcm.register(senderID);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return registrationId;
	}

	// 根据http地址链接服务器
	private String connTutkPushServer(String httpStr) {
		// Outcomes: any thrown request or missing status line gives null, and a 200 with no entity
		// also gives null. A non-200 status, such as 404, returns "error". A body that fails to
		// read also leaves "error".
		String retResult = null;
		String strResult = "error";
		// A fresh DefaultHttpClient is made for every call.
		httpClient = new DefaultHttpClient();
		httpGet = new HttpGet(httpStr);
		try {
			httpRes = httpClient.execute(httpGet);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			httpRes = null;
		} catch (IOException e) {
			e.printStackTrace();
			httpRes = null;
		}
		if (httpRes != null) {
			StatusLine status = httpRes.getStatusLine();
			if (status != null) {
				if (status.getStatusCode() == 200) {
					HttpEntity httpEntity = httpRes.getEntity();
					if (httpEntity == null) {
						return null;
					}
					try {
						strResult = EntityUtils.toString(httpEntity).trim();
						Log.i(TAG, "@@@@reponse--->" + strResult);
					} catch (ParseException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				retResult = strResult;
			} else {
				retResult = null;
			}
		} else {
			retResult = null;
		}
		return retResult;
	}

	/** LT enable push */
	private void enableLTPush(Bundle pushExtras) {
		// Null extras do nothing; otherwise the name, pushid and COMPANY_ID go to the shared
		// callback's binding method.
		if (pushExtras != null) {
			String deviceName = pushExtras.getString("devicename");
			String pushId = pushExtras.getString("pushid");
			AppUtil.mPushServiceCallBack
					.BingingPushService(deviceName, pushId, COMPANY_ID);
		}
	}

	/** LT disable push */
	private void disableLTPush(Bundle pushExtras) {
		if (pushExtras != null) {
			String deviceName = pushExtras.getString("devicename");
			String pushId = pushExtras.getString("pushid");
			// Bundle.getBoolean gives false when del_flag is absent.
			boolean delFlag = pushExtras.getBoolean("del_flag");
			AppUtil.mPushServiceCallBack.unRegisterPushService(deviceName,
					pushId, COMPANY_ID, delFlag);
		}
	}
	
	/**Smart Push start***/
	private void enableSMARTPush(Bundle pushExtras){
		// BIND_START is sent even when the extras are null.
		Intent intent = new Intent();
		intent.setAction("com.dallatia.intent.action.DEVICE_BIND_START");
		sendBroadcast(intent);
		if (pushExtras != null) {
			String mac = pushExtras.getString("pushid");
			// channelnum defaults to 0, giving an empty list. With channelnum 4 the loop builds
			// [1, 2, 3, 4].
			int channelNum = pushExtras.getInt("channelnum");
			ArrayList<Integer> channeList = new ArrayList<Integer>();
			for(int i = 1; i < channelNum+1; i++){
				channeList.add(i);
			}
			if(smartPushManager == null)
				smartPushManager = SmartPushManager.getInstance(PushRegisterIntentService.this);
			// The channel list becomes a mask via channelToMask; the last argument is passed
			// through unchanged.
			smartPushManager.addOrUpdataDevAlarm(mac, smartPushManager.channelToMask(channeList), 0xff);
		}
	}
	
	private void disableSMARTPush(Bundle pushExtras){
		Intent intent = new Intent();
		// No END is sent here; HandleEnableOrDisableSMARTPushRes sends it when the result arrives.
		intent.setAction("com.dallatia.intent.action.DEVICE_UNBIND_START");
		sendBroadcast(intent);
		if (pushExtras != null) {
			String mac = pushExtras.getString("pushid");
			if(smartPushManager == null)
				smartPushManager = SmartPushManager.getInstance(PushRegisterIntentService.this);
			smartPushManager.deleteDevAlarm(mac);
		}
	}

	// 开启或者关闭添加设置SMARTPUSH的返回消息
	private void HandleEnableOrDisableSMARTPushRes(Bundle msg) {
		// Handles both enable and disable results. Both send DEVICE_BIND_END first.
		if(msg != null){
			Intent intent = new Intent();
			intent.setAction("com.dallatia.intent.action.DEVICE_BIND_END");
			sendBroadcast(intent);
			// 当arg1=1代表成功,否则代表失败，msg.arg2代表错误码
			int res = msg.getInt("arg1");
			Intent retIntent = new Intent();
			Bundle bundle = new Bundle();
			String mac = msg.getString("mac");
			mDevicesManager.getEyeHomeDeviceByMacAddr(mac);
			bundle.putInt("pushtype", 1);
			bundle.putString("pushid", mac);
			// isOpenedPush picks the action pair. When false, the bind success/fail actions are
			// used. When true, the unbind ones are used.
			if (!SmartPushManager.isOpenedPush) {
				if (res == 1) {
					retIntent
							.setAction("com.dallatia.intent.action.DEVICE_BIND_SUCCESSFUL");
				} else {
					// arg2 is used as a string resource id, so it must name an existing resource
					// or getString throws.
					retIntent.putExtra("error_id", getString(msg.getInt("arg2")));
					retIntent.setAction("com.dallatia.intent.action.DEVICE_BIND_FAIL");
				}
			} else {

				if (res == 1) {
					retIntent
							.setAction("com.dallatia.intent.action.DEVICE_UNBIND_SUCCESSFUL");
				} else {
					retIntent.putExtra("error_id", getString(msg.getInt("arg2")));
					retIntent
							.setAction("com.dallatia.intent.action.DEVICE_UNBIND_FAIL");
				}
			}
			// putExtras merges, so error_id stays alongside pushtype and pushid.
			retIntent.putExtras(bundle);
			sendBroadcast(retIntent);
		}
	}
}
