/*
 * Shows each known device as an expandable group whose children are its numbered channels, and
 * returns the picked device name and channel to the caller with setResult, using the caller's
 * request code as the result code, then finishes. The launching intent supplies a request code, a
 * fetch flag and a "dataList" string of channels already playing, and those channels are flagged
 * as stopped in the list. A Timer posts message 608 every two seconds to a main-thread handler
 * that redraws the adapter. Messages 601 and 602 rebuild one device's channels, and message 600
 * returns a channel after a re-login. With request code 4 a favorites group is added first and
 * device groups get no children.
 */
package com.dallatia.rxcam.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;

import com.dallatia.rxcam.customadapter.ExpandableAdapter;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.GroupInfo;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.quasalin.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 远程回放选择回放通道
 */
public class ChannelSetActivity extends AppBaseActivity {
	/**TAG日志标识*/
	private static final String TAG = ChannelSetActivity.class.getSimpleName();

	/**
	 * Created in onCreate, passed to the device manager in initDevice and nulled in onDestroy; the
	 * timer task and the login thread check for null before posting.
	 */
	private Handler handler;
	private Timer refreshConnStatusTimer;
	public SCDevice scDevice;
	private DataUpdater mDataUpdater;
	
	/**
	 * Backing list shared by reference with exAdapter: getDeviceFromManager rebuilds it and
	 * refreshDevicesData patches it, so the adapter must be notified after either.
	 */
	private List<GroupInfo> groupList = new ArrayList<GroupInfo>();
	private ExpandableListView exListView = null;
	private ExpandableAdapter exAdapter = null;
	/**
	 * Read from the intent and reused as the result code in sendbackResult; 4 selects favorites
	 * mode, and child clicks act only for 2 or 5 when isFetch is 1.
	 */
	private int requestCode = -1;
	private int isFetch = -1;	
	private DevicesManager devManager = null;
	private EyeHomeDevice[] devices = null;
	private SQLiteDatabase db = null;
	private DBhelper dbhelper = null;
	/**
	 * Channels already playing, parsed from the "dataList" extra; checkChannleIsPlay searches it.
	 */
	private List<PlayVideoData> mPlayVideoDataList = new ArrayList<PlayVideoData>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// requestWindowFeature has to run before setContentView, or the window feature cannot be
		// applied.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (isOrientationLand()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.remoteplayback);		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			isFetch = bundle.getInt("fetchDevice");
			requestCode = bundle.getInt("requestCode");
			String data = bundle.getString("dataList");			
			// Entries are separated by ';' and each is "channel:deviceName:stop", so "3:Cam1:true"
			// yields channel 3, name Cam1, stop true; an entry with fewer than three fields or a
			// non-numeric channel throws here uncaught.
			if(data != null && !"".equals(data)){
				String[] dataArray = data.split(";");
				if(dataArray != null && dataArray.length > 0){
					for(String dt : dataArray){
						String[] dataValues = dt.split(":");
						PlayVideoData playVideoData = new PlayVideoData();
						playVideoData.setChannel(Integer.valueOf(dataValues[0]));
						playVideoData.setDeviceName(dataValues[1]);
						// Boolean.valueOf gives true only for "true" in any case, and false for
						// anything else.
						playVideoData.setStop(Boolean.valueOf(dataValues[2]));
						mPlayVideoDataList.add(playVideoData);						
					}
				} 
			}
		}		
		exListView = (ExpandableListView)findViewById(R.id.playbacklistview);	
        /**控件事件监听*/
		initHeadListener();
		
        // Built on the main thread, so handleMessage runs there and may touch views.
        handler = new ProcessHandler(this);
        
        refreshConnStatusTimer = new Timer();
        // TimerTask runs on the timer's own thread, so it only posts 608 and leaves the redraw to
        // the handler; the first tick comes after 500 ms, then every 2000 ms.
        refreshConnStatusTimer.scheduleAtFixedRate(new TimerTask(){
			@Override
			public void run() {
				if(handler != null){			
					handler.sendEmptyMessage(608);
				}	
			}
        }, 500, 2000);       
	}
	
	@Override
	protected void onResume() {	
		application.addActivity(this);
		// The database path is set up before initDevice obtains the manager and helper singletons
		// that use it.
		if(ApplicationAttr.getEyehomedbdir() == null || ApplicationAttr.getEyehomedbdir().equalsIgnoreCase(""))
			AppUtil.initDBPath(this);
	    // Order matters: initDevice refreshes the devices array, getDeviceFromManager rebuilds
	    // groupList from it, and then the listeners are reattached.
	    initDevice();
		getDeviceFromManager();
		selectChildEvent();
		// The adapter is created once and keeps the groupList reference, so later resumes only
		// notify it.
		if(exAdapter == null){
			exAdapter = new ExpandableAdapter(this, groupList, false);
			exListView.setAdapter(exAdapter);
		}
		exAdapter.notifyDataSetChanged();		
		
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {	
		application.removeActivity(this);		
		// Nulling the handler stops the timer task and any login thread from posting further
		// messages.
		handler = null;
		refreshConnStatusTimer.cancel();
		refreshConnStatusTimer = null;
		groupList.clear();
		exAdapter = null;
		exListView = null;
		super.onDestroy();
	}
	
	/**
	 * Static and holding only a weak reference, so queued messages do not keep a finished activity
	 * alive; messages that arrive after it is collected are dropped.
	 */
	static class ProcessHandler extends Handler{
		WeakReference<ChannelSetActivity> mWeakReference;
		public ProcessHandler(ChannelSetActivity channelSetActivity){
			mWeakReference = new WeakReference<ChannelSetActivity>(channelSetActivity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			ChannelSetActivity mChannelSetActivity = mWeakReference.get();
			if(mChannelSetActivity != null){
				switch(msg.what){
					// Posted by the login thread in onActivityResult once the re-login finishes;
					// it returns that device and channel as a non-favorite pick.
					case 600:{
						Bundle data = msg.getData();
						String deviceName = data.getString("deviceName");
						int channel = data.getInt("channel");
						mChannelSetActivity.sendbackResult(deviceName,channel,false);
					}
					break;
					case 601:
					{
						// arg2 is taken as the DVR id whose channel list should be rebuilt.
						mChannelSetActivity.refreshDevicesData(msg.arg2);
						if(mChannelSetActivity.exAdapter != null){
							mChannelSetActivity.exAdapter.notifyDataSetChanged();
						}
					}
					break;
					case 602:
					{
						mChannelSetActivity.refreshDevicesData(msg.arg2);
						if(mChannelSetActivity.exAdapter != null){
							mChannelSetActivity.exAdapter.notifyDataSetChanged();
						}
					}
					break;
				   /* 更新设备连接状态 */
				   case 608:
				   {
						if(mChannelSetActivity.exAdapter != null){
							mChannelSetActivity.exAdapter.notifyDataSetChanged();
						}
				   }break;
				}				
			}
		}
		
	}
	
	/**
	 * Fetches the singletons once per activity instance, so scDevice.init runs only the first
	 * time. devices is re-read when the manager returns a different array reference; this is a
	 * reference comparison, not a content one.
	 */
	private void initDevice(){
		if(devManager == null)devManager = DevicesManager.getInstance(this);
		devManager.setAddDevHandler(handler);
		if(scDevice == null){
			scDevice = SCDevice.getInstance();
			scDevice.init();
		}
		if(mDataUpdater == null){
			mDataUpdater = DataUpdater.getInstance();
			scDevice.setDataUpdater(mDataUpdater);
		}
		if(dbhelper == null)dbhelper = DBhelper.getInstance(this);
		if(devices == null)
			devices = devManager.getAllDevices();  
		else{
			if(devices != devManager.getAllDevices()){
				devices = devManager.getAllDevices();
			}
		}
	}
		
	private void initHeadListener(){
		HeadLayout mHead = (HeadLayout)findViewById(R.id.remoteplayback_head);
		// The right head button opens DeviceAddActivity with source=true under request 300;
		// onActivityResult branches on the result code, not on this request code.
		int nextStr = R.string.login_add;
		mHead.next_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putBoolean("source", true);
				intent.putExtras(bundle);
				intent.setClass(ChannelSetActivity.this, DeviceAddActivity.class);
				ChannelSetActivity.this.startActivityForResult(intent, 300);
			}
		});		
		
		mHead.setTitle(R.string.undo, R.string.menu_channel_title, nextStr);
		mHead.undo_layout.setOnClickListener(new View.OnClickListener() {
			@Override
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
	 * Rebuilds groupList from devices. A device with 12 channels gets children labelled with
	 * R.string.channel plus "01" through "12" and indices 0 to 11; only numbers below 10 are
	 * zero-padded. With no devices the list stays empty.
	 */
	private void getDeviceFromManager(){
		groupList.clear();
		if(devices == null || devices.length <= 0) return;
		if(requestCode == 4){
			GroupInfo favoriteGroup = new GroupInfo(getString(R.string.setting_favorites));
			favoriteGroup.setFavorite(true);
			groupList.add(favoriteGroup);
		}
		EyeHomeDevice eyeHomeDevice = null;
		int devicesCount = devices.length;
		for(int i = 0; i < devicesCount; i++){
			eyeHomeDevice = devices[i];
			GroupInfo groupInfo = new GroupInfo(eyeHomeDevice.getDeviceName());
			groupInfo.setFavorite(false);
			if(requestCode != 4){
				int size = eyeHomeDevice.getChannelNum();
				for(int j = 0; j < size; j++)
				{
					String chIndex = String.valueOf(j+1);
					if(j + 1 < 10) chIndex = "0" + chIndex;
					String name_index = new StringBuilder(String.valueOf(getResources().getString(R.string.channel))).append(" ").append(chIndex).toString();
					ChildInfo childInfo = new ChildInfo(eyeHomeDevice.getDeviceName(), name_index, j, null);					
					// A channel found in the playing list is flagged as stopped.
					childInfo.setStop(checkChannleIsPlay(eyeHomeDevice.getDeviceName(), j));
					groupInfo.getListChilds().add(childInfo);
				}
			}	
			groupList.add(groupInfo);
		}		
	}
	
	/**
	 * Only groups named like the device for dvrId change. A logged-in device whose child count
	 * differs from its channel count gets its children rebuilt, and a logged-out device has its
	 * children cleared; the favorites group is skipped.
	 */
	private void refreshDevicesData(int dvrId){
		int size = groupList.size();
		for(int i = 0; i < size; i++){
			GroupInfo groupInfo = groupList.get(i);
			if(groupInfo.isFavorite() == false){
				EyeHomeDevice eyeHomeDevice = devManager.getEyeHomeDeviceByDvrID(dvrId);
				if(eyeHomeDevice != null && groupInfo.getDeviceName().equals(eyeHomeDevice.getDeviceName())){		
					if(eyeHomeDevice.isLogined()){
						int length = eyeHomeDevice.getChannelNum();
						if(groupInfo.getListChilds().size() != length){
							groupInfo.getListChilds().clear();
							for(int j = 0; j < length; j++){
								String chIndex = String.valueOf(j+1);
								if(j + 1 < 10) chIndex = "0" + chIndex;
								String name_index = new StringBuilder(String.valueOf(getResources().getString(R.string.channel))).append(" ").append(chIndex).toString();
								
								ChildInfo childInfo = new ChildInfo(eyeHomeDevice.getDeviceName(), name_index, j, null);
								childInfo.setStop(checkChannleIsPlay(eyeHomeDevice.getDeviceName(), j));
								groupInfo.getListChilds().add(childInfo);
							}
						}
					}else{
						groupInfo.getListChilds().clear();
					}
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(200 == resultCode){
			Bundle bundle = data.getExtras();
			String passwd = bundle.getString("passwd");
			final String deviceName = bundle.getString("devicename");
			final int channel = bundle.getInt("channel");
			String signPasswd = AppUtil.sqliteEscape(passwd);
			String signdeviceName = AppUtil.sqliteEscape(deviceName);
			final EyeHomeDevice dev = devManager.getEyeHomeDeviceByDevName(deviceName);
			if(dev != null){
				dbhelper.getSqlDB().execSQL("update dvr_usr set usrpwd='"+ signPasswd +"' where devicename='" + signdeviceName + "'");
	    		
				dev.setUsrPassword(passwd);
				// Logs in off the main thread. It first sets the stop flag and polls every second
				// until any earlier login thread ends, then posts 600 so the result is sent from
				// the main thread.
				new Thread(){
					public void run(){
						// stop the running login thread before logging in again
						while(dev.isLoginThreadRunning()){
							dev.setLoginThreadStop(true);
							try{
						 		sleep(1000);
							}catch(InterruptedException e){								
							}
						}
						devManager.deviceLogin(dev);	
						if(handler != null){
							Message msg = handler.obtainMessage();
							msg.what = 600;
							Bundle data = new Bundle();
							data.putString("deviceName", deviceName);
							data.putInt("channel", channel);
							msg.setData(data);
							handler.sendMessage(msg);
						}
					}
				}.start();
			}		
		}else if(resultCode == 300){
			// Result 300 follows the add-device screen: the array is re-read and the groups
			// rebuilt to include the new device.
			devices = devManager.getAllDevices();
			getDeviceFromManager();
			exAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 视频设备列表事件监听
	 */
	private void selectChildEvent(){
		// Runs on every onResume, so each call replaces the listeners set before.
		if(exListView != null){
		    exListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
				public void onGroupExpand(int groupPosition) {
					final GroupInfo groupInfo = groupList.get(groupPosition);
					exAdapter.setRequestCode(requestCode);
					// In mode 4 the favorites group goes through checkLoginStatusInFavorite. A
					// logged-in device group returns channel 0 on expand, since its group has no
					// children in that mode.
					if(groupInfo.isFavorite()){
						if(requestCode == 4)
							checkLoginStatusInFavorite();
					}else{
						EyeHomeDevice dev = devManager.getEyeHomeDeviceByDevName(groupInfo.getDeviceName());
						if(dev != null){
							if(dev.isLogined()){
								if(requestCode == 4)checkLoginStatus(groupInfo.getDeviceName(), 0, false);
							}
						}
					}	
					
				}
			});	
		    
		    exListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){				
				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {
					if(groupList.size() > 0){
						// Clicks act only when isFetch is 1 and requestCode is 2 or 5. A channel
						// already playing is ignored, and returning true consumes the click either
						// way.
						if((isFetch == 1)&&((requestCode == 2)||(requestCode == 5))){
							GroupInfo groupInfo = groupList.get(groupPosition);
							ChildInfo childInfo = groupInfo.getListChilds().get(childPosition);
																	
							if(checkChannleIsPlay(childInfo.getDeviceName(), childInfo.getChannel()))
								return true;
							checkLoginStatus(childInfo.getDeviceName(), childInfo.getChannel(), false);
						}
						
					}	
					return true;
				}
		    	
		    });
		}
	}
	
	/**
	 * Sends a favorites result only if at least one favorite channel is loaded; an unknown device
	 * for any favorite returns at once and leaves the activity open.
	 */
	private void checkLoginStatusInFavorite(){
		List<ChildInfo> childInfos = dbhelper.loadFavoriteChannels(devices);
		if (childInfos != null) {
			int size = childInfos.size();
			if (size > 0) {
				StringBuffer msgBuffer = new StringBuffer();
				boolean isNoRight = false;
				List<Integer> noRightIndexList = new ArrayList<Integer>();
				for (int i = 0; i < size; i++) {
					ChildInfo childInfo = childInfos.get(i);	
					EyeHomeDevice dev = devManager
								.getEyeHomeDeviceByDevName(childInfo
										.getDeviceName());
					if(dev == null)return;
					if(dev.isLogined()){
						dev.getUsrPassword();
					}
				}
				if (isNoRight) {
					msgBuffer.append("");	
					msgBuffer.append(getString(R.string.need_change_password));		
				
					new AlertDialog.Builder(ChannelSetActivity.this)
						.setTitle(R.string.notice)
						.setMessage(msgBuffer.toString())
						.setPositiveButton(
								R.string.confirm,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).setCancelable(false).show().setCanceledOnTouchOutside(false);
				} else{
					// A favorites pick carries an empty device name and channel 0, so the caller
					// has to go by the isFavorite flag.
					sendbackResult("", 0, true);
				}
			}
		}
	}
	
	/**
	 * A missing or logged-out device sends no result, and the screen stays open.
	 */
	private void checkLoginStatus(String deviceName,int channel,boolean isFavorite){
		EyeHomeDevice dev = devManager.getEyeHomeDeviceByDevName(deviceName);
		if(dev != null && dev.isLogined()){
			dev.getUsrPassword();
			sendbackResult(deviceName, channel, isFavorite);
		}
	}
	
	private void sendbackResult(String deviceName,int channel,boolean isFavorite){
		if(exAdapter != null)exAdapter.notifyDataSetChanged();
		Bundle bundle = new Bundle();
		bundle.putString("devicename", deviceName);
		bundle.putInt("channel", channel);
		bundle.putBoolean("isFavorite", isFavorite);
		// The result code is requestCode rather than RESULT_OK, so the caller must match on its
		// own request code.
		setResult(requestCode, new Intent().putExtras(bundle));
		finish();
	}

	
	/**
	 * Names match after trimming and ignoring case, so " cam1 " channel 2 matches "CAM1" channel
	 * 2; the channel must be equal too.
	 */
	private boolean checkChannleIsPlay(String deviceName,int channel){
		int sizeList = mPlayVideoDataList.size();
		if(sizeList > 0){
			for(int j = 0; j < sizeList; j++){
				PlayVideoData playVideoData = mPlayVideoDataList.get(j);
				if(deviceName.trim().equalsIgnoreCase(playVideoData.getDeviceName().trim()) && channel == playVideoData.getChannel()){
					return true;
				}
			}
		}
		return false;
	}
	
	private boolean isOrientationPort(){
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
	
	private boolean isOrientationLand(){
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (isOrientationPort()) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		if (isOrientationLand()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		super.onConfigurationChanged(newConfig);		
	}

}
