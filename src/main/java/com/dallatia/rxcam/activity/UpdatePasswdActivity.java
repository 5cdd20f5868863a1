/*
 * Lets the user type and confirm a new password of up to six characters, then either hands it
 * straight back to the calling screen or first asks the device to reset it. The Save click checks
 * the input, sets onProcessing, and then either posts success directly to ProcessHandler (when the
 * source extra is 107) or runs SCDevice.resetUserPassword on a new thread that posts success or
 * failure. ProcessHandler clears onProcessing and shows a notice dialog. A Timer posts
 * TIMER_TACK_DIAG two seconds later to dismiss the dialog, and after a success processUpdataPasswd
 * returns the result and finishes.
 */
package com.dallatia.rxcam.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.network.SCDevice;
import com.quasalin.R;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class UpdatePasswdActivity extends AppBaseActivity {
	private static final String TAG = UpdatePasswdActivity.class.getSimpleName();
	private int dvrId = 0;
	private EditText mPasswdEditText;
	private EditText mCheckPasswordEditText;
	private AlertDialog.Builder noticeBuilder;
	private TextView mShowErrorTextView;
	private String password;
	private String deviceName;
	private int channel;

	/**
	 * Static, so it is shared by every instance. The handler sets it on the result message and
	 * reads it again when the delayed dismiss message arrives, to decide whether to finish.
	 */
	private static boolean isChangeSuccess;
	/**
	 * Static and set once a valid save starts; while true, the cancel button, the save button and
	 * the back key do nothing.
	 */
	private static boolean onProcessing;

	private Handler mHandler;
	private static final int UPDATE_PASSWORD_SUCCESS = 301;
	private static final int UPDATE_PASSWORD_FAIL = 302;
	private static final int TIMER_TACK_DIAG = 303;
	/**
	 * Compared with CONF_USER_EDIT to choose between returning the password without a device call
	 * and resetting it on the device first.
	 */
	private int preActivity = -1;
	private final int CONF_USER_EDIT = 107;
	private int pwdRequestCode;
	private int playRequestCode;
	private AlertDialog noticeDialog;

	/**
	 * Holds the activity only weakly, so messages posted later by the Timer or the worker thread
	 * do not keep it reachable; a message that arrives after it is collected is dropped.
	 */
	static class ProcessHandler extends Handler {

		WeakReference<UpdatePasswdActivity> mWeakReference;

		public ProcessHandler(UpdatePasswdActivity updatePasswdActivity) {
			mWeakReference = new WeakReference<UpdatePasswdActivity>(updatePasswdActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			UpdatePasswdActivity mUpdatePasswdActivity = mWeakReference.get();
			if (mUpdatePasswdActivity != null) {
				// Cleared for every message type, including the dismiss message.
				onProcessing = false;
				switch (msg.what) {
					case UPDATE_PASSWORD_SUCCESS:
						isChangeSuccess = true;
						mUpdatePasswdActivity.showDoneNotice();
						break;
					case UPDATE_PASSWORD_FAIL:
						isChangeSuccess = false;
						mUpdatePasswdActivity.showFailNotice();
						break;
					// Arrives 2000 ms after either notice is shown; on failure the dialog closes
					// but the screen stays open for another try.
					case TIMER_TACK_DIAG:
						mUpdatePasswdActivity.hideNotice();
						if (isChangeSuccess)
							mUpdatePasswdActivity.processUpdataPasswd();
						break;
					default:
						break;
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.updatepasswd);

		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// Bundle.getInt returns 0 for a missing key, so a missing source takes the device-reset
		// path.
		preActivity = bundle.getInt("source");
		dvrId = bundle.getInt("dvrId");
		pwdRequestCode = bundle.getInt("pwdReqCode");
		playRequestCode = bundle.getInt("playReqCode");
		deviceName = bundle.getString("devicename");
		channel = bundle.getInt("channel");
		initView();
		initHeadListener();
		// Created last; the Timer task and worker thread check mHandler for null before posting.
		mHandler = new ProcessHandler(this);
	}

	private void initView() {
		mPasswdEditText = (EditText) findViewById(R.id.update_password);
		mCheckPasswordEditText = (EditText) findViewById(R.id.update_check_password);
		// Both fields are capped at six characters, so the default-password check and the match
		// check compare at most six.
		mCheckPasswordEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		mPasswdEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });

		mShowErrorTextView = (TextView) findViewById(R.id.show_error);
		noticeBuilder = new AlertDialog.Builder(this).setTitle(R.string.notice);
	}

	private void showDoneNotice() {
		noticeBuilder.setMessage(getResources().getString(R.string.reset_password_success) + "\n\n");
		// The shown dialog is kept so hideNotice can dismiss it; hideNotice assumes one of the two
		// notices ran first.
		noticeDialog = noticeBuilder.show();
		// The task runs on the Timer's own thread, so it posts to mHandler instead of touching the
		// dialog directly.
		Timer timer = new Timer();
		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {
				if (mHandler != null)
					mHandler.sendEmptyMessage(TIMER_TACK_DIAG);
			}
		};
		timer.schedule(timerTask, 2000);
	}

	private void showFailNotice() {
		noticeBuilder.setMessage(getResources().getString(R.string.reset_password_fail) + "\n\n");
		noticeDialog = noticeBuilder.show();
		Timer timer = new Timer();
		TimerTask timerTask = new TimerTask() {

			@Override
			public void run() {
				if (mHandler != null)
					mHandler.sendEmptyMessage(TIMER_TACK_DIAG);
			}
		};
		timer.schedule(timerTask, 2000);
	}

	private void hideNotice() {
		noticeDialog.dismiss();
	}

	private void processUpdataPasswd() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("passwd", password);
		intent.putExtras(bundle);
		// From the user-edit screen the result is RESULT_OK; otherwise pwdRequestCode is used as
		// the result code and the play request code, device name and channel are passed back
		// alongside the password.
		if (preActivity == CONF_USER_EDIT) {
			setResult(Activity.RESULT_OK, intent);
		} else {
			bundle.putInt("playReqCode", playRequestCode);
			bundle.putString("devicename", deviceName);
			bundle.putInt("channel", channel);
			intent.putExtras(bundle);
			setResult(pwdRequestCode, intent);
		}
		finish();
	}

	private void initHeadListener() {
		HeadLayout mHead = (HeadLayout) findViewById(R.id.change_password_head);
		mHead.setTitle(R.string.undo, R.string.reset_password, R.string.save);
		mHead.undo_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!onProcessing) {
					finish();
				}
			}
		});

		mHead.next_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!onProcessing) {
					String passwd = mPasswdEditText.getText().toString();
					String checkPasswd = mCheckPasswordEditText.getText().toString();
					// A password of 000000 is refused before the empty and match checks run, even
					// if the confirmation differs.
					if (passwd.equalsIgnoreCase("000000")) {
						// the default password may not be reused
						mShowErrorTextView.setText(R.string.password_is_default);
					} else if (passwd == null || passwd.equals("") || checkPasswd == null || checkPasswd.equals("")) {
						mShowErrorTextView.setText(R.string.device_password_null);
					} else if (!passwd.equals(checkPasswd)) {
						mShowErrorTextView.setText(R.string.password_not_match);
					} else {
						onProcessing = true;
						// At this point checkPasswd equals passwd, and the field is read later by
						// the worker thread and by processUpdataPasswd.
						password = checkPasswd;
						if (preActivity == CONF_USER_EDIT) {
							// No device call is made here; the success notice and the result
							// follow as if the reset had succeeded.
							mHandler.sendEmptyMessage(UPDATE_PASSWORD_SUCCESS);
						} else {
							Runnable change = new Runnable() {

								@Override
								public void run() {
									SCDevice scDevice = SCDevice.getInstance();
									// Runs off the UI thread; a positive return counts as success,
									// and zero or a negative value counts as failure.
									int ret = scDevice.resetUserPassword(dvrId, password);
									if (ret > 0) {
										if (mHandler != null)
											mHandler.sendEmptyMessage(UPDATE_PASSWORD_SUCCESS);
									} else {
										if (mHandler != null)
											mHandler.sendEmptyMessage(UPDATE_PASSWORD_FAIL);
									}
								}
							};
							new Thread(change).start();
						}
					}
				}
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		if (!onProcessing) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		// Registered with the application on each resume and removed only in onDestroy.
		application.addActivity(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		application.removeActivity(this);
		super.onDestroy();
	}

}
