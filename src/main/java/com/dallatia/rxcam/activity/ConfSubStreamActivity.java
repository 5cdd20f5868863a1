/*
 * Activity that edits per-channel sub-stream settings (fps, bitrate, audio, video) of the device
 * named by the devicename extra, and writes them back through SCDevice. onCreate resolves the
 * device and fills the spinners. refreshView then posts message 1104 to ProcessHandler, whose
 * initConfSubStreamData loads one ConfSubStreamData per channel and shows channel 0. Picking a
 * channel copies its stored values into the four spinners. Saving copies the spinner values back
 * into the current channel and into any channels chosen in ConfCopyChannelActivity, then sends the
 * whole list to the device. mConfSubStreamDatas is null until a load succeeds, and save refuses to
 * run while it is null.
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
import android.widget.Toast;

import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.viewdata.ConfSubStreamData;
import com.quasalin.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ConfSubStreamActivity extends AppBaseActivity {

	private static final String TAG = ConfSubStreamActivity.class.getSimpleName();
	/**
	 * Device named by the launching intent. It stays null when no name is passed or the name is
	 * unknown, and then refresh, copy and save all show connect_fail.
	 */
	private EyeHomeDevice mCurrEyeHomeDevice;
	private DevicesManager mDevManager;
	public SCDevice mScDevice;
	private Handler mHandler;
	/**
	 * Channel positions chosen in ConfCopyChannelActivity. Null until that screen returns result
	 * 10001, and cleared by each refresh.
	 */
	private ArrayList<Integer> mCopySelList;

	private Spinner mSubStreamChannelSpinner;
	private Spinner mSubStreamVideoSpinner;
	private Spinner mSubStreamFpsSpinner;
	private Spinner mSubStreamBitrateSpinner;
	private Spinner mSubStreamAudioSpinner;

	private Button mSubStreamCopyBtn;
	private Button mSubStreamRefreshBtn;
	private Button mSubStreamSaveBtn;
	
	/**
	 * Per-channel settings, indexed by channel spinner position.
	 */
	private ArrayList<ConfSubStreamData> mConfSubStreamDatas;

	private List<String> mChannelsList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.conf_substream);

		initDevice();
		initView();
		setHeadListener();
		// Runs after initView because the load it triggers selects spinner items.
		refreshView();
	}

	private void initDevice() {

		// Created in onCreate on the main thread, so message 1104 is handled there after onCreate
		// returns.
		mHandler = new ProcessHandler(this);

		if (mDevManager == null) {
			mDevManager = DevicesManager.getInstance(this);
		}
		
		if (mScDevice == null) {
			mScDevice = SCDevice.getInstance();
		}
		
		Intent intent = getIntent();
		if (intent != null) {
			Bundle data = intent.getExtras();
			if (data != null) {
				String mCurrDeviceName = data.getString("devicename");
				if (mCurrDeviceName != null) {
					mCurrEyeHomeDevice = mDevManager
							.getEyeHomeDeviceByDevName(mCurrDeviceName);
				}
			}
		}
	}

	private void initView() {
		mSubStreamChannelSpinner = (Spinner) findViewById(R.id.substream_channel_spinner);
		mSubStreamVideoSpinner = (Spinner) findViewById(R.id.substream_video_spinner);
		mSubStreamFpsSpinner = (Spinner) findViewById(R.id.substream_fps_spinner);
		mSubStreamBitrateSpinner = (Spinner) findViewById(R.id.substream_bitrate_spinner);
		mSubStreamAudioSpinner = (Spinner) findViewById(R.id.substream_audio_spinner);

		mSubStreamCopyBtn = (Button) findViewById(R.id.substream_copy_channels_info);
		mSubStreamRefreshBtn = (Button) findViewById(R.id.substream_ref_channels_info);
		mSubStreamSaveBtn = (Button) findViewById(R.id.substream_save_channels_info);

		mChannelsList.clear();
		// Entries are the label plus a 1-based number: with 4 channels the list holds label1 to
		// label4 at spinner positions 0 to 3.
		if (mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.getChannelNum() > 0) {
			String temp = getString(R.string.conf_dev_channel_name_text);
			for (int i = 1; i <= mCurrEyeHomeDevice.getChannelNum(); i++) {
				mChannelsList.add(temp + i);
			}
		}
		int size = 0;
		if (mCurrEyeHomeDevice != null) {
			size = mCurrEyeHomeDevice.getChannelNum();
		}

		// size equals the channel count, so when the count is positive the array matches the list
		// length exactly.
		ArrayAdapter<String> channelSpinnerArr = new ArrayAdapter<String>(this,
				R.layout.custom_spinner_item,
				mChannelsList.toArray(new String[size]));
		channelSpinnerArr
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSubStreamChannelSpinner.setAdapter(channelSpinnerArr);
		mSubStreamChannelSpinner.setSelection(0);
		mSubStreamChannelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// This also fires for the initial selection; until data is loaded,
				// resetSubStreamInfo returns early.
				resetSubStreamInfo(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		ArrayAdapter<String> videoSpinnerArr = new ArrayAdapter<String>(this,
				R.layout.custom_spinner_item,
				getResources().getStringArray(R.array.conf_use_arr_sel));
		videoSpinnerArr
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSubStreamVideoSpinner.setAdapter(videoSpinnerArr);
		mSubStreamVideoSpinner.setSelection(0);

		ArrayAdapter<String> fpsSpinnerArr = new ArrayAdapter<String>(this,
				R.layout.custom_spinner_item,
				getResources().getStringArray(R.array.conf_fps_arr_sel));
		fpsSpinnerArr
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSubStreamFpsSpinner.setAdapter(fpsSpinnerArr);
		mSubStreamFpsSpinner.setSelection(0);
		
		ArrayAdapter<String> bitrateSpinnerArr = new ArrayAdapter<String>(this,
				R.layout.custom_spinner_item,
				getResources().getStringArray(R.array.substream_bitrate_arr_sel));
		bitrateSpinnerArr
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSubStreamBitrateSpinner.setAdapter(bitrateSpinnerArr);
		mSubStreamBitrateSpinner.setSelection(0);

		ArrayAdapter<String> audioSpinnerArr = new ArrayAdapter<String>(this,
				R.layout.custom_spinner_item,
				getResources().getStringArray(R.array.conf_use_arr_sel));
		audioSpinnerArr
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSubStreamAudioSpinner.setAdapter(audioSpinnerArr);
		mSubStreamAudioSpinner.setSelection(0);

		mSubStreamCopyBtn.setOnClickListener(onClickListener);
		mSubStreamRefreshBtn.setOnClickListener(onClickListener);
		mSubStreamSaveBtn.setOnClickListener(onClickListener);

	}
	
	private void setHeadListener() {
		HeadLayout mHead = (HeadLayout)findViewById(R.id.conf_substream_head);
		mHead.setTitle(R.string.undo, R.string.conf_menu_substream, 0);
		mHead.undo_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void resetSubStreamInfo(int channel) {
		
		// Returns early when there is no data or the channel lies beyond the loaded list, leaving
		// the spinners unchanged.
		if (mConfSubStreamDatas == null
				|| mConfSubStreamDatas.size() <= channel) {

			return;
		}
		
		ConfSubStreamData confSubStreamData = mConfSubStreamDatas.get(channel);

		// Fps is stored as a number but the spinner holds text, so it is matched as a string. For
		// example, 25 becomes "25" and selects that entry, or entry 0 when "25" is absent.
		mSubStreamFpsSpinner.setSelection(getFpsIndex(String.valueOf(confSubStreamData.getSubFps())));
		// Bitrate, audio and video are stored as spinner indices directly, so their array order
		// must match the device's values.
		mSubStreamBitrateSpinner.setSelection(confSubStreamData.getSubBitrate());
		mSubStreamAudioSpinner.setSelection(confSubStreamData.getSubAudio());
		mSubStreamVideoSpinner.setSelection(confSubStreamData.getSubVideo());
	}

	private int getFpsIndex(String fps) {
		String[] cArr = getResources().getStringArray(R.array.conf_fps_arr_sel);
		if (cArr != null) {
			int size = cArr.length;
			for (int i = 0; i < size; i++) {
				if (fps.equals(cArr[i])) {
					return i;
				}
			}
		}

		// With no match the first entry is used, so an unlisted rate is shown, and later saved, as
		// that entry's value.
		return 0;
	}
	
	private String getFpsStr(int position) {
		String[] cArr = getResources().getStringArray(R.array.conf_fps_arr_sel);
		// Inverse of getFpsIndex. Callers pass the result to Integer.valueOf, so each entry must
		// be a decimal number or a NumberFormatException is thrown.
		return cArr[position];
	}

	static class ProcessHandler extends Handler {
		WeakReference<ConfSubStreamActivity> mWeakReference;

		public ProcessHandler(final ConfSubStreamActivity confSubStreamActivity) {
			mWeakReference = new WeakReference<ConfSubStreamActivity>(
					confSubStreamActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages for an activity that has been collected are ignored; the weak reference
			// keeps the queue from holding the activity.
			ConfSubStreamActivity mConfSubStreamActivity = mWeakReference.get();
			if (mConfSubStreamActivity != null) {
				switch (msg.what) {

				case 1104:
					int res = mConfSubStreamActivity.initConfSubStreamData();
					// 0 means the device call or the fetch failed; the spinners keep their
					// previous values.
					if (res == 0) {
						Toast.makeText(mConfSubStreamActivity, R.string.get_substream_data_fail, Toast.LENGTH_SHORT).show();
					}
					break;

				default:
					break;

				}
			}
		}
	}
	
	private int initConfSubStreamData() {
		int res = 0;
		
		
		if (mScDevice != null) {
			// mCurrEyeHomeDevice is non-null here because refreshView posts 1104 only after
			// checking it. A negative result returns 0 before anything is fetched.
			int ret = mScDevice.initSubStreamParameter(mCurrEyeHomeDevice.getDvrId()); 
			if (ret < 0) {
				
				return res;
			}
			// Replaces any earlier list, which drops edits that were not yet saved.
			mConfSubStreamDatas = mScDevice.getSubStreamParameter(mCurrEyeHomeDevice.getDvrId());
			if (mConfSubStreamDatas != null) {
				
				// Returns to channel 0 and fills the spinners directly, because setSelection on an
				// item that is already selected may not trigger onItemSelected.
				mSubStreamChannelSpinner.setSelection(0);
				resetSubStreamInfo(0);
				
				res = 1;
			}
		}
		
		return res;
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.substream_copy_channels_info) {

				copySelSubStreamData();

			} else if (v.getId() == R.id.substream_ref_channels_info) {
				
				refreshView();

			} else if (v.getId() == R.id.substream_save_channels_info) {

				saveSubStreamDatas();

			}
		}
	};

	private void copySelSubStreamData() {

		if (mCurrEyeHomeDevice == null || !mCurrEyeHomeDevice.isLogined() || mCurrEyeHomeDevice.getChannelNum() <= 0) {

			Toast.makeText(ConfSubStreamActivity.this, R.string.connect_fail,
					Toast.LENGTH_SHORT).show();
			return;
		}

		Intent intent = new Intent(ConfSubStreamActivity.this, 
				ConfCopyChannelActivity.class);
		
		// The copy screen gets sel_type 0, the channel count and the previous selection. The
		// request code 10000 is not checked when the result comes back.
		intent.putExtra("sel_type", 0);
		intent.putExtra("channel_num", mCurrEyeHomeDevice.getChannelNum());
		intent.putIntegerArrayListExtra("sel_channels", mCopySelList);
		
		startActivityForResult(intent, 10000);
	}
	
	private void refreshView() {

		if (mCurrEyeHomeDevice == null || !mCurrEyeHomeDevice.isLogined()) {

			Toast.makeText(ConfSubStreamActivity.this, R.string.connect_fail,
					Toast.LENGTH_SHORT).show();
		} else {

			// Loading is deferred through the handler rather than done inline.
			mHandler.sendEmptyMessage(1104);
		}
		
		// A refresh discards any pending copy selection, so the next save writes only the current
		// channel.
		if (mCopySelList != null && mCopySelList.size() > 0) {
			mCopySelList.clear();
		}
	}
	
	private void saveSubStreamDatas() {

		if (mCurrEyeHomeDevice == null || !mCurrEyeHomeDevice.isLogined()) {

			Toast.makeText(ConfSubStreamActivity.this, R.string.connect_fail,
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Without loaded data, or with the selected channel past the end of the list, nothing is
		// sent.
		if (mConfSubStreamDatas == null
				|| mConfSubStreamDatas.size() <= mSubStreamChannelSpinner.getSelectedItemPosition()) {

			Toast.makeText(ConfSubStreamActivity.this, R.string.save_substream_data_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		
		boolean isExistCurrChannel = false;
		int currPosition;
		ConfSubStreamData confSubStreamData;
		

		
		// Example: with current channel 1 and copy list [0, 2], the spinner values go into
		// channels 0 and 2, and saveCurrConfSubStreamData then writes channel 1. With [1, 2],
		// channel 1 is written in the loop and skipped below.
		if (mCopySelList != null && mCopySelList.size() > 0) {
			currPosition = mSubStreamChannelSpinner.getSelectedItemPosition();
			int size = mCopySelList.size();
			for (int i = 0; i < size; i ++) {
				
				int position = mCopySelList.get(i);
				if (currPosition == position) {
					isExistCurrChannel = true;
				}
				
				// Copy positions index mConfSubStreamDatas directly, so each must be below its
				// size.
				confSubStreamData = mConfSubStreamDatas.get(position);
				confSubStreamData.setSubAudio(mSubStreamAudioSpinner.getSelectedItemPosition());
				confSubStreamData.setSubBitrate(mSubStreamBitrateSpinner.getSelectedItemPosition());
				confSubStreamData.setSubFps(Integer.valueOf(getFpsStr(mSubStreamFpsSpinner.getSelectedItemPosition())));
				confSubStreamData.setSubVideo(mSubStreamVideoSpinner.getSelectedItemPosition());
			}
		}
		
		if (!isExistCurrChannel) {
			saveCurrConfSubStreamData();
		}
		
		// The full list is sent, including channels not edited this time; only a positive result
		// counts as success.
		int ret = mScDevice.setSubStreamParameter(mCurrEyeHomeDevice.getDvrId(), 
				mConfSubStreamDatas);
		if (ret > 0) {
			
			Toast.makeText(ConfSubStreamActivity.this, R.string.save_substream_data_success, Toast.LENGTH_SHORT).show();
		} else {
			
			Toast.makeText(ConfSubStreamActivity.this, R.string.save_substream_data_fail, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Bitrate, audio and video are stored as spinner positions, while fps is parsed from the
	 * chosen entry's text.
	 */
	private void saveCurrConfSubStreamData() {
		
		int position = mSubStreamChannelSpinner.getSelectedItemPosition();
		
		ConfSubStreamData confSubStreamData = mConfSubStreamDatas.get(position);
		confSubStreamData.setSubAudio(mSubStreamAudioSpinner.getSelectedItemPosition());
		confSubStreamData.setSubBitrate(mSubStreamBitrateSpinner.getSelectedItemPosition());
		confSubStreamData.setSubFps(Integer.valueOf(getFpsStr(mSubStreamFpsSpinner.getSelectedItemPosition())));
		confSubStreamData.setSubVideo(mSubStreamVideoSpinner.getSelectedItemPosition());
	}
	
	@Override
	protected void onResume() {
		// Added to the application object on every resume and removed again in onDestroy.
		application.addActivity(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		application.removeActivity(this);
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only result code 10001 updates the selection; any other result keeps the previous list.
		if (resultCode == 10001) {
			mCopySelList = data.getIntegerArrayListExtra("sel_channels");
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
