/*
 * A fragment that shows a month calendar marking the days on which the chosen recorder has
 * recordings, and starts remote playback of a marked day. The user picks a device and channel in
 * ChannelSetActivity. The reply is kept in onActivityResult and handled in onResume, which starts
 * a month search tagged with the current time. The search answer arrives through viewInfoUpdate,
 * is posted to ProcessHandler, and is applied on the main thread only if its recorder id and tag
 * still match. Months already found with recordings are cached per device name, so paging back to
 * them skips the network search.
 */
package com.dallatia.rxcam.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dallatia.rxcam.calview.CalendarLayout;
import com.dallatia.rxcam.calview.CalendarView;
import com.dallatia.rxcam.calview.Cell;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.ResideMenu;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.network.UserRightParam;
import com.dallatia.rxcam.util.CrashHandler;
import com.dallatia.rxcam.util.DataObserver;
import com.dallatia.rxcam.viewdata.SearchDeviceDaysData;
import com.quasalin.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PlaybackVideosActivity extends AppBaseFragment implements
		CalendarView.OnMonthChangeListener, CalendarLayout.OnDayClickListener, DataObserver,
		View.OnTouchListener {

	/**
	 * Log tag; not read anywhere in this class.
	 */
	private static final String TAG = PlaybackVideosActivity.class
			.getSimpleName();

	private View parentView;
	private TextView month;
	private Button deviceInfoBtn;
	private CalendarLayout mCalendarLayout;
	private CalendarView mCalendarView;

	private ResideMenu resideMenu;
	private ProgressDialog searchProgress;
	private ProgressDialog waitDialog;

	private DevicesManager devManager = null;
	/**
	 * Shared device singleton, obtained and initialised once in initDevice; ProcessHandler reads
	 * month results from it.
	 */
	public SCDevice scDevice = null;
	private DataUpdater mDataUpdater;
	private Handler mHandler = null;
	/**
	 * Reply from ChannelSetActivity, held until the next onResume consumes it and set back to null
	 * so the search runs only once per reply.
	 */
	private Intent replyIntent = null;
	private UserRightParam usrRight;
	/**
	 * Recorder chosen in onResume; it stays null until a channel is picked, and month searches are
	 * skipped while it is null.
	 */
	private EyeHomeDevice device = null;

	private String deviceName = "";
	/**
	 * Channel index from the picker, -1 until one is chosen; the button label shows it plus one.
	 */
	private int playChannelNum = -1;
	private int playYear;
	private int playMonth;
	private int playDay;
	private int playHour;
	private int playMin;
	private int playSec;

	private boolean isPush = false;
	/**
	 * Set by onDayClick and tested by startPlay, so playback starts only for a day whose cell is
	 * flagged.
	 */
	private boolean hasVideoMedia = false;

	/**
	 * Cache of month results: one entry per device name, year and month, and only for months whose
	 * day count was positive.
	 */
	private List<SearchDeviceDaysData> searchChannelDataList = new ArrayList<SearchDeviceDaysData>();

	private TextView playbackTypeText;
	private Spinner playbackType;
	private RelativeLayout playbackTypeLayout;
	private ArrayAdapter<String> playbackTypeSpinnerAdapter;
	/**
	 * Starts at 255 to match spinner position 0, which initView selects at startup.
	 */
	private int playType = 255;
	/**
	 * Tag of the latest month search; replies that carry any other tag are dropped in
	 * progressSearchDaysResult.
	 */
	private long searchFlag = 0L;

	/**
	 * Static handler that holds the fragment only weakly, so a queued message does not keep a
	 * destroyed fragment alive.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<PlaybackVideosActivity> mWeakReference;

		public ProcessHandler(PlaybackVideosActivity playbackVideosActivity) {
			mWeakReference = new WeakReference<PlaybackVideosActivity>(
					playbackVideosActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mWeakReference != null) {
				PlaybackVideosActivity mPlaybackVideosActivity = mWeakReference
						.get();
				// The fragment has been collected: a marker is written through CrashHandler and
				// the message is dropped.
				if (mPlaybackVideosActivity == null) {
					CrashHandler.saveCrashInfo2File("PlaybackVideosActivity-888");
					return;
				}

				// Every message ends the loading spinner, whether it carries a result, a failure
				// or a permission notice.
				mPlaybackVideosActivity.searchProgress.dismiss();

				switch (msg.what) {
				// Day data for the current month. A non-null object goes through the same recorder
				// and tag checks as a fresh result. A null object means the count was read from
				// the cache.
				case 207: {
					SearchDeviceDaysData searchDeviceDaysData = (SearchDeviceDaysData) msg.obj;
					if (searchDeviceDaysData != null) {
						mPlaybackVideosActivity.progressSearchDaysResult(searchDeviceDaysData);
					} else {
						// cached month result: the day count comes in arg1
						mPlaybackVideosActivity.mCalendarView.setMonthData(msg.arg1);
					}
					break;
				}
				case 218: {
					Toast.makeText(mPlaybackVideosActivity.getActivity(),
							R.string.search_month_fail, Toast.LENGTH_SHORT)
							.show();
					break;
				}
				// Successful network search: the day count is read from scDevice by recorder id
				// and stored in the message object before the usual checks.
				case 217: {
					SearchDeviceDaysData searchDeviceDaysData = (SearchDeviceDaysData) msg.obj;
					if (searchDeviceDaysData != null) {
						int monthResult = mPlaybackVideosActivity.scDevice
								.getMonthResult(searchDeviceDaysData.getDvrId());
						searchDeviceDaysData.setDays(monthResult);
						mPlaybackVideosActivity.progressSearchDaysResult(searchDeviceDaysData);
					}
					break;
				}
				case 106: {
					Toast.makeText(mPlaybackVideosActivity.getActivity(),
							R.string.channel_authority_limited, Toast.LENGTH_SHORT)
							.show();
					break;
				}

				case 107: {
					Toast.makeText(mPlaybackVideosActivity.getActivity(),
							R.string.authority_limited, Toast.LENGTH_SHORT)
							.show();
					break;
				}

				// Dismisses the non-cancellable wait dialog, which this class never shows itself.
				case 206: {
					mPlaybackVideosActivity.waitDialog.dismiss();
					break;
				}
				}

				super.handleMessage(msg);
			} else {
				CrashHandler.saveCrashInfo2File("PlaybackVideosActivity-889");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.playbackvideos, container, false);

		return parentView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initView();
		initHeadListener();

		// Handler is created before any search can start. onResume always follows
		// onActivityCreated, so it exists before replies are posted.
		mHandler = new ProcessHandler(this);

		initDevice();

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Touches on the fragment's root view are consumed by onTouch and do not reach views
		// underneath.
		view.setOnTouchListener(this);

		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	/**
	 * Gets the manager, device and updater singletons lazily; scDevice.init runs only when this
	 * fragment first fetches the device. The updater is attached to scDevice and must exist before
	 * onResume registers this fragment with it.
	 */
	private void initDevice() {
		if (devManager == null) {
			devManager = DevicesManager.getInstance(getActivity());
		}

		if (scDevice == null) {

			scDevice = SCDevice.getInstance();
			scDevice.init();
		}

		if (mDataUpdater == null) {

			mDataUpdater = DataUpdater.getInstance();
			scDevice.setDataUpdater(mDataUpdater);
		}

	}

	/**
	 * Applies the title bar for the current orientation. Portrait shows the type selector and
	 * device button. Landscape hides the device button and shows a select action that opens the
	 * channel picker. It runs again on every configuration change, after initView has found the
	 * views.
	 */
	private void initHeadListener() {
		@SuppressWarnings("deprecation")
		HeadLayout mHead = (HeadLayout) parentView
				.findViewById(R.id.playback_Calendar_head);

		if (isOrientationPort()) {
			mHead.setTitle(R.string.home, R.string.menu_playback_title, 0);

			if (playbackTypeLayout != null) {
				playbackTypeLayout.setVisibility(View.VISIBLE);
			}

			if (deviceInfoBtn != null) {
				deviceInfoBtn.setVisibility(View.VISIBLE);
			}
		}

		if (isOrientationLand()) {
			mHead.setTitle(R.string.undo,R.string.menu_playback_title,R.string.select);

			if (deviceInfoBtn != null) {
				deviceInfoBtn.setVisibility(View.GONE);
			}
		}

		mHead.undo_layout.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				v.setBackgroundResource(R.color.transparent);

				// The side menu is fetched from the host activity on first use; this assumes the
				// host is MainActivity.
				if (resideMenu == null) {
					resideMenu = ((MainActivity) getActivity())
							.getResideMenu();
				}

				resideMenu.openMenu(R.drawable.menu_playback);

				v.setBackgroundResource(R.drawable.title_button_layout_selector);
			}
		});

		mHead.next_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectChannel();
			}
		});
	}

	/**
	 * Finds the calendar and registers this fragment for month changes and day clicks. It builds
	 * the type spinner and both progress dialogs. The label shows year, year text, month, month
	 * text, e.g. 2024 and 5 give "2024" + year text + "5" + month text.
	 */
	private void initView() {
		mCalendarLayout = (CalendarLayout) parentView
				.findViewById(R.id.mycalendar);
		mCalendarView = mCalendarLayout.getMainView();
		mCalendarView.setMonthChangeListener(this);
		mCalendarLayout.setDayClickListener(this);

		month = (TextView) parentView.findViewById(R.id.month);
		month.setText(new StringBuilder()
				.append(mCalendarView.getYear())
				.append(getString(R.string.year))
				.append(mCalendarView.getMonth())
				.append(getString(R.string.month)).toString());


		deviceInfoBtn = (Button) parentView.findViewById(R.id.playback_deviceinfo_btn);
		deviceInfoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectChannel();
			}
		});

		playbackTypeText = (TextView) parentView
		.findViewById(R.id.playback_type_text);

		playbackTypeLayout = (RelativeLayout) parentView
				.findViewById(R.id.playback_type_layout);
		playbackType = (Spinner) parentView
				.findViewById(R.id.playback_type_selector);
		playbackTypeSpinnerAdapter = new ArrayAdapter<String>(this.getActivity(),
				R.layout.custom_spinner_item, getResources().getStringArray(
						R.array.playbackTypeArray));
		playbackTypeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		playbackType.setAdapter(playbackTypeSpinnerAdapter);
		playbackType.setSelection(0);
		playbackType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {

				// Spinner position maps to the play type sent to playback: 0 to 255, 1 to 1, 2 to
				// 2, 3 to 4, 4 to 8.
				if (position == 0) {
					playType = 255;
				} else if (position == 1) {
					playType = 1;
				} else if (position == 2) {
					playType = 2;
				} else if (position == 3) {
					playType = 4;
				} else if (position == 4) {
					playType = 8;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});


		playbackTypeText.setVisibility(View.VISIBLE);
		playbackType.setVisibility(View.VISIBLE);

		// Loading dialog for month searches; the back key can close it, but a touch outside
		// cannot.
		searchProgress = new ProgressDialog(getActivity());
		searchProgress.setMessage(getResources().getString(R.string.loading));
		searchProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		searchProgress.setCanceledOnTouchOutside(false);

		waitDialog = new ProgressDialog(getActivity());
		waitDialog.setMessage(getResources().getString(R.string.wait_a_minute));
		waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		waitDialog.setCancelable(false);
		waitDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Opens ChannelSetActivity with request code 5; its reply reaches onActivityResult and is
	 * handled in onResume.
	 */
	private void selectChannel() {
		final int toFectch = 1;
		final int requestCode = 5;

		Intent intent = new Intent(getActivity(), ChannelSetActivity.class);
		Bundle fetch = new Bundle();
		fetch.putInt("fetchDevice", toFectch);
		fetch.putInt("requestCode", requestCode);
		intent.putExtras(fetch);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Drops results for another recorder or an older search. A count of zero or less clears the
	 * calendar and shows a toast. A positive count marks the days and is cached under the current
	 * calendar year and month.
	 */
	private void progressSearchDaysResult(SearchDeviceDaysData searchDeviceDaysData) {

		int dvrId = searchDeviceDaysData.getDvrId();
		if (dvrId != device.getDvrId()) {
			return;
		}

		long f = searchDeviceDaysData.getFlag();
		if (searchFlag != f) {
			return;
		}

		if (searchDeviceDaysData.getDays() <= 0) {
			Toast.makeText(getActivity(), R.string.not_found_videos, Toast.LENGTH_SHORT)
					.show();
			mCalendarView.setMonthData(0);
		} else {
			mCalendarView.setMonthData(searchDeviceDaysData.getDays());
			saveSearchChannelData(mCalendarView.getYear(),
					mCalendarView.getMonth(), searchDeviceDaysData.getDays());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		replyIntent = data;
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registers for search callbacks while visible; onStop unregisters, so replies that arrive
		// while stopped are not handled here.
		mDataUpdater.registerObserver(this);

		if (replyIntent != null) {
			Bundle deviceInfo = replyIntent.getExtras();
			// Reads the device name and channel from the reply, e.g. channel 0 makes the button
			// read name + "-" + channel text + "1".
			this.deviceName = deviceInfo.getString("devicename");
			playChannelNum = deviceInfo.getInt("channel");
			deviceInfoBtn.setText(deviceName+"-"+getString(R.string.channel)+(playChannelNum+1));

			device = devManager.getEyeHomeDeviceByDevName(deviceName);

			searchProgress.show();
			searchMonthByTime(mCalendarView.getYear(), mCalendarView.getMonth());

			replyIntent = null;
		}
	}

	@Override
	public void onStop() {
		mDataUpdater.unRegisterObserver(this);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		resideMenu = null;
		super.onDestroy();
	}

	/**
	 * Stamps the search with the current time and sends it; the same stamp returns as the flag in
	 * viewInfoUpdate. Without a chosen device nothing is sent, and a shown spinner stays open.
	 */
	private void searchMonthByTime(int year, int month) {
		if (device != null) {
			int dvrId = device.getDvrId();

			searchFlag = System.currentTimeMillis();

			scDevice.searchMonth(dvrId, year, month, searchFlag);
		}
	}

	/**
	 * Starts remote playback of the chosen day with device, channel and play type; nothing happens
	 * unless the touched cell was flagged.
	 */
	private void startPlay() {
		if (hasVideoMedia) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putBoolean("isremote", true);
			bundle.putString("devicename", deviceName);

			bundle.putInt("year", playYear);
			bundle.putInt("month", playMonth);
			bundle.putInt("day", playDay);

			bundle.putInt("channel", playChannelNum);
			bundle.putInt("type", playType);

			intent.putExtras(bundle);
			intent.setClass(getActivity(), RemoteVideoPlayActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Fills a new UserRightParam from scDevice; returns null when there is no device or the call
	 * returns a negative code.
	 */
	private UserRightParam getUserRight(int dvrId) {
		UserRightParam usrRight = null;
		if (scDevice != null) {
			int retCode = -1;
			usrRight = new UserRightParam();
			retCode = scDevice.getUserRight(dvrId, usrRight);
			if (retCode < 0) {
				usrRight = null;
			}
		}

		return usrRight;
	}

	/**
	 * Adds a cache entry unless one already exists for this device name and month, so the first
	 * count stored for a month is kept.
	 */
	private void saveSearchChannelData(int year, int mon, int days) {
		String deviceName = device.getDeviceName();

		int size = searchChannelDataList.size();
		if (size > 0) {
			if (!checkSearchChannelDataExist(year, mon, deviceName)) {
				SearchDeviceDaysData searchChannelData = new SearchDeviceDaysData(
						year, mon, days, deviceName);
				searchChannelDataList.add(searchChannelData);
			}
		} else {
			SearchDeviceDaysData searchChannelData = new SearchDeviceDaysData(
					year, mon, days, deviceName);
			searchChannelDataList.add(searchChannelData);
		}
	}

	/**
	 * Returns the cached day count for the device and month, or 0 when there is no entry.
	 */
	private int getSearchChannelData(int year, int mon, String deviceName) {
		int days = 0;
		int size = searchChannelDataList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				SearchDeviceDaysData searchChannelData = searchChannelDataList
						.get(i);
				if (searchChannelData.getDeviceName().equals(deviceName)
						&& searchChannelData.getYear() == year
						&& searchChannelData.getMonth() == mon) {
					days = searchChannelData.getDays();
					break;
				}
			}
		}
		return days;
	}

	/**
	 * True when the cache holds an entry with the same device name, year and month.
	 */
	private boolean checkSearchChannelDataExist(int year, int mon,
			String deviceName) {
		boolean flag = false;
		int size = searchChannelDataList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				SearchDeviceDaysData searchChannelDataTemp = searchChannelDataList
						.get(i);
				if (searchChannelDataTemp.getDeviceName().equals(deviceName)
						&& searchChannelDataTemp.getYear() == year
						&& searchChannelDataTemp.getMonth() == mon) {
					flag = true;
					break;
				}
			}
		}
		return flag;
	}

	@Override
	public void onDayClick() {

		Cell day = mCalendarView.getmTouchedCell();
		if (day == null) {
			hasVideoMedia = false;
			return;
		}

		if (day.getFlag()) {
			hasVideoMedia = true;
			setPlaybackInfo(day);
			startPlay();
		} else {
			hasVideoMedia = false;
		}
	}

	private void setPlaybackInfo(Cell day) {

		playYear = day.getYear();
		playMonth = day.getMonth();
		playDay = day.getDayOfMonth();
	}

	@Override
	public void onMonthChanged() {
		int year = mCalendarView.getYear();
		int month = mCalendarView.getMonth();

		mCalendarView.setmTouchedCell(null);
		mCalendarView.setMonthData(0);
		this.month.setText(new StringBuilder().append(year)
				.append(getString(R.string.year)).append(month)
				.append(getString(R.string.month)).toString());
		if (device != null) {
			if (checkSearchChannelDataExist(year, month, this.deviceName)) {
				// A new tag is taken so a reply to an earlier search still in flight is dropped.
				searchFlag = System.currentTimeMillis();
				int days = getSearchChannelData(year, month, this.deviceName);

				if (mHandler != null) {
					Message msg = mHandler.obtainMessage();
					msg.what = 207;
					msg.arg1 = days;
					mHandler.sendMessage(msg);
				}

			} else {
				searchProgress.show();
				searchMonthByTime(year, month);
			}
		}
	}

	private boolean isOrientationPort() {
		Configuration mConfiguration = this.getResources().getConfiguration(); // 获取设置的配置信息
		int ort = mConfiguration.orientation; // 获取屏幕方向
		return ort == Configuration.ORIENTATION_PORTRAIT;
	}

	private boolean isOrientationLand() {
		Configuration mConfiguration = this.getResources().getConfiguration(); // 获取设置的配置信息
		int ort = mConfiguration.orientation; // 获取屏幕方向
		return ort == Configuration.ORIENTATION_LANDSCAPE;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		initHeadListener();

		if (mCalendarView != null) {
			mCalendarView.setmTouchedCell(null);
		}

		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void viewUpdate(int dvrId, int channel, long flag) {

	}

	/**
	 * Runs on the thread that delivers updates and only posts messages. Month-done updates become
	 * 217 when reserve reports success, carrying recorder id, data and flag; otherwise they become
	 * 218, which shows a failure toast.
	 */
	@Override
	public void viewInfoUpdate(int type, int data,
			int reserve, int dvrId, int channel, long flag) {
		if (type == PlayInfo.NetMsgSearchMonthDone.getValue()
				&& mHandler != null) {

			if (reserve == PlayInfo.NetMsgQueryOK.getValue()) {
				Message msg = mHandler.obtainMessage();
				msg.what = 217;
				msg.obj = new SearchDeviceDaysData(dvrId, data, flag);
				mHandler.sendMessage(msg);
			} else {
				mHandler.sendEmptyMessage(218);
			}
		}
	}
}
