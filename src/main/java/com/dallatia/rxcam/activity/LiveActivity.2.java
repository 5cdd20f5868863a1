package com.dallatia.rxcam.activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.ModePopupWindow;
import com.dallatia.rxcam.customwidget.MultiViewLayout;
import com.dallatia.rxcam.customwidget.VideoViewPager;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.layouteffect.LayoutEffectManager;
import com.dallatia.rxcam.mediamanager.LiveVideoViewerManager;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.quasalin.R;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class LiveActivity extends AppBaseFragment {

	public static boolean isOnLive = false;
	
	private boolean isPTZToolInit = false;
	private boolean isPTZDialogInit = false;
	private SCDevice scDevice;
	private ViewGroup container;
	private LayoutInflater inflater;
	private View parentView;		
	private ImageView liveplaySoundBtn;

	private LinearLayout mCloudLayout;

	private ViewPager mToolBarViewPager;

	private ModePopupWindow mModePopupWindow;
	private PlayTypePopupWindow mPlayTypePopupWindow;
	
	private ProcessHandler mLiveHandler;

	private DevicesManager devManager;

	
	HeadLayout mHead;
	private RelativeLayout toolbar_explorerLayout;
	public final int PLAY_PREVIOUS = 0;
	public final int PLAY_NEXT = 1;
	private final int FLING_MIN_DISTANCE = 5;

	public static boolean isLiveToStop = true;

	private Timer relayStopTimer = new Timer();

	private LiveVideoViewerManager mLiveVideoViewerManager;

	private int focusView = 0;
	private int showViews = 4;
	private int pages = 8;
	/**
	 * With the defaults this is 8 pages of 4 views, so 32.
	 */
	private int totalViews = pages * showViews;
	private int oldCurrPosition = 0;
	private int currPosition = 0;
	private int currPageIndex = 0;

	private ArrayList<PlayVideoData> mPlayVideoDataList = new ArrayList<PlayVideoData>();

	private DragGridViewAdapter dragGridViewAdapter;

	private LayoutEffectManager mLayoutEffectManager;

	private boolean isRegister = false;

	private boolean isPush = false;
	private boolean isFullScreen = false;
	private boolean isOpenAudio = false;
	private VideoViewPager liveViewPager;

	private List<MultiViewLayout> pageViews;

	private ImageView liveplayStopBtn;

	private ImageView liveplayStopAllBtn;

	int mViewPageWidthPort = 0;
	int mViewPageHeightPort = 0;

	int mViewPageWidthLand = 0;
	int mViewPageHeightLand = 0;

	int mLand = 0;
	long clicktime = 0;

	public static boolean isShowPTZTool = false;

	private PTZCloudListener ptzCloudListener;

	View.OnTouchListener onLivePlusImageBtnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// The press time is kept so ACTION_UP can tell a short press from a long one.
				clicktime = System.currentTimeMillis();

				int[] location = new int[2];
				v.getLocationOnScreen(location);

				int x = location[0];
				int y = location[1];

				// In portrait the header sits above the pager, so its height is taken off to give
				// a y relative to the page layout.
				if (isOrientationPort()) {
					y = location[1] - mHead.getMeasuredHeight();
				}

				MultiViewLayout multiViewLayout = pageViews
						.get(liveViewPager.getCurrentItem());
				multiViewLayout.isClickPlusImageBtn = true;
				// The event is moved to screen coordinates before being passed on, so the page
				// layout can find the pressed view.
				event.setLocation(x, y);
				multiViewLayout.onTouchEvent(event);

			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				long currTime = System.currentTimeMillis();
				// a short press opens the single channel view
				if (currTime - clicktime < 2000) {
					getOneChannel();
				}
				// Resetting to 0 means a stray ACTION_UP with no ACTION_DOWN gives a large gap and
				// does not count as a short press.
				clicktime = 0;
			}
			// Returning false lets the touched view also handle the event itself.
			return false;
		}
	};

	private List<LinearLayout> toolLayoutsList = new ArrayList<LinearLayout>();

	private List<LinearLayout> toolPTZLayoutsList = new ArrayList<LinearLayout>();

	private ArrayList viewList = new ArrayList();

	View.OnClickListener toolBarBtnonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mLayoutEffectManager.delayTimeAndHideIcon(v);
			int viewId = v.getId();

			if (viewId == R.id.liveplaystop_layout) {
				// Reads the slot of the focused view; the list holds 36 entries from
				// onActivityCreated, so currPosition must stay below 36.
				PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
				if (playVideoData.isUsed()) {
					stopLivePlay(currPosition, false);
					playVideoData.setStop(true);
					liveplayStopBtn.setBackgroundResource(R.drawable.livestopbtn_replay);
				} else if (playVideoData.isPlayed()) {
					// currPageIndex is the list index of the first view on the current page, so
					// pos is the slot within the page; only slots 0 to showViews-1 are on screen
					// and can be replayed.
					int pos = currPosition - currPageIndex;
					if (pos >= 0 && pos < showViews) {
						playVideo(playVideoData.getDeviceName(), playVideoData.getChannel(), pos);
						liveplayStopBtn.setBackgroundResource(R.drawable.livestopbtn);
					}
				}

				// The stop-all button shows the replay icon whenever the current page still has a
				// paused view after this toggle.
				if (checkCurrPageVideoViewIsPause()) {
					liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn_replay);
				} else {
					liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn);
				}
			} else if (viewId == R.id.liveplayallstop_layout) {
				if (!checkCurrPageVideoViewIsPause()) {
					stopAllLivePlay(false);
					int size = mPlayVideoDataList.size();
					for (int i = 0; i < size; i++) {
						mPlayVideoDataList.get(i).setStop(true);
					}
					if (checkAllVideoViewIsPlayed()) {
						liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn_replay);
					} else {
						liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn);
					}
				} else {
					// resume the stopped channels, replaying those on the current page
					int size = mPlayVideoDataList.size();
					for (int i = 0; i < size; i++) {
						PlayVideoData playVideoData = mPlayVideoDataList.get(i);
						// Channels stopped on other pages only lose their stop flag here; they are
						// not replayed until their page is shown.
						int pos = i - currPageIndex;
						if (playVideoData.isPlayed() && playVideoData.isStop()) {
							playVideoData.setStop(false);
							if (pos >= 0 && pos < showViews) {
								playVideo(playVideoData.getDeviceName(),
										playVideoData.getChannel(), pos);
							}
						}
					}
					liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn);
				}

				PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
				if (playVideoData.isPlayed() && playVideoData.isStop()) {
					liveplayStopBtn.setBackgroundResource(R.drawable.livestopbtn_replay);
				} else {
					liveplayStopBtn.setBackgroundResource(R.drawable.livestopbtn);
				}
			} else if (viewId == R.id.liveplayscreenshot_layout) {
				doSnapshot(v);
			} else if (viewId == R.id.liveplaysrecord_layout) {
				doPlayLiveRecord(v);
			} else if (viewId == R.id.liveplaylist_layout) {
				getAllChannel();
			} else if (viewId == R.id.liveplaycloud_layout || viewId == R.id.liveplaycloud_layout_land) {
				// The PTZ dialog is built once and only while attached to an activity; if
				// getActivity() is null it is tried again on the next tap.
				if (!isPTZDialogInit && getActivity() != null) {
					isPTZDialogInit = true;
					initPTZDialog();
				}
				if (!isPTZToolInit) {
					isPTZToolInit = true;
					ptzCloudListener = new PTZCloudListener();
				}
				initCloudButton();
				handlePTZ();
				// Toggled after handlePTZ, so handlePTZ sees the state from before this tap.
				isShowPTZTool = !isShowPTZTool;
			} else if (viewId == R.id.viewsmode_layout) {
				if (mModePopupWindow == null) {
					mModePopupWindow = new ModePopupWindow(getActivity(), mLiveHandler);
				}
				if (mModePopupWindow.isShowing()) {
					mModePopupWindow.dismiss();
				} else {
					if (mPlayTypePopupWindow != null) {
						mPlayTypePopupWindow.dismiss();
					}
					if (toolbar_explorerLayout != null) {
						// Child 2 of the explorer toolbar is removed before a popup is shown or
						// the toolbar page changes; if there is no such child nothing is removed.
						toolbar_explorerLayout.removeView(toolbar_explorerLayout.getChildAt(2));
					}
					// The PTZ panel is closed and its flag cleared so a later PTZ tap opens it
					// again instead of closing it.
					if (isShowPTZTool) {
						if (mCloudLayout != null) {
							mCloudLayout.setVisibility(View.GONE);
							dismissPTZ();
						}
						isShowPTZTool = false;
					}
					mModePopupWindow.showWindow(v);
				}
			} else if (viewId == R.id.playtype_layout) {
				if (mPlayTypePopupWindow != null && mPlayTypePopupWindow.isShowing()) {
					mPlayTypePopupWindow.dismiss();
				} else {
					if (mModePopupWindow != null) {
						mModePopupWindow.dismiss();
					}
					PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
					// The play type popup opens only for a view that is in use; for others the tap
					// only closes the mode popup.
					if (playVideoData.isUsed()) {
						EyeHomeDevice dev = devManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
						// devices of a type other than 2 hide the fluent stream option
						boolean bHide = false;
						if (dev != null && dev.getDeviceType() != 2) {
							bHide = true;
						}
						resetPlayType(v, bHide, playVideoData.getStreamType());
					}
				}
			} else if (viewId == R.id.favorite_layout) {
				progressActionFavorite();
			} else if (viewId == R.id.device_arrow_left_btn) {
				if (mModePopupWindow != null) {
					mModePopupWindow.dismiss();
				}
				if (mPlayTypePopupWindow != null) {
					mPlayTypePopupWindow.dismiss();
				}
				mToolBarViewPager.setCurrentItem(0);
			} else if (viewId == R.id.device_arrow_right_btn) {
				if (mPlayTypePopupWindow != null) {
					mPlayTypePopupWindow.dismiss();
				}
				if (mModePopupWindow != null) {
					mModePopupWindow.dismiss();
				}
				if (toolbar_explorerLayout != null) {
					toolbar_explorerLayout.removeView(toolbar_explorerLayout.getChildAt(2));
				}
				if (isShowPTZTool) {
					if (mCloudLayout != null) {
						mCloudLayout.setVisibility(View.GONE);
						dismissPTZ();
					}
					isShowPTZTool = false;
				}
				mToolBarViewPager.setCurrentItem(1);
			} else if (viewId == R.id.liveplaysound_layout) {
				if (isOpenAudio) {
					liveplaySoundBtn.setBackgroundResource(R.drawable.sound_off);
					isOpenAudio = false;
				} else {
					liveplaySoundBtn.setBackgroundResource(R.drawable.sound_on);
					isOpenAudio = true;
				}
				PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
				// The sound icon and flag change even when the focused view is not playing; the
				// new setting applies when a playing view gets focus.
				if (playVideoData != null && playVideoData.isUsed()) {
					int volume = (isOpenAudio == true) ? 0 : -1;
					scDevice.liveMute(playVideoData.getDvrId(),
							playVideoData.getChannel(), volume); // 0 opens the channel audio, -1 mutes it
				}
			}
		}

	};

	boolean isPlayFromNotification = false;

	int oldShowViews = 4;

	private List<ImageButton> snapshotList = new ArrayList<ImageButton>();

	private List<LinearLayout> recordList = new ArrayList<LinearLayout>();

	private List<RecordData> recordBtnList = new ArrayList<RecordData>();

	private int[] notRecordViews = new int[] { R.drawable.live_record_view_a_1, R.drawable.live_record_view_a_2,
			R.drawable.live_record_view_a_3, R.drawable.live_record_view_a_4, R.drawable.live_record_view_a_5,
			R.drawable.live_record_view_a_6, R.drawable.live_record_view_a_7, R.drawable.live_record_view_a_8,
			R.drawable.live_record_view_a_9, R.drawable.live_record_view_a_10, R.drawable.live_record_view_a_11,
			R.drawable.live_record_view_a_12, R.drawable.live_record_view_a_13, R.drawable.live_record_view_a_14,
			R.drawable.live_record_view_a_15, R.drawable.live_record_view_a_16 };

	private int[] onRecordViews = new int[] { R.drawable.live_record_view_a2_1, R.drawable.live_record_view_a2_2,
			R.drawable.live_record_view_a2_3, R.drawable.live_record_view_a2_4, R.drawable.live_record_view_a2_5,
			R.drawable.live_record_view_a2_6, R.drawable.live_record_view_a2_7, R.drawable.live_record_view_a2_8,
			R.drawable.live_record_view_a2_9, R.drawable.live_record_view_a2_10, R.drawable.live_record_view_a2_11,
			R.drawable.live_record_view_a2_12, R.drawable.live_record_view_a2_13, R.drawable.live_record_view_a2_14,
			R.drawable.live_record_view_a2_15, R.drawable.live_record_view_a2_16 };

	private int oldPage = 0;

	private int ptzSpeed = 50;

	public MultiViewLayout.OnDragMultiViewListener onDragMultiViewListener = new MultiViewLayout.OnDragMultiViewListener() {
		@Override
		public void itemPositionClick(int position) {
			// The previous position is saved before currPosition changes so its audio can be muted
			// and its PTZ arrows hidden.
			oldCurrPosition = currPosition;
			// focusView is taken from the page index of the previous page, before currPageIndex is
			// refreshed below.
			focusView = position - currPageIndex;

			int currPage = liveViewPager.getCurrentItem();

			MultiViewLayout multiViewLayout = pageViews.get(currPage);
			currPageIndex = multiViewLayout.getCurrPageIndex();

			currPosition = position;

			setSelectedVideoViewsBGColor();// 改变不同view背景色

			setChannelMsg(currPosition);

			// Audio and tool switching run only when focus moves to another view; tapping the
			// focused view again changes nothing beyond colour and channel text.
			if (oldCurrPosition != currPosition) {
				PlayVideoData playVideoData = mPlayVideoDataList
						.get(oldCurrPosition);

				if (playVideoData.isUsed() && playVideoData.isPlayed()) {
					if (isFullScreen && isShowPTZTool) {
						VideoViewerLayout videoViewerLayout = (VideoViewerLayout) dragGridViewAdapter
								.getItem(oldCurrPosition);
						videoViewerLayout.hidePTZArrowTool();

					}

					// Only one channel plays sound at a time: the view losing focus is always
					// muted with -1.
					scDevice.liveMute(playVideoData.getDvrId(),
							playVideoData.getChannel(), -1); // -1关闭声音
				}

				PlayVideoData playVideoData1 = mPlayVideoDataList
						.get(currPosition);

				// An open play type popup is updated for the new focus, hiding the fluent option
				// for devices whose type is not 2.
				if (mPlayTypePopupWindow != null && mPlayTypePopupWindow.isShowing()) {
					EyeHomeDevice dev = devManager.getEyeHomeDeviceByDvrID(playVideoData1.getDvrId());
					if(dev != null && dev.getDeviceType() != 2) {
						mPlayTypePopupWindow.setisHideFlu(true);
					}else{
						mPlayTypePopupWindow.setisHideFlu(false);
					}
				}

				if (playVideoData1.isUsed()) {
					if (isFullScreen && isShowPTZTool) {
						VideoViewerLayout videoViewerLayout = (VideoViewerLayout) dragGridViewAdapter
								.getItem(currPosition);
						videoViewerLayout.showPTZArrowTool();
					}

					// The focused view gets 0 (sound on) or -1 (muted) from the shared sound
					// toggle, so the setting follows focus.
					int volume = (isOpenAudio == true) ? 0 : -1;
					scDevice.liveMute(playVideoData1.getDvrId(),
							playVideoData1.getChannel(), volume); // 0打开该通道声音,-1可用于关闭视频音量
				}

				// A view that was played and is no longer in use is shown as stopped, so the stop
				// button offers replay.
				if (!playVideoData1.isUsed() && playVideoData1.isPlayed()) {
					liveplayStopBtn
							.setBackgroundResource(R.drawable.livestopbtn_replay);
				} else {
					liveplayStopBtn.setBackgroundResource(R.drawable.livestopbtn);
				}

				if (checkCurrPageVideoViewIsPause()) {
					liveplayStopAllBtn
							.setBackgroundResource(R.drawable.livestopallbtn_replay);
				} else {
					liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn);
				}
			}

		}

		@Override
		public void itemsCountChange(int newCounts) {
			// This stores the new item count as the current position, so a count of 36 or more
			// would make the next get(currPosition) throw.
			currPosition = newCounts;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		this.inflater = inflater;
		this.container = container;
		parentView = inflater.inflate(R.layout.live, container, false);
		return parentView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 36 empty slots are made up front; every index into mPlayVideoDataList, including
		// currPosition, relies on this size.
		for (int i = 0; i < 36; i++) {
			PlayVideoData playVideoData = new PlayVideoData();
			mPlayVideoDataList.add(playVideoData);
		}
		initHandler();
		initDevice();
		initPageView();

		// Portrait and landscape setup are both checked; whichever matches the current orientation
		// builds the layout.
		if (isOrientationPort()) {
			initPortView();
		}

		if (isOrientationLand()) {
			initLandView();
		}

		// Both static flags are set before playback starts, so code that reads them sees the live
		// view as active.
		isOnLive = true;
		isLiveToStop = true;

		// The viewer manager is made before any playback, because the two play calls below may
		// need it.
		mLiveVideoViewerManager = new LiveVideoViewerManager(mLiveHandler);

		playVideoForDeviceLogined();

		playVideoByNotification();
	}

}
