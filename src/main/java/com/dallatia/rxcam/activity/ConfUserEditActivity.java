/*
 * Edits one user entry from a device's user list and sends the edited list back to the device. The
 * list, the index of the entry, the channel count and a device name come in through the launching
 * intent. refreshView copies the entry into the name field, the switches and four ChannelLayout
 * grids. doSave reads the widgets back into the same ConfUserData object and passes the whole list
 * to SCDevice.setUserParameter. The refresh button reloads the list from the device, and a
 * password chosen in UpdatePasswdActivity is stored on the entry so that it goes out with the next
 * save.
 */
package com.dallatia.rxcam.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dallatia.rxcam.cellview.ChannelLayout;
import com.dallatia.rxcam.customwidget.BottomLineEditText;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.Switch;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.network.UserRightParam;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.ConfUserData;
import com.quasalin.R;

import java.util.ArrayList;

/**
 * User Setting Edit Activity
 */
public class ConfUserEditActivity extends AppBaseActivity {
	private static final String TAG = ConfUserEditActivity.class
			.getSimpleName();

	/**
	 * Built in setHeadListener and used again by refreshView to show the user name as the title,
	 * so it must be set before refreshView runs.
	 */
	private HeadLayout mHeadLayout;

	private BottomLineEditText mUserNameEditText;
	private RelativeLayout mPasswdLayout;
	private Switch mPasswdSwitch;
	private Switch mActiveSwitch;
	private Switch mLogSearchSwitch;
	private Switch mParameterSwitch;
	private Switch mMaintainSwitch;
	private Switch mDiskManageSwitch;
	private Switch mRemoteLoginSwitch;
	private Switch mSEQControlSwitch;
	private Switch mManualRecordSwitch;
	private Switch mBackupSwitch;
	private Switch mLiveSwitch;
	private Switch mPlaybackSwitch;
	private Switch mPTZControlSwitch;
	private LinearLayout mUserActiveContentLayout;
	private LinearLayout mBackupContentLayout;
	private LinearLayout mLiveContentLayout;
	private LinearLayout mPlaybackContentLayout;
	private LinearLayout mPTZControlContentLayout;

	private Button mSaveBtn;
	private Button mRefreshBtn;

	/**
	 * Index of the edited entry in mConfUserDatas. It comes from the "position" extra, and both
	 * initData and a refresh use it again, so it must be a valid index into whichever list is
	 * loaded.
	 */
	private int mCurrPosition = 0;
	/**
	 * Channel count from the "channel_num" extra, passed to every ChannelLayout when it is first
	 * created. It is 0 when the extra is absent.
	 */
	private int mChannelNum = 0;

	/**
	 * Same object as mConfUserDatas.get(mCurrPosition), so edits made here change the list that
	 * doSave sends.
	 */
	private ConfUserData mConfUserData;
	private ArrayList<ConfUserData> mConfUserDatas;

	public SCDevice mScDevice;
	private DevicesManager mDevManager;
	/**
	 * Looked up by the "devicename" extra and stays null when that extra is missing. Its DVR id
	 * selects the device for loading and saving.
	 */
	private EyeHomeDevice mCurrEyeHomeDevice;
	/**
	 * The four grids are created once, the first time refreshView sees rights, and reused after
	 * that. A refresh therefore updates them without adding a second copy to the content layouts.
	 */
	private ChannelLayout mBackupLayout;
	private ChannelLayout mLiveLayout;
	private ChannelLayout mPlaybackLayout;
	private ChannelLayout mPTZControlLayout;

	/**
	 * Request code given to startActivityForResult for the password screen and matched in
	 * onActivityResult.
	 */
	private final int UPDATE_PASSWORD = 200;
	/**
	 * Sent under the "source" key so the password screen gets this value from its caller.
	 */
	private final int CONF_USER_EDIT = 107;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.conf_user_edit);

		if (null == mScDevice) {
			this.mScDevice = SCDevice.getInstance();
		}

		if (null == mDevManager) {
			mDevManager = DevicesManager.getInstance(this);
		}

		// Order matters: refreshView needs the head layout, the views and the loaded data, so the
		// three set-up calls must come first.
		setHeadListener();
		initView();
		initData();
		refreshView();

	}

	private void setHeadListener() {
		mHeadLayout = (HeadLayout) findViewById(R.id.conf_user_edit_head);
		mHeadLayout.setTitle(R.string.undo, R.string.conf_menu_user, 0);
		// Leaving through the undo control discards unsaved edits, because nothing is written
		// until doSave runs.
		mHeadLayout.undo_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		mUserNameEditText = (BottomLineEditText) findViewById(R.id.user_user_name_edittext);
		mPasswdLayout = (RelativeLayout) findViewById(R.id.user_password_layout);
		mPasswdSwitch = (Switch) findViewById(R.id.user_password_switch);
		mActiveSwitch = (Switch) findViewById(R.id.user_active_switch);
		mLogSearchSwitch = (Switch) findViewById(R.id.user_log_search_switch);
		mParameterSwitch = (Switch) findViewById(R.id.user_parameter_switch);
		mMaintainSwitch = (Switch) findViewById(R.id.user_maintain_switch);
		mDiskManageSwitch = (Switch) findViewById(R.id.user_disk_manage_switch);
		mRemoteLoginSwitch = (Switch) findViewById(R.id.user_remote_login_switch);
		mSEQControlSwitch = (Switch) findViewById(R.id.user_seq_control_switch);
		mManualRecordSwitch = (Switch) findViewById(R.id.user_manual_record_switch);
		mBackupSwitch = (Switch) findViewById(R.id.user_backup_switch);
		mLiveSwitch = (Switch) findViewById(R.id.user_live_switch);
		mPlaybackSwitch = (Switch) findViewById(R.id.user_playback_switch);
		mPTZControlSwitch = (Switch) findViewById(R.id.user_ptz_control_switch);
		mUserActiveContentLayout = (LinearLayout) findViewById(R.id.user_active_content_layout);
		mBackupContentLayout = (LinearLayout) findViewById(R.id.user_backup_content_layout);
		mLiveContentLayout = (LinearLayout) findViewById(R.id.user_live_content_layout);
		mPlaybackContentLayout = (LinearLayout) findViewById(R.id.user_playback_content_layout);
		mPTZControlContentLayout = (LinearLayout) findViewById(R.id.user_ptz_control_content_layout);
		mSaveBtn = (Button) findViewById(R.id.user_edit_save_user_info);
		mRefreshBtn = (Button) findViewById(R.id.user_edit_ref_user_info);

		// Only six switches get the change listener, for password, active, backup, live, playback
		// and PTZ control. The seven setting-right switches just hold state until doSave reads
		// them.
		mPasswdLayout.setOnClickListener(onClickListener);
		mPasswdSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
		mActiveSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
		mBackupSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
		mLiveSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
		mPlaybackSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
		mPTZControlSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
		mSaveBtn.setOnClickListener(onClickListener);
		mRefreshBtn.setOnClickListener(onClickListener);
	}

	private void initData() {
		Intent intent = getIntent();
		if (null != intent) {
			Bundle data = intent.getExtras();
			if (null != data) {
				// Bundle.getInt returns 0 for a missing key, so a missing "position" edits the
				// first entry.
				mCurrPosition = data.getInt("position");
				mChannelNum = data.getInt("channel_num");
				mConfUserDatas = (ArrayList<ConfUserData>) data
						.getSerializable("user_list");
				// The list is not checked for null, so callers must always supply "user_list"
				// together with a valid position.
				mConfUserData = (ConfUserData) mConfUserDatas
						.get(mCurrPosition);

				String mCurrDeviceName = data.getString("devicename");
				if (null != mCurrDeviceName) {
					this.mCurrEyeHomeDevice = this.mDevManager
							.getEyeHomeDeviceByDevName(mCurrDeviceName);
				}

			}
		}
	}

	public void refreshView() {
		if (null != mConfUserData) {

			// The stored name is a byte array decoded as UTF-8. doSave encodes it again with
			// String.getBytes, which uses UTF-8 as the Android default charset.
			String userName = AppUtil
					.byteToUTF8Str(mConfUserData.getUserName());

			mUserNameEditText.setText(userName);
			mHeadLayout.setTitle(userName);

			if (1 == mConfUserData.getHaveSwitch()) {
				mPasswdSwitch.setChecked(true);
			} else {
				mPasswdSwitch.setChecked(false);
			}

			if (1 == mConfUserData.getHaveUser()) {
				mActiveSwitch.setChecked(true);
				mUserActiveContentLayout.setVisibility(View.VISIBLE);
			} else {
				mActiveSwitch.setChecked(false);
				mUserActiveContentLayout.setVisibility(View.GONE);
			}

			UserRightParam userRightParam = mConfUserData.getUserRights();
			if (null != userRightParam) {
				// each byte is an ASCII '0' or '1' for one right bit, lowest bit last
				byte[] userSetRightBytes = AppUtil.int2Bytes((int) mConfUserData
						.getUserRights().UserSetRight);
				// If the conversion does not give exactly 32 entries, the seven setting-right
				// switches keep their previous state.
				if (null != userSetRightBytes && 32 == userSetRightBytes.length) {

					// Index 31 maps to log search, 30 to parameter, 29 to maintain, 28 to disk
					// management, 27 to remote login, 26 to sequence control and 25 to manual
					// record. For example, a value of 5 gives '1' at 31 and 29, so only log search
					// and maintain are on.
					if (49 == userSetRightBytes[31]) {
						mLogSearchSwitch.setChecked(true);
					} else {
						mLogSearchSwitch.setChecked(false);
					}

					if (49 == userSetRightBytes[30]) {
						mParameterSwitch.setChecked(true);
					} else {
						mParameterSwitch.setChecked(false);
					}

					if (49 == userSetRightBytes[29]) {
						mMaintainSwitch.setChecked(true);
					} else {
						mMaintainSwitch.setChecked(false);
					}

					if (49 == userSetRightBytes[28]) {
						mDiskManageSwitch.setChecked(true);
					} else {
						mDiskManageSwitch.setChecked(false);
					}

					if (49 == userSetRightBytes[27]) {
						mRemoteLoginSwitch.setChecked(true);
					} else {
						mRemoteLoginSwitch.setChecked(false);
					}

					if (49 == userSetRightBytes[26]) {
						mSEQControlSwitch.setChecked(true);
					} else {
						mSEQControlSwitch.setChecked(false);
					}

					if (49 == userSetRightBytes[25]) {
						mManualRecordSwitch.setChecked(true);
					} else {
						mManualRecordSwitch.setChecked(false);
					}
				}

				// Each of the four channel rights has an on/off flag that also shows or hides its
				// grid. The grid is filled below whatever the flag is, so switching it on later
				// shows the current channels.
				if (1 == userRightParam.UserBackup) {
					mBackupSwitch.setChecked(true);
					mBackupContentLayout.setVisibility(View.VISIBLE);
				} else {
					mBackupSwitch.setChecked(false);
					mBackupContentLayout.setVisibility(View.GONE);
				}

				if (1 == userRightParam.UserPreview) {
					mLiveSwitch.setChecked(true);
					mLiveContentLayout.setVisibility(View.VISIBLE);
				} else {
					mLiveSwitch.setChecked(false);
					mLiveContentLayout.setVisibility(View.GONE);
				}

				if (1 == userRightParam.UserPlayBack) {
					mPlaybackSwitch.setChecked(true);
					mPlaybackContentLayout.setVisibility(View.VISIBLE);
				} else {
					mPlaybackSwitch.setChecked(false);
					mPlaybackContentLayout.setVisibility(View.GONE);
				}

				if (1 == userRightParam.UserPtzControl) {
					mPTZControlSwitch.setChecked(true);
					mPTZControlContentLayout.setVisibility(View.VISIBLE);
				} else {
					mPTZControlSwitch.setChecked(false);
					mPTZControlContentLayout.setVisibility(View.GONE);
				}

				// The ChannelLayout arguments are this activity, 1 and the channel count.
				if (null == mBackupLayout) {
					mBackupLayout = new ChannelLayout(this, 1, mChannelNum);
					mBackupContentLayout.addView(mBackupLayout);
				}
				// Each channel mask is converted with int2Bytes, in the same way as UserSetRight,
				// and handed to the grid, which sets its cells from those bytes.
				byte[] backupBytes = AppUtil
						.int2Bytes((int) userRightParam.BackupChannel);
				mBackupLayout.getMainView().setChannelCellDataAndRefreshUI(
						backupBytes);

				if (null == mLiveLayout) {
					mLiveLayout = new ChannelLayout(this, 1, mChannelNum);
					mLiveContentLayout.addView(mLiveLayout);
				}
				byte[] liveBytes = AppUtil.int2Bytes((int) userRightParam.PreviewChannel);
				mLiveLayout.getMainView().setChannelCellDataAndRefreshUI(
						liveBytes);

				if (null == mPlaybackLayout) {
					mPlaybackLayout = new ChannelLayout(this, 1, mChannelNum);
					mPlaybackContentLayout.addView(mPlaybackLayout);
				}
				byte[] playbackBytes = AppUtil
						.int2Bytes((int) userRightParam.PlayBackChannel);
				mPlaybackLayout.getMainView().setChannelCellDataAndRefreshUI(
						playbackBytes);

				if (null == mPTZControlLayout) {
					mPTZControlLayout = new ChannelLayout(this, 1, mChannelNum);
					mPTZControlContentLayout.addView(mPTZControlLayout);
				}
				byte[] ptzControlBytes = AppUtil
						.int2Bytes((int) userRightParam.PtzControlChannel);
				mPTZControlLayout.getMainView().setChannelCellDataAndRefreshUI(
						ptzControlBytes);
			}
		}
	}

	/**
	 * Returns 0 when the device reports an init failure or gives back no list, and 1 otherwise,
	 * including when no SCDevice exists. The result of initUserParameter must be non-negative
	 * before getUserParameter is called.
	 */
	private int initConfUserDatas() {

		int ret = -1;

		if (null != this.mScDevice) {
			ret = this.mScDevice.initUserParameter(mCurrEyeHomeDevice
					.getDvrId());
			if (ret < 0) {
				return 0;
			}

			// ret is reused here to hold the DVR id, which then keys getUserParameter.
			ret = mCurrEyeHomeDevice.getDvrId();

			this.mConfUserDatas = this.mScDevice.getUserParameter(ret);
			if (null == this.mConfUserDatas) {
				return 0;
			}

			// The reloaded list replaces the old one and the same position is read again. Any
			// unsaved widget edits are overwritten when refreshView repaints.
			mConfUserData = (ConfUserData) mConfUserDatas.get(mCurrPosition);
			refreshView();
		}

		return 1;
	}

	private void doSave() {

		if (null != mConfUserData) {
			String userName = mUserNameEditText.getText().toString().trim();

			// With an empty or blank name a toast is shown and the stored name is kept. The rest
			// of the fields are still written and sent.
			if (!("").equals(userName)) {
				mConfUserData.setUserName(userName.getBytes());
			} else {
				Toast.makeText(this, R.string.user_name_not_null,
						Toast.LENGTH_SHORT).show();
			}

			if (mPasswdSwitch.isChecked()) {
				mConfUserData.setHaveSwitch(1);
			} else {
				mConfUserData.setHaveSwitch(0);
			}

			if (mActiveSwitch.isChecked()) {
				mConfUserData.setHaveUser(1);
			} else {
				mConfUserData.setHaveUser(0);
			}

			UserRightParam userRightParam = mConfUserData.getUserRights();
			if (null != userRightParam) {

				// Only indexes 25 to 31 are overwritten. The other 25 entries keep what was read
				// from the current value, so rights not shown on this screen pass through
				// unchanged.
				byte[] userSetRightBytes = AppUtil
						.int2Bytes((int) userRightParam.UserSetRight);
				if (null != userSetRightBytes && 32 == userSetRightBytes.length) {

					if (mLogSearchSwitch.isChecked()) {
						userSetRightBytes[31] = 49;
					} else {
						userSetRightBytes[31] = 48;
					}

					if (mParameterSwitch.isChecked()) {
						userSetRightBytes[30] = 49;
					} else {
						userSetRightBytes[30] = 48;
					}

					if (mMaintainSwitch.isChecked()) {
						userSetRightBytes[29] = 49;
					} else {
						userSetRightBytes[29] = 48;
					}

					if (mDiskManageSwitch.isChecked()) {
						userSetRightBytes[28] = 49;
					} else {
						userSetRightBytes[28] = 48;
					}

					if (mRemoteLoginSwitch.isChecked()) {
						userSetRightBytes[27] = 49;
					} else {
						userSetRightBytes[27] = 48;
					}

					if (mSEQControlSwitch.isChecked()) {
						userSetRightBytes[26] = 49;
					} else {
						userSetRightBytes[26] = 48;
					}

					if (mManualRecordSwitch.isChecked()) {
						userSetRightBytes[25] = 49;
					} else {
						userSetRightBytes[25] = 48;
					}

					userRightParam.UserSetRight = AppUtil
							.bytes2Int(userSetRightBytes);

				}

				if (mBackupSwitch.isChecked()) {
					userRightParam.UserBackup = 1;
				} else {
					userRightParam.UserBackup = 0;
				}

				if (mLiveSwitch.isChecked()) {
					userRightParam.UserPreview = 1;
				} else {
					userRightParam.UserPreview = 0;
				}

				if (mPlaybackSwitch.isChecked()) {
					userRightParam.UserPlayBack = 1;
				} else {
					userRightParam.UserPlayBack = 0;
				}

				if (mPTZControlSwitch.isChecked()) {
					userRightParam.UserPtzControl = 1;
				} else {
					userRightParam.UserPtzControl = 0;
				}

				// The grids exist here because refreshView creates them whenever the entry has
				// rights. Each grid's bytes are packed back into its channel mask.
				byte[] backupBytes = mBackupLayout.getMainView()
						.getChannelBytes();
				userRightParam.BackupChannel = AppUtil.bytes2Int(backupBytes);

				byte[] liveBytes = mLiveLayout.getMainView().getChannelBytes();
				userRightParam.PreviewChannel = AppUtil.bytes2Int(liveBytes);

				byte[] playbackBytes = mPlaybackLayout.getMainView()
						.getChannelBytes();
				userRightParam.PlayBackChannel = AppUtil
						.bytes2Int(playbackBytes);

				byte[] ptzControlBytes = mPTZControlLayout.getMainView()
						.getChannelBytes();
				userRightParam.PtzControlChannel = AppUtil
						.bytes2Int(ptzControlBytes);
			}

			// The whole list is sent, not just this entry, and a result greater than 0 counts as
			// success.
			int ret = mScDevice.setUserParameter(
					mCurrEyeHomeDevice.getDvrId(), mConfUserDatas);
			if (ret > 0) {
				Toast.makeText(this, R.string.save_user_data_success,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.save_user_data_fail,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The password row is clickable only while the password switch is on, so this branch
			// runs only in that state.
			case R.id.user_password_layout:
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("source", CONF_USER_EDIT);
				intent.putExtras(bundle);
				intent.setClass(ConfUserEditActivity.this,
						UpdatePasswdActivity.class);
				startActivityForResult(intent, UPDATE_PASSWORD);
				break;
			// The 0 or 1 returned by initConfUserDatas is ignored, so a failed refresh leaves the
			// screen as it was.
			case R.id.user_edit_ref_user_info:
				initConfUserDatas();
				break;
			case R.id.user_edit_save_user_info:
				doSave();
				break;
			default:
				break;
			}
		}
	};
	CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			switch (buttonView.getId()) {
			// Turning the password switch off disables the row that opens the password screen, and
			// turning it on enables it again.
			case R.id.user_password_switch:
				if (isChecked) {
					mPasswdLayout.setClickable(true);
				} else {
					mPasswdLayout.setClickable(false);
				}

				break;
			case R.id.user_active_switch:
				if (isChecked) {
					mUserActiveContentLayout.setVisibility(View.VISIBLE);
				} else {
					mUserActiveContentLayout.setVisibility(View.GONE);
				}
				break;
			case R.id.user_backup_switch:
				if (isChecked) {
					mBackupContentLayout.setVisibility(View.VISIBLE);
				} else {
					mBackupContentLayout.setVisibility(View.GONE);
				}
				break;
			case R.id.user_live_switch:
				if (isChecked) {
					mLiveContentLayout.setVisibility(View.VISIBLE);
				} else {
					mLiveContentLayout.setVisibility(View.GONE);
				}
				break;
			case R.id.user_playback_switch:
				if (isChecked) {
					mPlaybackContentLayout.setVisibility(View.VISIBLE);
				} else {
					mPlaybackContentLayout.setVisibility(View.GONE);
				}
				break;
			case R.id.user_ptz_control_switch:
				if (isChecked) {
					mPTZControlContentLayout.setVisibility(View.VISIBLE);
				} else {
					mPTZControlContentLayout.setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Both password fields get the same bytes when called from onActivityResult. They stay only in
	 * memory until doSave sends the list.
	 */
	private void changePassword(String password, String password2) {

		mConfUserData.setPassword(password.getBytes());

		mConfUserData.setPassword2(password2.getBytes());

	}

	@Override
	protected void onResume() {
		application.addActivity(this);

		// This covers a password switch that is off without a change event having set the row's
		// clickability, so the row cannot open the password screen.
		if (!mPasswdSwitch.isChecked()) {
			mPasswdLayout.setClickable(false);
		}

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
		// Any result that carries data is accepted here, and a null "passwd" leaves the stored
		// password unchanged.
		if (UPDATE_PASSWORD == requestCode && null != data) {
			String passwd = data.getExtras().getString("passwd");
			if (null != passwd) {
				changePassword(passwd, passwd);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
