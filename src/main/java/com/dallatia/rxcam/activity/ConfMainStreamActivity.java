/*
 * Edits the main stream settings (frame rate, bitrate, audio) of each channel on the device named
 * by the "devicename" extra. onCreate resolves the device and the SCDevice singleton, fills the
 * four spinners, then refreshView posts message 1103 to ProcessHandler. The handler calls
 * initConfMainStreamData, which loads one ConfMainStreamData per channel and shows channel 0.
 * Picking a channel copies its stored values into the other spinners. Save writes the spinner
 * values into the current channel and into any channels chosen in ConfCopyChannelActivity, then
 * sends the whole list back to the device.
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
import com.dallatia.rxcam.viewdata.ConfMainStreamData;
import com.quasalin.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ConfMainStreamActivity extends AppBaseActivity {

	@SuppressWarnings("unused")
	private static final String TAG = ConfMainStreamActivity.class
			.getSimpleName();

	private Spinner mMainStreamChannelSpinner;
	private Spinner mMainStreamFpsSpinner;
	private Spinner mMainStreamBitrateSpinner;
	private Spinner mMainStreamAudioSpinner;
	private Button mMainStreamCopyBtn;
	private Button mMainStreamRefreshBtn;
	private Button mMainStreamSaveBtn;
	/**
	 * Holds one label per channel, built in initView as the label text plus a 1-based number, so
	 * four channels give label1 to label4.
	 */
	private List<String> mChannelsList = new ArrayList<String>();
	public SCDevice mScDevice;
	/**
	 * Stays null until a load succeeds. It is indexed by the zero-based position of the channel
	 * spinner.
	 */
	private ArrayList<ConfMainStreamData> mConfMainStreamDatas;
	private Handler mHandler;
	private DevicesManager mDevManager;
	private EyeHomeDevice mCurrEyeHomeDevice;
	/**
	 * Holds the channels picked in the copy screen. onActivityResult sets it, refreshView clears
	 * it, and it is null before the first result.
	 */
	private ArrayList<Integer> mCopySelList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.conf_mainstream);
		// initDevice must run before initView, because initView reads mCurrEyeHomeDevice to build
		// the channel list. refreshView comes last because it needs mHandler and the spinners.
		initDevice();
		initView();
		setHeadListener();
		refreshView();
	}

	private void initDevice() {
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
					// Without the extra or the name, mCurrEyeHomeDevice stays null, and refresh,
					// save and copy then only show the connect_fail toast.
					mCurrEyeHomeDevice = mDevManager
							.getEyeHomeDeviceByDevName(mCurrDeviceName);
				}
			}
		}
	}

	private void initView() {
		mMainStreamChannelSpinner = (Spinner) findViewById(R.id.mainstream_channel_spinner);
		mMainStreamFpsSpinner = (Spinner) findViewById(R.id.mainstream_fps_spinner);
		mMainStreamBitrateSpinner = (Spinner) findViewById(R.id.mainstream_bitrate_spinner);
		mMainStreamAudioSpinner = (Spinner) findViewById(R.id.mainstream_audio_spinner);
		mMainStreamCopyBtn = (Button) findViewById(R.id.mainstream_copy_channels_info);
		mMainStreamRefreshBtn = (Button) findViewById(R.id.mainstream_ref_channels_info);
		mMainStreamSaveBtn = (Button) findViewById(R.id.mainstream_save_channels_info);

		mChannelsList.clear();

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
		// The array is presized to the channel count, so toArray fills it in place when the count
		// matches the list.
		ArrayAdapter<String> channelSpinnerAdapter = new ArrayAdapter<String>(
				this, R.layout.custom_spinner_item,
				mChannelsList.toArray(new String[size]));
		channelSpinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mMainStreamChannelSpinner.setAdapter(channelSpinnerAdapter);
		mMainStreamChannelSpinner.setSelection(0);
		mMainStreamChannelSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long id) {
						// Before any data is loaded this does nothing, because resetMainStreamInfo
						// checks the list.
						resetMainStreamInfo(position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		ArrayAdapter<String> fpsSpinnerAdapter = new ArrayAdapter<String>(
				this, R.layout.custom_spinner_item, getResources()
						.getStringArray(R.array.conf_fps_arr_sel));
		fpsSpinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mMainStreamFpsSpinner.setAdapter(fpsSpinnerAdapter);
		mMainStreamFpsSpinner.setSelection(0);

		ArrayAdapter<String> bitrateSpinnerAdapter = new ArrayAdapter<String>(
				this, R.layout.custom_spinner_item, getResources()
						.getStringArray(R.array.substream_bitrate_arr_sel));
		bitrateSpinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mMainStreamBitrateSpinner.setAdapter(bitrateSpinnerAdapter);
		mMainStreamBitrateSpinner.setSelection(0);

		ArrayAdapter<String> audioSpinnerAdapter = new ArrayAdapter<String>(
				this, R.layout.custom_spinner_item, getResources()
						.getStringArray(R.array.conf_use_arr_sel));
		audioSpinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mMainStreamAudioSpinner.setAdapter(audioSpinnerAdapter);
		mMainStreamAudioSpinner.setSelection(0);

		mMainStreamCopyBtn.setOnClickListener(onClickListener);
		mMainStreamRefreshBtn.setOnClickListener(onClickListener);
		mMainStreamSaveBtn.setOnClickListener(onClickListener);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.mainstream_copy_channels_info) {
				copySelMainStreamData();
			} else if (v.getId() == R.id.mainstream_ref_channels_info) {
				refreshView();
			} else if (v.getId() == R.id.mainstream_save_channels_info) {
				saveMainStreamDatas();
			}
		}
	};

	private void setHeadListener() {
		HeadLayout mHead = (HeadLayout) findViewById(R.id.conf_mainstream_head);
		mHead.setTitle(R.string.undo, R.string.conf_menu_mainstream, 0);
		mHead.undo_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Restores fps, bitrate and audio from the loaded data. Channels past the loaded list are
	 * ignored.
	 */
	private void resetMainStreamInfo(int channel) {
		if (mConfMainStreamDatas != null && mConfMainStreamDatas.size() > channel) {
			ConfMainStreamData confMainStreamData = mConfMainStreamDatas
					.get(channel);
			// Fps is stored as a number and is matched as text against the fps array, so a stored
			// 25 selects the entry "25", or entry 0 if there is none. Bitrate and audio are stored
			// as spinner positions and are used directly.
			mMainStreamFpsSpinner.setSelection(getFpsIndex(String
					.valueOf(confMainStreamData.getMainFps())));
			mMainStreamBitrateSpinner.setSelection(confMainStreamData
					.getMainBitrate());
			mMainStreamAudioSpinner.setSelection(confMainStreamData
					.getMainAudio());
		}
	}

	/**
	 * Does a linear search and returns the first matching index. It falls back to 0 when nothing
	 * matches.
	 */
	private int getFpsIndex(String fps) {
		int index = 0;
		String[] fpsArray = getResources()
				.getStringArray(R.array.conf_fps_arr_sel);
		if (fpsArray != null) {
			int size = fpsArray.length;
			for (int i = 0; i < size; i++) {
				if (fps.equals(fpsArray[i])) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	/**
	 * Is the inverse of getFpsIndex. The position must lie inside the fps array.
	 */
	private String getFpsStr(int position) {
		String[] fpsArray = getResources()
				.getStringArray(R.array.conf_fps_arr_sel);
		return fpsArray[position];
	}

	/**
	 * Returns 1 only when the device accepted the init call (ret >= 0) and then returned a list,
	 * and returns 0 otherwise. It needs a non-null mCurrEyeHomeDevice, which refreshView checks
	 * before it posts 1103.
	 */
	private int initConfMainStreamData() {
		int res = 0;
		if (mScDevice != null) {
			int ret = mScDevice
					.initMainStreamParameter(mCurrEyeHomeDevice.getDvrId());
			if (ret >= 0) {
				mConfMainStreamDatas = mScDevice
						.getMainStreamParameter(mCurrEyeHomeDevice.getDvrId());
				if (mConfMainStreamDatas != null) {
					// Selecting position 0 again may not fire the listener, so the values are
					// applied directly as well.
					mMainStreamChannelSpinner.setSelection(0);
					resetMainStreamInfo(0);
					res = 1;
				}
			}
		}
		return res;
	}

	private void copySelMainStreamData() {
		if (mCurrEyeHomeDevice == null || !mCurrEyeHomeDevice.isLogined()
				|| mCurrEyeHomeDevice.getChannelNum() <= 0) {
			Toast.makeText(this, R.string.connect_fail, Toast.LENGTH_SHORT)
					.show();
		} else {
			Intent intent = new Intent(this, ConfCopyChannelActivity.class);
			// Request code 10000 goes out and result code 10001 brings the list back. The current
			// selection is passed along so the copy screen can start from it.
			intent.putExtra("sel_type", 0);
			intent.putExtra("channel_num", mCurrEyeHomeDevice.getChannelNum());
			intent.putIntegerArrayListExtra("sel_channels", mCopySelList);
			startActivityForResult(intent, 10000);
		}
	}

	private void refreshView() {
		if (mCurrEyeHomeDevice == null || !mCurrEyeHomeDevice.isLogined()) {
			Toast.makeText(this, R.string.connect_fail, Toast.LENGTH_SHORT)
					.show();
		} else {
			// load main stream parameters
			mHandler.sendEmptyMessage(1103);
		}
		// Clears the copy targets on every refresh, so a later save does not write the new values
		// into channels picked before the reload.
		if (mCopySelList != null && mCopySelList.size() > 0) {
			mCopySelList.clear();
		}
	}

	private void saveMainStreamDatas() {
		if (mCurrEyeHomeDevice == null || !mCurrEyeHomeDevice.isLogined()) {
			Toast.makeText(this, R.string.connect_fail, Toast.LENGTH_SHORT)
					.show();
		} else if (mConfMainStreamDatas == null) {
			Toast.makeText(this, R.string.get_mainstream_data_fail,
					Toast.LENGTH_SHORT).show();
		} else {
			// Records whether the displayed channel was one of the copy targets, because then the
			// loop has already updated it.
			boolean isExistCurrChannel = false;
			if (mCopySelList != null && mCopySelList.size() > 0) {
				int currPosition = mMainStreamChannelSpinner
						.getSelectedItemPosition();
				int size = mCopySelList.size();
				for (int i = 0; i < size; i++) {
					int position = mCopySelList.get(i);
					if (currPosition == position) {
						isExistCurrChannel = true;
					}

					// Copy positions index mConfMainStreamDatas directly, so they must be
					// zero-based channel positions below its size.
					ConfMainStreamData confMainStreamData = mConfMainStreamDatas
							.get(position);
					confMainStreamData.setMainAudio(mMainStreamAudioSpinner
							.getSelectedItemPosition());
					confMainStreamData
							.setMainBitrate(mMainStreamBitrateSpinner
									.getSelectedItemPosition());
					confMainStreamData
							.setMainFps(Integer
									.valueOf(getFpsStr(mMainStreamFpsSpinner
											.getSelectedItemPosition())));
				}
			}
			// Makes sure the displayed channel always gets the spinner values. For example, with
			// copy list {1, 3} and channel 0 shown, the loop updates channels 1 and 3 and this
			// call updates channel 0.
			if (!isExistCurrChannel) {
				saveCurrConfMainStreamData();
			}
			// Sends the whole list, including channels that did not change. Only a positive return
			// counts as success.
			int ret = mScDevice
					.setMainStreamParameter(mCurrEyeHomeDevice.getDvrId(),
							mConfMainStreamDatas);
			if (ret > 0) {
				Toast.makeText(this, R.string.save_mainstream_data_success,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.save_mainstream_data_fail,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Overwrites the selected channel's entry with the spinner values. Fps is turned back from
	 * text into an int through getFpsStr.
	 */
	private void saveCurrConfMainStreamData() {
		int position = mMainStreamChannelSpinner.getSelectedItemPosition();
		ConfMainStreamData confMainStreamData = mConfMainStreamDatas
				.get(position);
		confMainStreamData.setMainAudio(mMainStreamAudioSpinner
				.getSelectedItemPosition());
		confMainStreamData.setMainBitrate(mMainStreamBitrateSpinner
				.getSelectedItemPosition());
		confMainStreamData.setMainFps(Integer.valueOf(getFpsStr(mMainStreamFpsSpinner
				.getSelectedItemPosition())));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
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
		// Only result 10001 replaces the selection, and any other result keeps the previous one.
		if (resultCode == 10001) {
			mCopySelList = data.getIntegerArrayListExtra("sel_channels");
		}
	}

	/**
	 * Holds the activity weakly, so a pending message does not keep a finished activity alive. A
	 * message that arrives after the activity is collected is ignored.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<ConfMainStreamActivity> mWeakReference;

		public ProcessHandler(ConfMainStreamActivity confMainStreamActivity) {
			mWeakReference = new WeakReference<ConfMainStreamActivity>(
					confMainStreamActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			ConfMainStreamActivity mConfMainStreamActivity = mWeakReference
					.get();
			if (mConfMainStreamActivity != null) {
				switch (msg.what) {
				case 1103:
					int res = mConfMainStreamActivity.initConfMainStreamData();
					// A result of 0 means there was no SCDevice, the init call failed, or no list
					// came back.
					if (res == 0) {
						Toast.makeText(mConfMainStreamActivity,
								R.string.get_mainstream_data_fail,
								Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}
		}
	}
}
