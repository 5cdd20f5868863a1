/*
 * Shows and edits a remote device's network settings: network type, client and HTTP ports, IP
 * address, subnet mask, gateway, two DNS servers and UPnP. On create, the screen looks up the
 * device named by the "devicename" intent extra and binds its views. On every resume, and when the
 * refresh button is tapped, a GET_NETWORK_DATA message goes to ProcessHandler, which runs
 * initConfNetwrokData to fetch the parameters through SCDevice and copy them into the views. The
 * save button posts NETWORK_SAVE_DATA, and saveNetworkInfo writes the validated fields back into
 * the same ConfNetworkData object before sending it to the device. Saving does nothing until a
 * fetch has produced that object.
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
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.ConfNetworkData;
import com.quasalin.R;

import java.lang.ref.WeakReference;

public class ConfNetworkActivity extends AppBaseActivity {
	private static final String TAG = ConfNetworkActivity.class.getSimpleName();
	private DevicesManager mDevManager;
	private EyeHomeDevice mCurrEyeHomeDevice;
	public SCDevice mScDevice;

	private Spinner mNetworkTypeSpinner;
	private EditText mClientPortEditText;
	private EditText mHttpPortEditText;
	private EditText mMobilePortEditText;
	private EditText mIPAddrEditText;
	private EditText mSubnetMaskEditText;
	private EditText mGateWayEditText;
	private EditText mDNS1EditText;
	private EditText mDNS2EditText;

	private Button mSaveBtn;
	private Button mRefreshBtn;

	private Spinner mUPNPSpinner;

	/**
	 * Stays null until a fetch succeeds. Save writes edits into this same object, so a failed
	 * fetch leaves saving with nothing to act on.
	 */
	private ConfNetworkData mConfNetworkData;

	/**
	 * Built in onCreate without an explicit Looper, so it is bound to the UI thread's looper and
	 * every device call from this screen runs on that thread.
	 */
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 没有标题
		setContentView(R.layout.conf_network);

		initDevice();
		setHeadListener();
		initView();
	}

	/**
	 * 获取当前设备
	 */
	private void initDevice() {
		// The handler is created first because initView wires the buttons to it and onResume's
		// refreshView posts to it straight away.
		mHandler = new ProcessHandler(ConfNetworkActivity.this);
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
				// If the extra is missing or no stored device has this name, mCurrEyeHomeDevice
				// stays null, and refreshView only ever shows the connect_fail toast.
				String mCurrDeviceName = data.getString("devicename");
				if (mCurrDeviceName != null) {
					mCurrEyeHomeDevice = mDevManager
							.getEyeHomeDeviceByDevName(mCurrDeviceName);
				}
			}
		}
	}

	private void setHeadListener() {
		HeadLayout mHead = (HeadLayout) findViewById(R.id.conf_network_head);
		mHead.setTitle(R.string.undo, R.string.conf_menu_network, 0);
		mHead.undo_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	private void initView() {
		mNetworkTypeSpinner = (Spinner) findViewById(R.id.network_type_spinner);
		ArrayAdapter<String> mNetworkTypeAdapter = new ArrayAdapter<String>(
				this, R.layout.custom_spinner_item, getResources()
						.getStringArray(R.array.network_type_arr_sel));
		mNetworkTypeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mNetworkTypeSpinner.setAdapter(mNetworkTypeAdapter);
		// Index 0 is only a placeholder until resetNetworkInfo replaces it with the type the
		// device reports.
		mNetworkTypeSpinner.setSelection(0);
		mNetworkTypeSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView,
							View arg1, int arg2, long arg3) {
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
		mClientPortEditText = (EditText) findViewById(R.id.network_clieat_port_edittext);
		mHttpPortEditText = (EditText) findViewById(R.id.network_http_port_edittext);
		mMobilePortEditText = (EditText) findViewById(R.id.network_mobile_port_edittext);
		mIPAddrEditText = (EditText) findViewById(R.id.network_ip_addr_edittext);
		mSubnetMaskEditText = (EditText) findViewById(R.id.network_subnet_mask_edittext);
		mGateWayEditText = (EditText) findViewById(R.id.network_gateway_edittext);
		mDNS1EditText = (EditText) findViewById(R.id.network_dns1_edittext);
		mDNS2EditText = (EditText) findViewById(R.id.network_dns2_edittext);
		mSaveBtn = (Button) findViewById(R.id.conf_network_save_channels_info);
		mRefreshBtn = (Button) findViewById(R.id.conf_network_ref_channels_info);
		mUPNPSpinner=(Spinner)findViewById(R.id.network_upnp_spinner);
		ArrayAdapter<String> mUPNPSpinnerAdapter = new ArrayAdapter<String>(
				this, R.layout.custom_spinner_item, getResources()
						.getStringArray(R.array.conf_use_arr_sel));
		mUPNPSpinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mUPNPSpinner.setAdapter(mUPNPSpinnerAdapter);
		mUPNPSpinner.setSelection(0);
		mUPNPSpinner
		.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView,
					View arg1, int arg2, long arg3) {
			
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		mSaveBtn.setOnClickListener(onClickListener);
		mRefreshBtn.setOnClickListener(onClickListener);

	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// No login check happens here; saveNetworkInfo simply returns when no data has been
			// loaded yet.
			case R.id.conf_network_save_channels_info:
				mHandler.sendEmptyMessage(ProcessHandler.NETWORK_SAVE_DATA);
				break;
			case R.id.conf_network_ref_channels_info:
				refreshView();
				break;
			}
		}
	};

	private void refreshView() {
		// This guard also protects initConfNetwrokData, which calls getDvrId on mCurrEyeHomeDevice
		// without a null check of its own.
		if(mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.isLogined()) {
			mHandler.sendEmptyMessage(ProcessHandler.GET_NETWORK_DATA);
		} else {
			Toast.makeText(this, R.string.connect_fail, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {
		application.addActivity(this);
		// The data is reloaded every time the screen returns to the foreground, so unsaved edits
		// are replaced with the device's current values.
		refreshView();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		application.removeActivity(this);
		super.onDestroy();
	}

	/**
	 * Copies the loaded data into the views. The device's type and UPnP values are used directly
	 * as spinner positions, for example a type of 0 selects the first entry of
	 * network_type_arr_sel. Address fields arrive as byte data and are shown as text through
	 * AppUtil.byteToIPStr.
	 */
	private void resetNetworkInfo() {
		mNetworkTypeSpinner.setSelection(mConfNetworkData.getType());
		mClientPortEditText
				.setText(String.valueOf(mConfNetworkData.getClientPort()));
		mHttpPortEditText
				.setText(String.valueOf(mConfNetworkData.getHttpPort()));
		mIPAddrEditText.setText(AppUtil.byteToIPStr(mConfNetworkData
				.getIpAddress()));
		mSubnetMaskEditText.setText(AppUtil.byteToIPStr(mConfNetworkData
				.getSubnetMask()));
		mGateWayEditText.setText(AppUtil.byteToIPStr(mConfNetworkData
				.getGateway()));
		mDNS1EditText.setText(AppUtil
				.byteToIPStr(mConfNetworkData.getDns1()));
		mDNS2EditText.setText(AppUtil
				.byteToIPStr(mConfNetworkData.getDns2()));
		mUPNPSpinner.setSelection(mConfNetworkData.getUpnp());
	}

	/**
	 * Returns 1 when the views were filled and 0 on any failure; the initial -1 is never returned.
	 * The device must first accept initNetworkParameter with a non-negative result before
	 * getNetworkParameter is read for the same DVR id.
	 */
	private int initConfNetwrokData() {
		int ret = -1;
		if (mScDevice != null) {
			ret = mScDevice.initNetworkParameter(mCurrEyeHomeDevice
					.getDvrId());
			if (ret < 0) {
				return 0;
			} else {
				mConfNetworkData = mScDevice
						.getNetworkParameter(mCurrEyeHomeDevice.getDvrId());
				if (mConfNetworkData != null) {
					resetNetworkInfo();
					return 1;
				} else {
					return 0;
				}
			}
		} else {
			return 0;
		}
	}

	/**
	 * Fields are checked in screen order, and the first empty or unparsable one stops the save
	 * with its own toast. Fields handled before that point are already written into
	 * mConfNetworkData. For example, if the HTTP port is "abc", the new type and client port stay
	 * in the object but nothing is sent.
	 */
	private void saveNetworkInfo() {
		int ret = -1;
		if (mConfNetworkData != null) {
			mConfNetworkData.setType(mNetworkTypeSpinner
					.getSelectedItemPosition());
			String temp = mClientPortEditText.getText().toString().trim();
			if ("".equals(temp)) {
				Toast.makeText(this, R.string.save_network_client_port_null, Toast.LENGTH_SHORT).show();
				return;
			} else {
				try {
					// Integer.valueOf accepts any text within int range, such as "-5" or "70000".
					// Only non-numeric or overflowing text reaches the catch.
					mConfNetworkData.setClientPort(Integer.valueOf(temp));
				} catch (NumberFormatException e) {
					Toast.makeText(this, R.string.save_network_data_fail, Toast.LENGTH_SHORT).show();
					return;
				}
			}
			temp = mHttpPortEditText.getText().toString().trim();
			if ("".equals(temp)) {
				Toast.makeText(this, R.string.save_network_http_port_null, Toast.LENGTH_SHORT).show();
				return;
			} else {
				try {
					mConfNetworkData.setHttpPort(Integer.valueOf(temp));
				} catch (NumberFormatException e) {
					Toast.makeText(this, R.string.save_network_data_fail, Toast.LENGTH_SHORT).show();
					return;
				}
			}
			temp = mIPAddrEditText.getText().toString().trim();
			if ("".equals(temp)) {
				Toast.makeText(this, R.string.save_network_ip_addr_null, Toast.LENGTH_SHORT).show();
				return;
			} else {
				// Only emptiness is checked here; turning the text into bytes is left entirely to
				// AppUtil.IPStrToByte.
				mConfNetworkData.setIpAddress(AppUtil.IPStrToByte(temp));
			}
			temp = mSubnetMaskEditText.getText().toString().trim();
			if ("".equals(temp)) {
				Toast.makeText(this, R.string.save_network_subnet_mask_null, Toast.LENGTH_SHORT).show();
				return;
			} else {
				mConfNetworkData.setSubnetMask(AppUtil.IPStrToByte(temp));
			}
			temp = mGateWayEditText.getText().toString().trim();
			if ("".equals(temp)) {
				Toast.makeText(this, R.string.save_network_gateway_null, Toast.LENGTH_SHORT).show();
				return;
			} else {
				mConfNetworkData.setGateway(AppUtil.IPStrToByte(temp));
			}
			temp = mDNS1EditText.getText().toString().trim();
			if ("".equals(temp)) {
				Toast.makeText(this, R.string.save_network_dns1_null, Toast.LENGTH_SHORT).show();
				return;
			} else {
				mConfNetworkData.setDns1(AppUtil.IPStrToByte(temp));
			}
			temp = mDNS2EditText.getText().toString().trim();
			if ("".equals(temp)) {
				Toast.makeText(this, R.string.save_network_dns2_null, Toast.LENGTH_SHORT).show();
				return;
			} else {
				mConfNetworkData.setDns2(AppUtil.IPStrToByte(temp));
			}
			mConfNetworkData.setUpnp(mUPNPSpinner.getSelectedItemPosition());
			// The whole object is sent in one call, and a negative return is treated as failure.
			ret = mScDevice.setNetworkParameter(
					mCurrEyeHomeDevice.getDvrId(), mConfNetworkData);
			if (ret < 0) {
				Toast.makeText(this, R.string.save_network_data_fail, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.save_network_data_successful, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Static, and holding the activity only weakly, so queued messages do not keep a finished
	 * activity alive. A message that arrives after the activity has been collected is dropped.
	 */
	static class ProcessHandler extends Handler {
		/**
		 * Message codes posted by refreshView and by the save button.
		 */
		public static final int GET_NETWORK_DATA = 1105;
		public static final int NETWORK_SAVE_DATA = 1106;

		WeakReference<ConfNetworkActivity> mWeakReference;

		public ProcessHandler(ConfNetworkActivity confNetworkActivity) {
			mWeakReference = new WeakReference<ConfNetworkActivity>(
					confNetworkActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			ConfNetworkActivity mConfNetworkActivity = mWeakReference.get();
			if (mConfNetworkActivity != null) {
				switch (msg.what) {
				case GET_NETWORK_DATA:
					// A result of 1 means the views were already filled, so only the failure case
					// needs feedback.
					if (mConfNetworkActivity.initConfNetwrokData() == 0) {
						Toast.makeText(mConfNetworkActivity,
								R.string.get_network_data_fail, Toast.LENGTH_SHORT).show();
					}
					break;
				case NETWORK_SAVE_DATA:
					// saveNetworkInfo shows its own toasts for validation, success and failure, so
					// the handler adds none.
					mConfNetworkActivity.saveNetworkInfo();
					break;
				}
			}
		}
	}

}
