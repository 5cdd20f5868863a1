/*
 * Lists the devices that can receive push alarms and lets the user switch push on or off for each
 * one. onResume rebuilds groupList, a list of device names, from DevicesManager, and the adapter
 * looks each name up again to draw a row with its address, login state and push switch. Toggling a
 * switch starts a service intent to enable or disable push, and the bind and unbind broadcasts
 * that come back show or dismiss a wait dialog and redraw the list. A handler registered with
 * DevicesManager can also add a single device by id while the screen is open.
 */
package com.dallatia.rxcam.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.ProgressDialog;
import com.dallatia.rxcam.customwidget.ResideMenu;
import com.dallatia.rxcam.customwidget.Switch;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.pushmanager.SmartPushManager;
import com.dallatia.rxcam.receiver.PushRegisterBroadcastReceiver;
import com.dallatia.rxcam.service.NotificationService;
import com.dallatia.rxcam.service.PushRegisterIntentService;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.CrashApplication;
import com.quasalin.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class AlarmManagerActivity extends Fragment {
	private static final String TAG = AlarmManagerActivity.class.getSimpleName();

	private DevicesManager devManager;
	private Handler handler;
	private DeviceAdapter deviceAdapter;
	private ResideMenu resideMenu;
	private ProgressDialog waitDialog;
	private LocalBroadcastReceiver mNotifyReceiver;
	private IntentFilter mIntentFilter;
	private DBhelper helper;
	private CrashApplication application;

	private ListView listView;
	private Timer refreshConnStatusTimer;
	/**
	 * Names of the listed devices; a row's position indexes this list, and rows fetch their device
	 * from DevicesManager by that name.
	 */
	private List<String> groupList = new ArrayList<String>();
	private View parentView;

	/**
	 * True only while mNotifyReceiver is registered, so onStop unregisters it at most once per
	 * registration.
	 */
	private boolean isRegister = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.alarm_manager, container, false);
		return parentView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		application = (CrashApplication) this.getActivity().getApplication();
		devManager = DevicesManager.getInstance(getActivity());
		helper = DBhelper.getInstance(getActivity());
		listView = (ListView) parentView.findViewById(R.id.alarmlistview);

		setHeadListener();
		handler = new ProcessHandler(this);
		// Handing the handler to DevicesManager lets its messages reach this fragment;
		// ProcessHandler holds the fragment only weakly.
		devManager.setAddDevHandler(handler);
	}

	/**
	 * Holds the fragment through a WeakReference so a queued message does not keep it alive;
	 * messages arriving after it has been collected are ignored.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<AlarmManagerActivity> mWeakReference;

		public ProcessHandler(AlarmManagerActivity alarmManagerActivity) {
			mWeakReference = new WeakReference<AlarmManagerActivity>(alarmManagerActivity);
		}

		@Override
		public void handleMessage(Message msg) {

			AlarmManagerActivity mAlarmManagerActivity = mWeakReference.get();
			if (mAlarmManagerActivity != null) {
				switch (msg.what) {
					// For what equal to 601 or 602, arg2 carries the device id; the device is
					// listed only if its name is not there yet, and the list is then redrawn.
					case 601:
					case 602:
						mAlarmManagerActivity.refreshDevicesData(msg.arg2);// 刷新设备列表
						if (mAlarmManagerActivity.deviceAdapter != null)
							mAlarmManagerActivity.deviceAdapter.notifyDataSetChanged();
						break;
				}
			}
		}
	}

	/**
	 * Adds the device with this id unless a device with the same name is already listed; an
	 * unknown id does nothing. On an empty list it skips the scan and adds directly.
	 */
	private void refreshDevicesData(int dvrId) {
		int size = groupList.size();
		EyeHomeDevice eyeHomeDevice = devManager.getEyeHomeDeviceByDvrID(dvrId);
		String devName;
		if (null != eyeHomeDevice) {
			if (size != 0) {
				boolean isExist = false;
				for (int i = 0; i < size; i++) {
					devName = groupList.get(i);
					if (eyeHomeDevice.getDeviceName().equals(devName)) {
						isExist = true;
						break;
					}
				}

				if (!isExist) {
					addDevices(eyeHomeDevice);
				}
			} else {
				addDevices(eyeHomeDevice);
			}
		}
	}

	/**
	 * A logged-in device is listed only when it has a login response, and the method returns there
	 * even without one. Any other device is listed when its push id is neither null, empty nor the
	 * text null; e.g. a logged-out device whose push id is the text null is left out.
	 */
	private void addDevices(EyeHomeDevice eyeHomeDevice) {
		if (eyeHomeDevice.isLogined()) {
			if (eyeHomeDevice.getLoginRsp() != null) {
				groupList.add(eyeHomeDevice.getDeviceName());
			}

			return;
		}

		if (eyeHomeDevice.getPushId() != null && !eyeHomeDevice.getPushId().equals("") && !eyeHomeDevice.getPushId().equals("null")) {
			groupList.add(eyeHomeDevice.getDeviceName());
		}
	}

	private void setHeadListener() {
		HeadLayout mHead = (HeadLayout) parentView.findViewById(R.id.alarm_manager_head);
		mHead.setTitle(R.string.home, R.string.menu_alarm_title, 0);
		mHead.undo_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setBackgroundResource(R.color.transparent);
				if (null == resideMenu)
					resideMenu = ((MainActivity) getActivity()).getResideMenu();
				resideMenu.openMenu(R.drawable.menu_alarm);
				v.setBackgroundResource(R.drawable.title_button_layout_selector);
			}
		});
	}

	/**
	 * Row adapter over groupList; getItem and getItemId both return the position itself, so
	 * callers get no device object from it.
	 */
	class DeviceAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public DeviceAdapter(Context ctx) {
			mInflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			return groupList.size();
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		class ViewHolder {
			TextView deviceText;
			ImageView devStatusImg;
			Switch pushSwitcher;
			TextView deviceipText;

		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// View-holder reuse: a new row is inflated and its child views cached in its tag once,
			// and recycled rows take them back from the tag.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.alarm_listview_item, null);

				holder = new ViewHolder();

				holder.devStatusImg = (ImageView) convertView.findViewById(R.id.device_status_img);
				holder.deviceText = (TextView) convertView.findViewById(R.id.alarm_device_name_text);
				holder.deviceipText = (TextView) convertView.findViewById(R.id.alarm_deviceip);

				/* 推送开关 */
				holder.pushSwitcher = (Switch) convertView.findViewById(R.id.alarm_push_switch);

				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The position tag lets the shared listener find which device a switch belongs to.
			holder.pushSwitcher.setTag(position);

			// Each listed name must still resolve to a device in DevicesManager, since dev is used
			// here without a null check.
			EyeHomeDevice dev = devManager.getEyeHomeDeviceByDevName(groupList.get(position));
			holder.deviceText.setText(dev.getDeviceName());

			/* 设备IP和DDNSID */
			String infoText;
			if (!dev.isUseDDNSid()) {
				// A device reached by IP shows its IP, any other shows its push id under the DDNS
				// label, e.g. the label text, a colon, then the value.
				infoText = new StringBuilder(AlarmManagerActivity.this.getString(R.string.login_ip)).append(":").append(dev.getDeviceIP())
						.toString();
			} else {
				infoText = new StringBuilder(AlarmManagerActivity.this.getString(R.string.login_ddns_id)).append(":").append(dev.getPushId())
						.toString();
			}
			holder.deviceipText.setText(infoText);
			/* 设置设备状态图标 */
			if (dev.isLogined()) {
				holder.devStatusImg.setBackgroundResource(R.drawable.device_state_on);
			} else {
				holder.devStatusImg.setBackgroundResource(R.drawable.device_state_off);
			}
			/* 如果等待窗口未显示则同步开关状态 */
			holder.pushSwitcher.setOnCheckedChangeListener(null);
			// waitDialog must exist before any row is drawn. While a bind or unbind is running,
			// the switch keeps what the user set instead of jumping back before the END broadcast.
			if (!waitDialog.isShowing())
				holder.pushSwitcher.setChecked(dev.isUsedPush());

			// The listener is removed before setChecked and attached after it, so syncing the
			// state here does not fire it, even on a recycled view.
			holder.pushSwitcher.setOnCheckedChangeListener(onCheckedChangeListener);

			return convertView;
		}
	}

	/**
	 * One listener shared by all rows; it finds its row through the position tag set in getView.
	 */
	CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int position = (Integer) buttonView.getTag();
			EyeHomeDevice dev = devManager.getEyeHomeDeviceByDevName(groupList.get(position));

			// This warns for a device that is not logged in; one listed by push id alone may have
			// no login response to take the push id from, so its tap is dropped and the list
			// redrawn to the stored state.
			if (!dev.isLogined()) {
				Toast.makeText(getActivity(), R.string.login_fail, Toast.LENGTH_SHORT).show();
				if (dev.getLoginRsp() == null) {
					changeState();
					return;
				}
			}

			// Without initialised push the tap is refused: the notification service is asked to
			// initialise and the list is redrawn, which resets the switch to the stored state
			// unless the wait dialog is showing.
			if (!SmartPushManager.isInit) {
				Toast.makeText(getActivity(), R.string.no_init_error, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(getActivity(), NotificationService.class);
				intent.setAction("com.dallatia.intent.action.smart.INIT");
				getActivity().startService(intent);

				changeState();
			}
			else {

				Intent intent = new Intent(getActivity(), PushRegisterIntentService.class);
				Bundle data = new Bundle();

				// The push id sent is the MAC address from the login response, so this branch
				// needs getLoginRsp to be non-null.
				data.putString("pushid", AppUtil.byteToUTF8Str(dev.getLoginRsp().getMacAddr()));
				data.putInt("channelnum", dev.getChannelNum());
				data.putInt("pushtype", 1);
				data.putString("devicename", dev.getDeviceName());
				// Only a real change is sent; turning on a device already using push, or turning
				// off one that is not, starts nothing.
				if (isChecked) {
					if (!dev.isUsedPush()) {
						intent.putExtras(data);
						intent.setAction("com.dallatia.intent.action.ENABLE_DEVICE_PUSH");
						getActivity().startService(intent);
					}
				} else {
					if (dev.isUsedPush()) {
						// Every disable request from this screen carries del_flag false.
						data.putBoolean("del_flag", false);
						intent.putExtras(data);
						intent.setAction("com.dallatia.intent.action.DISABLE_DEVICE_PUSH");
						getActivity().startService(intent);
					}
				}
			}
		}
	};

	/**
	 * Rebuilds groupList from all devices by the same rule as addDevices, except that a logged-in
	 * device lacking a login response can still be listed through its push id. A null device array
	 * leaves the list empty.
	 */
	private void getDevices() {
		groupList.clear();
		EyeHomeDevice[] devices = devManager.getAllDevices();
		if (devices != null) {
			for (int i = 0; i < devices.length; i++) {
				EyeHomeDevice eyeHomeDevice = devices[i];
				// 使用智能推送的设备
				if (eyeHomeDevice.isLogined() && eyeHomeDevice.getLoginRsp() != null) {
					groupList.add(eyeHomeDevice.getDeviceName());
				} else if (eyeHomeDevice.getPushId() != null && !eyeHomeDevice.getPushId().equals("")
						&& !eyeHomeDevice.getPushId().equals("null")) {
					groupList.add(eyeHomeDevice.getDeviceName());
				}
			}
		}
	}

	/**
	 * Lets the base receiver handle the intent first, then drives the wait dialog: START actions
	 * show it, END actions dismiss it, and END, FAIL or SUCCESSFUL actions redraw the list so the
	 * switches resync with the stored push state.
	 */
	class LocalBroadcastReceiver extends PushRegisterBroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			super.onReceive(context, intent);

			if (intent.getAction().equals("com.dallatia.intent.action.DEVICE_BIND_START")
					|| intent.getAction().equals("com.dallatia.intent.action.DEVICE_UNBIND_START")) {
				waitDialog.show();
			}

			if (intent.getAction().equals("com.dallatia.intent.action.DEVICE_BIND_END")
					|| intent.getAction().equals("com.dallatia.intent.action.DEVICE_UNBIND_END")) {
				waitDialog.dismiss();
			}

			if (intent.getAction().equals("com.dallatia.intent.action.DEVICE_BIND_END")
					|| intent.getAction().equals("com.dallatia.intent.action.DEVICE_UNBIND_END")
					|| intent.getAction().equals("com.dallatia.intent.action.DEVICE_BIND_FAIL")
					|| intent.getAction().equals("com.dallatia.intent.action.DEVICE_UNBIND_FAIL")

					|| intent.getAction().equals("com.dallatia.intent.action.DEVICE_BIND_SUCCESSFUL")
					|| intent.getAction().equals("com.dallatia.intent.action.DEVICE_UNBIND_SUCCESSFUL")) {

				if (deviceAdapter != null) {
					deviceAdapter.notifyDataSetChanged();
				}

			}
		}
	}

	/**
	 * Redraws the rows from the current data; does nothing before the adapter exists.
	 */
	private void changeState() {
		if (deviceAdapter != null)
			deviceAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {

		application.addActivity(getActivity());

		// The adapter is created once and reused across resumes, while groupList is rebuilt on
		// each resume, so devices changed elsewhere show up on return.
		if (deviceAdapter == null) {
			deviceAdapter = new DeviceAdapter(getActivity());

		}
		listView.setAdapter(deviceAdapter);
		getDevices();
		changeState();
		// A new wait dialog is made on every resume; getView reads it when rows are drawn.
		initWaitDialog();
		initBroadcastReceiver();
		super.onResume();
	}

	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
		if (resultCode != 0) {
			Toast.makeText(getActivity(), R.string.no_play_services, Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	/**
	 * Registers the receiver on every resume and sets isRegister so onStop can pair each
	 * registration with one unregister. The filter object is kept, so its actions are added again
	 * each time.
	 */
	private void initBroadcastReceiver() {
		if (mNotifyReceiver == null)
			mNotifyReceiver = new LocalBroadcastReceiver();
		if (mIntentFilter == null)
			mIntentFilter = new IntentFilter();

		mIntentFilter.addAction("com.dallatia.intent.action.DEVICE_BIND_START");
		mIntentFilter.addAction("com.dallatia.intent.action.DEVICE_BIND_END");

		mIntentFilter.addAction("com.dallatia.intent.action.DEVICE_UNBIND_START");
		mIntentFilter.addAction("com.dallatia.intent.action.DEVICE_UNBIND_END");

		mIntentFilter.addAction("com.dallatia.intent.action.DEVICE_BIND_SUCCESSFUL");
		mIntentFilter.addAction("com.dallatia.intent.action.DEVICE_BIND_FAIL");

		mIntentFilter.addAction("com.dallatia.intent.action.DEVICE_UNBIND_SUCCESSFUL");
		mIntentFilter.addAction("com.dallatia.intent.action.DEVICE_UNBIND_FAIL");

		mIntentFilter.addAction("com.dallatia.intent.action.SHOW_ALARM_DIALOG");

		mIntentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		getActivity().registerReceiver(mNotifyReceiver, mIntentFilter);
		isRegister = true;
	}

	@Override
	public void onStop() {
		if (isRegister && mNotifyReceiver != null) {
			isRegister = false;
			getActivity().unregisterReceiver(mNotifyReceiver);
		}

		super.onStop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onDestroy() {
		// Removes the host activity from the application's list, which onResume added it to.
		application.removeActivity(getActivity());
		handler = null;
		resideMenu = null;
		super.onDestroy();
	}

	private void initWaitDialog() {
		waitDialog = new ProgressDialog(getActivity());
	}
}
