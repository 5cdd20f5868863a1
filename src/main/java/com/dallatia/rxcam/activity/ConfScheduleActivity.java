/*
 * Lets the user view and edit one device's recording schedule, stored as three hour values
 * (normal, motion, alarm) per channel and weekday. onCreate finds the device from the "devicename"
 * extra, fills the channel and weekday spinners, and posts message 1107. ProcessHandler handles
 * that message by loading the schedule list through SCDevice and drawing the chosen channel and
 * weekday into the HourLayout grid. The copy buttons open ConfCopyChannelActivity, whose results
 * fill mCopySelChannelList and mCopySelWeekList. doSave writes the grid into every chosen slot and
 * then sends the whole list back through SCDevice.
 */
package com.dallatia.rxcam.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.dallatia.rxcam.cellview.HourLayout;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.ConfScheduleData;
import com.quasalin.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 录像设置
 */
public class ConfScheduleActivity extends AppBaseActivity {
    private static final String TAG = ConfScheduleActivity.class.getSimpleName();

    /**
     * UI控件
     */
    // 通道设置
    private Spinner mScheduleChannelSpinner;
    // 星期设置
    private Spinner mScheduleWeekSpinner;
    // 通道
    private HourLayout mChannelLayout;
    // 通道列表设置
    private List<String> mChannelsList = new ArrayList<String>();
    // 应用于星期的按钮
    private Button mCopyWeekBtn;
    // 复制设置按钮
    private Button mCopyChannelBtn;
    // 刷新视图按钮
    private Button mRefreshViewBtn;
    // 保存数据
    private Button mSaveBtn;

    /**
     * 工具变量
     */
    // 当前的录像设置信息
    private ArrayList<ConfScheduleData> mConfScheduleDatas;

    // 设备管理类
	private DevicesManager mDevManager;
	// 当前设备
	private EyeHomeDevice mCurrEyeHomeDevice;
	// 设备操作类
	public SCDevice mScDevice;

	// 界面消息处理
    private Handler mHandler;
    
    // 应用于星期，选择用于复制的星期
    private ArrayList<Integer> mCopySelWeekList;
    // 复制设置，选择用于复制的通道
    private ArrayList<Integer> mCopySelChannelList;

    // 是否初始化时间轴标志
    private boolean isInitConfScheduleInfo = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or Android throws at
        // runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.conf_schedule);
        
        // initDevice has to run first: initView reads the device's channel count, and refreshView
        // needs mHandler to exist.
        initDevice();
        initView();
        setHeadListener();
        refreshView();
    }

    /**
     * 初始化设备变量
     */
    private void initDevice() {
    	// Messages are handled later on the main thread, so the schedule load starts only after
    	// onCreate returns.
    	mHandler = new ProcessHandler(this);
	    if(mDevManager == null) {
	    	mDevManager = DevicesManager.getInstance(this);
	    }
	    
	    if(mScDevice == null) {
	    	mScDevice = SCDevice.getInstance();
	    }
	    
	    Intent intent = getIntent();
        if(intent != null) {
		   	Bundle data = intent.getExtras();
		   	if(data != null) {
		   		// If the extra or the name is missing, mCurrEyeHomeDevice stays null, and refresh,
		   		// copy and save each show connect_fail.
		   		String mCurrDeviceName = data.getString("devicename");
		   		if(mCurrDeviceName != null) {
		   			mCurrEyeHomeDevice = mDevManager.getEyeHomeDeviceByDevName(mCurrDeviceName);
		   		}
		   	}
	    }
    }
    
    /**
     * 初始化UI
     */
    private void initView() {
    	// 通道设置
    	mScheduleChannelSpinner = (Spinner) findViewById(R.id.schedule_channel_spinner);
    	// 星期设置
    	mScheduleWeekSpinner = (Spinner) findViewById(R.id.schedule_week_spinner);
    	mChannelLayout = (HourLayout) findViewById(R.id.channel_layout);
    	// 应用于星期的按钮
    	mCopyWeekBtn = (Button) findViewById(R.id.schedule_copy_week_btn);
    	// 复制设置按钮
    	mCopyChannelBtn = (Button) findViewById(R.id.schedule_copy_channel_btn);
    	// 刷新视图按钮
    	mRefreshViewBtn = (Button) findViewById(R.id.schedule_ref_channels_info);
    	// 保存数据
    	mSaveBtn = (Button) findViewById(R.id.schedule_save_channels_info);
    	
    	mCopyWeekBtn.setOnClickListener(mCopyOnClickListener);
    	mCopyChannelBtn.setOnClickListener(mCopyOnClickListener);
    	mRefreshViewBtn.setOnClickListener(mCopyOnClickListener);
    	mSaveBtn.setOnClickListener(mCopyOnClickListener);

    	// 通道设置列表
    	mChannelsList.clear();
    	List<String> mChannelsAllList = new ArrayList<String>();
    	mChannelsAllList.add(getString(R.string.conf_all_channels_text));
    	if(mCurrEyeHomeDevice != null
    			&& mCurrEyeHomeDevice.getChannelNum() > 0) {
    		String temp = getString(R.string.conf_dev_channel_name_text);
    		// Names are numbered from 1 but spinner positions from 0. With 4 channels the entries
    		// are temp+"1" to temp+"4", so spinner position p is schedule list index p.
    		for(int i = 1; i <= mCurrEyeHomeDevice.getChannelNum(); i ++) {
    			mChannelsList.add(temp + i);
    			mChannelsAllList.add(temp + i);
    		}
    	}
    	int size = 0;
    	if(mCurrEyeHomeDevice != null) {
    		size = mCurrEyeHomeDevice.getChannelNum();
    	}
    	// Only mChannelsList feeds this adapter, and size merely presizes the array. With no
    	// device or zero channels the spinner is empty.
    	ArrayAdapter<String> channelSpinnerAdapter = new ArrayAdapter<String>(this, R.layout.custom_spinner_item, mChannelsList.toArray(new String[size]));
    	channelSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	mScheduleChannelSpinner.setAdapter(channelSpinnerAdapter);
    	mScheduleChannelSpinner.setSelection(0);
    	// If onItemSelected fires before the data loads, resetConfScheduleInfo returns early
    	// because mConfScheduleDatas is still null.
    	mScheduleChannelSpinner.setOnItemSelectedListener(onItemSelectedListener);

    	// 星期设置列表
    	ArrayAdapter<String> weekSpinnerAdapter = new ArrayAdapter<String>(this, R.layout.custom_spinner_item,
                getResources().getStringArray(R.array.schedule_week_arr_sel));
    	weekSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	mScheduleWeekSpinner.setAdapter(weekSpinnerAdapter);
    	mScheduleWeekSpinner.setSelection(0);
    	mScheduleWeekSpinner.setOnItemSelectedListener(onItemSelectedListener);
    	
    }
    
    /**
     * 应用于星期的按钮
     */
    private void doCopyWeek() {
    	// Copying needs a logged-in device with at least one channel; otherwise it shows a toast
    	// and launches nothing.
    	if(mCurrEyeHomeDevice == null
    			|| !mCurrEyeHomeDevice.isLogined()
    			|| mCurrEyeHomeDevice.getChannelNum() <= 0) {
    		Toast.makeText(this, R.string.connect_fail, Toast.LENGTH_SHORT).show();
    		return;
    	}
    	
	   	Intent intent = new Intent(this, ConfCopyChannelActivity.class);
    	// sel_type 1 asks the picker for weekdays and passes the current weekday picks. The result
    	// arrives in onActivityResult, which looks at resultCode 10002, not at request code 10000.
    	intent.putExtra("sel_type", 1);
    	intent.putIntegerArrayListExtra("sel_week", mCopySelWeekList);
        this.startActivityForResult(intent, 10000);
        
    }
    
    /**
     * 复制设置
     */
    private void doCopyChannels() {
    	if(mCurrEyeHomeDevice == null
    			|| !mCurrEyeHomeDevice.isLogined()
    			|| mCurrEyeHomeDevice.getChannelNum() <= 0) {
    		Toast.makeText(this, R.string.connect_fail, Toast.LENGTH_SHORT).show();
    		return;
    	}
    	
	   	Intent intent = new Intent(this, ConfCopyChannelActivity.class);
    	// sel_type 0 asks for channels; channel_num bounds the choice and the previous channel
    	// picks are passed in. The matching result code is 10001.
    	intent.putExtra("sel_type", 0);
    	intent.putExtra("channel_num", mCurrEyeHomeDevice.getChannelNum());
    	intent.putIntegerArrayListExtra("sel_channels", mCopySelChannelList);
        this.startActivityForResult(intent, 10000);
    	
    }
    
    /**
     * 保存数据
     */
    private void doSave() {
	   	// Saving also needs loaded data, because every write below indexes into
	   	// mConfScheduleDatas.
	   	if(mCurrEyeHomeDevice == null
	   			|| !mCurrEyeHomeDevice.isLogined()
	   			|| mConfScheduleDatas == null) {
	   		Toast.makeText(this, R.string.connect_fail, Toast.LENGTH_SHORT).show();
	   		return;
	   	}
	   	
	   	// The grid's current edits are read once as three byte arrays. Each is turned into an int
	   	// with AppUtil.bytes2Int and stored under a weekday index.
	   	byte[] normalHourBytes = mChannelLayout.getMainView().getNormalHourBytes();
	   	byte[] motionHourBytes = mChannelLayout.getMainView().getMotionHourBytes();
	   	byte[] alarmHourBytes = mChannelLayout.getMainView().getAlarmHourBytes();

	   	int channelSize = 0;
	   	if(mCopySelChannelList != null) {
	   		channelSize = mCopySelChannelList.size();
	   	}
	   	int weekSize = 0;
	   	if(mCopySelWeekList != null) {
	   		weekSize = mCopySelWeekList.size();
	   	}
	   	// With channels picked, every picked channel gets the grid for every picked weekday.
	   	// Example: channels [0,2], no weekdays, weekday spinner at 3 writes slots (0,3) and (2,3).
	   	if(channelSize != 0) {
	   		for(int i = 0; i < channelSize; i ++) {
	   			int selChannelPos = mCopySelChannelList.get(i);
	   			ConfScheduleData confScheduleData = mConfScheduleDatas.get(selChannelPos);
	   			// With no weekday picked, the picked channels get the shown weekday.
	   			for(int j = 0; j < Math.max(weekSize, 1); j ++) {
	   				int selWeekPos = weekSize == 0 ? mScheduleWeekSpinner.getSelectedItemPosition() : mCopySelWeekList.get(j);
	   				confScheduleData.getNormalHourList().set(selWeekPos, AppUtil.bytes2Int(normalHourBytes));
	   				confScheduleData.getMotionHourList().set(selWeekPos, AppUtil.bytes2Int(motionHourBytes));
	   				confScheduleData.getAlarmHourList().set(selWeekPos, AppUtil.bytes2Int(alarmHourBytes));
	   			}
	   		}
	   	}
	   	else {
	   		// With no channels picked, only the shown channel is written, once for each picked
	   		// weekday. If no weekday is picked either, nothing is written here, and the step after
	   		// this block covers the shown slot.
	   		int selChannelPos = mScheduleChannelSpinner.getSelectedItemPosition();
	   		ConfScheduleData confScheduleData = mConfScheduleDatas.get(selChannelPos);
	   		if(weekSize != 0) {
		   		for(int i = 0; i < weekSize; i ++) {
		   			int selWeekPos = mCopySelWeekList.get(i);
		   			confScheduleData.getNormalHourList().set(selWeekPos, AppUtil.bytes2Int(normalHourBytes));
		   			confScheduleData.getMotionHourList().set(selWeekPos, AppUtil.bytes2Int(motionHourBytes));
		   			confScheduleData.getAlarmHourList().set(selWeekPos, AppUtil.bytes2Int(alarmHourBytes));
		   		}
	   		}
	   	}
	   	
	   	// The shown channel and weekday always get the grid, even when the picks leave them out.
	   	// Example: channels [2] with the channel spinner at 0 updates both channel 0 and channel
	   	// 2.
	   	int selChannelPos = mScheduleChannelSpinner.getSelectedItemPosition();
   		ConfScheduleData confScheduleData = mConfScheduleDatas.get(selChannelPos);
	   	int selWeekPos = mScheduleWeekSpinner.getSelectedItemPosition();
	   	confScheduleData.getNormalHourList().set(selWeekPos, AppUtil.bytes2Int(normalHourBytes));
   		confScheduleData.getMotionHourList().set(selWeekPos, AppUtil.bytes2Int(motionHourBytes));
   		confScheduleData.getAlarmHourList().set(selWeekPos, AppUtil.bytes2Int(alarmHourBytes));
   		
   		// The full list for every channel is sent, not just the changed slots. A positive return
   		// counts as success, and zero or a negative value shows the fail toast. The copy picks
   		// stay set after saving until refreshView clears them.
   		int ret = mScDevice.setScheduleParameter(mCurrEyeHomeDevice.getDvrId(), mConfScheduleDatas);
 	    if(ret > 0) {
 	    	Toast.makeText(this, R.string.save_schedule_data_success, Toast.LENGTH_SHORT).show();
 	    }
 	    else {
 	    	Toast.makeText(this, R.string.save_schedule_data_fail, Toast.LENGTH_SHORT).show();
 	    }
    }
    
    /**
     * 设置头部信息
     */
    private void setHeadListener() {
		HeadLayout mHead = (HeadLayout) findViewById(R.id.conf_schedule_head);
		mHead.setTitle(R.string.undo, R.string.conf_menu_schedule, 0);
		mHead.undo_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves without saving, so any unsaved grid edits are lost.
				finish();
			}
		});
    }
    
    /**
     * 发送消息刷新界面
     */
    private void refreshView() {
    	// When there is no logged-in device nothing is loaded, but the copy picks below are still
    	// cleared.
    	if(mCurrEyeHomeDevice == null
    			|| !mCurrEyeHomeDevice.isLogined()) {
    		Toast.makeText(this, R.string.connect_fail, Toast.LENGTH_SHORT).show();
    	}
    	else {
    		mHandler.sendEmptyMessage(1107);
    	}
    	
    	// 清除数据
    	if(mCopySelChannelList != null
    			&& mCopySelChannelList.size() > 0) {
    		// Once the picks are cleared, the next save writes only the shown channel and weekday,
    		// unless new picks are made.
    		mCopySelChannelList.clear();
    	}
    	if(mCopySelWeekList != null
    			&& mCopySelWeekList.size() > 0) {
    		mCopySelWeekList.clear();
    	}
    }
    
    /**
     * 初始化录像设置信息
     */
    private int initConfScheduleData() {		
	   	if(mScDevice != null) {
	   		// A negative result makes this return 0, and the handler then shows
	   		// get_schedule_data_fail. mCurrEyeHomeDevice is used without a null check; refreshView
	   		// posts 1107 only when it is non-null and logged in.
	   		int ret = mScDevice.initScheduleParameter(mCurrEyeHomeDevice.getDvrId());
		    if(ret < 0)
		    	return 0;

			int dvrId = mCurrEyeHomeDevice.getDvrId();
	    	mConfScheduleDatas = mScDevice.getScheduleParameter(dvrId);
	    	if(mConfScheduleDatas == null)
	    		return 0;
	    	
	    	// A reload always starts over at the first channel.
	    	mScheduleChannelSpinner.setSelection(0);
	    	
	    	// Already laid out once: show the newly loaded data right away.
	    	if(isInitConfScheduleInfo) {
	    		mScheduleWeekSpinner.setSelection(0);
	    		resetConfScheduleInfo(0, 0);
	    		return 1;
	    	}
		   	
		   	// On the first load the grid may not be laid out yet, so drawing waits for a global
		   	// layout pass. The flag makes that draw happen once. The listener stays registered,
		   	// but after the flag is set it does nothing.
		   	ViewTreeObserver vto = mChannelLayout.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(!isInitConfScheduleInfo) {
                    isInitConfScheduleInfo = true;
    				// 更新显示
    			    resetConfScheduleInfo(0, 0);
                }
            }});
	    }
	   	
	   	return 1;
    }

    /**
     * 更新时间轴信息
     * @param channel 通道
     * @param week 星期
     */
    private void resetConfScheduleInfo(int channel, int week) {
    	// Only the channel index is bounds-checked. week is used directly, so weekday spinner
    	// positions must be valid indexes into each hour list.
    	if(mConfScheduleDatas == null
    			|| mConfScheduleDatas.size() <= channel)
    		return;
    	
    	ConfScheduleData confScheduleData = mConfScheduleDatas.get(channel);
    	if(confScheduleData == null)
    		return;
    	
    	// This is the reverse of doSave: each stored int becomes bytes through AppUtil.int2Bytes,
    	// and the grid redraws from those bytes.
    	byte[] normalHourBytes = AppUtil.int2Bytes(confScheduleData.getNormalHourList().get(week));
    	byte[] motionHourBytes = AppUtil.int2Bytes(confScheduleData.getMotionHourList().get(week));
    	byte[] alarmHourBytes = AppUtil.int2Bytes(confScheduleData.getAlarmHourList().get(week));
		
	    mChannelLayout.getMainView().setHourCellDataAndRefreshUI(normalHourBytes, motionHourBytes, alarmHourBytes);
    }
    
    /**
     * 选择项处理
     */
    AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Switching channel always shows that channel's first weekday, and the weekday spinner
			// is moved back to match.
			if(parent.getId() == R.id.schedule_channel_spinner) {
				mScheduleWeekSpinner.setSelection(0);
	    		int week = 0;
	    	    resetConfScheduleInfo(position, week);
			}
			else if(parent.getId() == R.id.schedule_week_spinner) {
   
	    		// Changing the weekday keeps the channel currently shown.
	    		int channel = mScheduleChannelSpinner.getSelectedItemPosition();
	    		int week = position;
	    	    resetConfScheduleInfo(channel, week);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
    	
    };
    
    /**
     * 点击事件处理
     */
    View.OnClickListener mCopyOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 应用于星期的按钮
			if(v.getId() == R.id.schedule_copy_week_btn) {
				doCopyWeek();
			}
			// 复制设置
			else if(v.getId() == R.id.schedule_copy_channel_btn) {
				doCopyChannels();
			}
			// 刷新视图
			else if(v.getId() == R.id.schedule_ref_channels_info) {
				refreshView();
			}
			// 保存数据
			else if(v.getId() == R.id.schedule_save_channels_info) {
				doSave();
			}
		}
    	
    };
    
	@Override
    protected void onResume() {   	
    	// Adds this activity to the application object kept by the base class on every resume;
    	// onDestroy removes it.
    	application.addActivity(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		application.removeActivity(this);
		super.onDestroy();
	}


	@Override
	protected void onActivityResult(
			int requestCode, 
			int resultCode, 
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 复制设置
        if(resultCode == 10001) {
	    	mCopySelChannelList = data.getIntegerArrayListExtra("sel_channels");
	    }
       // 应用于星期
	    else if(resultCode == 10002) {
	    	mCopySelWeekList = data.getIntegerArrayListExtra("sel_week");
	    }
	}
	
	/**
	 * The handler is static and holds the activity only weakly, so a pending message does not keep
	 * a destroyed activity alive. If the activity has been collected, the message is dropped.
	 */
	static class ProcessHandler extends Handler {
	    WeakReference<ConfScheduleActivity> mWeakReference;
	
	    public ProcessHandler(ConfScheduleActivity confScheduleActivity) {
	    	mWeakReference = new WeakReference<ConfScheduleActivity>(confScheduleActivity);        
	    }
	
	   	@Override
	    public void handleMessage(Message msg) {
	    	ConfScheduleActivity mConfScheduleActivity = mWeakReference.get();
	        if (mConfScheduleActivity != null) {
	            switch(msg.what) {
	        	    // 刷新信息
	        		case 1107:
	        			// A successful load shows no message; the grid is drawn inside
	        			// initConfScheduleData.
	        			int res = mConfScheduleActivity.initConfScheduleData();
	        			if(res == 0) {
	        				Toast.makeText(mConfScheduleActivity, R.string.get_schedule_data_fail, Toast.LENGTH_SHORT).show();
	        				break;
	        			}
	        	    break;
	            }
	    	}
	    }
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    // Only calls the base class, so any change delivered here leaves the loaded schedule and
	    // the grid untouched.
	    super.onConfigurationChanged(newConfig);
	}
	
}
