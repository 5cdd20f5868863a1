/*
 * Fragment that lists every stored device with its address and a login-status icon, and opens
 * ConfigurationActivity when a logged-in device is tapped. onActivityCreated sets up the header,
 * the row click and a Timer that fires first after 500 ms and then every 2000 ms. Each tick posts
 * message 608 to ProcessHandler, whose changeState redraws the list so the status icons follow
 * login changes. onResume builds the adapter once, reloads groupList from DevicesManager and
 * registers a receiver that finishes the host activity on the DeviceLoginFinishAction broadcast.
 * onDestroy stops the timer and unregisters that receiver. groupList is the shared state: the
 * adapter draws rows from it by position, and clicks read device names from it.
 */
package com.dallatia.rxcam.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.ResideMenu;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.quasalin.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/** 设备配置
 */
public class ConfSelDeviceActivity extends AppBaseFragment
{
	private ListView listView = null;
	private DeviceAdapter deviceAdapter = null;
	/**
	 * Device names in display order. Rows and clicks map a position to a device through this list,
	 * so it must be refilled before the adapter is notified.
	 */
	private List<String> groupList = new ArrayList<String>();
	/**
	 * Row positions toggled by the row checkboxes, held as Integer objects so they can be removed
	 * by value.
	 */
	private List<Integer> deviceIDList = new LinkedList<Integer>();
	private DevicesManager devManager = null;
	private Timer refreshConnStatusTimer;
	private String deviceName = "";
	private BroadcastReceiver mBroadcastRev;
	private DBhelper helper = null;
	private ResideMenu resideMenu;
	private Handler localHandler = null;
	private View parentView;//这个fragment对应的layout

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		parentView = inflater.inflate(R.layout.devicemanager, container, false);
		return parentView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (devManager == null) {
			devManager = DevicesManager.getInstance(getActivity());
		}

		if (helper == null) {
			helper = DBhelper.getInstance(getActivity());
		}
		initBroadcastRev();
		setHeadListener();
		selectChildEvent();

		// Created on the main thread, so its messages run where views may be touched; the timer
		// thread below only sends messages to it.
		localHandler = new ProcessHandler(this);

		// 定时刷新设备连接状态
		refreshConnStatusTimer = new Timer();
		// Ticks keep firing while the fragment is paused, until onDestroy cancels the timer.
		refreshConnStatusTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				// The null check covers a tick that runs after onDestroy has cleared the handler.
				if (localHandler != null) {
					localHandler.sendEmptyMessage(608);
				}

			}
		}, 500, 2000);
	}

	private void setHeadListener() {
		HeadLayout mHead = (HeadLayout)parentView.findViewById(R.id.devicemanager_head);
		mHead.setTitle(R.string.home,R.string.menu_sel_deivce_title,0);
		mHead.undo_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.setBackgroundResource(R.color.transparent);
				// The menu is fetched once from the host, which must be a MainActivity for the
				// cast to succeed.
				if(resideMenu == null){
					resideMenu = ((MainActivity)getActivity()).getResideMenu();
				}
				// The background is cleared while the menu opens and then restored to the
				// pressed-state selector.
				resideMenu.openMenu(R.drawable.menu_channel);
				v.setBackgroundResource(R.drawable.title_button_layout_selector);
			}
		});
	}

	/**
	 * 初始化广播接收器
	 */
	private void initBroadcastRev() {
		// Any broadcast this receiver gets finishes the context it arrives on, which is cast to
		// Activity.
		mBroadcastRev = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				((Activity) context).finish();
			}

		};
	}
	
	/**
	 * 设置设备列表的点击事件
	 */
	private void selectChildEvent(){
		listView = (ListView) parentView.findViewById(R.id.devicelistview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int groupPosition, long id) {
				/**
				 * 处理设备配置菜单的点击事件
				 */
				deviceName = groupList.get(groupPosition);
				// The device is looked up by name at click time, so the login check uses its
				// current state; taps on offline or unknown devices do nothing.
				EyeHomeDevice dev = devManager.getEyeHomeDeviceByDevName(deviceName);
				if(dev!=null && dev.isLogined()){
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("devicename", deviceName);  
					intent.putExtras(bundle);
					intent.setClass(getActivity(), ConfigurationActivity.class);  
					startActivity(intent);
				}
			}
		});
	}
	

	private void getDevices() {
		// Cleared first so that names are not duplicated on each resume. If DevicesManager returns
		// null, the list stays empty and no rows are shown.
		groupList.clear();
		EyeHomeDevice[] devices = devManager.getAllDevices();
		if (devices != null) {
			for (int i = 0; i < devices.length; i++) {
				groupList.add(devices[i].getDeviceName());
			}
		} else {
			return;
		}
	}

	private void changeState() {
		// The adapter exists only after the first onResume, so timer ticks that come before it are
		// ignored.
		if (deviceAdapter != null) {
			deviceAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Built once; later resumes only refresh the data behind it.
		if(deviceAdapter == null)
		{
			deviceAdapter = new DeviceAdapter(getActivity());
			listView.setAdapter(deviceAdapter);
		}
		
		getDevices();
		changeState();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("DeviceLoginFinishAction");
		getActivity().registerReceiver(mBroadcastRev, filter);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onDestroy() {
		// Cancelling stops further ticks, and clearing localHandler makes a tick already in
		// progress send nothing.
		refreshConnStatusTimer.cancel();
		refreshConnStatusTimer = null;
		
		getActivity().unregisterReceiver(mBroadcastRev);
		
		localHandler = null;
		resideMenu = null;
		super.onDestroy();
	}

	class DeviceAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public DeviceAdapter(Context ctx) {
			mInflater = LayoutInflater.from(ctx);
		}

		public int getCount() {
			return groupList.size();
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		/**
		 * Returns the position itself; rows resolve their device through groupList, not through
		 * this item.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			TextView deviceText;
			TextView deviceipText;
			TextView deviceportText;
			CheckBox checkSelect;
			ImageView arrowImage;
			ImageView devStatusImg;
		};

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			final int pos = position;

			// Child views are looked up once per inflated row and cached in the tag; recycled rows
			// reuse that holder.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.multiselect_listview_item, null);
				holder = new ViewHolder();
				holder.devStatusImg = (ImageView) convertView.findViewById(R.id.device_status_img);
				holder.deviceText = (TextView) convertView.findViewById(R.id.multiselect_listview_name_text);
				holder.deviceipText = (TextView) convertView.findViewById(R.id.multiselect_listview_deviceip);
				holder.deviceportText = (TextView) convertView.findViewById(R.id.multiselect_listview_deviceport);
				holder.arrowImage = (ImageView) convertView.findViewById(R.id.multiselect_listview_img);
				holder.checkSelect = (CheckBox) convertView.findViewById(R.id.multiselect_listview_checkbox);
				holder.checkSelect.setSelected(false);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The device is looked up on every draw, so the address, port and icon reflect the
			// manager's current device object.
			EyeHomeDevice dev = devManager.getEyeHomeDeviceByDevName(groupList.get(position));
			holder.deviceText.setText(dev.getDeviceName());
			// Devices that use a DDNS id show that id in place of an IP and leave the port blank.
			if (dev.isUseDDNSid()) {// 设备由DDNSID登录
				holder.deviceipText.setText(getString(R.string.login_ddns_id) + ":"
						+ dev.getDdnsid());
				holder.deviceportText.setText("");
			} else {
				holder.deviceipText.setText(dev.getDeviceIP());
				holder.deviceportText.setText((dev.getDevicePort() + ""));
			}

			if (dev.isLogined()) {
				holder.devStatusImg.setBackgroundResource(R.drawable.device_state_on);
			} else {
				holder.devStatusImg.setBackgroundResource(R.drawable.device_state_off);
			}

			// A new listener replaces the old one on each bind, so a recycled checkbox reports the
			// position it currently shows.
			holder.checkSelect
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {

							if (isChecked && !deviceIDList.contains(pos)) {
								deviceIDList.add(pos);
							} else if (deviceIDList.contains(pos)) {
								// The cast selects remove(Object), which deletes the value pos,
								// not the element at index pos. With the list [3, 5] and pos 5,
								// the result is [3].
								deviceIDList.remove((Integer) pos);
							}

						}
					});
			
			// The checkbox is hidden and the arrow shown, so rows on this screen act as navigation
			// rather than selection.
			holder.checkSelect.setVisibility(View.GONE);
			holder.arrowImage.setVisibility(View.VISIBLE);

			return convertView;
		}

	}

	static class ProcessHandler extends Handler {
		/**
		 * The weak reference lets the fragment be collected while ticks are still queued; messages
		 * that arrive after that are dropped.
		 */
		WeakReference<ConfSelDeviceActivity> mWeakReference;

		public ProcessHandler(ConfSelDeviceActivity deviceManagerActivity) {
			mWeakReference = new WeakReference<ConfSelDeviceActivity>(
					deviceManagerActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			ConfSelDeviceActivity mDeviceManagerActivity = mWeakReference
					.get();
			if (mDeviceManagerActivity != null) {
				switch (msg.what) {
				case 608:
					mDeviceManagerActivity.changeState();
					break;
				default:
					break;
				}
			}
		}
	}

	

}
