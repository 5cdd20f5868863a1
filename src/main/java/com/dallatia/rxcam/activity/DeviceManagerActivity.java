/*
 * Lists the saved devices by name with their address and port (or DDNS id) and a login-status
 * icon, and lets the user open a device for editing or delete devices. groupList holds the device
 * names in row order, and deviceIDList holds checked row positions that index into groupList, so
 * both must be updated together whenever rows are removed. onResume rebuilds groupList from
 * DevicesManager, while a Timer posts message 608 every two seconds through ProcessHandler to
 * redraw the rows so status icons follow login changes. Deleting a device logs it out, removes its
 * database row and then drops its name from groupList; single deletes also turn off its push
 * registration when one is active.
 */
package com.dallatia.rxcam.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.ResideMenu;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.pushmanager.SmartPushManager;
import com.dallatia.rxcam.service.PushRegisterIntentService;
import com.dallatia.rxcam.util.AppUtil;
import com.quasalin.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceManagerActivity extends AppBaseFragment
{
	/**
	 * Inflated in onCreateView, which runs before onActivityCreated, so every view lookup below
	 * can go through it.
	 */
	private View parentView;
	private boolean isMultiSelect = false;

	private ListView listView = null;

	private DeviceAdapter deviceAdapter = null;

	private LinearLayout multiSelectToolbar = null;
	private Button device_del;
	private Button device_clear;
	private Button device_select_cancle;

	private List<String> groupList = new ArrayList<String>();
	/**
	 * Positions, not device ids, of checked rows; they stay valid only until groupList changes.
	 */
	private List<Integer> deviceIDList = new LinkedList<Integer>();

	private DevicesManager devManager = null;
	private String deviceName = "";

	private SmartPushManager smartPushManager;

	private BroadcastReceiver mBroadcastRev;

	private DBhelper helper = null;
	private Handler localHandler = null;
	private ResideMenu resideMenu;
	private Timer refreshConnStatusTimer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		parentView = inflater.inflate(R.layout.devicemanager, container, false);
		return parentView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Both must be set before initView and the delete handlers use them.
		devManager = DevicesManager.getInstance(getActivity());
		helper = DBhelper.getInstance(getActivity());

		initView();
		initBroadcastRev();
		setHeadListener();
		selectChildEvent();

		// The handler is created on the main thread so timer ticks, which run on the Timer thread,
		// are turned into redraws on the UI thread: first after 500 ms, then every 2000 ms.
		localHandler = new ProcessHandler(this);
		refreshConnStatusTimer = new Timer();
		refreshConnStatusTimer.scheduleAtFixedRate(new TimerTask()
		{
			@Override
			public void run()
			{
				// localHandler is set to null in onDestroy, so ticks that still fire after that
				// post nothing.
				if (localHandler != null)
					localHandler.sendEmptyMessage(608);// 强制刷新UI
			}
		}, 500, 2000);
	}

	private void setHeadListener()
	{
		final HeadLayout mHead = (HeadLayout) parentView.findViewById(R.id.devicemanager_head);

		/*
		 * set texts and corresponding buttons
		 */
		mHead.setTitle(R.string.home, R.string.menu_device_title, R.string.login_add);

		/*
		 * click to show menu
		 */
		mHead.undo_layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				v.setBackgroundResource(R.color.transparent);
				if (resideMenu == null)
				{
					// Fetched lazily from the host, which this cast requires to be MainActivity.
					resideMenu = ((MainActivity) getActivity()).getResideMenu();
				}
				resideMenu.openMenu(R.drawable.menu_device);
				v.setBackgroundResource(R.drawable.title_button_layout_selector);
			}
		});

		/*
		 * click to add device
		 */
		mHead.next_layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), DeviceAddActivity.class);
				startActivity(intent);
			}
		});
	}

	private void initView()
	{
		listView = (ListView) parentView.findViewById(R.id.devicelistview);
		multiSelectToolbar = (LinearLayout) parentView.findViewById(R.id.device_multiselect_bar);

		device_del = (Button) parentView.findViewById(R.id.device_del_btn);
		device_clear = (Button) parentView.findViewById(R.id.device_clear_btn);
		device_select_cancle = (Button) parentView.findViewById(R.id.device_edit_cancle);
		device_del.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Removes the checked devices, then redraws the list.
				delDevice("PART");
				changeState();
			}
		});

		device_clear.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Removes every listed device regardless of which rows are checked.
				delDevice("ALL");
				changeState();
			}
		});
		
		device_select_cancle.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Leaves multi-select mode; the checked positions in deviceIDList are left as they
				// are.
				isMultiSelect = false;
				if (multiSelectToolbar.isShown())
					multiSelectToolbar.setVisibility(View.GONE);
				changeState();
			}
		});
	}

	private void initBroadcastRev()
	{
		// Finishes the activity whose context delivers the broadcast, i.e. the host activity that
		// registered it in onResume for "DeviceLoginFinishAction".
		mBroadcastRev = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				Activity act = (Activity) context;
				act.finish();
			}
		};
	}

	private void selectChildEvent()
	{
		if (listView != null)
		{
			// 普通选择方式
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// In plain mode a tap opens DeviceAddActivity with the device's name, so that
					// screen edits this device rather than adding a new one.
					if (!isMultiSelect)
					{
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						deviceName = groupList.get(position);
						bundle.putString("devicename", deviceName);
						intent.putExtras(bundle);
						intent.setClass(getActivity(), DeviceAddActivity.class);
						startActivity(intent);
					}
				}
			});

			// 长按删除
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
			{
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
				{
					final int pos = position;
					new AlertDialog.Builder(getActivity()).setTitle(R.string.delete)
							.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									// groupList can be rebuilt while the dialog is open (for
									// example by onResume), so the saved position is checked again
									// before use.
									int size = groupList.size();
									if (pos < size)
									{
										EyeHomeDevice dev = devManager.getEyeHomeDeviceByDevName(groupList.get(pos));
										if (dev != null)
										{
											// Push is switched off only when the device has a real
											// push id (not empty and not the text "null") and push
											// is currently in use; the service receives the
											// device's MAC address as the push id.
											if (dev.getPushId() != null && !dev.getPushId().equals("") && !dev.getPushId().equals("null"))
											{
												if (dev.isUsedPush())
												{
													Intent intent = new Intent(getActivity(), PushRegisterIntentService.class);
													intent.setAction("com.dallatia.intent.action.DISABLE_DEVICE_PUSH");
													Bundle data = new Bundle();
													data.putString("pushid", AppUtil.byteToUTF8Str(dev.getLoginRsp().getMacAddr()));
													data.putInt("pushtype", 1);
													data.putString("devicename", dev.getDeviceName());
													data.putBoolean("del_flag", true);
													intent.putExtras(data);
													getActivity().startService(intent);
													dev.setUsedPush(false);
												}

											}
											
											// Logs out and deletes the stored record first, while
											// the name at pos is still the one the user
											// long-pressed.
											delDeviceDB(groupList.get(pos), dev.getDvrId(), dev.isUseDDNSid(), dev.getP2pType(),
													dev.getDdnsid());
										}
										// Removed from the list even if the manager no longer
										// knows the device, keeping rows and groupList the same
										// length.
										groupList.remove(pos);
										changeState();
										// 从设备数组中删除该设备后，需要刷新以下smartpush的设备mac列表
										smartPushManager.AlarmConstrast(AppUtil.getAllDevMacList(getActivity()));
									}
								}
							}).setNegativeButton(R.string.cancel, null).show();
					return true;
				}
			});
		}
	}

	private void getDevices()
	{
		// Rebuilt from scratch on each resume; if the manager returns null the list ends up empty.
		groupList.clear();
		EyeHomeDevice[] devices = devManager.getAllDevices();
		if (devices != null)
		{
			for (int i = 0; i < devices.length; i++)
			{
				groupList.add(devices[i].getDeviceName());
			}
		}
	}

	private void delDevice(String mode)
	{
		if ("ALL".equals(mode))
		{
			Iterator<String> iter = groupList.iterator();
			while (iter.hasNext())
			{
				String deviceName = iter.next();
				EyeHomeDevice dev = devManager.getEyeHomeDeviceByDevName(deviceName);
				if (dev != null)
				{
					delDeviceDB(deviceName, dev.getDvrId(), dev.isUseDDNSid(), dev.getP2pType(), dev.getDdnsid());
				}
			}
			deviceIDList.clear();
			groupList.clear();
		}

		// Partial delete walks positions in ascending order and shifts each one down by the number
		// already removed. Example: checked {4, 1} sorts to [1, 4]; removing index 1 shifts the
		// rest up, so the next lookup uses 4 - 1 = 3, which is still the originally checked row.
		if ("PART".equals(mode) && deviceIDList.size() > 0)
		{
			int i = 0;
			Collections.sort(deviceIDList);
			Iterator<Integer> iter = deviceIDList.iterator();
			// deviceIDList is cleared after the loop, so the ticked positions do not stay
			// recorded after a partial delete.
			while (iter.hasNext())
			{
				int index = iter.next().intValue();
				String devname = groupList.get(index - i);
				EyeHomeDevice dev = devManager.getEyeHomeDeviceByDevName(devname);
				if (dev != null)
				{
					delDeviceDB(devname, dev.getDvrId(), dev.isUseDDNSid(), dev.getP2pType(), dev.getDdnsid());
				}
				groupList.remove(index - i);
				i++;
			}
			deviceIDList.clear();
		}
	}

	/**
	 * Only redraws; getView looks each device up again, so names, addresses and status icons come
	 * from the manager's current state.
	 */
	private void changeState()
	{
		if (deviceAdapter != null)
			deviceAdapter.notifyDataSetChanged();
	}

	private void delDeviceDB(String deviceName, int dvrId, boolean isUseDDNSid, int p2pType, String ddnsid)
	{
		devManager.getEyeHomeDeviceByDevName(deviceName);
		devManager.deviceLogout(dvrId, isUseDDNSid, p2pType, ddnsid, true);
		if (helper != null)
		{
			// DBhelper.delDevice escapes the name for the SQLite delete itself, so quotes in a
			// device name do not break the statement.
			String devName = deviceName;
			helper.delDevice(devName);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Created once, on the first resume, when listView already exists; later resumes reuse it.
		if (deviceAdapter == null)
		{
			deviceAdapter = new DeviceAdapter(getActivity());
			listView.setAdapter(deviceAdapter);
		}
		if (smartPushManager == null)
		{
			smartPushManager = SmartPushManager.getInstance(getActivity());
		}
		getDevices();
		changeState();

		IntentFilter filter = new IntentFilter();
		filter.addAction("DeviceLoginFinishAction");
		getActivity().registerReceiver(mBroadcastRev, filter);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onDestroy()
	{
		// Cancelling stops further ticks; a tick already queued still reaches ProcessHandler,
		// which holds this fragment only weakly.
		refreshConnStatusTimer.cancel();
		refreshConnStatusTimer = null;
		getActivity().unregisterReceiver(mBroadcastRev);
		localHandler = null;
		resideMenu = null;
		super.onDestroy();
	}

	class DeviceAdapter extends BaseAdapter
	{

		private LayoutInflater mInflater;

		public DeviceAdapter(Context ctx)
		{
			this.mInflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount()
		{
			return groupList.size();
		}

		@Override
		public void notifyDataSetChanged()
		{
			super.notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			final int pos = position;
			ViewHolder holder;
			if (convertView == null)
			{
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
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// Rows show the manager's current device object for the name at this position, not a
			// copy stored in the adapter.
			EyeHomeDevice dev = devManager.getEyeHomeDeviceByDevName(groupList.get(position));
			holder.deviceText.setText(dev.getDeviceName());
			// DDNS devices show the DDNS id and a blank port; other devices show IP and port.
			if (dev.isUseDDNSid())
			{
				holder.deviceipText.setText(getString(R.string.login_ddns_id) + ":" + dev.getDdnsid());
				holder.deviceportText.setText("");
			}
			else
			{
				holder.deviceipText.setText(dev.getDeviceIP());
				holder.deviceportText.setText(String.valueOf(dev.getDevicePort()));
			}

			if (dev.isLogined())
			{
				holder.devStatusImg.setBackgroundResource(R.drawable.device_state_on);
			}
			else
			{
				holder.devStatusImg.setBackgroundResource(R.drawable.device_state_off);
			}
			// The listener is detached before setChecked because a recycled row still carries the
			// listener of its previous position, which would otherwise add or remove that old
			// position in deviceIDList.
			holder.checkSelect.setOnCheckedChangeListener(null);
			holder.checkSelect.setChecked(deviceIDList.contains(pos));
			holder.checkSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					// Guarded so a position is stored at most once.
					if (isChecked && !deviceIDList.contains(pos))
					{
						deviceIDList.add(pos);
					}
					else if (!isChecked && deviceIDList.contains(pos))
					{
						// Integer.valueOf makes this remove the element equal to pos; remove(int)
						// would remove whatever sits at index pos.
						deviceIDList.remove(Integer.valueOf(pos));
					}

				}
			});

			// In multi-select mode the checkbox replaces the arrow; otherwise the checkbox is
			// hidden and takes no space.
			if (isMultiSelect)
			{
				holder.arrowImage.setVisibility(View.INVISIBLE);
				holder.checkSelect.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.checkSelect.setVisibility(View.GONE);
				holder.arrowImage.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		class ViewHolder
		{
			ImageView arrowImage;
			CheckBox checkSelect;
			ImageView devStatusImg;
			TextView deviceText;
			TextView deviceipText;
			TextView deviceportText;
		}
	}

	/**
	 * Static with a weak reference so queued messages do not keep a destroyed fragment alive;
	 * messages arriving after it is collected are dropped.
	 */
	static class ProcessHandler extends Handler
	{
		WeakReference<DeviceManagerActivity> mWeakReference;

		public ProcessHandler(DeviceManagerActivity deviceManagerActivity)
		{
			mWeakReference = new WeakReference<DeviceManagerActivity>(deviceManagerActivity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			DeviceManagerActivity mDeviceManagerActivity = mWeakReference.get();

			if (mDeviceManagerActivity == null)
			{
				return;
			}
			switch (msg.what)
			{
			// The code the refresh timer sends; it only triggers a redraw.
			case 608:
				mDeviceManagerActivity.changeState();
				break;
			default:
				break;
			}
		}
	}
}
