/*
 * Shows read-only identity and version details of one device chosen by name. onResume looks the
 * device up from the "devicename" extra and, when it is logged in, posts message 1101 to
 * ProcessHandler. The handler calls initConfInfoData, which asks the shared SCDevice to load the
 * info parameters for the device's DVR id. On success, resetInfo copies each field into its
 * EditText; a lookup or load failure shows a toast instead.
 */
package com.dallatia.rxcam.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.ConfInfoData;
import com.quasalin.R;

import java.lang.ref.WeakReference;

public class ConfInfoActivity extends AppBaseActivity {
	
	private static final String TAG = ConfInfoActivity.class.getSimpleName();
	
	/**
	 * Bound to the main thread's looper because it is created in onCreate; the 1101 request is
	 * queued, so loading runs after onResume has returned.
	 */
	private Handler mHandler;
	/**
	 * Message 1101 is only sent after this is checked for null and login, so initConfInfoData can
	 * call getDvrId on it.
	 */
	private EyeHomeDevice mCurrEyeHomeDevice;
	private DevicesManager devManager;
	private EditText mDeviceNameEditText;
	private EditText mDeviceIDEditText;
	private EditText mDeviceTypeEditText;
	private EditText mHardwareVerEditText;
	private EditText mSoftwareVerEditText;
	private EditText mIEClientVerEditText;
	private EditText mMACAddressEditText;
	private ConfInfoData mConfInfoData;
	public SCDevice scDevice;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.conf_info);
		mHandler = new ProcessHandler(this);
		if(devManager == null)
			devManager = DevicesManager.getInstance(this);
		
		if(scDevice == null) {
        	scDevice = SCDevice.getInstance();
        }
		
		setHeadListener();
		initView();
	}
	
	private void setHeadListener() {
		HeadLayout mHead = (HeadLayout) findViewById(R.id.conf_info_head);
		mHead.setTitle(R.string.undo, R.string.conf_menu_info, 0);
		mHead.undo_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initView() {
		mDeviceNameEditText = (EditText) findViewById(R.id.info_device_name_edittext);
		mDeviceIDEditText = (EditText) findViewById(R.id.info_device_id_edittext);
		mDeviceTypeEditText = (EditText) findViewById(R.id.info_device_type_edittext);
		mHardwareVerEditText = (EditText) findViewById(R.id.info_hardware_ver_edittext);
		mSoftwareVerEditText = (EditText) findViewById(R.id.info_software_ver_edittext);
		mIEClientVerEditText = (EditText) findViewById(R.id.info_ie_client_ver_edittext);
		mMACAddressEditText = (EditText) findViewById(R.id.info_mac_addr_edittext);
	}

	@Override
	protected void onResume() {
		application.addActivity(this);
		// The intent is read on every resume, so coming back to this screen reloads the info from
		// the device.
		Intent intent = getIntent();
		if(intent != null) {
			Bundle data = intent.getExtras();
			if(data != null) {
				String mCurrDeviceName = data.getString("devicename");
				if(mCurrDeviceName != null) {
					mCurrEyeHomeDevice = devManager.getEyeHomeDeviceByDevName(mCurrDeviceName);
					if(mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.isLogined()) 
						mHandler.sendEmptyMessage(1101);
					else Toast.makeText(ConfInfoActivity.this, R.string.connect_fail, Toast.LENGTH_SHORT).show();
				}
			}
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		application.removeActivity(this);
		super.onDestroy();
	}
	
	
	/**
	 * Returns 1 only when the device accepted the load and returned data that was then shown, else
	 * 0; a negative result from initInfoParameter stops before getInfoParameter is called.
	 */
	private int initConfInfoData() {
		int res = 0;
		
		if(scDevice != null) {
			int ret = scDevice.initInfoParameter(mCurrEyeHomeDevice.getDvrId());
			if(ret < 0) return res;
			
			mConfInfoData = scDevice.getInfoParameter(mCurrEyeHomeDevice.getDvrId());
			
			if(mConfInfoData != null) {
				resetInfo();
				return 1;
			}
				
		}
		return res;
	}
	

	private void resetInfo() {
		
		
		mDeviceNameEditText.setText(AppUtil.byteToUTF8Str(mConfInfoData.getDeviceName()));
		
		// Example: id 42 becomes "42", then four zeros are prepended to give "000042"; ids with
		// six or more digits are left unchanged.
		String deviceId = String.valueOf(mConfInfoData.getDeviceId());
		
		// pad the device id with leading zeros to six digits
		if(deviceId.length() < 6) {
			String temp = "";
			int size = 6 - deviceId.length();
			for(int i = 0; i < size; i++)
				temp = temp + "0";
			deviceId = temp + deviceId;
		}
		
		mDeviceIDEditText.setText(deviceId);
		mDeviceTypeEditText.setText(AppUtil.byteToUTF8Str(mConfInfoData.getDeviceType()));
		mHardwareVerEditText.setText(AppUtil.byteToUTF8Str(mConfInfoData.getHardwareVer()));
		mSoftwareVerEditText.setText(AppUtil.byteToUTF8Str(mConfInfoData.getSoftwareVer()));
		mIEClientVerEditText.setText(AppUtil.byteToUTF8Str(mConfInfoData.getIeClientVer()));
		mMACAddressEditText.setText(AppUtil.byteToUTF8Str(mConfInfoData.getMacAddress()));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Holds the activity only weakly, so a queued message does not keep a finished activity alive;
	 * if the activity was collected, the message is ignored.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<ConfInfoActivity> mWeakReference;
		
		public ProcessHandler(ConfInfoActivity confInfoActivity) {
			mWeakReference = new WeakReference<ConfInfoActivity>(confInfoActivity);
		}
		
		@Override
        public void handleMessage(Message msg) {
            final ConfInfoActivity mConfInfoActivity = mWeakReference.get();
            if (mConfInfoActivity != null) {
                switch (msg.what) {
                case 1101:
                	// A 0 here covers both a refused load and missing data, and both get the same
                	// toast.
                	int res = mConfInfoActivity.initConfInfoData();
                	 if(res == 0) 
                		 Toast.makeText(mConfInfoActivity, R.string.get_info_data_fail, Toast.LENGTH_SHORT).show();
                	break;
                default:
                	break;
                }
            }
		}
		
		
	}

}
