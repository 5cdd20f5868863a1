/*
 * An Android service that turns push alarms from cameras into status-bar notifications and, when
 * one is tapped, opens playback of the alarm recording. onStartCommand dispatches on the intent
 * action. Smart push intents go through progressSMARTMsg to sendSMARTNotification. That method
 * builds a PendingIntent aimed back at this service, so a tap returns through onStartCommand to
 * progressPlayAlarmVideo. Connectivity broadcasts log all devices in or out. onCreate must run
 * before any of this, because it loads the alarm-type table, the device manager and the push
 * manager that the later calls read. The instance reuses mCalendar and noticeIndex across calls
 * and appends each posted alarm to a static list.
 */
package com.dallatia.rxcam.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dallatia.rxcam.activity.LiveActivity;
import com.dallatia.rxcam.activity.RemoteVideoPlayActivity;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.pushmanager.SmartPushManager;
import com.dallatia.rxcam.timebar.TimeBarUtil;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.XmlUtil;
import com.dallatia.rxcam.viewdata.AlarmType;
import com.quasalin.R;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.TimeZone;

public class NotificationService extends Service {
	/**
	 * Record of one posted notification: the device name, the id passed to notify (stored as
	 * alarmIndex) and the channel.
	 */
	public class NotificationInfo {
		public String deviceName;
		public int alarmIndex;
		public int channel;

		public NotificationInfo(String deviceName, int alarmIndex, int channel) {
			super();
			this.deviceName = deviceName;
			this.alarmIndex = alarmIndex;
			this.channel = channel;
		}

	}

	private final String TAG = NotificationService.class.getSimpleName();
	private NotificationManager mNotificationManager;
	/**
	 * Static, so it outlives a single service instance; each send method appends to it, and this
	 * class never removes entries.
	 */
	public static LinkedList<NotificationInfo> mNotificationInfoList = new LinkedList<NotificationService.NotificationInfo>();
	/**
	 * Reused by every send method, which overwrites its time on each call before formatting it.
	 */
	private Calendar mCalendar = Calendar.getInstance();
	private DevicesManager mDevicesManager;
	/**
	 * Loaded from XML in onCreate; getAlarmType(int) indexes it by event code and
	 * getAlarmType(String) searches it by name.
	 */
	private ArrayList<AlarmType> mAlarmTypelList;

	/**
	 * Last known connectivity, seeded in onCreate, so devices are logged in or out only when the
	 * state actually flips.
	 */
	private boolean isConnected = false;
	/**
	 * Added to a fixed base to form each notification id and PendingIntent request code, then
	 * incremented after posting. Each alarm therefore gets its own notification instead of
	 * replacing the last: with noticeIndex 2, the id is base + 2.
	 */
	private int noticeIndex = 0;

	/**
	 * Public static and replaced on every onCreate, so whoever holds it reaches the current
	 * instance without a service reference.
	 */
	public static Handler handler;

	/**
	 * Holds the service only weakly, so a queued message does not keep a destroyed service alive;
	 * messages arriving after collection are dropped.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<NotificationService> mWeakReference;

		public ProcessHandler(NotificationService notificationService) {
			super();
			this.mWeakReference = new WeakReference<NotificationService>(notificationService);
		}

		@Override
		public void handleMessage(Message msg) {
			NotificationService notificationService=mWeakReference.get();
			if (notificationService != null) {
				switch (msg.what) {
				case 401:
					// Handled on the looper of the thread that created the handler.
					// smartPushManager has been set by then, because initSmartPush runs later in
					// the same onCreate.
					notificationService.initAndConstrastSmartPush();
					break;

				default:
					break;
				}
			}
		};
	}

	@Override
	public void onCreate() {
		// Everything fetched here is read by the send methods, so onCreate must finish before any
		// start command is handled.
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The calendar only carries an instant here; the SimpleDateFormat used for display keeps
		// the default zone, so the shown time is local.
		mCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
		mAlarmTypelList = XmlUtil.readAlarmTypeXML(this);
		mDevicesManager = DevicesManager.getInstance(this);
		isConnected = AppUtil.checkAllNetWorkConnected(this);
		handler = new ProcessHandler(this);
		 // Library setup and loading devices from the database are guarded by a shared flag, so
		 // they run only while Intents.isInitLib is false.
		 if(!Intents.isInitLib){
			 AppUtil.init(this);
			 AppUtil.loadAllDevicesFromDB(this);
			 Intents.isInitLib=true;
		 }
		 initSmartPush();

		super.onCreate();
	}


	private void initSmartPush() {
		Log.e(TAG, "initSmartPush********************************************************************");
		smartPushManager=SmartPushManager.getInstance(this);
	}




	private SmartPushManager smartPushManager;

	/**
	 * Dispatches on the action string, and a null intent does nothing. START_NOT_STICKY keeps the
	 * system from recreating the service with a null intent after a kill.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			
			
			if(action.equals("com.google.android.c2dm.intent.RECEIVE")){
				
			}else if(action.equals("com.dallatia.intent.action.PROGRESS_LT_MSG")){
				
			}else if(action.equals("com.dallatia.intent.action.PROGRESS_PLAY_ALARM_VIDEO")){
				// These extras come from the PendingIntents built in the send methods; a missing
				// key yields 0 from getInt and getLong.
				Bundle data = intent.getExtras();
				if (data != null) {
					String deviceName = data.getString("devicename");
					int channel = data.getInt("channel");
					long play_tiem = data.getLong("play_tiem");
					progressPlayAlarmVideo(deviceName, channel, play_tiem);
				}
			}else if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
				progressNetConnectivityChange();
			}else if(action.equals("com.dallatia.intent.action.smart.RECEIVE")){
				progressSMARTMsg(intent);
			}else if(action.equals("com.dallatia.intent.action.smart.INIT")){
				initSmartPush();
			}
			
		}
		return START_NOT_STICKY;

	}

	/**
	 * Acts only on a change. Regaining a network logs every device back in; losing it logs them
	 * out without deleting them from the manager.
	 */
	private void progressNetConnectivityChange() {
		boolean isCurrConnected = AppUtil.checkAllNetWorkConnected(this);
		if (isConnected != isCurrConnected) {
			isConnected = isCurrConnected;
			if (isConnected) {
				mDevicesManager.loginAllDev(this);
			} else {
				mDevicesManager.logoutAllDevicesNoDel();
			}
		}
	}

	/**
	 * Reads the MAC address, channel, alarm type and time from the push extras. It posts only for
	 * a known device that has push enabled.
	 */
	private void progressSMARTMsg(Intent intent) {
		Bundle extras = intent.getExtras();
		if (!extras.isEmpty()) {
			String macAddr = extras.getString("pushID");
			int event_channel = extras.getInt("channelID");
			int event_type = extras.getInt("alarmType");
			String event_time = extras.getString("alarmTime");
			if (macAddr != null && !macAddr.equals("")) {
				EyeHomeDevice eyeHomeDevice = mDevicesManager.getEyeHomeDeviceByMacAddr2(macAddr);
				if (eyeHomeDevice != null) {
					if (eyeHomeDevice.isUsedPush()) {
						sendSMARTNotification(macAddr, event_channel, event_type, event_time);

					}
				}
			}
	}
	}
	/**
	 * Handles push messages keyed by uid and posts only for GCM data messages, not for other
	 * message types.
	 */
	private void progressTKMsg(Intent intent) {
		Bundle extras = intent.getExtras();
		if (!extras.isEmpty()) {
			String uid = extras.getString("uid");
			if (uid != null && !uid.equals("")) {
				EyeHomeDevice eyeHomeDevice = mDevicesManager.getEyeHomeDeviceByPushID(uid);
				if (eyeHomeDevice != null) {
					if (eyeHomeDevice.isUsedPush()) {
						GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
						String messageType = gcm.getMessageType(intent);
						if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
							// event_type packs the channel and the event code
							String eventTypeStr = extras.getString("event_type");
							String event_time = extras.getString("event_time");
							int event = 0;
							try {
								// An unparsable value leaves event at 0, which decodes to channel
								// 0 and event 0.
								event = Integer.parseInt(eventTypeStr);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							// For example, event 515 (0x0203) gives channel 2 and event code 3.
							int event_channel = getChannelIndexFromEventType(event);
							int event_type = getEventFromEventType(event);
							sendNotification(uid, event_channel, event_type, event_time);
						}
					}
				}
			}
		}
	}

	/**
	 * Looks the device up by name and forwards the raw string fields only for devices whose P2P
	 * type is 2.
	 */
	private void progressLTMsg(Intent intent) {
		Bundle extras = intent.getExtras();
		if (!extras.isEmpty()) {
			String device_name = extras.getString("device_name");
			if (device_name != null && !device_name.equals("")) {
				EyeHomeDevice eyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDevName(device_name);
				if (eyeHomeDevice != null) {
					if (eyeHomeDevice.getP2pType()==2) {
						String event_channel = extras.getString("event_channel");
						String event_type = extras.getString("event_type");
						String event_time = extras.getString("event_time");
						sendNotification(device_name, event_channel, event_type, event_time);
					}
				}
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * If the remote player is not marked online, it starts the player directly;
	 * FLAG_ACTIVITY_NEW_TASK is needed because the caller is a service. Otherwise it broadcasts
	 * PLAY_ALARM_VIDEO with the same extras so the running player can switch clips.
	 */
	private void progressPlayAlarmVideo(String deviceName, int channel, long playTime) {
		Intent intent = new Intent();

		Bundle bundle = new Bundle();
		bundle.putBoolean("push", true);
		bundle.putString("devicename", deviceName);
		bundle.putInt("channel", channel);
		if (!RemoteVideoPlayActivity.isOnLine) {
			bundle.putLong("play_tiem", playTime);
			bundle.putInt("type", 4);
			intent.setClass(this, RemoteVideoPlayActivity.class);
			intent.putExtras(bundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
			intent.setAction("com.dallatia.intent.action.PLAY_ALARM_VIDEO");
			bundle.putLong("play_tiem", playTime);
			bundle.putInt("type", 4);
			intent.putExtras(bundle);
			sendBroadcast(intent);
		}
	}

	@Override
	public void onDestroy() {
		// Tears down the native and database layers before the framework finishes destroying the
		// service.
		destoryAll();
		super.onDestroy();
	}

	/**
	 * An unknown push ID makes PushRegisterIntentService disable push for that ID, and no
	 * notification is posted. The title falls back to alarm_content_head unless event_type indexes
	 * the alarm list.
	 */
	private void sendNotification(String uid, int event_channel, int event_type, String event_time) {
		EyeHomeDevice dev = mDevicesManager.getEyeHomeDeviceByPushID(uid);
		if (dev == null) {
			Intent intent=new Intent(this,PushRegisterIntentService.class);
			Bundle data = new Bundle();
			data.putString("pushid", uid);
			intent.putExtras(data);
			intent.setAction("com.dallatia.intent.action.DISABLE_DEVICE_PUSH");
			startService(intent);
			return;
		}
		String deviceName = dev.getDeviceName();
		String titleStr = getString(R.string.alarm_content_head);
		AlarmType alarmType = getAlarmType(event_type);
		if (alarmType != null) {
			if (AppUtil.isLunarSetting()) {
				titleStr = alarmType.getZhName();
			} else {
				titleStr = alarmType.getEnName();
			}
		}
		// A legacy Notification carries the sound, light and auto-cancel settings; recoverBuilder
		// at the end then layers title, text and tap intent on top.
		Notification notification = new Notification(R.drawable.icon, titleStr, 0);
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.ledARGB = Color.BLUE;
		notification.ledOnMS = 5000;
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("push", true);
		bundle.putString("devicename", deviceName);
		DateFormat mAlarmDateFormat = new SimpleDateFormat("HH:mm dd/MM", Locale.getDefault());
		long time = 0;
		try {
			// event_time is in seconds since the epoch, so "90" becomes 90000 ms. A value that
			// does not parse posts nothing.
			time = Long.parseLong(event_time);
		} catch (NumberFormatException e) {
			return;
		}
		mCalendar.setTimeInMillis(time * 1000);

		String dateStr = mAlarmDateFormat.format(mCalendar.getTime());

		bundle.putInt("channel", event_channel);
		int id = 2130837565 + noticeIndex;
		// The player receives the alarm instant in milliseconds.
		bundle.putLong("play_tiem", mCalendar.getTimeInMillis());
		bundle.putInt("type", 4);
		intent.putExtras(bundle);
		intent.setClass(this, NotificationService.class);
		intent.setAction("com.dallatia.intent.action.PROGRESS_PLAY_ALARM_VIDEO");
		// The request code differs per notification, so FLAG_UPDATE_CURRENT does not overwrite the
		// extras of earlier alarms.
		PendingIntent pendingIntent = PendingIntent.getService(this, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		StringBuffer stringBuffer = new StringBuffer();

		String tempDevName = deviceName;
		// Names over 15 characters become their first 10 plus "..": a 16-character name shows as
		// 12 characters, and names of 15 or fewer are unchanged.
		if (tempDevName.length() > 15) {
			tempDevName = tempDevName.substring(0, 10) + "..";
		}
		stringBuffer.append(getString(R.string.alarm_device_name));
		stringBuffer.append(":");
		stringBuffer.append(tempDevName);
		stringBuffer.append(" " + (getString(R.string.channel)));
		// Channels are shown 1-based: channel 0 prints ":1" and -1 prints ":0".
		stringBuffer.append(":" + (event_channel + 1));
		stringBuffer.append(" " + dateStr);

		notification = Notification.Builder.recoverBuilder(this, notification).setContentTitle(titleStr).setContentText(stringBuffer.toString()).setContentIntent(pendingIntent).build();

		mNotificationInfoList.add(new NotificationInfo(deviceName, id, event_channel));
		// The tag and id together identify this notification, so cancelling it needs both.
		mNotificationManager.notify(deviceName, id, notification);
		noticeIndex++;

	}

	/**
	 * Same flow as the uid variant, but it looks the device up by MAC address and parses a
	 * formatted time string with TimeBarUtil. A null parse posts nothing.
	 */
	private void sendSMARTNotification(String macAddr, int event_channel, int event_type, String event_time) {
		EyeHomeDevice dev = mDevicesManager.getEyeHomeDeviceByMacAddr2(macAddr);
		if (dev == null) {
			Intent intent=new Intent(this,PushRegisterIntentService.class);
			Bundle data = new Bundle();
			data.putString("pushid", macAddr);
			intent.putExtras(data);
			intent.setAction("com.dallatia.intent.action.DISABLE_DEVICE_PUSH");
			startService(intent);
			
			return;
		}
		
		Date dataTime=TimeBarUtil.getStr2DateTime(event_time);

		if (dataTime == null) {
			return;
		}
		
		String deviceName = dev.getDeviceName();
		String titleStr = getString(R.string.alarm_content_head);
		// For example, alarmType 5 reads list index 3; values below 2 give a negative index, so
		// the default title stays.
		AlarmType alarmType = getAlarmType(event_type - 2);// smart push alarm types are offset by 2
		if (alarmType != null) {
			if (AppUtil.isLunarSetting()) {
				titleStr = alarmType.getZhName();
			} else {
				titleStr = alarmType.getEnName();
			}
		}
		

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("push", true);
		bundle.putString("devicename", deviceName);
		bundle.putInt("channel", event_channel);
		DateFormat mAlarmDateFormat = new SimpleDateFormat("HH:mm dd/MM", Locale.getDefault());

		long time = dataTime.getTime();
		mCalendar.setTimeInMillis(time);

		String dateStr = mAlarmDateFormat.format(mCalendar.getTime());

		int id = 2130837565 + noticeIndex;
		bundle.putLong("play_tiem", mCalendar.getTimeInMillis());
		bundle.putInt("type", 4);
		intent.putExtras(bundle);
		intent.setClass(this, NotificationService.class);
		intent.setAction("com.dallatia.intent.action.PROGRESS_PLAY_ALARM_VIDEO");
		PendingIntent pendingIntent = PendingIntent.getService(this, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		StringBuffer stringBuffer = new StringBuffer();

		String tempDevName = deviceName;
		if (tempDevName.length() > 15) {
			tempDevName = tempDevName.substring(0, 10) + "..";
		}
		stringBuffer.append(getString(R.string.alarm_device_name));
		stringBuffer.append(":");
		stringBuffer.append(tempDevName);
		stringBuffer.append(" " + (getString(R.string.channel)));
		stringBuffer.append(":" + (event_channel + 1));
		stringBuffer.append(" " + dateStr);
		// getNotification builds the notification; the defaults and LED fields are then set on the
		// result.
		Notification mNotification = new Notification.Builder(this).setContentIntent(pendingIntent)
				.setSmallIcon(R.drawable.icon)
				.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon))
				.setTicker(titleStr).setWhen(System.currentTimeMillis()).setAutoCancel(true)
				.setContentTitle(titleStr).setContentText(stringBuffer.toString()).getNotification();
		mNotification.defaults |= Notification.DEFAULT_SOUND;
		mNotification.defaults |= Notification.DEFAULT_LIGHTS;
		mNotification.ledARGB = Color.BLUE;
		mNotification.ledOnMS = 5000;
		// Assignment rather than OR, so AUTO_CANCEL is the only flag left set.
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;

		Notification  notification = mNotification;
	

		mNotificationInfoList.add(new NotificationInfo(deviceName, id, event_channel));
		mNotificationManager.notify(deviceName, id, notification);
		noticeIndex++;

	}
	/**
	 * Looks the device up by name and posts only while it is logged in. A null channel becomes -1,
	 * and the alarm type is matched by name, not index.
	 */
	private void sendNotification(String device_name, String event_channel, String event_type, String event_time) {
		EyeHomeDevice dev = mDevicesManager.getEyeHomeDeviceByDevName(device_name);
		if (dev == null) {
			Intent intent=new Intent(this,PushRegisterIntentService.class);
			Bundle data = new Bundle();
			data.putString("pushid", dev.getPushId());
			intent.putExtras(data);
			intent.setAction("com.dallatia.intent.action.DISABLE_DEVICE_PUSH");
			startService(intent);
			return;
		}
		if (!dev.isLogined())
			return;

		int channel = -1;
		if (event_channel != null) {
			channel = Integer.valueOf(event_channel);
		}
		String titleStr = getString(R.string.alarm_content_head);
		AlarmType alarmType = getAlarmType(event_type);
		if (alarmType != null) {
			if (AppUtil.isLunarSetting()) {
				titleStr = alarmType.getZhName();
			} else {
				titleStr = alarmType.getEnName();
			}
		}
		Notification notification = new Notification(R.drawable.icon, titleStr, 0);
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.ledARGB = Color.BLUE;
		notification.ledOnMS = 5000;
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("push", true);
		bundle.putString("devicename", device_name);

		bundle.putInt("channel", channel);
		long time = 0;
		try {
			time = Long.parseLong(event_time);
		} catch (NumberFormatException e) {
			// Here a bad time is only logged, and time stays 0, so the shown time is the epoch in
			// local time.
			e.printStackTrace();
		}

		mCalendar.setTimeInMillis(time * 1000);
		Date date = mCalendar.getTime();
		DateFormat mAlarmDateFormat = new SimpleDateFormat("HH:mm dd/MM", Locale.getDefault());
		String dateStr = mAlarmDateFormat.format(date);

		intent.putExtras(bundle);
		intent.setClass(this, LiveActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// This tap opens LiveActivity directly. Request code 0 means each call updates the extras
		// of the same PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		StringBuffer stringBuffer = new StringBuffer();

		String tempDevName = device_name;
		if (tempDevName.length() > 15) {
			tempDevName = tempDevName.substring(0, 10) + "..";
		}
		stringBuffer.append(getString(R.string.alarm_device_name));
		stringBuffer.append(":");
		stringBuffer.append(tempDevName);
		stringBuffer.append(" " + (getString(R.string.channel)));
		stringBuffer.append(":" + (channel + 1));
		stringBuffer.append(" " + dateStr);

		int id = 2130837565 + noticeIndex;

		notification = Notification.Builder.recoverBuilder(this, notification).setContentTitle(titleStr).setContentText(stringBuffer.toString()).setContentIntent(pendingIntent).build();

		mNotificationInfoList.add(new NotificationInfo(device_name, id, channel));
		mNotificationManager.notify(device_name, id, notification);

		// Only when no live view is open and the app is in the foreground, the UI also gets a
		// dialog broadcast carrying the same id as the notification.
		if (!LiveActivity.isOnLive) {
			if (!AppUtil.isApplicationBroughtToBackground(getApplicationContext())) {
				// ask the foreground UI to show an alarm dialog
				Intent boardcastIntent = new Intent();
				boardcastIntent.setAction("com.dallatia.intent.action.SHOW_ALARM_DIALOG");
				Bundle data = new Bundle();
				data.putString("devicename", device_name);
				data.putString("alarm_type", titleStr);
				data.putInt("channel", channel);
				data.putString("msg", stringBuffer.toString());
				data.putInt("alarmindex", id);
				boardcastIntent.putExtras(data);
				sendBroadcast(boardcastIntent);
			}
		}
		noticeIndex++;
	}

	/**
	 * The channel is the second-lowest byte and negative inputs give -1; 515 yields 2.
	 */
	int getChannelIndexFromEventType(int eventType) {
		if (eventType < 0) {
			return -1;
		} else {
			return ((eventType >> 8) & 0xff);
		}
	}

	/**
	 * The event code is the lowest byte and negative inputs give -1; 515 yields 3.
	 */
	int getEventFromEventType(int eventType) {
		if (eventType < 0) {
			return -1;
		} else {
			return (eventType & 0xff);
		}
	}

	private AlarmType getAlarmType(int event_type) {
		int size = mAlarmTypelList.size();
		AlarmType alarmType = null;
		// Negative or out-of-range codes return null, so callers keep their default title.
		if (event_type >= 0 && event_type < size) {
			alarmType = mAlarmTypelList.get(event_type);
		}

		return alarmType;
	}

	private AlarmType getAlarmType(String name) {
		int size = mAlarmTypelList.size();
		AlarmType alarmType = null;
		// Compares against both the English and the Chinese name and returns the first entry that
		// matches.
		for (int i = 0; i < size; i++) {
			alarmType = mAlarmTypelList.get(i);
			if (name.equals(alarmType.getEnName()) || name.equals(alarmType.getZhName())) {
				return alarmType;
			}
		}
		return null;
	}

	private void destoryAll() {
		// Shuts down P2P, the database helper, native devices and the manager's device list in
		// that order, and skips all of it once Intents.isDeInitLib is set.
		if (!Intents.isDeInitLib) {
			SCDevice.getInstance().deInitP2P();
			DBhelper.getInstance(this).destroy();
			SCDevice.getInstance().destroyAll();
			mDevicesManager.deleteAllDevices();
			Intents.isDeInitLib = true;
		}
	}
	/**
	 * Initialises push, then passes the MAC addresses of all devices to AlarmConstrast; it relies
	 * on initSmartPush having set smartPushManager.
	 */
	private void initAndConstrastSmartPush() {
		smartPushManager.initPush();
		ArrayList<String> devMacList = AppUtil.getAllDevMacList(this);
		smartPushManager.AlarmConstrast(devMacList);
	}

}
