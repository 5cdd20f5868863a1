/*
 * Edits the live-view settings of each channel on one device and writes them back through the
 * shared SCDevice. onCreate reads the device and its UI type, builds the spinners, then posts
 * message 1102 so the handler loads the per-channel list and the shared OSD data. Picking a
 * channel shows its stored values through resetLive. The copy button opens
 * ConfCopyChannelActivity, whose result fills mCopySelList. Save applies the shown spinner values
 * to those channels and to the current one, then sends everything in one setLiveParameter call.
 */
package com.dallatia.rxcam.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.ConfLiveData;
import com.dallatia.rxcam.viewdata.ConfLiveOsdSetData;
import com.quasalin.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ConfLiveActivity extends AppBaseActivity {
	
	private static final String TAG = ConfLiveActivity.class.getSimpleName();
	
	private Spinner mLiveChannelSpinner;
	private Spinner mLivePositionSpinner;
	private Spinner mLiveCovertSpinner;
	private Spinner mLiveShowTimeSpinner;
	private Spinner mLiveRecordTimeSpinner;
	private TextView mLiveNameTextView;

	private Button mLiveCopyBtn;
	private Button mLiveRefreshBtn;
	private Button mLiveSaveBtn;
	
	private EyeHomeDevice mCurrEyeHomeDevice;
	/**
	 * UI type reported by SCDevice; 3 keeps the time settings per channel in ConfLiveData, and any
	 * other value keeps them shared in mConfLiveOsdSetData. It stays 0 when the device is missing
	 * or not logged in.
	 */
	private int mUiType = 0;
	private List<String> mChannelsList = new ArrayList<String>();
	private Handler mHandler;
	private DevicesManager mDevManager;
	public SCDevice mScDevice;

	private ArrayList<ConfLiveData> mConfLiveDatas;
	private ConfLiveOsdSetData mConfLiveOsdSetData;
	

	/**
	 * Channel indexes returned by the copy screen; saveLiveDatas writes the shown settings to each
	 * of them, and refreshView empties the list.
	 */
	private ArrayList<Integer> mCopySelList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.conf_live);
		// initDevice must run first because initView sizes the channel list from
		// mCurrEyeHomeDevice, and refreshView posts to the handler it creates.
		initDevice();
		initView();
		setHeadListener();
		refreshView();
	}
	
	private void initView() {
		
		mLiveChannelSpinner = (Spinner) findViewById(R.id.live_channel_spinner);
		mLivePositionSpinner = (Spinner) findViewById(R.id.live_position_spinner);
		mLiveCovertSpinner = (Spinner) findViewById(R.id.live_covert_spinner);
		mLiveShowTimeSpinner = (Spinner) findViewById(R.id.live_show_time_spinner);
		mLiveRecordTimeSpinner = (Spinner) findViewById(R.id.live_record_time_spinner);
		mLiveNameTextView = (TextView) findViewById(R.id.live_name_edittext);
		
		mLiveCopyBtn = (Button) findViewById(R.id.live_copy_channels_info);
		mLiveRefreshBtn = (Button) findViewById(R.id.live_ref_channels_info);
		mLiveSaveBtn = (Button) findViewById(R.id.live_save_channels_info);
		
		mChannelsList.clear();
		if(mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.getChannelNum() > 0) {
			String temp = getString(R.string.conf_dev_channel_name_text);
			// Labels are 1-based: with 4 channels the spinner shows the prefix followed by 1 to 4,
			// while the positions stay 0 to 3 and index mConfLiveDatas directly.
			for(int i = 1; i <= mCurrEyeHomeDevice.getChannelNum(); i++) {
				mChannelsList.add(temp + String.valueOf(i));
			}
		}
			
		int size = 0;
		if(mCurrEyeHomeDevice != null)
			size = mCurrEyeHomeDevice.getChannelNum();
		
		ArrayAdapter<String> channelSpinnerAdapter = new ArrayAdapter<String>(this, 
				R.layout.custom_spinner_item, mChannelsList.toArray(new String[size]));
		
		channelSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mLiveChannelSpinner.setAdapter(channelSpinnerAdapter);
		mLiveChannelSpinner.setSelection(0);
		// Selecting a channel displays its stored settings; until data are loaded, resetLive does
		// nothing, so the initial selection has no effect.
		mLiveChannelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
				resetLive(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		
		ArrayAdapter<String> positionSpinnerAdapter = new ArrayAdapter<String>(this, 
				R.layout.custom_spinner_item, getResources().getStringArray(R.array.live_position_arr_sel));
		
		positionSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mLivePositionSpinner.setAdapter(positionSpinnerAdapter);
		mLivePositionSpinner.setSelection(0);
		
		// Show-time and record-time positions are stored unchanged as setting values; the covert
		// spinner's positions are instead mapped in resetLive and saveLiveDatas.
		ArrayAdapter<String> covertSpinnerAdapter = new ArrayAdapter<String>(this, 
				R.layout.custom_spinner_item, getResources().getStringArray(R.array.conf_use_arr_sel));
		
		covertSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mLiveCovertSpinner.setAdapter(covertSpinnerAdapter);
		mLiveCovertSpinner.setSelection(0);
		
		ArrayAdapter<String> showTimeSpinnerAdapter = new ArrayAdapter<String>(this, 
				R.layout.custom_spinner_item, getResources().getStringArray(R.array.conf_use_arr_sel));
		
		showTimeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mLiveShowTimeSpinner.setAdapter(showTimeSpinnerAdapter);
		mLiveShowTimeSpinner.setSelection(0);
		
		ArrayAdapter<String> recordTimeSpinnerAdapter = new ArrayAdapter<String>(this, 
				R.layout.custom_spinner_item, getResources().getStringArray(R.array.conf_use_arr_sel));
		
		recordTimeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mLiveRecordTimeSpinner.setAdapter(recordTimeSpinnerAdapter);
		mLiveRecordTimeSpinner.setSelection(0);
		
		mLiveCopyBtn.setOnClickListener(onClickListener);
		mLiveRefreshBtn.setOnClickListener(onClickListener);
		mLiveSaveBtn.setOnClickListener(onClickListener);
	}
	
	private void setHeadListener() {
		HeadLayout mHead = (HeadLayout) findViewById(R.id.conf_live_head);
		mHead.setTitle(R.string.undo, R.string.conf_menu_live, 0);
		mHead.undo_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Get live configuration data
	 * @return
	 * 			1: success, 0: fail
	 */
	private int initConfLiveData() {
		int res = 0;
		// Loading order matters: initLiveParameter fetches from the device, then the OSD data and
		// the channel list are read. A negative result or a null at any of these steps returns 0.
		if(mScDevice != null) {
			int ret = mScDevice.initLiveParameter(mCurrEyeHomeDevice.getDvrId());
			if(ret < 0) return res;
			
			int dvrId = mCurrEyeHomeDevice.getDvrId();
			
			mConfLiveOsdSetData = mScDevice.getConfLiveOsdSetData(dvrId);
			if(mConfLiveOsdSetData == null) return res;
			
			mConfLiveDatas = mScDevice.getConfLiveDataList(dvrId);
			
			if(mConfLiveDatas == null) return res;
			
			// Moves back to the first channel and displays it directly, since setSelection on a
			// position that is already selected may not fire the listener again.
			mLiveChannelSpinner.setSelection(0);
			if(mConfLiveDatas.size() > 0) 
				resetLive(0);
		}
		return 1;
	}
	
	/**
	 * Display the live settings of a channel
	 * @param channel
	 */
	private void resetLive(int channel) {
		if(mConfLiveOsdSetData != null && mConfLiveDatas != null 
				&& mConfLiveDatas.size() > 0) {
			// channel is a spinner position used directly as a list index, so the list is expected
			// to hold one entry per spinner item.
			ConfLiveData confLiveData = mConfLiveDatas.get(channel);
			mLiveNameTextView.setText(AppUtil.byteToUTF8Str(confLiveData.getChannelName()));
			mLivePositionSpinner.setSelection(confLiveData.getPosition());
			// Preview 0 selects covert position 1, and any other value selects position 0; saving
			// maps it back, so position 0 stores preview 1.
			if(confLiveData.getPreview() == 0)
				mLiveCovertSpinner.setSelection(1);
			else mLiveCovertSpinner.setSelection(0);
			
			// Outside UI type 3 the shown times come from the shared OSD data, so every channel
			// shows the same values.
			if(mUiType != 3) {
				mLiveShowTimeSpinner.setSelection(mConfLiveOsdSetData.getPreviewTimeSet());
				mLiveRecordTimeSpinner.setSelection(mConfLiveOsdSetData.getRecordTimeSet());
			}else {
				mLiveShowTimeSpinner.setSelection(confLiveData.getPreviewTimeSet());
				mLiveRecordTimeSpinner.setSelection(confLiveData.getRecordTimeSet());
			}
		}
	}

	private void initDevice() {
		mHandler = new ProcessHandler(this);
		if(mDevManager == null)
			mDevManager = DevicesManager.getInstance(ConfLiveActivity.this);
		if(mScDevice == null) 
			mScDevice = SCDevice.getInstance();
		
		Intent intent = getIntent();
		if(intent != null) {
			Bundle data = intent.getExtras();
			if(data != null) {
				String mCurrDeviceName = data.getString("devicename");
				if(mCurrDeviceName != null) {
					mCurrEyeHomeDevice = mDevManager.getEyeHomeDeviceByDevName(mCurrDeviceName);
					if(mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.isLogined()) {
						// Only a logged-in device reports its UI type; otherwise mUiType keeps 0
						// and the shared OSD time fields are used.
						mUiType = mScDevice.getUiType(mCurrEyeHomeDevice.getDvrId());
					}
				}
			}
		}
	}
	
	/**
	 * Opens the channel picker with request code 10000, passing the channel count and the previous
	 * selection; the picked list comes back in onActivityResult.
	 */
	private void copySelLiveData() {
		if(mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.isLogined() 
				&& mCurrEyeHomeDevice.getChannelNum() > 0) {
			Intent intent = new Intent(this, ConfCopyChannelActivity.class);
			intent.putExtra("sel_type", 0);
			intent.putExtra("channel_num", mCurrEyeHomeDevice.getChannelNum());
			intent.putIntegerArrayListExtra("sel_channels", mCopySelList);
			startActivityForResult(intent, 10000);
		}else Toast.makeText(this, R.string.connect_fail, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Message 1102 makes the handler load the data after this call returns. Clearing the copy
	 * selection means a refresh forgets channels picked for copying.
	 */
	private void refreshView() {
		if(mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.isLogined()) {
			mHandler.sendEmptyMessage(1102);
		}else Toast.makeText(this, R.string.connect_fail, Toast.LENGTH_SHORT).show();
		if(mCopySelList != null && mCopySelList.size() > 0) {
			mCopySelList.clear();
		}
	}
	
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.live_copy_channels_info)
				copySelLiveData();
			else if(v.getId() == R.id.live_ref_channels_info)
				refreshView();
			else if(v.getId() == R.id.live_save_channels_info) 
				saveLiveDatas();
		}
	};
	
	/**
	 * Example: current channel 2 and copy list [0, 1] update channels 0 and 1 in the loop, then
	 * channel 2 through saveCurrLiveData, and all three are sent. With the list [0, 2], channel 2
	 * is found in the loop and saveCurrLiveData is skipped.
	 */
	private void saveLiveDatas() {
		if(mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.isLogined()) {
			boolean isExistCurrChannel = false;
			if(mCopySelList != null && mCopySelList.size() > 0) {
				int currPosition = mLiveChannelSpinner.getSelectedItemPosition();
				
				int size = mCopySelList.size();
				for(int i = 0; i < size; i++) {
					int position = mCopySelList.get(i);
					if(currPosition == position)
						isExistCurrChannel = true;
					ConfLiveData confLiveData = mConfLiveDatas.get(position);
					confLiveData.setPosition(mLivePositionSpinner.getSelectedItemPosition());
					if(mLiveCovertSpinner.getSelectedItemPosition() == 0)
						confLiveData.setPreview(1);
					else confLiveData.setPreview(0);
					
					// In UI type 3 each copied channel also gets the shown times; otherwise they
					// are written once into the shared OSD data below.
					if(mUiType == 3) {
						confLiveData.setPreviewTimeSet(mLiveShowTimeSpinner.getSelectedItemPosition());
						confLiveData.setRecordTimeSet(mLiveRecordTimeSpinner.getSelectedItemPosition());
					}
				}
			}
			
			if(mUiType != 3) {
				mConfLiveOsdSetData.setPreviewTimeSet(mLiveShowTimeSpinner.getSelectedItemPosition());
				mConfLiveOsdSetData.setRecordTimeSet(mLiveRecordTimeSpinner.getSelectedItemPosition());
			}
			
			// The shown channel is written even when it was not picked for copying, so saving with
			// an empty copy list still stores what is on screen.
			if(!isExistCurrChannel) 
				saveCurrLiveData();
			
			// Sends the whole channel list with the OSD data in one call; only a positive result
			// counts as success.
			int ret = mScDevice.setLiveParameter(mCurrEyeHomeDevice.getDvrId(), mConfLiveDatas, mConfLiveOsdSetData);
			if(ret > 0) {
				Toast.makeText(this, R.string.save_live_data_success, Toast.LENGTH_SHORT).show();
			}else Toast.makeText(this, R.string.save_live_data_fail, Toast.LENGTH_SHORT).show();
		}else Toast.makeText(this, R.string.connect_fail, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Writes the spinner values into the shown channel's entry, including the per-channel time
	 * fields even when mUiType is not 3.
	 */
	private void saveCurrLiveData() {
		int position = mLiveChannelSpinner.getSelectedItemPosition();
		ConfLiveData confLiveData = mConfLiveDatas.get(position);
		confLiveData.setPosition(mLivePositionSpinner.getSelectedItemPosition());
		if(mLiveCovertSpinner.getSelectedItemPosition() == 0)
			confLiveData.setPreview(1);
		else confLiveData.setPreview(0);
		
		confLiveData.setPreviewTimeSet(mLiveShowTimeSpinner.getSelectedItemPosition());
		confLiveData.setRecordTimeSet(mLiveRecordTimeSpinner.getSelectedItemPosition());
	}
	
	@Override
	protected void onResume() {
		application.addActivity(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		application.removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The copy screen reports a selection with result code 10001; any other code keeps the
		// previous selection, and requestCode is not checked.
		if(resultCode == 10001) {
			mCopySelList = data.getIntegerArrayListExtra("sel_channels");
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Holds the activity weakly, as in the info screen, and runs initConfLiveData when message
	 * 1102 arrives; a collected activity makes the message a no-op.
	 */
	static class ProcessHandler extends Handler {
		
		WeakReference<ConfLiveActivity> mWeakReference;
		
		public ProcessHandler(ConfLiveActivity confLiveActivity) {
			mWeakReference = new WeakReference<ConfLiveActivity>(confLiveActivity);
		}
		
		@Override
        public void handleMessage(Message msg) {
            final ConfLiveActivity mConfLiveActivity = mWeakReference.get();
            if (mConfLiveActivity != null) {
                switch (msg.what) {
                case 1102:
                	int res = mConfLiveActivity.initConfLiveData();
                	if(res == 0) 
                		Toast.makeText(mConfLiveActivity, R.string.get_live_data_fail, Toast.LENGTH_SHORT).show();
                	break;
                default:
                	break;
                }
            }
		}
		
		
	}
	
}
