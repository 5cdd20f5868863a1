/*
 * A screen that lists each device's channels under its device and lets the user mark or unmark a
 * channel as a favorite. onResume reloads groupList through DBhelper and binds it to an
 * ExpandableAdapter, and a child click writes the change to the database and flips that row's
 * checkbox. A Timer posts message 608 every two seconds to a handler that holds the activity
 * weakly, and that handler only redraws the list. DevicesManager is given the same handler, and
 * messages 601 and 602 rebuild one device's channel rows from the channelinfo table. The handler
 * is registered in onResume and removed in onStop, and the timer is cancelled in onDestroy.
 */
package com.dallatia.rxcam.activity;

import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import com.dallatia.rxcam.customadapter.ExpandableAdapter;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.GroupInfo;
import com.quasalin.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FavoriteManagerActivity extends AppBaseActivity
{
	private static final String TAG = ChannelSetActivity.class.getSimpleName();
	
	/**
	 * The adapter is bound to this list object, so it is cleared and refilled in place rather than
	 * replaced, and the adapter keeps seeing the same instance.
	 */
	private List<GroupInfo> groupList = new ArrayList<GroupInfo>();// 数据源
	private ExpandableListView exListView = null;
	private ExpandableAdapter exAdapter = null;
	private int requestCode = -1;
	private DevicesManager devManager = null;
	private EyeHomeDevice[] devices = null;
	private DBhelper dbhelper = null;

	public SCDevice scDevice;
	private Timer refreshConnStatusTimer;
	
    private Handler localHandler = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 设置全屏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Full screen is set here only for a landscape start; onConfigurationChanged switches it
		// on and off after rotation.
		if (isOrientationLand()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		setContentView(R.layout.remoteplayback); 
		exListView = (ExpandableListView) findViewById(R.id.playbacklistview);
		initHeadListener();
        
		localHandler = new ProcessHandler(this);
		refreshConnStatusTimer = new Timer();
		// TimerTask runs on the Timer's own thread, so it only posts a message and lets the
		// main-thread handler touch the views; the first post comes after 500 ms and then one
		// every 2000 ms.
		refreshConnStatusTimer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				if (localHandler != null)
					localHandler.sendEmptyMessage(608);
			}
		}, 500, 2000);
	}
	
	private void changeState() {
		// The adapter is only created in the first onResume, and a timer tick can arrive before
		// that.
		if (exAdapter != null) {
			exAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onResume() {
		application.addActivity(this);
		// The database directory is set up when it is null or empty, before initDevice and the
		// DBhelper queries use it.
		if (ApplicationAttr.getEyehomedbdir() == null || ApplicationAttr.getEyehomedbdir().equalsIgnoreCase("")) {
    		AppUtil.initDBPath(this);
    	}
		// initDevice has to run first because the load below needs dbhelper and the cached devices
		// array.
		initDevice();
		selectChildEvent();		
		
		groupList.clear();
		List<GroupInfo> list = dbhelper.loadAllChannelInFavorite(devices);
		// A null or empty result leaves groupList empty, and the list then shows no groups.
		if (list != null && list.size() > 0) {
			groupList.addAll(list);			
		}
		
		// The adapter is created only once; later resumes reuse it and just notify it of the
		// refilled list.
		if (exAdapter == null) {
			exAdapter = new ExpandableAdapter(this, groupList, true);
			exListView.setAdapter(exAdapter);
		}
		exAdapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		application.removeActivity(this);
		// Cancelling stops further 608 posts; a message already queued still reaches the handler
		// and is ignored once the activity has been collected.
		if (refreshConnStatusTimer != null) {
			refreshConnStatusTimer.cancel();
		}
		
		super.onDestroy();
		
		groupList.clear();
		exAdapter = null;
		exListView = null;
	}
	
	/**
	 * Each manager, device and helper is looked up once and reused on later resumes. The handler
	 * is registered on every call because onStop clears it.
	 */
	private void initDevice() {
		if (devManager == null) {
			devManager = DevicesManager.getInstance(this);
		}
		devManager.setAddDevHandler(localHandler);
		if (scDevice == null) {
			scDevice = SCDevice.getInstance();
			scDevice.init();
		}
		if (dbhelper == null) {
    		dbhelper = DBhelper.getInstance(this);
        }
		if (devices == null) {
			// The device array is read only on the first resume, so devices added later are not in
			// the favorite load until the activity is created again.
			devices = devManager.getAllDevices();
		}
	}
	
	@Override
	protected void onStop() {
		devManager.setAddDevHandler(null);
		super.onStop();
	}
	
    private void initHeadListener() {	
        HeadLayout mHead = (HeadLayout) findViewById(R.id.remoteplayback_head);
        mHead.setTitle(R.string.undo,R.string.menu_channel_title, 0);

		// 设置左键监听函数
		mHead.undo_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	/**
	 * Finds the device with this id and updates each group whose name matches it. For a logged-in
	 * device whose row count already equals its channel count, the group is left alone, so its
	 * favorite flags are not re-read. Otherwise the rows are rebuilt, one per channel, and each
	 * row takes its favorite flag from the channelinfo table. A device that is not logged in has
	 * its rows cleared.
	 */
	private void refreshDevicesData(int dvrId) {		
		int size = groupList.size();
		for (int i = 0; i < size; i++) {
			GroupInfo groupInfo = groupList.get(i);
			EyeHomeDevice eyeHomeDevice = devManager.getEyeHomeDeviceByDvrID(dvrId);
			if (eyeHomeDevice == null) {
				continue;
			}
			if (groupInfo.getDeviceName().equals(eyeHomeDevice.getDeviceName())) {
				if (eyeHomeDevice.isLogined()) {
					int length = eyeHomeDevice.getChannelNum();
					// Example: a device reporting 4 channels whose group already holds 4 rows is
					// skipped; if it holds 0 or 8 rows, they are cleared and 4 new rows are built.
					if (groupInfo.getListChilds().size() == length) {
						continue;
					}else{
						groupInfo.getListChilds().clear();
					}
					
					Cursor cur = null;
					// The device name passes through AppUtil.sqliteEscape before it is joined into
					// the SQL text. One query per device is scanned again for every channel.
					cur = dbhelper.getSqlDB().rawQuery("select devicename, chnum, favorite from channelinfo where devicename='" + AppUtil.sqliteEscape(eyeHomeDevice.getDeviceName())  + "'", null);
					for (int j = 0; j < length; j++) {
						int index = j + 1;
						String chIndex = String.valueOf(index);
						
						// Channel numbers below 10 are zero-padded, so j = 2 gives index 3 and a
						// label ending in "03", while j = 11 gives "12".
						if (index < 10) {
							chIndex = "0" + index;
						}						
						String name_index = getResources().getString(R.string.channel) + " " + chIndex;												
						// The row stores the zero-based j as its channel, and that value is
						// compared with the chnum column below.
						ChildInfo childInfo = new ChildInfo(eyeHomeDevice.getDeviceName(), name_index, j, null);
						groupInfo.getListChilds().add(childInfo);
						
						if (cur != null && cur.getCount() > 0) {
							while(cur.moveToNext()) {
								String name = cur.getString(0);
								int channel = cur.getInt(1);
								int favorite = cur.getInt(2);
								
								// If several rows match the same device and channel, the last one
								// read sets the flag.
								if (childInfo.getDeviceName().equals(name) && childInfo.getChannel() == channel) {
									childInfo.setFavoriteFlag(favorite);
								}
							}
							// rewind before the first row so the next channel scans every row
							cur.moveToPosition(-1);
						}
					}
					// The cursor is closed only after every channel has been built from it.
					cur.close();
				}else {
					groupInfo.getListChilds().clear();
				}
			}
		}
	}
	
	private void selectChildEvent() {
		if (exListView != null) {
			// Setting the listener again on each resume replaces the earlier one rather than
			// adding a second.
			exListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
					boolean result = false;                         
					GroupInfo groupInfo = (GroupInfo) exAdapter.getGroup(groupPosition);
					
					EyeHomeDevice dev = devManager.getEyeHomeDeviceByDevName(groupInfo.getDeviceName());
					// Clicks on channels of a device that is not logged in return false, so they
					// are not consumed and the favorite state is not changed.
					if (groupList.size() > 0 && dev.isLogined()) {
						ChildInfo childInfo = groupInfo.getListChilds().get(childPosition);
						CheckBox check = (CheckBox) v.findViewById(R.id.favorite_channel_check);
						
						int flag = 0;
						// The checkbox's current state decides the action: checked means the
						// favorite row is deleted and the box unchecked, unchecked means it is
						// saved and the box checked. The row's flag is then set to match, 0 or 1.
						if (check.isChecked()) {
							dbhelper.deleteFavorite(childInfo.getDeviceName(), childInfo.getChannel());
							check.setChecked(false);
						}else {
							dbhelper.saveFavorite(childInfo.getDeviceName(), childInfo.getChannel());
							flag = 1;
							check.setChecked(true);
						}
						childInfo.setFavoriteFlag(flag);
						result = true;
					}
					return result;
				}
			});
		}	
	}
	
	// 判断程序的方向是否为纵向
	private boolean isOrientationPort() {
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			return true;
		} else {
			return false;
		}
	}
	
	// 判断程序的方向是否为横向
	private boolean isOrientationLand() {
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The current resource configuration is read rather than newConfig, and it picks whether
		// the full-screen flag is cleared (portrait) or set (landscape).
		if (isOrientationPort()) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		if (isOrientationLand()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * The weak reference lets a finished activity be collected while timer or device messages are
	 * still queued; messages that arrive after that are dropped.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<FavoriteManagerActivity> mWeakReference;
		
		public ProcessHandler(FavoriteManagerActivity activity) {
			mWeakReference = new WeakReference<FavoriteManagerActivity>(activity);
		}

		@Override
        public void handleMessage(Message msg) {
			FavoriteManagerActivity mFavoriteManagerActivity = mWeakReference.get();
        	if (mFavoriteManagerActivity == null) {
        		return;
        	}
        	// 601 and 602 rebuild the device whose id is in arg2 and then redraw; 608 only redraws
        	// the current data.
        	switch (msg.what) {
            case 601:
			case 602:
            	mFavoriteManagerActivity.refreshDevicesData(msg.arg2);
            	mFavoriteManagerActivity.exAdapter.notifyDataSetChanged();
				break;
			case 608:
				mFavoriteManagerActivity.changeState();
				break;
			default:
            	break;
        	}
		}
		
	}
}
