/*
 * Runs the live camera preview as a fragment: 36 PlayVideoData slots, indexed by absolute view
 * position, hold each cell's device, channel and play state, and MultiViewLayout pages in a
 * ViewPager show showViews of them at a time, starting at slot currPageIndex. Play requests are
 * packed into bundles and passed to onActivityResult, whose progressPlayVideo resets the target
 * slot and starts the stream on a worker thread through SCDevice. Results, render calls and
 * timeouts come back as numbered messages to ProcessHandler, which holds the fragment weakly.
 * onStop saves the played slots to the "live" preferences before stopping every stream, and
 * onResume replays them after a delayed message.
 */
package com.dallatia.rxcam.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.FixedScroller;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.ModePopupWindow;
import com.dallatia.rxcam.customwidget.MultiViewLayout;
import com.dallatia.rxcam.customwidget.RepeatingImageButton;
import com.dallatia.rxcam.customwidget.ResideMenu;
import com.dallatia.rxcam.customwidget.VideoViewPager;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.layouteffect.LayoutEffectManager;
import com.dallatia.rxcam.mediamanager.LiveVideoViewerManager;
import com.dallatia.rxcam.network.PTZController;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.network.UserRightParam;
import com.dallatia.rxcam.service.NotificationService;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.CrashHandler;
import com.dallatia.rxcam.util.RalayStopTimerTask;
import com.dallatia.rxcam.util.TimerTaskManager;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.dallatia.rxcam.viewdata.SnapshotInfo;
import com.dallatia.rxcam.viewpage.IconPageIndicator;
import com.dallatia.rxcam.viewpage.IconPagerAdapter;
import com.dallatia.rxcam.viewpage.PageIndicator;
import com.quasalin.R;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/*
 * Live preview screen: constants, static state, and the view and
 * bookkeeping fields it uses, plus a small holder for per-record state.
 */
/**
 * 视频播放界面
 */
@SuppressWarnings("deprecation")
public class LiveActivity extends AppBaseFragment {

    /**
     * Equal to the number of PlayVideoData slots that onActivityCreated creates and to the bound
     * that startLiveAnim checks; both of those places write the literal 36 instead of reading this
     * constant.
     */
    public static final int MAX_MINIVIEW_COUNT = 36;

    private static final String TAG = LiveActivity.class.getSimpleName();

    private View parentView;
    /**
     * Static, so it is shared by every instance: set true once onActivityCreated has finished its
     * setup and false in onDestroy. startRender and handler message 151 check it, so render and
     * refresh messages that arrive after destruction are ignored.
     */
    public static boolean isOnLive = false;
    private LayoutInflater inflater;
    private ModePopupWindow mModePopupWindow;
    /**
     * One entry per absolute view position. onActivityCreated fills it with 36 empty entries
     * before any page is built, and onDestroy clears it. Entry i is drawn in cell i -
     * currPageIndex while that cell is on the visible page; with currPageIndex 8 and showViews 4,
     * slots 8 to 11 are visible.
     */
    private ArrayList<PlayVideoData> mPlayVideoDataList = new ArrayList<PlayVideoData>();
    /**
     * Filled by onGlobalLayout in initPortView; a value of 0 means the portrait pager area has not
     * been measured yet, which is why a layout listener is registered only while it is 0.
     */
    int mWidth, mHeight;
    int mViewPageWidthPort = 0;
    int mViewPageHeightPort = 0;
    int mViewPageWidthLand = 0;
    int mViewPageHeightLand = 0;
    /**
     * Created by initPageView and filled by the LiveViewPageAdapter constructor with one
     * MultiViewLayout per page; the adapter, liveViewPager and the page-change listener all read
     * this same list.
     */
    private List<MultiViewLayout> pageViews;

    /**
     * Each current value has an old counterpart (position, page, shown views) so a change can be
     * detected by comparing the pair.
     * totalViews is pages * showViews, so it is declared after both.
     * With the defaults this is 8 pages of 4 views, so 32.
     */
    private int currPosition = 0, oldCurrPosition = 0,currPageIndex = 0,pages = 8,showViews = 4,totalViews = pages * showViews,oldPage = 0,oldShowViews = 4;

    // 用户被动退出liveactivity
    public boolean isUserOnQuit;
    boolean isPlayFromNotification = false;
    /**
     * DataUpdater singleton. mLiveVideoViewerManager is registered on it in onResume or
     * onActivityResult and unregistered in onStop; isRegister records the current state so the
     * observer is added only once.
     */
    private DataUpdater mDataUpdater;

    /**
     * Holds the fragment only through a weak reference. onDestroy sets this field to null, and the
     * worker threads and timer tasks check for null before posting, so they stop sending messages
     * once the fragment is gone.
     */
    private ProcessHandler mLiveHandler;
    //错误消息界面

    private TextView msgText;
    /**
     * Index of the focused cell within the visible page, taken as position - currPageIndex in
     * itemPositionClick. resetPlayTypeInVideo sends it as the "view" of a replay, and the two PTZ
     * dialogs do nothing while it is -1.
     */
    private int focusView = 0;

    private DBhelper mDBhelper;
    private DevicesManager devManager;

    /**
     * Rebuilt by initPlayTool in a fixed order: stop, stop all, sound, snapshot, record, list,
     * cloud, view mode and play type. In portrait that order decides the split: the first seven go
     * on toolbar page one and the rest on page two.
     */
    private List<LinearLayout> toolLayoutsList = new ArrayList<LinearLayout>();
    private List<LinearLayout> toolPTZLayoutsList = new ArrayList<LinearLayout>();
    /**
     * The 16 per-cell snapshot buttons in order view1 to view16, refilled by
     * PlaySnapshotPopupWindow.initViews; index i is the button for cell i of the visible page.
     */
    private List<ImageButton> snapshotList = new ArrayList<ImageButton>();
    /* 录像快捷按键列表 */
    private List<LinearLayout> recordList = new ArrayList<LinearLayout>();
    /**
     * One RecordData per record button, index equal to the cell number. Its position field holds
     * the absolute slot that is being recorded through that button, or -1 when the button is free.
     */
    private List<RecordData> recordBtnList = new ArrayList<RecordData>();

    /**
     * Measured width of the landscape pager container. It is used only as a flag: 0 means not
     * measured yet, so initLandView registers a layout listener; the sizing itself uses the
     * display metrics.
     */
    int mLand = 0;

    /**
     * Set by showNextOrPreViewPager when messages 119 and 120 arrive. Message 101 picks the
     * full-screen mode change path when it is true, and itemPositionClick moves the PTZ arrows
     * from cell to cell only while it is true and the PTZ panel is shown.
     */
    private boolean isFullScreen = false;

    private PlayRecordPopupWindow mPlayRecordPopupWindow;
    private ResideMenu resideMenu;
    private PlaySnapshotPopupWindow mPlaySnapshotPopupWindow;


    /**
     * The two pages of the portrait toolbar pager, built by initPlayTool; the anonymous
     * PagerAdapter there serves them by index.
     */
    private ArrayList viewList = new ArrayList();

    //ptz
    private boolean isPTZDialogInit = false;


    /**
     * Stream type buttons of the PlayTypePopupWindow that was created last; its initViews
     * reassigns them, so they always refer to the newest popup.
     */
    private Button mClearBtn,mFluentBtn,mBlanceBtn;

    /**
     * The PTZCloudListener is created on the first cloud button click only; later clicks reuse it
     * when initCloudButton binds the buttons again.
     */
    private boolean isPTZToolInit = false;
    private LinearLayout mPTZtool;




    /* 关闭 */
    private Button liveSnapShotHideBtnButton,liveRecordHideBtnButton;
    /**
     * Set by setPushIntent before onActivityCreated; playVideoByNotification reads its extras once
     * the pages exist.
     */
    private Intent pushIntent;
    /**
     * Set by setPlayVideoBundle; playVideoForDeviceLogined consumes it once and sets it back to
     * null.
     */
    private Bundle playVideoBundle;
    public static float mBtnAndBlankScale = 0.75f;
    /**
     * Time of the last ACTION_DOWN on a plus button; ACTION_UP compares against it and resets it
     * to 0.
     */
    long clicktime = 0;

    /**
     * Set when a notification started playback. The next onResume then skips the delayed state
     * restore once and clears the flag, so the saved session does not replace the notified
     * channel.
     */
    private boolean isPush = false;
    private boolean isRegister = false;
    /**
     * Shared by every page. getItem(i) returns the VideoViewerLayout of absolute slot i, which is
     * how this class reaches a cell's video viewer and PTZ arrows.
     */
    private DragGridViewAdapter dragGridViewAdapter;


    /**
     * Static PTZ panel state. The cloud button flips it after handlePTZ has acted on the old
     * value; every action that opens another popup, and stopLivePlay in portrait, hides the panel
     * and sets it back to false.
     */
    public static boolean isShowPTZTool = false;

    /**
     * Built in onActivityCreated with mLiveHandler and added to mDataUpdater as an observer while
     * the screen is active.
     */
    private LiveVideoViewerManager mLiveVideoViewerManager;

    /**
     * One pager instance lives for the whole fragment; initPortView and initLandView move it
     * between the portrait FrameLayout and the landscape LinearLayout, and mIndicator moves the
     * same way.
     */
    private VideoViewPager liveViewPager;
    private FrameLayout liveViewPager_layout;
    private LinearLayout liveViewPager_layout_land;
    private LinearLayout liveViewPageIndicator_layout_land;
    private LinearLayout liveViewPageIndicator_layout_port;
    private PageIndicator mIndicator;

    private LinearLayout mLivePlayCloudLayout;
    private LinearLayout mLiveFavoriteLayout;
    private LinearLayout mLiveListLayout;
    private LinearLayout mLivePlayStopLayout, mLivePlayStopAllLayout, mLivePlaySoundLayout, mLivePlayTypeLayout, mLivePlayRecordLayout;
    private ImageView liveplayStopBtn, liveplayStopAllBtn, liveplaySoundBtn;
    //录像
    private ImageView record_all_view;
    /* 所有录像按键控件 */
    private ImageView record_view1, record_view2, record_view3, record_view4, record_view5, record_view6,
            record_view7, record_view8, record_view9, record_view10, record_view11,
            record_view12, record_view13, record_view14, record_view15, record_view16;

    private LinearLayout record_view1_layout, record_view2_layout, record_view3_layout, record_view4_layout, record_view5_layout, record_view6_layout,
            record_view7_layout, record_view8_layout, record_view9_layout, record_view10_layout, record_view11_layout,
            record_view12_layout, record_view13_layout, record_view14_layout, record_view15_layout, record_view16_layout;

    /* 所有录像按键布局控件 */
    private LinearLayout recordLayoutTwo, recordLayoutThree, recordLayoutFour;



//抓拍

    private ImageButton snapshot_all_view;
    private ImageButton snapshot_view1, snapshot_view2, snapshot_view3, snapshot_view4, snapshot_view5, snapshot_view6,
            snapshot_view7, snapshot_view8, snapshot_view9, snapshot_view10, snapshot_view11,
            snapshot_view12, snapshot_view13, snapshot_view14, snapshot_view15, snapshot_view16;
    private LinearLayout snapshotLayoutTwo, snapshotLayoutThree, snapshotLayoutFour;
    private boolean isOnSnapShotAll;




    private TimerTaskManager timerTaskManager;

    //PTZ 按钮
    private LinearLayout mCloudLayout;
    private RepeatingImageButton cloudaperture_off, cloudaperture_on, cloudarrow_left, cloudarrow_up, cloudarrow_right,
            cloudarrow_down, cloudfocus_near, cloudfocus_far, cloudscalefocus_near, cloudscalefocus_far;

    private ImageButton cloudspeex,cloudset;

    private PTZCloudListener ptzCloudListener;

    /**
     * Created lazily by initPTZDialog on the first cloud click; the dir_* methods skip their call
     * while it is still null.
     */
    private PTZController ptzController;

    private SeekBar ptzspeexBar;
    /**
     * Built once by initPTZDialog and only shown by PTZspeexDialog, so the speed dialog can open
     * only after a cloud button click has run that setup.
     */
    private Dialog ptzspeexDialog;
    /**
     * Starts at 50 until the speed bar sets another value.
     */
    private int ptzSpeed = 50;

    private ImageView toolArrowLeftBtn, toolArrowRightBtn;
    private LinearLayout mLiveScreenShottopLayout;
    private LinearLayout mLiveTooLBarLayout,mLiveViewModeLayout;
    private LinearLayout mPTZtoolBarLayout;
    private RelativeLayout liveViewMenu_land,toolbar_explorerLayout;



    /**
     * Static switch that tells onStop whether to save state and stop every stream. getOneChannel
     * and getAllChannel set it false before opening the channel picker, so streams keep their
     * state while the picker is on top; onActivityResult sets it back to true.
     */
    public static boolean isLiveToStop = true;

    /**
     * SCDevice singleton, fetched and initialised once in initDevice; all stream, mute, record and
     * snapshot calls go through it.
     */
    private SCDevice scDevice;


    /**
     * Whether the focused channel's audio is on; it decides the value passed to liveMute, 0 for on
     * and -1 for off. initPlayTool resets it to false on every toolbar rebuild.
     */
    private boolean isOpenAudio = false;


    private LinearLayout mLivePlayCloudLandLayout;

    /**
     * Declared final with their values here, so PLAY_PREVIOUS, PLAY_NEXT and FLING_MIN_DISTANCE
     * cannot be assigned again.
     */
    public final int PLAY_PREVIOUS = 0;
    public final int PLAY_NEXT = 1;
    private final int FLING_MIN_DISTANCE = 5;

    /**
     * Kept from onCreateView so that onConfigurationChanged can inflate the layout into the same
     * parent again.
     */
    private ViewGroup container;
    /**
     * Raw x of the last touch down, passed in through setTouchDown; setTouchUp measures the
     * movement against it.
     */
    private float rawX;
    /**
     * Static count of toolbar entries, set by initPlayTool; with the nine buttons it adds, the
     * value is 9.
     */
    public static  int playToolBarSize;

    private PlayTypePopupWindow mPlayTypePopupWindow;





	/**
	 * Indexed by cell number 0 to 15; changeRecordState and changeALLRecordState put entry i on
	 * record button i while cell i is recording. notRecordViews below is the idle icon for the
	 * same index.
	 */
	private int[] onRecordViews = new int[] { R.drawable.live_record_view_a2_1, R.drawable.live_record_view_a2_2,
			R.drawable.live_record_view_a2_3, R.drawable.live_record_view_a2_4, R.drawable.live_record_view_a2_5,
			R.drawable.live_record_view_a2_6, R.drawable.live_record_view_a2_7, R.drawable.live_record_view_a2_8,
			R.drawable.live_record_view_a2_9, R.drawable.live_record_view_a2_10, R.drawable.live_record_view_a2_11,
			R.drawable.live_record_view_a2_12, R.drawable.live_record_view_a2_13, R.drawable.live_record_view_a2_14,
			R.drawable.live_record_view_a2_15, R.drawable.live_record_view_a2_16 };
	private int[] notRecordViews = new int[] { R.drawable.live_record_view_a_1, R.drawable.live_record_view_a_2,
			R.drawable.live_record_view_a_3, R.drawable.live_record_view_a_4, R.drawable.live_record_view_a_5,
			R.drawable.live_record_view_a_6, R.drawable.live_record_view_a_7, R.drawable.live_record_view_a_8,
			R.drawable.live_record_view_a_9, R.drawable.live_record_view_a_10, R.drawable.live_record_view_a_11,
			R.drawable.live_record_view_a_12, R.drawable.live_record_view_a_13, R.drawable.live_record_view_a_14,
			R.drawable.live_record_view_a_15, R.drawable.live_record_view_a_16 };
    //延时停流的timer
    private Timer relayStopTimer = new Timer();

    /**
     * Creates all pages in its constructor and rebuilds them in resetViewPage whenever the number
     * of views per page changes.
     */
    private LiveViewPageAdapter mLiveViewPageAdapter;
    /**
     * Portrait only: a two-page pager that holds the toolbar buttons and the two arrow buttons
     * that switch between its pages.
     */
    private ViewPager mToolBarViewPager;
    /**
     * delayTimeAndHideIcon is called with the clicked view on every toolbar click and on PTZ
     * button release in landscape.
     */
    private LayoutEffectManager mLayoutEffectManager;
    HeadLayout mHead;

	/**
	 * Touch listener for the plus buttons in empty cells. ACTION_DOWN forwards the touch to the
	 * visible page so it can react as to a cell press; a short press ends with getOneChannel
	 * opening the channel picker. It returns false, so the button's own touch handling also runs.
	 */
	View.OnTouchListener onLivePlusImageBtnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				clicktime = System.currentTimeMillis();

				int[] location = new int[2];
				// Screen coordinates of the button; in portrait the head bar height is subtracted
				// from y so the value lines up with the page, which starts below the head.
				v.getLocationOnScreen(location);

				int x = location[0];
				int y = location[1];

				if (isOrientationPort()) {
					y = location[1] - mHead.getMeasuredHeight();
				}

				// The page that is on screen now receives the event, marked as coming from a plus
				// button.
				MultiViewLayout multiViewLayout = pageViews
						.get(liveViewPager.getCurrentItem());
				multiViewLayout.isClickPlusImageBtn = true;
				// Replaces the event's own coordinates with the button's corner position, so the
				// page sees the touch at the cell that holds the button.
				event.setLocation(x, y);
				multiViewLayout.onTouchEvent(event);

			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				long currTime = System.currentTimeMillis();
				// a short press opens the single channel view
				if (currTime - clicktime < 2000) {
					getOneChannel();
				}
				// Reset so a later ACTION_UP without a matching ACTION_DOWN gives a large
				// difference and does not open the picker.
				clicktime = 0;
			}
			return false;
		}
	};

	/**
	 * Single click listener for every toolbar button, dispatched by view id. Each click first
	 * restarts the auto-hide delay of mLayoutEffectManager for the clicked view.
	 */
	View.OnClickListener toolBarBtnonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mLayoutEffectManager.delayTimeAndHideIcon(v);
			int viewId = v.getId();

			// Stop or replay the focused slot. A streaming slot is stopped with isClose false,
			// which keeps its device and channel, so the next click takes the replay branch
			// because the slot is then played but not used.
			if (viewId == R.id.liveplaystop_layout) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
				if (playVideoData.isUsed()) {
					stopLivePlay(currPosition, false);
					playVideoData.setStop(true);
					liveplayStopBtn.setBackgroundResource(R.drawable.livestopbtn_replay);
				} else if (playVideoData.isPlayed()) {
					// Replay goes through playVideo, which takes a cell number on the visible
					// page. For example currPosition 6 with currPageIndex 4 gives cell 2; a
					// focused slot outside the visible page is not replayed.
					int pos = currPosition - currPageIndex;
					if (pos >= 0 && pos < showViews) {
						playVideo(playVideoData.getDeviceName(), playVideoData.getChannel(), pos);
						liveplayStopBtn.setBackgroundResource(R.drawable.livestopbtn);
					}
				}

				// The stop-all icon shows the replay form while any slot on the visible page is
				// played but stopped.
				if (checkCurrPageVideoViewIsPause()) {
					liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn_replay);
				} else {
					liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn);
				}
			} else if (viewId == R.id.liveplayallstop_layout) {
				// No paused slot on the visible page, so every stream is stopped with isClose
				// false, keeping channel and device, and every slot is marked stopped so the next
				// click resumes them.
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
						// Every played and stopped slot is marked not stopped, but only those on
						// the visible page are started here; the others start later, when a page
						// scroll or a mode change replays slots that are played, not stopped and
						// not streaming.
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

				// Brings the single-stop icon in line with the focused slot after the stop-all
				// action.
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
				isShowPTZTool = !isShowPTZTool;
			} else if (viewId == R.id.viewsmode_layout) {
				// Created lazily with mLiveHandler; message 101 in ProcessHandler applies a new
				// view count taken from arg1.
				if (mModePopupWindow == null) {
					mModePopupWindow = new ModePopupWindow(getActivity(), mLiveHandler);
				}
				if (mModePopupWindow.isShowing()) {
					mModePopupWindow.dismiss();
				} else {
					if (mPlayTypePopupWindow != null) {
						mPlayTypePopupWindow.dismiss();
					}
					// Removes the third child of the toolbar explorer layout; every path that
					// opens a popup does the same before showing it.
					if (toolbar_explorerLayout != null) {
						toolbar_explorerLayout.removeView(toolbar_explorerLayout.getChildAt(2));
					}
					// An open PTZ panel is hidden and the flag cleared, so the next cloud click
					// shows it again.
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
				// A second click on the play type button closes the popup; otherwise a new popup
				// is built, and only when the focused slot is streaming.
				if (mPlayTypePopupWindow != null && mPlayTypePopupWindow.isShowing()) {
					mPlayTypePopupWindow.dismiss();
				} else {
					if (mModePopupWindow != null) {
						mModePopupWindow.dismiss();
					}
					PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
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
				// Toggles the audio flag and icon first; liveMute is sent only when the focused
				// slot is streaming, so a toggle on an idle cell takes effect on the next slot
				// that gets focus or starts.
				if (isOpenAudio) {
					liveplaySoundBtn.setBackgroundResource(R.drawable.sound_off);
					isOpenAudio = false;
				} else {
					liveplaySoundBtn.setBackgroundResource(R.drawable.sound_on);
					isOpenAudio = true;
				}
				PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
				if (playVideoData != null && playVideoData.isUsed()) {
					int volume = (isOpenAudio == true) ? 0 : -1;
					scDevice.liveMute(playVideoData.getDvrId(),
							playVideoData.getChannel(), volume); // 0 opens the channel audio, -1 mutes it
				}
			}
		}

	};

	/**
	 * Gets the absolute slot of a tapped cell from the pages; this class also calls
	 * itemPositionClick after a mode change and when another page is selected. It moves focus,
	 * audio and PTZ arrows from the old slot to the new one.
	 */
	public MultiViewLayout.OnDragMultiViewListener onDragMultiViewListener = new MultiViewLayout.OnDragMultiViewListener() {
		@Override
		public void itemPositionClick(int position) {
			oldCurrPosition = currPosition;
			// focusView uses currPageIndex before the next lines refresh it from the page; when
			// onPageSelected is the caller, currPageIndex has already been updated there.
			focusView = position - currPageIndex;

			int currPage = liveViewPager.getCurrentItem();

			MultiViewLayout multiViewLayout = pageViews.get(currPage);
			// Taken from the visible page, so the index math in the methods below uses that page's
			// first slot.
			currPageIndex = multiViewLayout.getCurrPageIndex();

			currPosition = position;

			setSelectedVideoViewsBGColor();// 改变不同view背景色

			setChannelMsg(currPosition);

			// Nothing is switched when the same cell is tapped again. Otherwise the old slot is
			// muted and loses its PTZ arrows, and the new slot gets them and the audio state of
			// isOpenAudio.
			if (oldCurrPosition != currPosition) {
				PlayVideoData playVideoData = mPlayVideoDataList
						.get(oldCurrPosition);

				if (playVideoData.isUsed() && playVideoData.isPlayed()) {
					if (isFullScreen && isShowPTZTool) {
						VideoViewerLayout videoViewerLayout = (VideoViewerLayout) dragGridViewAdapter
								.getItem(oldCurrPosition);
						videoViewerLayout.hidePTZArrowTool();

					}

					scDevice.liveMute(playVideoData.getDvrId(),
							playVideoData.getChannel(), -1); // -1关闭声音
				}

				PlayVideoData playVideoData1 = mPlayVideoDataList
						.get(currPosition);

				// An open play type popup shows or hides its fluent button again for the newly
				// focused device.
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

					int volume = (isOpenAudio == true) ? 0 : -1;
					scDevice.liveMute(playVideoData1.getDvrId(),
							playVideoData1.getChannel(), volume); // 0打开该通道声音,-1可用于关闭视频音量
				}

				// The stop button shows the replay icon when the new slot still holds a played
				// channel that is not streaming.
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
			// Stores the reported count as the focused position as it is.
			currPosition = newCounts;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The inflater and container are kept for onConfigurationChanged; here the layout is
		// inflated without attaching, and the fragment framework adds the returned view.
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
		// The order below matters: the 36 slots must exist before initPageView hands the list to
		// every page, and the handler must exist before initDevice and initPageView pass it to the
		// device manager, the layout effects and the grid adapter.
		super.onActivityCreated(savedInstanceState);

		for (int i = 0; i < 36; i++) {
			PlayVideoData playVideoData = new PlayVideoData();
			mPlayVideoDataList.add(playVideoData);
		}
		initHandler();
		initDevice();
		initPageView();

		// Builds either the portrait or the landscape arrangement, depending on the current
		// orientation, around the pager just created.
		if (isOrientationPort()) {
			initPortView();
		}

		if (isOrientationLand()) {
			initLandView();
		}

		// isLiveToStop true makes a later onStop save and stop the streams.
		isOnLive = true;
		isLiveToStop = true;

		mLiveVideoViewerManager = new LiveVideoViewerManager(mLiveHandler);

		// Two start sources are handled in this order: a device login bundle first, then a
		// notification intent; both turn into onActivityResult calls.
		playVideoForDeviceLogined();

		playVideoByNotification();
	}

	@Override
	public void onResume() {		
		super.onResume();	
		// The observer may already have been added by onActivityResult, so it is added only when
		// isRegister is false.
		if(!isRegister) {
			mDataUpdater.registerObserver(mLiveVideoViewerManager);
			isRegister = true;
		}	

		// After a normal return, the saved session is restored one second later through message
		// 123, which calls restoreLiveStatus and then recolours the selected cell; a return from
		// the picker (isLiveToStop false) or a notification start skips it.
		if(isLiveToStop && !isPush) {
			if(mLiveHandler != null) {
				Message msg = mLiveHandler.obtainMessage();
				msg.what = 123;
				mLiveHandler.sendMessageDelayed(msg, 1000);
			}
			int currPage = liveViewPager.getCurrentItem();
			// The visible page is asked for a fresh layout, guarded against a page index outside
			// the list.
			if(currPage >= 0 && pageViews.size() > currPage) {
				MultiViewLayout multiViewLayout = pageViews.get(currPage);
				multiViewLayout.requestLayout();
			}			
		} else if(isPush) {
			isPush = false;
		}		

	}

	@Override
	public void onStop() {	
		// Skipped while a child activity started by this screen is on top, so streams and observer
		// stay as they are.
		if(isLiveToStop) {
			// Saving has to come first: stopAllLivePlay(true) clears the channel and played flags
			// that getAllPlayedInfo reads.
			saveLiveStatus();

			stopAllLivePlay(true);

			setAllVideoViewsToNormalScreen();

			dismissPopupWindow();

			mDataUpdater.unRegisterObserver(mLiveVideoViewerManager); 
			isRegister = false;	
		}		
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Cancels the relay timer so no scheduled task posts to the handler after destruction.
		if (relayStopTimer !=null) {
			relayStopTimer.cancel();
		}
		isOnLive = false;
		
		// Detaches the cells from every page, then empties the lists that hold pages, slots and
		// popup buttons.
		int size = pageViews.size();
		for(int i=0; i<size; i++) {
			MultiViewLayout multiViewLayout = (MultiViewLayout) pageViews.get(i);
			multiViewLayout.removeAllViews();
		}
		pageViews.clear();
		mPlayVideoDataList.clear();
		snapshotList.clear();
		recordList.clear();
		recordBtnList.clear();
		
		isLiveToStop = false;
		// Background threads and timer tasks test this field before posting, so setting it null
		// stops them from sending further messages.
		mLiveHandler = null;
		
		resideMenu = null;
		
		super.onDestroy();
	}

	/**
	 * Inflates the layout again into the container and rebuilds the views for the new orientation;
	 * the same pager, indicator and slot list are reused, so playback continues across the change.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		dismissPopupWindow();
		container.removeAllViews();
		// With attachToRoot true, inflate returns the container itself, so parentView now refers
		// to the container and findViewById searches the new layout inside it.
		parentView = this.inflater.inflate(R.layout.live, this.container, true);
	
		if (isOrientationPort()) {
			initPortView();
		} else {
			initLandView();
		}
		// The new layout starts with the PTZ panel closed, so the flag is reset to match.
		isShowPTZTool = false;
			
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Handles results from ChannelSetActivity and also internal play requests that other methods
	 * build as intents: request 3 with result 2 plays into a given cell, and result 4 plays all
	 * channels of a device.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent it) {

		super.onActivityResult(requestCode, resultCode, it);
		if(!isRegister) {
			mDataUpdater.registerObserver(mLiveVideoViewerManager);
			isRegister = true;
		}	
		// In portrait, a return closes the PTZ panel and shows the channel text again.
		if(isOrientationPort() && isShowPTZTool){
			if(mCloudLayout != null)
				mCloudLayout.setVisibility(View.GONE);
			if(msgText != null)
				msgText.setVisibility(View.VISIBLE);
			isShowPTZTool = false;
		}
		isLiveToStop = true;
		if(it != null) {	
			Bundle bundle = it.getExtras();
			boolean isFavorite = bundle.getBoolean("isFavorite");
			String deviceName = bundle.getString("devicename");
			int channel = bundle.getInt("channel");
			// -1 when no "playtype" extra is present; progressPlayVideo then picks 2 for devices
			// of type 2 and 1 for all others.
			int streamType = bundle.getInt("playtype", -1);
			// Converts the cell number in the bundle to an absolute slot; "view" 1 with
			// currPageIndex 4 gives slot 5. A bundle without "view" gives cell 0.
			int previousView = bundle.getInt("view") + currPageIndex;
			// A favorite result plays the stored favorite list; any other result plays one channel
			// or all channels of the named device.
			if(isFavorite) {
				progressFavoriteListPlay();	
			} else {
				progressPlayVideo(streamType, deviceName, requestCode, resultCode, previousView, channel);	
			}

			// PTZ arrows on the focused cell appear only while the panel is on, the slot is
			// streaming and the page is scaled to full.
			MultiViewLayout multiViewLayout = pageViews.get(liveViewPager.getCurrentItem());
			VideoViewerLayout videoViewLayout = multiViewLayout.obtainView(currPosition);
			PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
			if(isShowPTZTool){
				if(playVideoData.isUsed() && multiViewLayout.isScaledToFull()){
					videoViewLayout.showPTZArrowTool();
				}
			}else{
				videoViewLayout.hidePTZArrowTool();
			}
			// The stop-all icon is refreshed after the new stream state is known.
			if (checkCurrPageVideoViewIsPause()) {
				liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn_replay);
			} else {
				liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn);
			}
		}			
	}

	public void setPlayVideoBundle(Bundle playVideoBundle) {
		this.playVideoBundle = playVideoBundle;
	}

	public void playVideoForDeviceLogined() {
		// A non-empty "name" clears the saved session, so the delayed restore cannot override it,
		// and then plays all channels of that device through result code 4.
		if (playVideoBundle != null) {
			String name = playVideoBundle.getString("name");
			if (name != null && !name.equalsIgnoreCase("")) {
				cleanSharedPreferences();
				Intent intent = new Intent();
				Bundle data = new Bundle();
				data.putString("devicename", name);
				data.putInt("channel", 0);
				intent.putExtras(data);
				onActivityResult(4, 4, intent);
			}
			// Cleared so the login bundle is played only once.
			playVideoBundle = null;
		}
	}

	public void setPushIntent(Intent intent) {
        this.pushIntent = intent;
    }

	public void playVideoByNotification() {
		// Only intents whose extras carry "push" true are handled. Page 0 and its first cell get
		// focus, and the notified channel plays in cell 0.
		if(pushIntent != null) {
			Bundle bundle = pushIntent.getExtras();
			if(bundle != null) {				
				isPush = bundle.getBoolean("push", false);
				if(isPush) {
					int alarmIndex = bundle.getInt("alarmindex", -1);
					liveViewPager.setCurrentItem(0);
					pageViews.get(0).videoViewClick(0);				
					Intent it = new Intent();
					Bundle data = new Bundle();
					String deviceName = bundle.getString("devicename");
					data.putString("devicename", deviceName);
					int channel = bundle.getInt("channel");
					// getInt returns 0 when "channel" is absent, so a missing channel plays
					// channel 0 in cell 0; only an explicit negative value plays all channels of
					// the device.
					if(channel >= 0) {						
						data.putInt("channel", channel);	
						data.putInt("view", 0);						
						it.putExtras(data);					
						onActivityResult(3, 2, it);

						if(mLiveHandler != null) {
							Message msg = mLiveHandler.obtainMessage();
							msg.what = 126;
							mLiveHandler.sendMessageDelayed(msg, 500);
						}

					} else {
						it.putExtras(data);						
						onActivityResult(4, 4, it);
					} 
					// Cancels every system notification whose stored device name and channel
					// match, using the device name as tag and the stored alarm index as id.
					if(alarmIndex != -1) {
						for(NotificationService.NotificationInfo notificationInfo : NotificationService.mNotificationInfoList) {
							if(notificationInfo.deviceName.equals(deviceName) && notificationInfo.channel == channel) {
								((NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(deviceName, notificationInfo.alarmIndex);	
							}
						}												
					}	
				}
			} 			
		}
	}

	public void setTouchDown(float x){
		rawX = x;
	}

	public void setTouchUp(float x){
		// A movement under 5 px counts as a tap. A tap shows the landscape menu and restarts its
		// 8000 ms hide timer, message 124; earlier pending hides are removed first so only the
		// newest delay counts.
		int pointX = (int) x;
		if (Math.abs(pointX - rawX) < 5) {
			if(!liveViewMenu_land.isShown()){
				liveViewMenu_land.setVisibility(View.VISIBLE);
			}
			if(mLiveHandler != null){
				mLiveHandler.removeMessages(124);
				Message msg = mLiveHandler.obtainMessage();
				msg.what = 124;
				mLiveHandler.sendMessageDelayed(msg, 8000);
			}
		}
	}

	public void onClickPass(View v){
		// Dispatches three landscape controls: the preset dialog, the PTZ speed dialog, and the
		// same cloud toggle the toolbar uses.
		if (v.getId() == R.id.cloudset_btn_layout_land) { 
			PTZsetDialog();
		}
		else if(v.getId() == R.id.live_cloud_speex_layout_land){
			PTZspeexDialog();
		}
		else if(v.getId() == R.id.liveplaycloud_layout_land){
			toolBarBtnonClickListener.onClick(v);
		}
	}

	//获取一路设备
	public void getOneChannel(){
		// isLiveToStop false keeps onStop from stopping streams while the picker is on top. The
		// picker gets the active channels from getAllStopInfo; its result arrives with request
		// code 2, and progressPlayVideo plays a single channel into the focused slot.
		isLiveToStop = false; 

		int requestCode = 2;
		int fetchDevice = 1;
		final Intent mainIntent = new Intent(getActivity(), ChannelSetActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("fetchDevice", fetchDevice);
		bundle.putInt("requestCode", requestCode);
		String data = getAllStopInfo();
		bundle.putString("dataList", data);
		mainIntent.putExtras(bundle);
		startActivityForResult(mainIntent, requestCode);
	}

	public Handler getHandler() {
		return mLiveHandler;
	}

	/**
	 * Finds the slot whose dvrId, channel and flag all match. The flag is the start time stamped
	 * by playVideoAfterStopPreVideo, so a callback from an older start of the same channel finds
	 * no slot after a restart. Returns the first match, or -1 when none matches.
	 */
	public int getRenderView(int dvrId, int channel, long flag) {
		int view = -1;
		int size = mPlayVideoDataList.size();
		for (int i = 0; i < size; i++) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
			if (playVideoData.getChannel() == channel
					&& playVideoData.getDvrId() == dvrId
					&& playVideoData.getFlag() == flag) {
				view = i;
				break;
			}
		}
		return view;
	}

	public void startRender(PlayVideoData object) {

		// Render requests are ignored once the fragment has been destroyed.
		if (!isOnLive) {
			return;
		}

		if (object != null) {
			PlayVideoData data = object;
			int view = getRenderView(data.getDvrId(), data.getChannel(),
					data.getFlag());
			// Only slots on the visible page are drawn; with currPageIndex 8 and showViews 4 that
			// is slots 8 to 11. The slot must also be streaming and marked successful by message
			// 15.
			if (view != -1 && view >= currPageIndex && view < (currPageIndex + showViews)) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(view);
				if (playVideoData.isUsed()) {
					if (playVideoData.isPlaySuccessful()) {
						VideoViewerLayout videoViewerLayout = (VideoViewerLayout)dragGridViewAdapter.getItem(view);

						videoViewerLayout.videoViewerDraw();
					}
				}
			}
		}

	}

	/**
	 * 检查该通道是否已经在播放
	 * 
	 * @param name
	 * @param channel
	 * @return
	 */
	public boolean getUsedDeviceChannel(String name, int channel) {
		// Only slots 0 to 3 are examined, whatever the page or view count, and the comparison uses
		// the device name that the device manager holds for the slot's dvrId.
		for (int i = 0; i < 4; i++) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
			if (playVideoData.isUsed()) {
				EyeHomeDevice dev = devManager
						.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
				if (channel == playVideoData.getChannel()
						&& name.equals(dev.getDeviceName())) {
					return true;
				}
			}
		}
		return false;
	}

	public void setAllViewPageScrolling(boolean isViewPageScrolling) {
		// Passes the scrolling state to every page, not only the visible one.
		int size = pageViews.size();
		for(int i=0; i<size; i++) {
			MultiViewLayout currPageView = (MultiViewLayout) pageViews.get(i);
			currPageView.setViewPageScrolling(isViewPageScrolling);
		}
	}

	private void initHandler() {
		// Created once; the same handler is handed to the device manager, the grid adapter, the
		// pages and the layout effects.
		if (mLiveHandler == null)
			mLiveHandler = new ProcessHandler(this);
	}

	private void initDevice() {
		// Each singleton is fetched only on the first call. SCDevice.init runs once, and the
		// DataUpdater is given to SCDevice before onResume registers the viewer manager on it.
		if (null == devManager) {
			devManager = DevicesManager.getInstance(getActivity());
			devManager.setPlayHandler(mLiveHandler);
		}

		if (scDevice == null) {
			scDevice = SCDevice.getInstance();
			scDevice.init();
		}
		if (timerTaskManager == null) {
			timerTaskManager = TimerTaskManager.getInstance();
		}

		if (mDataUpdater == null) {
			mDataUpdater = DataUpdater.getInstance();
			scDevice.setDataUpdater(mDataUpdater);
		}
		if (mDBhelper == null) {
			mDBhelper = DBhelper.getInstance(getActivity());
		}
		if (mLayoutEffectManager == null) {
			mLayoutEffectManager = new LayoutEffectManager();
			mLayoutEffectManager.init(mLiveHandler, getActivity());
		}
	}

	private void initPageView() {
		pageViews = new ArrayList<MultiViewLayout>();
		// The grid adapter gets the plus-button touch listener and the handler; every page built
		// later shares it.
		dragGridViewAdapter = new DragGridViewAdapter(getActivity(),
				onLivePlusImageBtnTouchListener, mLiveHandler);
		liveViewPager = new VideoViewPager(getActivity());
		mIndicator = new IconPageIndicator(getActivity());
		// Replaces the private mScroller field of ViewPager with a FixedScroller through
		// reflection. If the field cannot be found or set, the exception is ignored and the pager
		// keeps its default scroller.
		try {
			Field mScroller;
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			Interpolator sInterpolator = new AccelerateDecelerateInterpolator();
			FixedScroller scroller = new FixedScroller(
					liveViewPager.getContext(), sInterpolator);
			mScroller.set(liveViewPager, scroller);
		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
		// The pager receives pageViews while it is still empty; the adapter constructor then fills
		// that same list, so both see the pages.
		liveViewPager.initVideoPageView(pageViews);
		mLiveViewPageAdapter = new LiveViewPageAdapter(this);
		liveViewPager.setAdapter(mLiveViewPageAdapter);
		mLiveViewPageAdapter.notifyDataSetChanged();
		mIndicator.setViewPager(liveViewPager);
		mIndicator.notifyDataSetChanged();
		mIndicator.setOnPageChangeListener(new LivePageChangeListener());
		liveViewPager.setCurrentItem(0);
	}

	private int getPageViews(int playVideoCount) {
		// Maps a channel count to a grid size: 0 to 4 gives 4, 5 to 6 gives 6, 7 to 8 gives 8,
		// exactly 9 gives 9, and more than 9 gives 16. For example 7 channels give an 8-cell page;
		// a negative count keeps the default 4.
		int views = 4;
		if (0 <= playVideoCount && playVideoCount <= 4) {
			views = 4;
		} else if (4 < playVideoCount && playVideoCount <= 6) {
			views = 6;
		} else if (6 < playVideoCount && playVideoCount <= 8) {
			views = 8;
		} else if (8 < playVideoCount && playVideoCount <= 9) {
			views = 9;
		} else if (playVideoCount > 9) {
			views = 16;
		}
		return views;
	}

	private boolean isOrientationPort()
	{
		return this.getResources().getConfiguration().orientation ==Configuration.ORIENTATION_PORTRAIT;
	}

	private boolean isOrientationLand()
	{
		return this.getResources().getConfiguration().orientation ==Configuration.ORIENTATION_LANDSCAPE;
	}

	private void initPortView() {
		// A view can have only one parent, so the shared pager and indicator are first removed
		// from the landscape containers; adding them while still attached there would throw.
		if(liveViewPager_layout_land != null){
			liveViewPager_layout_land.removeAllViews();
		}
		if(liveViewPageIndicator_layout_land != null){
			liveViewPageIndicator_layout_land.removeAllViews();
		}
		liveViewPager_layout = (FrameLayout)parentView.findViewById(R.id.pager_layout);
		// Measures the pager area once, after the first layout pass. The listener stays
		// registered, but the check on mViewPageWidthPort keeps it from running its body again.
		if(mViewPageWidthPort == 0)
		{
			ViewTreeObserver vto = liveViewPager_layout.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					if (mViewPageWidthPort == 0) {
						mViewPageWidthPort = liveViewPager_layout.getMeasuredWidth();
						mViewPageHeightPort = liveViewPager_layout.getMeasuredHeight();
						setViewPagePortWidthAndHeight();
					}
				}
			});
		}
		else
		{
			setViewPagePortWidthAndHeight();
		}
		 liveViewPager_layout.addView(liveViewPager);
		liveViewPageIndicator_layout_port = (LinearLayout)parentView.findViewById(R.id.indicator_layout_port);
		 liveViewPageIndicator_layout_port.addView((View) mIndicator);
		 // Portrait-only parts: head bar listeners and closing any popups left open, then the
		 // toolbar is rebuilt.
		 initHeadListener();
		 restoreSnapshotMenuState();
		 restoreRecordMenuState();
		 restorePlayTypeMenuState();
		
		 initPlayTool();
	}

	private void setViewPagePortWidthAndHeight()
	{
		// Makes the pager area a square of the smaller measured side; a 1080 by 1300 area becomes
		// 1080 by 1080.
		if(isOrientationPort()){
			if(mViewPageWidthPort > mViewPageHeightPort){
				liveViewPager_layout.getLayoutParams().width = mViewPageHeightPort;
				liveViewPager_layout.getLayoutParams().height = mViewPageHeightPort;
			}else{
				liveViewPager_layout.getLayoutParams().width =  mViewPageWidthPort;
				liveViewPager_layout.getLayoutParams().height = mViewPageWidthPort;
				
			}
			liveViewPager_layout.requestLayout();
		}
	}

	private void initLandView() {
		// Landscape sizing comes from the full display size, not from a measured container.
		final DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		mViewPageWidthLand = metric.widthPixels; 
		mViewPageHeightLand = metric.heightPixels;
		// The pager and indicator are taken out of the portrait containers before being added to
		// the landscape ones.
		if(liveViewPager_layout != null){
			liveViewPager_layout.removeAllViews();
		}
		if(liveViewPageIndicator_layout_port != null){
			liveViewPageIndicator_layout_port.removeAllViews();
		}
		liveViewMenu_land = (RelativeLayout)parentView.findViewById(R.id.liveview_menu_land);
		liveViewPager_layout_land = (LinearLayout)parentView.findViewById(R.id.liveview_pager_land);
		if(mLand == 0)
		{
			ViewTreeObserver vto = liveViewPager_layout_land.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
				
					if ( mLand == 0) {
						mLand = liveViewPager_layout_land.getMeasuredWidth();
						setViewPageLandWidthAndHeight();
					}
				}
			});
		}
		else{
			setViewPageLandWidthAndHeight();
		}
		liveViewPager_layout_land.addView(liveViewPager);
		mLiveViewPageAdapter.notifyDataSetChanged();
		liveViewPageIndicator_layout_land = (LinearLayout)parentView.findViewById(R.id.liveview_menu_indicator_land);
		 liveViewPageIndicator_layout_land.addView((View) mIndicator);
		 // The landscape menu is hidden by message 124 after 8000 ms unless a tap restarts the
		 // delay.
		 if(mLiveHandler != null){
				mLiveHandler.removeMessages(124);
				Message msg = mLiveHandler.obtainMessage();
				msg.what = 124;
				mLiveHandler.sendMessageDelayed(msg, 8000);
			}
		 restoreSnapshotMenuState();
		 restoreRecordMenuState();
		 restorePlayTypeMenuState();
		 		
		   initPlayTool();

	}

	private void setViewPageLandWidthAndHeight()
	{
		// For a 1920 by 1080 display the ratio is 0.5625, below 0.75, so the area becomes 1440 by
		// 1080; for 1024 by 800 the ratio is 0.78, so it becomes 1024 by 768.
		if(isOrientationLand()){
			// keep a 4:3 video area inside the screen
			if((float)mViewPageHeightLand/mViewPageWidthLand < 3.0/4){
				liveViewPager_layout_land.getLayoutParams().width = mViewPageHeightLand*4/3;
				liveViewPager_layout_land.getLayoutParams().height = mViewPageHeightLand;
			}else{
				liveViewPager_layout_land.getLayoutParams().height =  mViewPageWidthLand*3/4;
				liveViewPager_layout_land.getLayoutParams().width = mViewPageWidthLand;
				
			}
			liveViewPager_layout_land.setGravity(Gravity.CENTER);
		}
		// The layout request runs even when the orientation is not landscape, which then leaves
		// the size unchanged.
		liveViewPager_layout_land.requestLayout();
	}

	private void initHeadListener() {
		mHead = (HeadLayout) parentView.findViewById(R.id.live_head);
		int nextStr = R.drawable.live_add_channel;
		// The right head button opens DeviceAddActivity.
		mHead.next_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
         
				Intent intent = new Intent();
				intent.setClass(LiveActivity.this.getActivity(),
						DeviceAddActivity.class);
				startActivity(intent);

			}
		});
		mHead.setTitle(R.string.home, R.string.liveplaytitle, nextStr);
		mHead.undo_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setBackgroundResource(R.color.transparent);
				// The reside menu is fetched from the hosting activity on first use, which
				// requires that activity to be a MainActivity; popups are closed and the menu gets
				// this screen's handler before it opens.
				if (resideMenu == null) {
					resideMenu = ((MainActivity) getActivity()).getResideMenu();
				}
				dismissPopupWindow();
				resideMenu.setmHandler(mLiveHandler);
				resideMenu.openMenu(R.drawable.menu_live);
				v.setBackgroundResource(R.drawable.title_button_layout_selector);
			}
		});
	}

	private void initPlayTool() {
		// Rebuilds the toolbar for the current layout; it runs on every orientation setup, so all
		// references are looked up again in parentView.
		mLiveTooLBarLayout = (LinearLayout)parentView.findViewById(R.id.live_tool_bar);	
		toolLayoutsList.clear();
		mLivePlayStopLayout = (LinearLayout)parentView.findViewById(R.id.liveplaystop_layout);
		toolLayoutsList.add(mLivePlayStopLayout);
		liveplayStopBtn = (ImageView)parentView.findViewById(R.id.liveplaystop);
		mLivePlayStopAllLayout = (LinearLayout)parentView.findViewById(R.id.liveplayallstop_layout);		
		toolLayoutsList.add(mLivePlayStopAllLayout);
		liveplayStopAllBtn = (ImageView)parentView.findViewById(R.id.liveplaystopall);
		mLivePlaySoundLayout = (LinearLayout)parentView.findViewById(R.id.liveplaysound_layout);
		toolLayoutsList.add(mLivePlaySoundLayout);
		isOpenAudio = false;
		liveplaySoundBtn = (ImageView)parentView.findViewById(R.id.liveplaysound);
		mLiveScreenShottopLayout = (LinearLayout)parentView.findViewById(R.id.liveplayscreenshot_layout);
		toolLayoutsList.add(mLiveScreenShottopLayout);
		mLivePlayRecordLayout = (LinearLayout)parentView.findViewById(R.id.liveplaysrecord_layout);
		toolLayoutsList.add(mLivePlayRecordLayout);
		mLiveListLayout = (LinearLayout)parentView.findViewById(R.id.liveplaylist_layout);
		toolLayoutsList.add(mLiveListLayout);
		mLivePlayCloudLayout = (LinearLayout)parentView.findViewById(R.id.liveplaycloud_layout);
		mLivePlayCloudLandLayout = (LinearLayout)parentView.findViewById(R.id.liveplaycloud_layout_land);
		mLivePlayTypeLayout = (LinearLayout)parentView.findViewById(R.id.playtype_layout);
		toolLayoutsList.add(mLivePlayCloudLayout);
		mCloudLayout = (LinearLayout)parentView.findViewById(R.id.liveplay_cloudtool);
		mLiveViewModeLayout = (LinearLayout)parentView.findViewById(R.id.viewsmode_layout);
		toolLayoutsList.add(mLiveViewModeLayout);
		toolLayoutsList.add(mLivePlayTypeLayout);
		mLiveFavoriteLayout = (LinearLayout)parentView.findViewById(R.id.favorite_layout);
		toolArrowLeftBtn = (ImageView)parentView.findViewById(R.id.device_arrow_left_btn);
		toolArrowRightBtn = (ImageView)parentView.findViewById(R.id.device_arrow_right_btn);
		

		// The toolbar container is emptied before the buttons are placed again, either in the
		// portrait pager or directly in the row.
		mLiveTooLBarLayout.removeAllViews();
		
		playToolBarSize = toolLayoutsList.size();
		
		// Portrait places the buttons on a two-page pager. With nine buttons, page one holds stop,
		// stop all, sound, snapshot, record, list and cloud plus the right arrow, and page two
		// holds the left arrow, view mode, play type and padding cells.
		if(isOrientationPort()){
			viewList.clear();
			mToolBarViewPager = new ViewPager(getActivity());
			try {
				Field mScroller;
				mScroller = ViewPager.class.getDeclaredField("mScroller");
				mScroller.setAccessible(true);
				Interpolator sInterpolator = new AccelerateDecelerateInterpolator();
				FixedScroller scroller = new FixedScroller(mToolBarViewPager.getContext(), sInterpolator);
				mScroller.set(mToolBarViewPager, scroller);
			} catch (NoSuchFieldException e) {
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			}
			android.view.ViewGroup.LayoutParams layoutParams = new android.view.ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			LinearLayout view1 = new LinearLayout(getActivity());
			view1.setLayoutParams(layoutParams);
			LinearLayout view2 = new LinearLayout(getActivity());
			view2.setLayoutParams(layoutParams);
			
			viewList.add(view1);
			viewList.add(view2);
			
			if(playToolBarSize > 6){
				LinearLayout layout;
				for(int i=0; i<7; i++){
					layout = toolLayoutsList.get(i);
					layout.setVisibility(View.VISIBLE);
					view1.addView(layout);
				}
			}
			
			// The right arrow is placed unless there are exactly seven buttons.
			if(playToolBarSize != 7){
				toolArrowRightBtn.setVisibility(View.VISIBLE);
				view1.addView(toolArrowRightBtn);
			}
			if(playToolBarSize > 6){
				LinearLayout layout;
				toolArrowLeftBtn.setVisibility(View.VISIBLE);
				view2.addView(toolArrowLeftBtn);
				for(int i=7; i<playToolBarSize; i++){
					layout = toolLayoutsList.get(i);
					layout.setVisibility(View.VISIBLE);
					view2.addView(layout);
				}
				// With nine buttons this is 2, so 7 - 2 = 5 empty weight-1 cells follow them.
				int size2 = playToolBarSize - 7;
				if(size2 > 0){
					// pad the second page with empty cells so buttons keep their width
					for(int i=0; i<7-size2; i++){
						LinearLayout vLayout = new LinearLayout(getActivity());
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT,1);
						vLayout.setLayoutParams(params);
						view2.addView(vLayout);
					}
				}
			}
			// Serves the two fixed toolbar pages by index; each object is the page view itself, so
			// isViewFromObject is an identity check.
			PagerAdapter pagerAdapter = new PagerAdapter() {

				@Override
				public boolean isViewFromObject(View arg0, Object arg1) {
					return arg0 == arg1;
				}

				@Override
				public int getCount() {
					return viewList.size();
				}

				@Override
				public void destroyItem(ViewGroup container, int position,
						Object object) {
					container.removeView((View) viewList.get(position));
				}

				@Override
				public int getItemPosition(Object object) {
					return super.getItemPosition(object);
				}

				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					container.addView((View) viewList.get(position));
					return viewList.get(position);
				}
			};
			mToolBarViewPager.setAdapter(pagerAdapter);
			mLiveTooLBarLayout.addView(mToolBarViewPager);
		}
		else{
			// Landscape puts every button in one visible row.
			mLiveTooLBarLayout.setVisibility(View.VISIBLE);
			LinearLayout layout;
			for(int i=0; i<playToolBarSize; i++){
				layout = toolLayoutsList.get(i);
				layout.setVisibility(View.VISIBLE);
				mLiveTooLBarLayout.addView(layout);
			
			}
		}
		
		mLiveTooLBarLayout.requestLayout();
		
		// The text view and the explorer layout are found again because the layout may have been
		// re-inflated.
		msgText = (TextView)parentView.findViewById(R.id.liveplay_msg_textview);
		toolbar_explorerLayout = (RelativeLayout)parentView.findViewById(R.id.toolbar_explorer);
		
		mLivePlayStopLayout.setOnClickListener(toolBarBtnonClickListener);
		mLivePlayStopAllLayout.setOnClickListener(toolBarBtnonClickListener);
		mLiveScreenShottopLayout.setOnClickListener(toolBarBtnonClickListener);
		mLivePlayRecordLayout.setOnClickListener(toolBarBtnonClickListener);
		mLiveListLayout.setOnClickListener(toolBarBtnonClickListener);
		mLivePlayCloudLayout.setOnClickListener(toolBarBtnonClickListener);
		// The landscape cloud button may be absent from the current layout, hence the null check.
		if(mLivePlayCloudLandLayout != null){
			mLivePlayCloudLandLayout.setOnClickListener(toolBarBtnonClickListener);
		}
		mLiveViewModeLayout.setOnClickListener(toolBarBtnonClickListener);
		mLivePlayTypeLayout.setOnClickListener(toolBarBtnonClickListener);
	    mLiveFavoriteLayout.setOnClickListener(toolBarBtnonClickListener);
	    // The arrow buttons exist only to page the portrait toolbar, so they get the listener only
	    // there.
	    if(isOrientationPort()){
	    	toolArrowLeftBtn.setOnClickListener(toolBarBtnonClickListener);
	    	toolArrowRightBtn.setOnClickListener(toolBarBtnonClickListener);
	    }
	    
		mLivePlaySoundLayout.setOnClickListener(toolBarBtnonClickListener);
		// isOpenAudio was set to false a few lines above, so a rebuilt toolbar always starts with
		// the sound-off icon.
		if (!isOpenAudio) {
			liveplaySoundBtn.setBackgroundResource(R.drawable.sound_off);		
		} else {
			liveplaySoundBtn.setBackgroundResource(R.drawable.sound_on);
		}
		

	}

	private void getAllChannel(){
		// Like getOneChannel, but with request code 4 and without the active channel list; its
		// results play either all channels of a device (result 4) or one channel into the chosen
		// cell without stopping duplicates.
		isLiveToStop = false;
		int fetchDevice = 1; 
		int requestCode = 4;
		final Intent mainIntent = new Intent(getActivity(), ChannelSetActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("fetchDevice", fetchDevice);
		bundle.putInt("requestCode", requestCode);
		mainIntent.putExtras(bundle);
		startActivityForResult(mainIntent, requestCode);
	}

	private void progressPlayVideo(int streamType, String deviceName, int requestCode, int resultCode, int previousView, int channel) {		
		EyeHomeDevice eDevice = devManager.getEyeHomeDeviceByDevName(deviceName);		
		// No stream type given: 2 for devices whose type is 2, otherwise 1. A device name that is
		// not found plays nothing.
		if(-1 == streamType){
			if(eDevice != null && eDevice.getDeviceType() == 2) {
				streamType = 2;
			} else {
				streamType = 1;
			}
		}
		if(eDevice != null) {
			// Resizes the grid to fit the device. For 12 channels, showViews becomes 16, pages is
			// ceil(32 / 16) = 2 and totalViews 32; slots 0 to 11 are filled, and all of them start
			// because they fit on the first page.
			if(resultCode == 4) { //播放所有通道
				int count = eDevice.getChannelNum();
				oldPage = 0;
				showViews = getPageViews(count);
				oldShowViews = showViews;
				// Pages per view count: 4 gives 8, 6 gives 6, 8 gives 4, 9 gives 4 and 16 gives 2,
				// so totalViews is 32 or 36 and never exceeds the 36 slots nor the 8 pages built
				// at start.
				pages = (int) Math.ceil(32.0F / showViews);
				totalViews = showViews * pages;
				currPageIndex = 0;		
				setAllVideoViewsToNormalScreen();
				mLiveViewPageAdapter.resetViewPage(showViews);
				mLiveViewPageAdapter.notifyDataSetChanged();
				mIndicator.notifyDataSetChanged();
				if(liveViewPager.getCurrentItem() != 0) {
					liveViewPager.setCurrentItem(0);
				}	
				// More channels than slots in the new layout are cut to totalViews.
				if(count > totalViews) {
					count = totalViews;
				}		
				int showVideos = showViews;
				if(count < showViews) {
					showVideos = count;
				}			

				// Slots above the channel count are stopped and cleared, so nothing from the
				// earlier layout keeps playing.
				for(int pos = count; pos < totalViews; pos++) {
					stopPreVideoView(pos, false);
				}

				for(int pos = 0; pos < count; pos++) {                      
					if(pos < showVideos) { //全部显示
						playVideoAfterStopPreVideo(pos, deviceName, pos, true, true, streamType);                                                        
					} else {
						// Slots past the first page are recorded with device and channel but
						// started with isPlay false, which does not start a stream; they start
						// when a page scroll or a mode change replays them.
						playVideoAfterStopPreVideo(pos, deviceName, pos, false, false, streamType); 
					}
				}	
				liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn);
				liveplayStopBtn.setBackgroundResource(R.drawable.livestopbtn);				
			} else if (resultCode == 2){ //resultCode 2播放一路
				// Request 3 is the internal replay or notification path and also stops the same
				// channel in another slot; request 4 plays into the chosen cell without that
				// check; any other request code plays into the focused slot.
				if(requestCode == 3) {
					playVideoAfterStopPreVideo(previousView, deviceName, channel, true, true, streamType);
				} else if (requestCode == 4){
					playVideoAfterStopPreVideo(previousView, deviceName, channel, true, false, streamType);
				} else {
					playVideoAfterStopPreVideo(currPosition, deviceName, channel, true, true, streamType);
					previousView = currPosition;
				}
				//对播放全部按钮样式进行更改
				liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn);
				// The single-stop icon is reset only when the played slot is the focused one.
				if(previousView == currPosition) {
					liveplayStopBtn.setBackgroundResource(R.drawable.livestopbtn);
				}				
			}    
		}			
	}

	private void progressFavoriteListPlay() {
		// 更新显示view的数目
		EyeHomeDevice[] devices = devManager.getAllDevices();
		// No devices or no stored favorites leaves the screen as it is.
		if (devices == null || devices.length <= 0) {
			return;
		}
		List<ChildInfo> childInfos = mDBhelper.loadFavoriteChannels(devices);
		if (childInfos == null) {
			return;
		}
		int listSize = childInfos.size();
		oldPage = 0;
		// The same layout computation as the all-channels case, driven by the favorite count; 5
		// favorites give 6 cells on 6 pages, 36 slots in all.
		showViews = getPageViews(listSize);
		oldShowViews = showViews;
		pages = (int) Math.ceil(32.0F / showViews);
		totalViews = showViews * pages;
		currPageIndex = 0;

		setAllVideoViewsToNormalScreen();
		mLiveViewPageAdapter.resetViewPage(showViews);
		mLiveViewPageAdapter.notifyDataSetChanged();
		mIndicator.notifyDataSetChanged();

		if (liveViewPager.getCurrentItem() != 0) {
			liveViewPager.setCurrentItem(0);
		}

		// 播放当前列表
		listSize = listSize > totalViews ? totalViews : listSize;
		int playViews = showViews > listSize ? listSize
				: showViews;
		// 停播
		for (int i = listSize; i < totalViews; i++) {
			stopPreVideoView(i, false);
		}

		// 播放当前收藏列表
		for (int i = 0; i < listSize; i++) {
			ChildInfo childInfo = childInfos.get(i);
			EyeHomeDevice eDevice = devManager
					.getEyeHomeDeviceByDevName(childInfo.getDeviceName());
			// Each favorite gets type 2 on devices of type 2 and type 1 otherwise.
			int streamType = 1;
			if(eDevice != null && eDevice.getDeviceType() == 2) {
				streamType = 2;
			}
			// The first favorite whose device is no longer known ends the method: later favorites
			// are not played and the icons below are not reset.
			if (eDevice == null) {
				return;
			}
				
			if (i < playViews)
				playVideoAfterStopPreVideo(i,
						childInfo.getDeviceName(), childInfo.getChannel(),
						true, true,streamType);
			else
				playVideoAfterStopPreVideo(i, childInfo.getDeviceName(),
						childInfo.getChannel(), false, false,streamType);
		}
		liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn);
		liveplayStopBtn.setBackgroundResource(R.drawable.livestopbtn);
	}

	private void playVideo(String deviceName, int channel, int position) {
		// Takes a cell number on the visible page and rejects anything outside 0 to showViews - 1;
		// request 3 with result 2 makes onActivityResult add currPageIndex.
		if(position >= 0 && position < showViews) {
			Intent intent = new Intent(); 
			Bundle bundle = new Bundle();
			bundle.putString("devicename", deviceName);
			bundle.putInt("channel", channel);
			bundle.putInt("view", position);
			intent.putExtras(bundle);		
			onActivityResult(3, 2, intent);
		}
	}

	private void checkAndStopSameVideoView(String deviceName, int channel) {
		int size = mPlayVideoDataList.size();
		// Stops the first slot that already shows this device and channel, so one channel plays in
		// at most one slot. The caller has just set the target slot's channel to -1, so the target
		// itself never matches.
		for (int i = 0; i < size; i++) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
			if (playVideoData.getChannel() == channel
					&& playVideoData.getDeviceName()
							.equalsIgnoreCase(deviceName)) {
				stopPreVideoView(i, false);
				break;
			}
		}

	}

	/**
	 * Runs on a worker thread started by playVideoAfterStopPreVideo. With isPlay true, it marks
	 * the slot used, asks the handler to show the channel text (message 127), waits for the device
	 * login and then starts the stream with the slot's flag.
	 */
	private void handleLiveStart(String deviceName, int channel, int view,
			boolean isPlay, int streamType) {
		EyeHomeDevice dev = devManager
				.getEyeHomeDeviceByDevName(deviceName);
		// The slot keeps the dvrId even when isPlay is false, so a later lookup of its device
		// still works.
		int dvrId = dev.getDvrId();
		PlayVideoData playVideoData = mPlayVideoDataList.get(view);
		if (playVideoData != null) {
			playVideoData.setPlaySuccessful(false);
		}
		playVideoData.setDvrId(dvrId);
		if (isPlay) {
			playVideoData.setUsed(true);
			if (mLiveHandler != null) {
				Message message = mLiveHandler.obtainMessage();
				message.what = 127;
				Bundle data = new Bundle();
				data.putInt("view", view);
				message.setData(data);
				mLiveHandler.sendMessage(message);
			}
		}
		// 如果是要停止，则直接返回，不登录了
		if (isPlay) {
			// Polls the login state every 500 ms. The loop ends either after login or when the
			// slot is no longer used because a stop released it in the meantime.
			while (!dev.isLogined()) {// 如果未登录，等待登录后开启视频
				if (!playVideoData.isUsed()) {// 如果不需要播放了，则返回
					return;
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {

				}
			}

			// The flag sent here is what getRenderView later matches, so callbacks belong to this
			// start only.
			scDevice.liveStart(dvrId, channel, streamType, playVideoData.getFlag());
			playVideoData.setStreamType(streamType);
			// Only the focused slot gets an audio state: 0 when sound is on, -1 otherwise.
			if (view == currPosition) {
				int mute = -1;
				if (isOpenAudio) {
					mute = 0;
				}
				scDevice.liveMute(dvrId, channel, mute);
			}
		}
	}

	private void checkUserAuthority(EyeHomeDevice dev, int view, int dvrId,
			int channel, PlayVideoData playVideoData) {
		// Runs only while the device has no stored rights. It polls getUserRight up to ten times,
		// 500 ms apart, and stops early when the slot is released. Rights with UserPreview 0 hide
		// the cell, toast the refusal and release the slot.
		if (dev.getUsrRight() == null) {
			UserRightParam right = getUserRight(dev.getDvrId());
			int count = 0;
			while (count != 10) {
				count++;
				if (right != null) {
					dev.setUsrRight(right);
					// 有预览权限
					if (right.UserPreview != 0) {
						return;
					} else {// 没有预览权限，则显示该view，提示无权限
						toastHideVideoView(view);
						toastUserAuthorized();
						playVideoData.setLoading(false);
						playVideoData.setUsed(false);

						return;
					}
				} else {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {

					}

					if (!playVideoData.isUsed()) {
						return;
					}
					right = getUserRight(dev.getDvrId());
				}
			}
			// Ten failed tries post message 128, which shows a connection failure and stops and
			// clears the slot.
			if (count == 10) { // 获取用户权限失败
				if (mLiveHandler != null) {
					Message message = mLiveHandler.obtainMessage();
					message.what = 128;
					Bundle data = new Bundle();
					data.putInt("view", view);
					data.putInt("dvrId", dvrId);
					data.putInt("channel", channel);
					message.setData(data);
					mLiveHandler.sendMessage(message);
				}
			}
		}
	}

	private UserRightParam getUserRight(int dvrId) {
		// Returns null when SCDevice is missing or reports a negative result.
		UserRightParam userRightParam = null;
		if (scDevice != null) {
			UserRightParam right = new UserRightParam();
			int ret = scDevice.getUserRight(dvrId,
					right);
			if (ret >= 0) {
				userRightParam = right;
			}
		}
		return userRightParam;
	}

	/**
	 * Handles message 15 after a stream has started. Only a slot on the visible page that is
	 * streaming and not yet marked successful is handled: it is marked successful, loading and
	 * stop flags are cleared, and its viewer starts drawing.
	 */
	private void processPlayVideoViewSuccessful(PlayVideoData object) {
		int view = getRenderView(object.getDvrId(), object.getChannel(),
				object.getFlag());
		if (view < currPageIndex || view >= currPageIndex + showViews) {
			return;
		}
		// Normally already excluded by the page range check, since -1 lies below any currPageIndex
		// of 0 or more.
		if (view < 0) {
			return;
		}
		PlayVideoData playVideoData = mPlayVideoDataList.get(view);
		if (playVideoData.isUsed() && !playVideoData.isPlaySuccessful()) {
			playVideoData.setPlaySuccessful(true);
			if (playVideoData.isLoading()) {
				playVideoData.setLoading(false);
			}
			if (playVideoData.isStop()) {
				playVideoData.setStop(false);
			}
			VideoViewerLayout videoViewLayout = (VideoViewerLayout) dragGridViewAdapter
					.getItem(view);
			videoViewLayout.getVideoViewer().playRefresh(object.getDvrId(),
					object.getChannel(), null);

			// An open play type popup shows the stream type of the newly started focused slot.
			if (view == currPosition && mPlayTypePopupWindow != null
					&& mPlayTypePopupWindow.isShowing()) {
				mPlayTypePopupWindow.setBtnTextColorByStreamType(playVideoData
						.getStreamType());
			}
		}
	}

	private void playVideoAfterStopPreVideo(final int pos,
			final String deviceName, final int channel, final boolean isPlay,
			boolean isStopSameVideo, final int streamType) {
		// Runs on the UI thread before any network call. The slot is reset first, with isPlay
		// showing the loading frame, then a duplicate of the channel is stopped if requested, and
		// only then is the new channel written in.
		stopPreVideoView(pos, isPlay);
		if (isStopSameVideo) {
			checkAndStopSameVideoView(deviceName, channel);
		}
		PlayVideoData playVideoData = mPlayVideoDataList.get(pos);
		playVideoData.setChannel(channel);
		playVideoData.setDeviceName(deviceName);
		playVideoData.setPlayed(true);
		playVideoData.setStop(false);
		// A new flag per start makes callbacks that carry the flag of an earlier stream in this
		// slot match no slot.
		playVideoData.setFlag(System.currentTimeMillis());
		// 子线程进行视频播放
		Thread thread = new Thread() {

			@Override
			public void run() {

				handleLiveStart(deviceName, channel, pos, isPlay,streamType);// 开启视频
				super.run();
			}

		};
		thread.start();
	}

	/**
	 * Releases one slot so it can be reused. It clears the text of the focused slot, hides PTZ
	 * arrows and shows either the loading or the stopped frame, then stops any stream and resets
	 * the slot fields.
	 */
	private void stopPreVideoView(int pos, boolean isPlay) {
		
		if (pos == currPosition) {
			if (msgText != null) {
			
				msgText.setText("");
			}
		}
		EyeHomeDevice dev = null;
		VideoViewerLayout videoViewerLayout = (VideoViewerLayout)dragGridViewAdapter.getItem(pos);
		
		videoViewerLayout.hidePTZArrowTool();
		PlayVideoData playVideoData = mPlayVideoDataList.get(pos);
		if (playVideoData != null) {
			playVideoData.setPlaySuccessful(false);
		}
		if (isPlay) {
			videoViewerLayout.getVideoViewer().loadingRefresh(-1, -1, null);
		} else {
			videoViewerLayout.getVideoViewer().stopRefresh(-1, -1);
		}
		if (playVideoData.isUsed()
				|| playVideoData.isLoading()) {
			if (scDevice != null) {

				dev = devManager
						.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
				int stopdvrId = playVideoData.getDvrId();
				int stopChannel = playVideoData.getChannel();
				// Recording is stopped before liveStop so the record call still refers to a live
				// channel.
				if (playVideoData.isRecording()) {
					changeRecordState(pos, false);
				}
				if (currPosition == pos) {
					scDevice.liveMute(stopdvrId, stopChannel, -1);
				}
				scDevice.liveStop(stopdvrId, stopChannel);

				// Relay timers are kept per DDNS id. With two streaming slots on one id, stopping
				// the first leaves a count of 1 and the timer stays; stopping the last removes it.
				if (dev != null && dev.isUseDDNSid()) {
					String ddnsid = dev.getDdnsid();
					int usedDDSNIDCount = 0;
					for (int i = 0; i < totalViews; i++) {
						PlayVideoData playVideoDataTemp = mPlayVideoDataList
								.get(i);
						if (playVideoDataTemp.isUsed() && i != pos) {
							EyeHomeDevice otherDev = devManager
									.getEyeHomeDeviceByDvrID(playVideoDataTemp
											.getDvrId());
							if (otherDev.isUseDDNSid()
									&& ddnsid.equalsIgnoreCase(otherDev.getDdnsid())) {
								usedDDSNIDCount++;
							}
						}
					}
					if (usedDDSNIDCount == 0) {
						if (timerTaskManager.isTimerTaskExist(ddnsid)) {
							timerTaskManager.removeTimerTask(ddnsid);
						}
					}
				}
			}
		}
		
		playVideoData.setUsed(false);
		// With isPlay the slot stays loading and played, ready for the channel the caller writes
		// next; otherwise it is fully idle. Either way it is marked stopped and its channel and
		// dvrId become -1.
		if (isPlay) {
			playVideoData.setLoading(true);
			playVideoData.setPlayed(true);
		} else {
			playVideoData.setLoading(false);
			playVideoData.setPlayed(false);
		}
		playVideoData.setChannel(-1);
		// The device's stored user rights are cleared, so the next start reads them again.
		if(dev != null){
			dev.setUsrRight(null);
		}
		playVideoData.setDvrId(-1);
		playVideoData.setStop(true);
	}

	/**
	 * Starts the buffering animation of the video viewers. If count > 0, it is
	 * started on all shown views; otherwise only on the given view, if
	 * view >= 0 && view < 36.
	 * 
	 * @param view
	 *            index of the view to animate
	 * @param count
	 *            greater than 0 to animate all shown views
	 */
	private void startLiveAnim(int view, int count) {

		if (count > 0) {

			// Loops over slots 0 to showViews - 1, the first page, whatever page is visible.
			for (int i = 0; i < showViews; i++) {
				VideoViewerLayout videoViewerLayout = (VideoViewerLayout)dragGridViewAdapter.getItem(i);
				videoViewerLayout.getVideoViewer().loadingRefresh(-1, -1, null);
			}
		} else {
			if (view >= 0 && view < 36) {
				VideoViewerLayout videoViewerLayout = (VideoViewerLayout)dragGridViewAdapter.getItem(view);
				videoViewerLayout.getVideoViewer().loadingRefresh(-1, -1, null);
			}
		}
	}

	/**
	 * Stops the refreshing of the video viewers and hides their PTZ arrow
	 * tool. If count > 0, this is done for the first count views; otherwise
	 * only for the given view.
	 * 
	 * @param view
	 *            index of the view to stop
	 * @param count
	 *            number of views to stop, starting at the first one
	 */
	private void removeLiveAnimAndView(int view, int count) {

		if (count > 0) {
			for (int i = 0; i < count; i++) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				VideoViewerLayout videoViewerLayout = (VideoViewerLayout)dragGridViewAdapter.getItem(i);
				// Uses the slot's current dvrId and channel, so callers run this before resetting
				// the slot; stopLivePlay does so.
				videoViewerLayout.getVideoViewer().stopRefresh(playVideoData.getDvrId(), playVideoData.getChannel());
				videoViewerLayout.hidePTZArrowTool();
			}
		} else {
			PlayVideoData playVideoData = mPlayVideoDataList.get(view);
			VideoViewerLayout videoViewerLayout = (VideoViewerLayout)dragGridViewAdapter.getItem(view);
			videoViewerLayout.getVideoViewer().stopRefresh(playVideoData.getDvrId(), playVideoData.getChannel());
			videoViewerLayout.hidePTZArrowTool();
		}
	}

	private void refreshAllVideoView(boolean isOpen) {
		
		// Handles message 151 with the reside menu's open state, for each slot of the visible
		// page.
		for (int i = 0; i < showViews; i++) {
			int index = i + currPageIndex;
			PlayVideoData playVideoData = mPlayVideoDataList.get(index);
			VideoViewerLayout videoViewerLayout = (VideoViewerLayout)dragGridViewAdapter.getItem(index);
			videoViewerLayout.getVideoViewer().refreshSurfaceChanged(playVideoData.getDvrId(), playVideoData.getChannel(), isOpen);
		}

	}

	private void stopLivePlay(String ddnsid) {
		if (scDevice == null) {
			return;
		}
		// Handles relay timeouts (message 108): every streaming slot whose device has this DDNS id
		// is stopped and cleared.
		for (int i = 0; i < totalViews; i++) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
			if (playVideoData.isUsed()) {
				EyeHomeDevice dev = devManager
						.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
				if (ddnsid.equalsIgnoreCase(dev.getDdnsid())) {
					stopLivePlay(i, true);
				}
			}
		}
	}

	/**
	 * 停止播放和上传通道
	 * 
	 * @param stopView
	 * @param isClose
	 */
	private void stopLivePlay(int stopView, boolean isClose) {
		// Clears the channel text when the focused slot stops.
		if (stopView == currPosition && msgText != null) {
			msgText.setText("");
		}
		PlayVideoData playVideoData = mPlayVideoDataList.get(stopView);
		if (playVideoData != null) {
			playVideoData.setPlaySuccessful(false);
		}

		// Only a slot that is streaming or loading is stopped on the device. isClose false keeps
		// channel, dvrId, played flag and stream type so the slot can be replayed; isClose true
		// clears them.
		if ((playVideoData.isUsed() || playVideoData.isLoading()) && scDevice != null) {
			int stopdvrId = playVideoData.getDvrId();
			int stopChannel = playVideoData.getChannel();
			// 停止录像
			if (playVideoData.isRecording()) {
				changeRecordState(stopView, false);
			}
			scDevice.liveStop(stopdvrId, stopChannel);
			removeLiveAnimAndView(stopView, 0); 
			EyeHomeDevice dev = devManager.getEyeHomeDeviceByDvrID(playVideoData
					.getDvrId());
			if (dev.isUseDDNSid()) {
				String ddnsid = dev.getDdnsid();
				int usedDDSNIDCount = 0;
				for (int i = 0; i < totalViews; i++) {
					PlayVideoData playVideoDataTemp = mPlayVideoDataList.get(i);
					if (playVideoDataTemp.isUsed()) {
						if (i == stopView) {
							continue;
						}
						EyeHomeDevice otherDev = devManager
								.getEyeHomeDeviceByDvrID(playVideoDataTemp
										.getDvrId());
						if (otherDev.isUseDDNSid()) {
							if (ddnsid.equalsIgnoreCase(otherDev
									.getDdnsid())) {
								usedDDSNIDCount++;
							}
						}
					}
				}

				if (usedDDSNIDCount == 0) {// 没有相同的ddns的通道在播放，则关闭停止p2p中继服务的定时器
					if (timerTaskManager.isTimerTaskExist(ddnsid)) {// 判断是否存在定时器
						timerTaskManager.removeTimerTask(ddnsid);
					}
				}
			}

			// 切换模式的时候不需要重置
			playVideoData.setUsed(false);
			playVideoData.setLoading(false);
			if (isClose) {
				playVideoData.setChannel(-1);
				dev.setUsrRight(null);
				playVideoData.setDvrId(-1);
				playVideoData.setPlayed(false);
				playVideoData.setStreamType(-1);
			}
		}

		// Also clears a slot that was already idle when a full close is asked for.
		if (isClose) {
			playVideoData.setUsed(false);
			playVideoData.setChannel(-1);
			playVideoData.setDvrId(-1);
			playVideoData.setPlayed(false);
			playVideoData.setStreamType(-1);
		}

		// In portrait a stop also closes the PTZ panel and shows the text again.
		if (isOrientationPort() && isShowPTZTool) {
			if (mCloudLayout != null) {
				mCloudLayout.setVisibility(View.GONE);
			}
			if (msgText != null) {
				msgText.setVisibility(View.VISIBLE);
			}
			isShowPTZTool = false;
		}

	}

	private void stopAllLivePlay(boolean isClose) {
		// Stops every stream, then stops the viewers of the first totalViews slots; with isClose
		// true those slots already hold -1 as dvrId and channel.
		stopAllLiveVideoViews(isClose);
		removeLiveAnimAndView(0, totalViews);
	}

	private void stopAllLiveVideoViews(boolean isClose) {
		// Clears every relay timer before anything else, even when SCDevice is missing and the
		// method returns early.
		if (msgText != null) {
			msgText.setText("");
		}
		
		// 停止所有p2p中继定时器
		stopAllRelayTimerTask();

		int size = mPlayVideoDataList.size();
		if (scDevice == null)
			return;
		PlayVideoData playVideoData;
		// 停止所有的录像，tw需要在停止播放之前停止被录像的通道
		for (int i = 0; i < size; i++) {
			playVideoData = mPlayVideoDataList.get(i);
			if (playVideoData.isUsed() && playVideoData.isRecording()) {
				changeRecordState(i, false);
			}
		}

		// Second pass, after all recordings are stopped. isClose false keeps channel, dvrId and
		// played flag so stop-all can later resume them.
		for (int i = 0; i < size; i++) {
			playVideoData = mPlayVideoDataList.get(i);
			if (playVideoData != null) {
				playVideoData.setPlaySuccessful(false);
			}
			if (playVideoData.isUsed() || playVideoData.isLoading()) {
				int dvrId = playVideoData.getDvrId();
				int channel = playVideoData.getChannel();
				scDevice.liveStop(dvrId, channel);
				playVideoData.setUsed(false);
			}
			playVideoData.setLoading(false);
			if (isClose) {
				playVideoData.setChannel(-1);
				playVideoData.setDvrId(-1);
				playVideoData.setPlayed(false);
			}
		}
	}

	private void stopAllPlayByDvrId(int dvrId) {
		// Handles message 125: every streaming slot of the device is stopped and cleared, then the
		// handler logs the device out.
		int size = mPlayVideoDataList.size();
		for (int i = 0; i < size; i++) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
			if (playVideoData.isUsed() && dvrId == playVideoData.getDvrId()) {
				stopLivePlay(i, true);
			}
		}
	}

	private void stopPrePlayCurrVideoByScrollFullView(int stopPos, int playPos) {
		// Handles message 150, arg1 the slot left and arg2 the slot entered in full screen. The
		// entered slot is replayed through progressPlayVideo with request 3 and result 2 if it is
		// played and not stopped; the slot left is stopped with its channel kept.
		int listSize = mPlayVideoDataList.size();
		// 释放pre播放
		for (int i = 0; i < listSize; i++) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
			if (i == playPos) {
				if (playVideoData.isPlayed() && !playVideoData.isStop()) {
					progressPlayVideo(playVideoData.getStreamType(),
							playVideoData.getDeviceName(),
							3, 2, i,
							playVideoData.getChannel());
				}
			}
			if (i == stopPos) {
				if (playVideoData.isUsed()) {
					stopLivePlay(i, false);
				}
			}
		}
	}

	private boolean checkAllVideoViewIsUsed() {
		// True when at least one of the 36 slots is streaming.
		boolean value = false;
		int size = mPlayVideoDataList.size();
		if(size > 0) {
			for(int i = 0; i < size; i++) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				if(playVideoData.isUsed()) {
					value = true;
					break;
				}
			}				
		}
		return value;
	}

	private boolean checkAllVideoViewIsNotRecording() {
		// True when some streaming slot is not recording; false when all streaming slots record or
		// none streams. changeALLRecordState starts recording on true and stops on false.
		boolean value = false;
		int size = mPlayVideoDataList.size();
		if(size > 0) {
			for(int i = 0; i < size; i++) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				if(playVideoData.isUsed() && !playVideoData.isRecording()) {
					value = true;
					break;
				}
			}				
		}
		return value;
	}

	private boolean checkAllVideoViewIsPlayed() {
		// True when any slot holds a played channel, streaming or not.
		boolean value = false;
		int size = mPlayVideoDataList.size();
		if(size > 0) {
			for(int i = 0; i < size; i++) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				if(playVideoData.isPlayed()) {
					value = true;
					break;
				}
			}				
		}
		return value;
	}

	private boolean checkCurrPageVideoViewIsPause() {
		// True when any slot of the visible page is played but stopped. A page whose range runs
		// past the list returns false; currPageIndex 32 with 4 views still fits, since 36 slots
		// exist.
		boolean value = false;
		int size = mPlayVideoDataList.size();
		int currSize = currPageIndex + showViews;
		if(size > 0 && size >= currSize) {
			for(int i = currPageIndex; i < currSize; i++) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				if(playVideoData.isPlayed() && playVideoData.isStop()) {
					value = true;
					break;
				}
			}				
		}
		return value;
	} 

	private void showToast(int id) {
		// Toasts use the hosting activity, so this must run on the UI thread while the fragment is
		// attached.
		Toast.makeText(getActivity(), id, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 通过handler机制来发消息隐藏指定的view
	 * 
	 * @param view
	 */
	private void toastHideVideoView(int view) {
		if (mLiveHandler != null) {
			Message message = mLiveHandler.obtainMessage();
			message.what = 105;
			// Message 105 stops the viewer of cell arg1 and hides its PTZ arrows.
			message.arg1 = view;
			mLiveHandler.sendMessage(message);
		}
	}

	/**
	 * 通过handler机制来发消息，提示无权限查看
	 */
	private void toastUserAuthorized() {
		// Message 106 shows the authority-limited toast on the UI thread.
		if (mLiveHandler != null) {
			Message message = mLiveHandler.obtainMessage();
			message.what = 106;
			mLiveHandler.sendMessage(message);

		}
	}

	private void toastChannelAuthorized() {
		// Message 107 shows the channel-authority toast.
		if (mLiveHandler != null) {
			Message message = mLiveHandler.obtainMessage();
			message.what = 107;
			mLiveHandler.sendMessage(message);

		}
	}

	private void saveLiveStatus() {
		// Saves only while at least one slot is streaming. Besides the slot list it stores focus,
		// grid size and page, read back by restoreLiveStatus; commit writes at once, before onStop
		// stops the streams.
		if(checkAllVideoViewIsUsed()){
			String data = getAllPlayedInfo();
			if(!data.equalsIgnoreCase("")) {
				SharedPreferences sharedPreferences = getActivity().getSharedPreferences("live", Activity.MODE_PRIVATE); 
				Editor editor = sharedPreferences.edit();
				editor.putString("datalist", data);
				editor.putInt("currPosition", currPosition);
				editor.putInt("showViews", showViews);
				editor.putInt("focusView", focusView);
				editor.putInt("pages", pages);
				editor.putInt("currPage", liveViewPager.getCurrentItem());			
				editor.commit();
			}
		}		
	}

	//获取正在播放视频的设备名
	private String getAllPlayedInfo() {
		// Builds one entry per played slot as channel:device:played:slot, each ending with a
		// semicolon. Channel 2 of a device in slot 5 gives "2:<device>:true:5;".
		int size = mPlayVideoDataList.size();
		StringBuffer data = new StringBuffer("");
		for(int i = 0; i < size; i++) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
			if(playVideoData.isPlayed()) {
				data.append(playVideoData.getChannel()+":");
				data.append(playVideoData.getDeviceName()+":");
				data.append(playVideoData.isPlayed()+":");
				data.append(i+";");
			}
		}
		return (data.toString()).trim();
	}

	//获取正在播放视频的设备名
	private String getAllStopInfo() {
		// Same format as getAllPlayedInfo, but only for streaming, played and not stopped slots,
		// so the third field is always false.
		int size = mPlayVideoDataList.size();
		StringBuffer data = new StringBuffer("");
		for(int i = 0; i < size; i++) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
			if(playVideoData.isUsed() && !playVideoData.isStop() && playVideoData.isPlayed()) {
				data.append(playVideoData.getChannel()+":");
				data.append(playVideoData.getDeviceName()+":");
				data.append(playVideoData.isStop()+":");
				data.append(i+";");
			}
		}
		return (data.toString()).trim();
	}

	private void restoreLiveStatus() {
		if(getActivity() != null) {
			SharedPreferences sharedPreferences = getActivity().getSharedPreferences("live", Activity.MODE_PRIVATE); 
			Editor editor = sharedPreferences.edit(); 
			// The saved list is read once; both the normal path and any parse failure end by
			// clearing the "live" preferences, so a session is restored at most once.
			String data = sharedPreferences.getString("datalist", "").trim();

			try {
				if(!"".equals(data)) {
					String[] dataArray = data.split(";");
					if(dataArray != null && dataArray.length > 0) {
						// Grid size and page come back first and totalViews is recomputed from
						// them, since the replay index math needs them.
						currPosition = sharedPreferences.getInt("currPosition", 0);
						showViews = sharedPreferences.getInt("showViews", 4);
						focusView = sharedPreferences.getInt("focusView", 0);
						pages = sharedPreferences.getInt("pages", 8);
						totalViews = showViews * pages;
						if(oldShowViews != showViews) {
							if(mLiveViewPageAdapter != null) {
								mLiveViewPageAdapter.resetViewPage(showViews);
							}
						}
						mIndicator.notifyDataSetChanged();
						oldShowViews = showViews;

						int currPage = sharedPreferences.getInt("currPage", 0);
						oldPage = currPage;
						if(pageViews == null) {
							return;
						}
						if(pageViews != null && liveViewPager != null && pageViews.size() >= currPage) {
							MultiViewLayout multiViewLayout = pageViews.get(currPage);						
							liveViewPager.setCurrentItem(currPage);
							currPageIndex = multiViewLayout.getCurrPageIndex();
						}
						int size = dataArray.length;
						if(mPlayVideoDataList != null && mPlayVideoDataList.size() >= size && devManager != null) {
							for(int i = 0; i < size; i++) {							
								String[] viewData = dataArray[i].split(":"); 
								// The fourth field is the absolute slot; each restored slot is
								// marked played and not stopped.
								PlayVideoData playVideoData = mPlayVideoDataList.get(Integer.valueOf(viewData[3])); 
								playVideoData.setChannel(Integer.valueOf(viewData[0]));
								playVideoData.setDeviceName(viewData[1]);
								playVideoData.setPlayed(Boolean.valueOf(viewData[2]));
								playVideoData.setPosition(Integer.valueOf(viewData[3]));
								playVideoData.setStop(false);
								// playVideo takes the cell on the restored page; a saved slot
								// outside that page is recorded here, but playVideo does not start
								// it.
								playVideo(playVideoData.getDeviceName(), playVideoData.getChannel(), playVideoData.getPosition() - currPageIndex);							
							}							
						}										
					}
				}
			} catch(Exception e) {
				editor.clear();
				editor.commit();
			}
			editor.clear();
			editor.commit();					
		}		
	}

	private void cleanSharedPreferences() {
		// Clears every saved entry so a later resume has nothing to restore.
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("live", Activity.MODE_PRIVATE); 
		Editor editor = sharedPreferences.edit(); 
		editor.clear();
		editor.commit();
	}

	/**
	 * Applies a new number of views per page (message 101 outside full screen): returns all pages
	 * to normal size, recomputes pages and totalViews, rebuilds the pager at page 0, replays slots
	 * that lost their stream, resizes the tool popups and focuses slot 0.
	 */
	private void selectedModeAndRefreshViews(final int showViews,
			final boolean isUseOldStreamType) {
		setAllVideoViewsToNormalScreen();
		oldPage = 0;
		this.showViews = showViews;
		pages = (int) Math.ceil(32.0F / showViews);
		totalViews = pages * showViews;

		currPageIndex = 0;
		mLiveViewPageAdapter.resetViewPage(showViews);
		mLiveViewPageAdapter.notifyDataSetChanged();
		mIndicator.notifyDataSetChanged();

		if (liveViewPager.getCurrentItem() != 0) {
			liveViewPager.setCurrentItem(0);
		}
		// 如果更换视频模式
		if (oldShowViews != showViews) {
			for (int i = 0; i < showViews; i++) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				// Replays, within the first page, every slot that is played, not stopped and not
				// streaming, such as slots cut off by a full-screen stop or a page change.
				if (!playVideoData.isStop() && playVideoData.isPlayed()
						&& !playVideoData.isUsed()) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("devicename",
							playVideoData.getDeviceName());
					bundle.putInt("channel", playVideoData.getChannel());
					bundle.putInt("view", i);
					// The old stream type is the one last chosen in the play type popup
					// (resetPlayTypeInVideo stores it).
					if (isUseOldStreamType) {
						bundle.putInt("playtype",
								playVideoData.getOldStreamType());
					} else {
						bundle.putInt("playtype",
								playVideoData.getStreamType());
					}
					intent.putExtras(bundle);
					onActivityResult(3, 2, intent);
				}
			}
		}

		oldShowViews = showViews;

		resetRecordTool(showViews);
		resetSnapshotTool(showViews);

		// 切换模式完成之后 让第一个view获取焦点，弹出提示
		onDragMultiViewListener.itemPositionClick(0);
	}

	private void selectedModeAndRefreshViewsInFullScreen(int showViews,
			boolean isUseOldStreamType) {
		// Every page except the one numbered currPageIndex / showViews is resized to normal.
		// showViews here is the new count passed in; with currPageIndex 8 and 4 views, page 2 is
		// left out.
		int currPage = liveViewPager.getCurrentItem();
		int size = pageViews.size();
		if (currPage >= 0 && size > currPage) {
			MultiViewLayout dragGridView = pageViews.get(currPage);
			// Set false before the loop, so the loop always takes the normal-size branch.
			isFullScreen = false;
			for (int i = 0; i < pages; i++) {
				if (i != currPageIndex / showViews) {
					MultiViewLayout dragGridView1 = pageViews.get(i);
					if (isFullScreen) {
						dragGridView1.resizeDragItemByFullScreen(false);
						dragGridView1.isScaledToFull = true;
					} else {
						dragGridView1.resizeDragItemByNormalScreen();
						dragGridView1.isScaledToFull = false;
					}
				}
			}

			// 防止stopCurrPlay重置页数时，viewpager仍处于全屏模式
			stopLivePlay(currPosition, false);
			// The focused slot was stopped with isClose false, so it stays played and not stopped,
			// and the replay loop restarts it when the count changes and it lies on the first
			// page.
			selectedModeAndRefreshViews(showViews, isUseOldStreamType);
		}
	}

	private void showNextOrPreViewPager(boolean isFullScreen) {
		// Handles messages 119 and 120. Every page except the visible one is resized to full or
		// normal scale, so a swipe lands on a page at the same scale; with currPageIndex 8 and 4
		// views the visible page is number 2.
		this.isFullScreen = isFullScreen;
		for (int i = 0; i < pages; i++) {
			if (i != currPageIndex / showViews) {
				MultiViewLayout dragGridView = pageViews.get(i);
				if (isFullScreen) {
					dragGridView.resizeDragItemByFullScreen(false);
					dragGridView.isScaledToFull = true;
				} else {
					dragGridView.resizeDragItemByNormalScreen();
					dragGridView.isScaledToFull = false;
				}
			}
		}
	}

	private void setAllVideoViewsToNormalScreen() {
		int size = pageViews.size();
		for (int i = 0; i < size; i++) {
			MultiViewLayout dragGridView = pageViews.get(i);
			// Only pages flagged as full are resized.
			if (dragGridView.isScaledToFull) {
				dragGridView.isScaledToFull = false;
				dragGridView.resizeDragItemByNormalScreen();
			}
		}
	}

	private void removeAllViewsInMultiViewLayout() {
		int size = pageViews.size();
		// Starts at index 1, so page 0 keeps its child views before resizing.
		for(int i=1; i<size; i++) {
			MultiViewLayout multiViewLayout = (MultiViewLayout) pageViews.get(i);
			multiViewLayout.removeAllViews();
		}
	}

	private void setSelectedVideoViewsBGColor() {
		// The previously focused cell gets setBgColor(true) and the focused one setBgColor(false);
		// when both are the same cell the second call wins.
		VideoViewerLayout oldLayout = (VideoViewerLayout) dragGridViewAdapter.getItem(oldCurrPosition);
		if(oldLayout != null) {
			oldLayout.setBgColor(true);
		}
		
		VideoViewerLayout currLayout = (VideoViewerLayout) dragGridViewAdapter.getItem(currPosition);
		if(currLayout != null) {
			currLayout.setBgColor(false);
		}
	}

	private void setChannelMsg(int viewnum) {
		if (viewnum < 0 || viewnum > totalViews) {
			return;
		}
		// Text is shown only for the focused slot. A streaming slot shows the device name, the
		// channel string and the channel number plus one, so channel 0 reads 1.
		PlayVideoData playVideoData = mPlayVideoDataList.get(viewnum);
		EyeHomeDevice dev =  devManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
			
		if(dev == null) {
			if (viewnum == currPosition 
					&& msgText != null)  {
				msgText.setText("");
			}
		}else {
			String devName = dev.getDeviceName();
			
			if (devName != null && !devName.equals("")) {
				if (viewnum == currPosition) { //显示选择的通道编号和连接方式
					if (playVideoData.isUsed()) {
						StringBuffer currPlayText = new StringBuffer();
						currPlayText.append(devName + "-" + getString(R.string.channel) + " "
						+ (playVideoData.getChannel() + 1));
						// 如果是上云设备就显示连接方式,非上云设备不显示连接方式
						if (dev.getP2pType() != 0 && dev.isUseDDNSid()) {
							int tunnelStatus = dev.getP2pConnectStatus();
							if (tunnelStatus == PlayInfo.NetTypeP2PRelay.getValue()) {
								currPlayText.append(" [RELAY]");
							}else {
								currPlayText.append(" [P2P]");
							}
						}
						
						if(msgText != null)
							msgText.setText(currPlayText);
						// The text stays hidden while the PTZ panel is shown in its place.
						if (!isShowPTZTool) {
							if (msgText != null) {
								msgText.setVisibility(View.VISIBLE);
							}
						}
						
						return;
					}
					
					// A focused slot that is not streaming shows no text.
					if (msgText != null) {
						msgText.setText("");
					}
				}
			}
		}
	}

	private void dismissPopupWindow() {
		// Each popup is dismissed and dropped, so the next use builds a new one against the
		// current layout.
		if(mModePopupWindow != null) {
			mModePopupWindow.dismiss();
			mModePopupWindow = null;
		}		
		if(mPlayTypePopupWindow != null) {
			mPlayTypePopupWindow.dismiss();
			mPlayTypePopupWindow = null;
		}
		if(mPlayRecordPopupWindow != null) {
			mPlayRecordPopupWindow.hideWindow();
			mPlayRecordPopupWindow = null;
		}
		if(mPlaySnapshotPopupWindow != null) {
			mPlaySnapshotPopupWindow.hideWindow();
			mPlaySnapshotPopupWindow = null;
		}
	}

	private void progressActionFavorite() {
		PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
		// Toggles the focused channel in the favorites table; message 132 or 149 shows the
		// matching toast. Idle slots are ignored.
		if (playVideoData.isUsed()) {
			String name = playVideoData.getDeviceName();
			int channel = playVideoData.getChannel();
			if (!mDBhelper.isFavorite(name, channel)) {
				mDBhelper.saveFavorite(name, channel);
				if (mLiveHandler != null) {
					mLiveHandler.sendEmptyMessage(132);
				}
			} else {
				mDBhelper.deleteFavorite(name, channel);
				if (mLiveHandler != null) {
					mLiveHandler.sendEmptyMessage(149);
				}
			}

		}
	}

	private void doSnapshot(View v) {
		// The channel text is shown again because the snapshot popup does not cover it.
		if (msgText != null) {
			if (!msgText.isShown()) {
				msgText.setVisibility(View.VISIBLE);
			}
		}

		if (mPlaySnapshotPopupWindow == null) {
			mPlaySnapshotPopupWindow = new PlaySnapshotPopupWindow();
		}
		// Buttons are matched to the current view count before showing. An already open popup
		// stays as it is; its own hide button closes it.
		resetSnapshotTool(showViews);
		if (!mPlaySnapshotPopupWindow.getPopupWindow().isShowing()) {
			if(toolbar_explorerLayout != null){
				toolbar_explorerLayout.removeView(toolbar_explorerLayout.getChildAt(2));
			}
			if (isShowPTZTool) {
				if (mCloudLayout != null) {
					 mCloudLayout.setVisibility(View.GONE);
					 dismissPTZ();
				}
				isShowPTZTool = false;
			}
			if (mPlayRecordPopupWindow != null) {
				mPlayRecordPopupWindow.hideWindow();
			}
			mPlaySnapshotPopupWindow.showWindow(v);
		}
	}

	private void restoreSnapshotMenuState() {
		// Hides the record popup; restoreRecordMenuState below hides the snapshot popup. Both
		// initPortView and initLandView call the two methods, so both popups close after a
		// rebuild.
		if (mPlayRecordPopupWindow != null) {
			mPlayRecordPopupWindow.hideWindow();
		}
	}

	private void resetSnapshotTool(int showViews) {
		if (mPlaySnapshotPopupWindow == null) {
			mPlaySnapshotPopupWindow = new PlaySnapshotPopupWindow();

		}
		// Rows are hidden with GONE: 4 views leave only the first row, 6 or 8 show two rows, 9
		// show three and 16 all four.
		if (showViews == 4) {
			snapshotLayoutTwo.setVisibility(View.GONE);
			snapshotLayoutThree.setVisibility(View.GONE);
			snapshotLayoutFour.setVisibility(View.GONE);
		} else if (showViews == 6 || showViews == 8) {
			snapshotLayoutTwo.setVisibility(View.VISIBLE);
			snapshotLayoutThree.setVisibility(View.GONE);
			snapshotLayoutFour.setVisibility(View.GONE);
		} else if (showViews == 9) {
			snapshotLayoutTwo.setVisibility(View.VISIBLE);
			snapshotLayoutThree.setVisibility(View.VISIBLE);
			snapshotLayoutFour.setVisibility(View.GONE);
		} else if (showViews == 16) {
			snapshotLayoutTwo.setVisibility(View.VISIBLE);
			snapshotLayoutThree.setVisibility(View.VISIBLE);
			snapshotLayoutFour.setVisibility(View.VISIBLE);
		}
		
		for (int i = 0; i < showViews; i++) {
			snapshotList.get(i).setVisibility(View.VISIBLE);
		}
		// Buttons past the view count become INVISIBLE, not GONE, so a row keeps its spacing; with
		// 6 views, buttons 7 and 8 of the second row are invisible.
		for (int i = showViews; i < 16; i++) {
			snapshotList.get(i).setVisibility(View.INVISIBLE);
		}
		
	}

	private void saveSnapshot(final int pos) {
		

		// External storage in an unmountable or removed state only shows a toast.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_UNMOUNTABLE)
				|| Environment.getExternalStorageState().equals(
						Environment.MEDIA_UNMOUNTABLE)
				|| Environment.getExternalStorageState().equals(
						Environment.MEDIA_REMOVED)
				|| Environment.getExternalStorageState().equals(
						Environment.MEDIA_REMOVED)) {
			showToast(R.string.nostorage);
		} else {
			SQLiteDatabase db = mDBhelper.getSqlDB();

			// Cells 0 to showViews - 1 take one picture; the value showViews, which the all button
			// sends, falls into the else branch.
			if (pos >= 0 && pos < showViews) {
				
				// Converts the cell to an absolute slot; cell 2 on the page starting at slot 8
				// reads slot 10.
				PlayVideoData playVideoData = mPlayVideoDataList.get(currPageIndex+pos);

				if (playVideoData.isUsed() && scDevice != null) { 
					
					final String imagepath = AppUtil.getMediaFileName("IMAGE",
							"");
					
					final int dvrId = playVideoData.getDvrId();
					final int channel = playVideoData.getChannel();
					new Thread() {
						public void run() {
							// Runs off the UI thread; a positive result stores a row in the images
							// table with the channel number plus one and the file path, then
							// message 501 shows the done toast.
							int ret = SCDevice.snapshot(dvrId, channel, ApplicationAttr.getSnapshotImageDir()+imagepath, 0);

							if (ret > 0) {
								String devName = AppUtil
										.sqliteEscape(playVideoData.getDeviceName());
								String DBsnapshotSQL = "insert into images values(null, '"
										+ devName
										+ "', '"
										+ (playVideoData.getChannel() + 1)
										+ "', '" + imagepath + "')";
								db.execSQL(DBsnapshotSQL);
								if (mLiveHandler != null) {
									mLiveHandler
											.sendEmptyMessage(501);
								}
							}
						}
					}.start();
				}

			
			} else {
				// any other position snapshots all used views of the current page
				if (!isOnSnapShotAll) {

					// isOnSnapShotAll is set inside the worker and cleared when it ends, so a new
					// batch is refused while one is running.
					new Thread() {
						public void run() {
							isOnSnapShotAll = true;
							SCDevice.snapshotCapture();
							int count = 0;
							int num = 0;
							// The page start and count are copied first, so a page change during
							// capture does not alter the batch.
							int pageIndex = currPageIndex;
							int snapViews = showViews;
							
							SnapshotInfo[] info = new SnapshotInfo[snapViews];
							for (int n = 0; n < snapViews; n++) {
								info[n] = new SnapshotInfo();
							}
							// Used slots are packed to the front of info in page order; slots 4
							// and 6 on the page starting at 4 fill info[0] and info[1], and gotPic
							// marks the filled entries.
							for (int i = pageIndex; i < (pageIndex + snapViews); i++) {
								PlayVideoData playVideoData = mPlayVideoDataList.get(i);
								if (playVideoData.isUsed()&& scDevice != null) {
									info[num].dvrId = playVideoData
											.getDvrId();
									info[num].channel = playVideoData
											.getChannel();
									info[num].devName = playVideoData.getDeviceName();
									info[num].imagepath = AppUtil
											.getMediaFileName("IMAGE", String.valueOf(i));
									info[num].gotPic = true;
									num++;
								}
							}
							
							// Every filled entry is taken with mode 1 between snapshotCapture and
							// releaseSnapshotCapture; the toast appears once when at least one
							// picture succeeds.
							for (int m = 0; m < snapViews; m++) {
								if (info[m].gotPic) {
									int ret = SCDevice.snapshot(
										info[m].dvrId, info[m].channel,
										ApplicationAttr.getSnapshotImageDir() + info[m].imagepath, 1);
									if (ret > 0) {
										String devName = AppUtil
												.sqliteEscape(info[m].devName);
										String DBRecordSQL = "insert into images values(null, '"
												+ devName
												+ "', '"
												+ (info[m].channel + 1)
												+ "', '"
												+ info[m].imagepath + "')";
										db.execSQL(DBRecordSQL);
										count++;
									}
								}

							}
							SCDevice.releaseSnapshotCapture();
							isOnSnapShotAll = false;
							if(count > 0 ){
								if (mLiveHandler != null) {
									mLiveHandler
											.sendEmptyMessage(501);
								}
							}
						};
					}.start();
					
					// Blocks the UI thread for 500 ms after starting the worker.
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		}
	}

	private void doPlayLiveRecord(View v) {

		if (msgText != null) {
			if (!msgText.isShown()) {
				msgText.setVisibility(View.VISIBLE);
			}
		}

		if (mPlayRecordPopupWindow == null) {
			mPlayRecordPopupWindow = new PlayRecordPopupWindow();
		}
		// Record buttons are matched to the current view count before showing; an open record
		// popup stays as it is.
		resetRecordTool(showViews);
		if (!mPlayRecordPopupWindow.getPopupWindow().isShowing()) {
			if (isShowPTZTool) {
				if (mCloudLayout != null) {
					 mCloudLayout.setVisibility(View.GONE);
					 dismissPTZ();
				}
				isShowPTZTool = false;
			}
			if (mPlaySnapshotPopupWindow != null) {
				mPlaySnapshotPopupWindow.hideWindow();
			}
			mPlayRecordPopupWindow.showWindow(v);
		}
	}

	private void restoreRecordMenuState() {
		if (mPlaySnapshotPopupWindow != null) {
			mPlaySnapshotPopupWindow.hideWindow();
		}
	}

	private void resetRecordTool(int showViews) {
		if (mPlayRecordPopupWindow == null) {
			mPlayRecordPopupWindow = new PlayRecordPopupWindow();

		}
		// Same row and button rules as resetSnapshotTool, for the record buttons.
		if (showViews == 4) {
			recordLayoutTwo.setVisibility(View.GONE);
			recordLayoutThree.setVisibility(View.GONE);
			recordLayoutFour.setVisibility(View.GONE);
		} else if (showViews == 6 || showViews == 8) {
			recordLayoutTwo.setVisibility(View.VISIBLE);
			recordLayoutThree.setVisibility(View.GONE);
			recordLayoutFour.setVisibility(View.GONE);
		} else if (showViews == 9) {
			recordLayoutTwo.setVisibility(View.VISIBLE);
			recordLayoutThree.setVisibility(View.VISIBLE);
			recordLayoutFour.setVisibility(View.GONE);
		} else if (showViews == 16) {
			recordLayoutTwo.setVisibility(View.VISIBLE);
			recordLayoutThree.setVisibility(View.VISIBLE);
			recordLayoutFour.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < showViews; i++) {
			recordList.get(i).setVisibility(View.VISIBLE);
		}
		for (int i = showViews; i < 16; i++) {
			recordList.get(i).setVisibility(View.INVISIBLE);
		}
	}

	private void changeRecordState(int pos, boolean isShowMsg) {

		PlayVideoData playVideoData = null;
		// Only a streaming slot within the list can be recorded; any other position does nothing.
		if (mPlayVideoDataList.size() > pos && pos >= 0) {
			PlayVideoData playVideoDataTemp = mPlayVideoDataList.get(pos);
			if (playVideoDataTemp.isUsed()) {
				playVideoData = playVideoDataTemp;
			}
		}
		if (playVideoData != null && scDevice != null) {

			// Recording needs storage in the mounted state; anything else only shows a toast.
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Toast.makeText(getActivity(), getString(R.string.nostorage),
						Toast.LENGTH_SHORT).show();
			} else {
				final int dvrId = playVideoData.getDvrId();
				final int channel = playVideoData.getChannel();

				int viewid = -1;
				if (!playVideoData.isRecording()) {
					playVideoData.setRecording(true);
					// The button is found from the slot's cell on the visible page, and it
					// remembers the absolute slot so the stop branch can find it again.
					viewid = pos - currPageIndex;
					
					if (viewid > -1) { // is normal show
						recordBtnList.get(viewid).imageView
								.setBackgroundResource(onRecordViews[viewid]);
						recordBtnList.get(viewid).position = pos;
					}
					// The video file name carries the cell number, not the absolute slot.
					final String videopath = AppUtil.getMediaFileName("VIDEO",
							String.valueOf(viewid));

					new Thread() {
						public void run() {
							scDevice.liveStartRecord(dvrId, channel, ApplicationAttr.getRecordVideoDir()+videopath);
						};
					}.start();

					EyeHomeDevice dev = devManager
							.getEyeHomeDeviceByDvrID(playVideoData
									.getDvrId());
					String devName = AppUtil
							.sqliteEscape(dev.getDeviceName());
					// The videos row is written right away on the UI thread, without waiting for
					// the worker's start result.
					String DBRecordSQL = "insert into videos values(null, '"
							+ devName + "', '" + (playVideoData.getChannel() + 1)
							+ "', '" + videopath + "','')";
					SQLiteDatabase db = mDBhelper.getSqlDB();
					db.execSQL(DBRecordSQL);
				
				
				} else if (playVideoData.isRecording()) {
					// Searches the buttons by stored slot, so a recording started from another
					// page can still be matched; when no button holds the slot, only the state and
					// stream are stopped.
					int size = recordBtnList.size();
					for (int i = 0; i < size; i++) {
						RecordData recordData = recordBtnList.get(i);
						if (recordData.position == pos) {
							viewid = i;
							break;
						}
					}

					playVideoData.setRecording(false);
					if (viewid > -1) { // is normal show
						recordBtnList.get(viewid).imageView
								.setBackgroundResource(notRecordViews[viewid]);
						recordBtnList.get(viewid).position = -1;
					}

					new Thread() {
						public void run() {
							scDevice.liveStopRecord(dvrId, channel);
						};
					}.start();
					if (isShowMsg) {
						showToast(R.string.record_done);
					}
					
				}
			}
		}

	}

	private void changeALLRecordState() {
		// The switch uses all 36 slots: if any streaming slot anywhere is not recording, recording
		// starts on every streaming slot of the visible page; otherwise recording stops on the
		// visible page.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(getActivity(), getString(R.string.nostorage),
					Toast.LENGTH_SHORT).show();
		} else {
			boolean isExist = false;
			boolean isExistNotRecording = checkAllVideoViewIsNotRecording();
			if (!isExistNotRecording) {
				for (int i = 0; i < showViews; i++) {
					int pos = i + currPageIndex;
					if (mPlayVideoDataList.size() > pos && pos >= 0) {
					} else {
						continue;
					}

					PlayVideoData playVideoData = mPlayVideoDataList.get(pos);
					if (playVideoData != null && playVideoData.isUsed()){
						if (scDevice != null) {
							final int dvrId = playVideoData.getDvrId();
							final int channel = playVideoData.getChannel();

							int viewid = -1;
							if (playVideoData.isRecording()) {
								int size = recordBtnList.size();
								for (int m = 0; m < size; m++) {
									if(recordBtnList.get(m).position == pos){
										viewid = m;
										break;
									}
								}

								playVideoData.setRecording(false);
								if (viewid > -1) { // is normal show
									recordBtnList.get(viewid).imageView
											.setBackgroundResource(notRecordViews[viewid]);
									recordBtnList.get(viewid).position = -1;
								}

								new Thread() {
									public void run() {
										scDevice.liveStopRecord(dvrId, channel);
									};
								}.start();
								isExist = true;
							}
						}
					}
				}
				// The done toast appears only when at least one recording was stopped.
				if (isExist) {
					showToast(R.string.record_done);
				}
			} else {
				for (int i = 0; i < showViews; i++) {
					int pos = i + currPageIndex;
					if (mPlayVideoDataList.size() > pos && pos >= 0) {
					} else {
						continue;
					}

					PlayVideoData playVideoData = mPlayVideoDataList.get(pos);
					if (playVideoData != null && playVideoData.isUsed()){
						if (scDevice != null) {
							final int dvrId = playVideoData.getDvrId();
							final int channel = playVideoData.getChannel();

							if (!playVideoData.isRecording()) {
								playVideoData.setRecording(true);
								// The cell number picks the button and icon, as in
								// changeRecordState.
								int viewid = pos - currPageIndex;
								if (viewid > -1) { // is normal show
									recordBtnList.get(viewid).imageView
											.setBackgroundResource(onRecordViews[viewid]);
									recordBtnList.get(viewid).position = pos;
								}

								final String videopath = AppUtil.getMediaFileName(
										"VIDEO", String.valueOf(viewid));
								new Thread() {
									public void run() {
										scDevice.liveStartRecord(dvrId, channel,
												ApplicationAttr.getRecordVideoDir()+videopath);
									};
								}.start();

								EyeHomeDevice dev = devManager
										.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
								String devName = AppUtil.sqliteEscape(dev
										.getDeviceName());
								String DBRecordSQL = "insert into videos values(null, '"
										+ devName
										+ "', '"
										+ (playVideoData.getChannel() + 1)
										+ "', '" + videopath + "'," + "'')";
								SQLiteDatabase db = mDBhelper.getSqlDB();
								db.execSQL(DBRecordSQL);
							}
						}
					}
				}
			}
		}
	}

	private void resetPlayType(View v, boolean nvrHideFlag, int streamType) {
		if (msgText != null  && !msgText.isShown()) {
			msgText.setVisibility(View.VISIBLE);
		}
		// A new popup is built on every opening, replacing the previous reference; the fluent
		// button flag and the highlighted type are applied before it shows.
		mPlayTypePopupWindow = new PlayTypePopupWindow(getActivity());
		mPlayTypePopupWindow.setisHideFlu(nvrHideFlag);
		mPlayTypePopupWindow.setBtnTextColorByStreamType(streamType);
		
		if (!mPlayTypePopupWindow.getPopupWindow().isShowing()) {
			if(toolbar_explorerLayout != null) {
				toolbar_explorerLayout.removeView(toolbar_explorerLayout.getChildAt(2));
			}
			if (isShowPTZTool) {
				if(mCloudLayout != null){
					mCloudLayout.setVisibility(View.GONE);
					dismissPTZ();
				}
				isShowPTZTool = false;
			}
			mPlayTypePopupWindow.showWindow(v);
		}
	}

	private void restorePlayTypeMenuState(){
		// Closes the play type popup after a layout rebuild, leaving the object for later use.
		if (mPlayTypePopupWindow!=null) {
			mPlayTypePopupWindow.dismiss();
		}
	}

	private void resetPlayTypeInVideo(int streamtype) {
		// Replays the focused slot with the new type through request 3 and result 2 into cell
		// focusView. The type is also stored as the old stream type, which a later mode change can
		// reuse.
		PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
		
		if(playVideoData.isUsed() && playVideoData.isPlayed()) {
			Bundle bundle = new Bundle();
			bundle.putString("devicename", playVideoData.getDeviceName());
			bundle.putInt("channel", playVideoData.getChannel());
			bundle.putInt("view", focusView);
			bundle.putInt("playtype", streamtype);		
			
			Intent intent = new Intent();
			intent.putExtras(bundle);
			onActivityResult(3, 2, intent);
			playVideoData.setOldStreamType(streamtype);
		}
	}

	private void doPlayLiveCloud() {
		// Acts on isShowPTZTool before the click flips it: true hides the panel and arrows and
		// shows the text, false does the reverse.
		toolbar_explorerLayout.removeView(toolbar_explorerLayout.getChildAt(2));
		
		MultiViewLayout multiViewLayout = (MultiViewLayout) pageViews.get(liveViewPager.getCurrentItem());
		VideoViewerLayout videoViewLayout = (VideoViewerLayout) dragGridViewAdapter.getItem(currPosition);
		
		if (isShowPTZTool) {
			if(mCloudLayout != null)
				mCloudLayout.setVisibility(View.GONE);
			
			if(msgText != null)
				msgText.setVisibility(View.VISIBLE);
			
			videoViewLayout.hidePTZArrowTool();
		} else {
			if(msgText != null)
				msgText.setVisibility(View.GONE);
			if(mCloudLayout != null)
				mCloudLayout.setVisibility(View.VISIBLE);
			// Arrows appear only when the focused cell holds a video and the page is scaled to
			// full.
			if(multiViewLayout.isUseVideoView(focusView)) {
				if (multiViewLayout.isScaledToFull()) {
					videoViewLayout.showPTZArrowTool();
				}
			}
		}
	}

	private void doPlayLiveCloudLand() {
		// Landscape has no separate panel here; only the arrows of the focused cell are switched.
		MultiViewLayout multiViewLayout = (MultiViewLayout) pageViews.get(liveViewPager.getCurrentItem());
		VideoViewerLayout videoViewLayout = multiViewLayout.obtainView(currPosition);
		
		if (isShowPTZTool) {
			videoViewLayout.hidePTZArrowTool();
		} else {
			if(multiViewLayout.isUseVideoView(focusView)) {
				if (multiViewLayout.isScaledToFull())
					videoViewLayout.showPTZArrowTool();
			}
		}
	}

	protected void handlePTZ() {
		
		if(isOrientationPort()){
			doPlayLiveCloud();
		}

		if(isOrientationLand()){
			// In landscape the two tool containers swap visibility from the flag's value before
			// the click flips it.
			if(isShowPTZTool){
				parentView.findViewById(R.id.livetool).setVisibility(View.VISIBLE);
				parentView.findViewById(R.id.livetool_land).setVisibility(View.GONE);
			}else{
				parentView.findViewById(R.id.livetool).setVisibility(View.GONE);
				parentView.findViewById(R.id.livetool_land).setVisibility(View.VISIBLE);
			}
			doPlayLiveCloudLand();
		}

	}	

	private void dismissPTZ(){


		if(isOrientationPort()){
			if(toolbar_explorerLayout != null)
				toolbar_explorerLayout.removeView(toolbar_explorerLayout.getChildAt(2));

			MultiViewLayout layout = pageViews.get(liveViewPager.getCurrentItem());
			VideoViewerLayout videoViewLayout = (VideoViewerLayout) dragGridViewAdapter.getItem(currPosition);
			if(isShowPTZTool){
				if(mCloudLayout != null)
					mCloudLayout.setVisibility(View.GONE);
				if(msgText != null)
					msgText.setVisibility(View.VISIBLE);
				videoViewLayout.hidePTZArrowTool();
			}

		}else{
			if(isShowPTZTool){
				parentView.findViewById(R.id.livetool).setVisibility(View.VISIBLE);
				parentView.findViewById(R.id.livetool_land).setVisibility(View.GONE);
				MultiViewLayout multiViewLayout = pageViews.get(liveViewPager.getCurrentItem());
				VideoViewerLayout videoViewLayout = multiViewLayout.obtainView(currPosition);
				videoViewLayout.hidePTZArrowTool();
			}
		}
	}

	private void initCloudButton(){

		cloudset= (ImageButton)parentView.findViewById(R.id.cloudset_btn);
		cloudarrow_up= (RepeatingImageButton)parentView.findViewById(R.id.cloud_arrow_up_btn);
		// The four arrow buttons are null-checked; the zoom, focus and iris buttons are bound
		// without a check, so the inflated layout must contain them.
		if(cloudarrow_up!= null)
			cloudarrow_up.setRepeatListener(ptzCloudListener);
		cloudarrow_down= (RepeatingImageButton)parentView.findViewById(R.id.cloud_arrow_down_btn);
		if(cloudarrow_down!= null)
			cloudarrow_down.setRepeatListener(ptzCloudListener);
		cloudarrow_left = (RepeatingImageButton)parentView.findViewById(R.id.cloud_arrow_left_btn);
		if(cloudarrow_left!= null)
			cloudarrow_left.setRepeatListener(ptzCloudListener);
		cloudarrow_right = (RepeatingImageButton)parentView.findViewById(R.id.cloud_arrow_right_btn);
		if(cloudarrow_right!= null)
			cloudarrow_right.setRepeatListener(ptzCloudListener);
		cloudscalefocus_near= (RepeatingImageButton)parentView.findViewById(R.id.cloudscalefocus_near_btn);
		cloudscalefocus_near.setRepeatListener(ptzCloudListener);
		cloudscalefocus_far = (RepeatingImageButton)parentView.findViewById(R.id.cloudscalefocus_far_btn);
		cloudscalefocus_far.setRepeatListener(ptzCloudListener);
		cloudfocus_near = (RepeatingImageButton)parentView.findViewById(R.id.cloudfocus_near_btn);
		cloudfocus_near.setRepeatListener(ptzCloudListener);
		cloudfocus_far = (RepeatingImageButton)parentView.findViewById(R.id.cloudfocus_far_btn);
		cloudfocus_far.setRepeatListener(ptzCloudListener);
		cloudaperture_on = (RepeatingImageButton)parentView.findViewById(R.id.cloudaperture_on_btn);
		cloudaperture_on.setRepeatListener(ptzCloudListener);
		cloudaperture_off = (RepeatingImageButton)parentView.findViewById(R.id.cloudaperture_off_btn);
		cloudaperture_off.setRepeatListener(ptzCloudListener);
		cloudspeex = (ImageButton)parentView.findViewById(R.id.cloudspeex_btn);
		if(cloudset != null){
			cloudset.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PTZsetDialog();
				}
			});
		}

		if(cloudspeex != null){
			cloudspeex.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PTZspeexDialog();
				}
			});
		}


	}

	private void initPTZDialog() {
		// Runs once, guarded by isPTZDialogInit in the click handler.
		if(ptzController == null) 
			ptzController = new PTZController(scDevice);
		if(ptzspeexDialog==null){
			ptzspeexDialog=new Dialog(getActivity(), R.style.dialog_style);
			View ptzspeexDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.live_ptzspeex_dialog, null);
			if(ptzspeexBar==null)
			{
				ptzspeexBar = (SeekBar)ptzspeexDialogView.findViewById(R.id.ptzspeexseek);
			}else
			{
				ptzspeexBar.setProgress(ptzSpeed);
			}
			// The speed changes only when the finger leaves the bar: progress is kept in
			// totalProgress while dragging and copied to ptzSpeed on release. Until then ptzSpeed
			// keeps 50.
			ptzspeexBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				int totalProgress=0;
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					
					ptzSpeed = totalProgress;  
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,	boolean fromUser) {
						totalProgress=progress;	
				}
			});				
			
			
			ptzspeexDialog.setContentView(ptzspeexDialogView);
	        ptzspeexDialog.setCanceledOnTouchOutside(true);
		}
	}

	void PTZsetDialog()
	{
		// Builds a new preset dialog on each call.
		if(focusView==-1)
			return ;
		
		final Dialog ptzsetDialog = new Dialog(getActivity(), R.style.dialog_style);
		View ptzsetDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.live_ptzset_dialog, null);
		
		final EditText pointsetText= (EditText) ptzsetDialogView.findViewById(R.id.pointset_text);
		Button ptzset_call = (Button)ptzsetDialogView.findViewById(R.id.ptzset_call);
		ptzset_call.getBackground().setAlpha(80);
        ptzset_call.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String pointStr = pointsetText.getText().toString().trim();
				// Empty or non-numeric input leaves the dialog open and sends nothing.
				if (pointStr.length() == 0|| (!AppUtil.checkStrIsNum(pointStr))) {
					return ;
				}
				int point = Integer.parseInt(pointStr);
		
				PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
				if (playVideoData.isUsed()) {
					EyeHomeDevice dev = devManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
					int dvrId = dev.getDvrId();

					int channel = playVideoData.getChannel();
					// The button found by ptzset_call sends GOTO with the typed preset number,
					// then closes the dialog.
					ptzController.presetPoint(dvrId,channel, "GOTO",
							point, 0);
				}
				ptzsetDialog.dismiss();
			}
		});
        
        Button ptzset_set = (Button)ptzsetDialogView.findViewById(R.id.ptzset_goto);
        ptzset_set.getBackground().setAlpha(80);
        ptzset_set.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String pointStr = pointsetText.getText().toString().trim();
				if (pointStr.length() == 0 ||(!AppUtil.checkStrIsNum(pointStr))) {
					return ;
				}
				int point = Integer.parseInt(pointStr);
			
				PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);	
				if (playVideoData.isUsed()) {
					EyeHomeDevice dev = devManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
					int dvrId = dev.getDvrId();

					int channel = playVideoData.getChannel();
					// The button found by ptzset_goto sends SET with the typed preset number, then
					// closes the dialog.
					ptzController.presetPoint(dvrId,channel, "SET",
							point, 0);
				}
				ptzsetDialog.dismiss();
			}
		});
        
        ptzsetDialog.setContentView(ptzsetDialogView);
        ptzsetDialog.setCanceledOnTouchOutside(true);
        ptzsetDialog.show();
	}

	void PTZspeexDialog()
	{
		if(focusView==-1)  
			return;
		// Shows the dialog built by initPTZDialog only when it is not already on screen.
		if(!ptzspeexDialog.isShowing())
			ptzspeexDialog.show();
	}

	private void dir_up(int flag)
	{
		// flag 0 starts the movement and 1 stops it, as PTZCloudListener sends; handler messages
		// 112 to 115 call the four straight directions with arg1. The other dir_* methods below
		// work the same way.
		PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
	
		if(playVideoData.isUsed())
		{
			EyeHomeDevice dev = devManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
			
			int dvrId = dev.getDvrId();
			int channel = playVideoData.getChannel();
			
			if(ptzController!=null)
			{
				
				ptzController.directionUp(dvrId, channel, ptzSpeed, flag);
			}
		}
	
	}

	private void dir_down(int flag)
	{
		PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
		if(playVideoData.isUsed())
		{
			EyeHomeDevice dev = devManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
			int dvrId = dev.getDvrId();

			int channel = playVideoData.getChannel();
		
			if(ptzController!=null)
			{
				ptzController.directionDown(dvrId, channel, ptzSpeed, flag);
			}
		}
	}

	private void dir_left(int flag)
	{
		PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
		
		if(playVideoData.isUsed())
		{
			EyeHomeDevice dev = devManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
			int dvrId = dev.getDvrId();

			int channel = playVideoData.getChannel();
			if (ptzController!= null) {
				ptzController.directionLeft(dvrId,channel, ptzSpeed, flag);
			}
		}
	}

	private void dir_right(int flag)
	{
		PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
		
		if(playVideoData.isUsed())
		{
			EyeHomeDevice dev = devManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
			int dvrId = dev.getDvrId();

			int channel = playVideoData.getChannel();
			if (ptzController!= null) {
				ptzController.directionRight(dvrId,channel, ptzSpeed, flag);
			}
		}	
	}

	private void dir_left_down(int flag)
	{
		PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
		
		if(playVideoData.isUsed())
		{
			EyeHomeDevice dev = devManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
			int dvrId = dev.getDvrId();

			int channel = playVideoData.getChannel();
			if (ptzController!= null) {
				ptzController.directionLeftDown(dvrId,channel, ptzSpeed, flag);
			}
		}	
	}

	private void dir_right_down(int flag)
	{
		PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
		
		if(playVideoData.isUsed())
		{
			EyeHomeDevice dev = devManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
			int dvrId = dev.getDvrId();

			int channel = playVideoData.getChannel();
			if (ptzController!= null) {
				ptzController.directionRightDown(dvrId,channel, ptzSpeed, flag);
			}
		}	
	}

	private void dir_left_up(int flag)
	{
		PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
		
		if(playVideoData.isUsed())
		{
			EyeHomeDevice dev = devManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
			int dvrId = dev.getDvrId();

			int channel = playVideoData.getChannel();
			if (ptzController!= null) {
				ptzController.directionLeftUp(dvrId,channel, ptzSpeed, flag);
			}
		}	
	}

	private void dir_right_up(int flag)
	{
		PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
		
		if(playVideoData.isUsed())
		{
			EyeHomeDevice dev = devManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
			int dvrId = dev.getDvrId();

			int channel = playVideoData.getChannel();
			if (ptzController!= null) {
				ptzController.directionRightUp(dvrId,channel, ptzSpeed, flag);
			}
		}	
	}

	private void startRelayTimerTask(int position) {
		// Handles message 129 with arg1 as the slot. A device with login type 1 on a relayed
		// connection gets one timer task per DDNS id; it fires after 600000 ms, ten minutes, and
		// posts message 108, which stops all slots of that id.
		PlayVideoData playVideoData = mPlayVideoDataList.get(position);
		if (playVideoData != null) {
			EyeHomeDevice dev = devManager
					.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
			if (dev != null && dev.getLoginType() == 1
					&& dev.getP2pConnectStatus() == PlayInfo.NetTypeP2PRelay.getValue()) {
				// A running task for the same DDNS id is kept, so more channels of one device do
				// not add timers or toasts.
				if (!timerTaskManager.isTimerTaskExist(dev.getDdnsid())) {
					RalayStopTimerTask relayTimerTask = new RalayStopTimerTask(
							dev.getDdnsid()) {

						@Override
						public void run() {
							String ddnsid = getDdnsid();
							if (mLiveHandler != null) {
								Message message = mLiveHandler
										.obtainMessage();
								message.what = 108;
								Bundle bundle = new Bundle();
								bundle.putString("ddnsid", ddnsid);
								message.setData(bundle);
								mLiveHandler.sendMessage(message);
							}
						}
					};
					relayStopTimer.schedule(relayTimerTask,
							600000L);
					timerTaskManager.insertTimerTask(relayTimerTask);
					Toast.makeText(getActivity(),
							R.string.relay_mode_connection, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

	private void stopRelayTimerTask(String ddnsid) {
		// Empty or null ids are ignored.
		if (ddnsid == null || "".equals(ddnsid))
			return;

		timerTaskManager.removeTimerTask(ddnsid);
	}

	private void stopAllRelayTimerTask() {
		// Removes every relay task that the manager holds.
		timerTaskManager.clearTimerTask();
	}

	/**
	 * Keeps currPageIndex in step with the visible page and carries focus across pages while in
	 * full screen.
	 */
	class LivePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
			// Every state change marks the visible page as scrolling; state 2, settling, also
			// requests a layout.
			int currPage = liveViewPager.getCurrentItem();
			if(currPage >= 0 && pageViews.size() > currPage) {
				MultiViewLayout multiViewLayout = (MultiViewLayout) pageViews.get(currPage);
				multiViewLayout.setViewPageScrolling(true);
				if(2 == arg0) {
					multiViewLayout.requestLayout();
				}
				
				// When the scroll ends, the page is no longer scrolling and currPageIndex is read
				// from it.
				if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
					multiViewLayout.setViewPageScrolling(false);
					currPageIndex = multiViewLayout.getCurrPageIndex();

					if (oldPage != currPage) {
						MultiViewLayout oldMultiViewLayout = (MultiViewLayout) pageViews.get(oldPage);
						oldMultiViewLayout.setViewPageScrolling(false);
						// When the page changed in full screen and the old page's mNextView is not
						// 1, a cell on the new page is chosen: the last cell when mNextView is 0,
						// otherwise the first.
						if(oldMultiViewLayout.mNextView != 1 && multiViewLayout.isScaledToFull) {
							int pos = 0;
							if(oldMultiViewLayout.mNextView == 0)
								pos = showViews - 1;
							multiViewLayout.videoViewClick(pos);
							multiViewLayout.setViewPagerCurrentItem(pos);
						}
					}
					// Remembered for the next settle and for onPageSelected's comparison.
					oldPage = currPage;
				}
			}
		}
	
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {		
			
		}
	
		@Override
		public void onPageSelected(int position) {
			// The selected page gets mNextView 1, and its first slot becomes focused unless the
			// page is the same as before.
			MultiViewLayout multiViewLayout = (MultiViewLayout) pageViews.get(position);
			multiViewLayout.mNextView = 1;
			
			currPageIndex = multiViewLayout.getCurrPageIndex();
			
			if(oldPage != position) {
				onDragMultiViewListener.itemPositionClick(currPageIndex);
			}
		}
	}

	/**
	 * Holds the pages shown by liveViewPager; the constructor builds pages (8 at that time)
	 * MultiViewLayouts that share the grid adapter, the drag listener, the handler and the slot
	 * list.
	 */
	class LiveViewPageAdapter extends PagerAdapter implements IconPagerAdapter {
		private List<MultiViewLayout> list = new ArrayList<MultiViewLayout>();

		public LiveViewPageAdapter(LiveActivity liveActivity) {
			// The offscreen limit equals the page count, so every page stays attached to the
			// pager.
			liveViewPager.setOffscreenPageLimit(pages);
			for (int i = 0; i < pages; i++) {
				MultiViewLayout pageView = new MultiViewLayout(getActivity(), i, showViews, mPlayVideoDataList);
				pageView.setAdapter(dragGridViewAdapter);
				pageView.setOnDragMultiViewListener(onDragMultiViewListener);
				pageView.setmHandler(mLiveHandler);
				pageViews.add(pageView);
				list.add(pageView);
			}
		}

		/**
		 * Later counts never exceed the 8 pages built at start, so the first pages entries are
		 * always present.
		 */
		public void resetViewPage(int views) {
			removeAllViewsInMultiViewLayout();
			list.clear();
			for (int i = 0; i < pages; i++) {
				((MultiViewLayout)pageViews.get(i)).resizeDragItem(views);
				list.add((MultiViewLayout) pageViews.get(i));
			}
			// Setting the adapter again, together with POSITION_NONE, makes the pager drop and
			// rebuild every page at its new size.
			liveViewPager.setAdapter(this);
			notifyDataSetChanged();
			liveViewPager.setOffscreenPageLimit(pages);
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Skips positions past the rebuilt list.
			if(position < list.size()) {
				((VideoViewPager)container).removeView(list.get(position));
			}
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {	
			MultiViewLayout view = list.get(position);
			((VideoViewPager)container).addView(view);
			return view;
		}
		
		@Override
		public int getItemPosition(Object object) {
			// Every page is treated as changed on each notifyDataSetChanged.
			return POSITION_NONE;

		}

		public void setCount(int count) {
			pages = count;
		}

		@Override
		public int getCount() {
			// Counts from the shared pages field, so setCount and the mode change methods change
			// what the pager shows.
			return pages;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	
		public final int[] ICONS = new int[] { R.drawable.perm_view_page,
			R.drawable.perm_view_page, R.drawable.perm_view_page,
			R.drawable.perm_view_page, R.drawable.perm_view_page,
			R.drawable.perm_view_page, R.drawable.perm_view_page,
			R.drawable.perm_view_page, };
	
		@Override
		public int getIconResId(int index) {
			// Icons repeat through the eight entries by modulo.
			return ICONS[index % ICONS.length];
		}
	}

    /**
     * 云台的监听器的方封装的回调类
     */
    class PTZCloudListener implements RepeatingImageButton.RepeatListener {

        /**
         * bCancel marks the release of a held button and is sent as operate 1; a press or repeat
         * sends 0. In landscape a release also restarts the icon hide delay.
         */
        @Override
        public void onRepeat(ImageView v, boolean bCancel) {
            PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);

            if (bCancel && isOrientationLand()) {
                mLayoutEffectManager.delayTimeAndHideIcon(v);
            }

            if (playVideoData.isUsed()) {
                int devId = playVideoData.getDvrId();
                /* 获取设备 */
                EyeHomeDevice dev = devManager.getEyeHomeDeviceByDvrID(devId);

                int dvrId = dev.getDvrId();
                int channel = playVideoData.getChannel();
                int operate = 0;
                if (bCancel) {
                    operate = 1;
                }

                // Direction buttons go through the dir_* methods, which read the slot again; zoom,
                // focus and iris call ptzController directly with the current speed.
                if (v.getId() == R.id.cloud_arrow_up_btn) {
                    /* 向上 */
                    dir_up(operate);

                } else if (v.getId() == R.id.cloud_arrow_down_btn) {
                    /* 向下 */
                    dir_down(operate);

                } else if (v.getId() == R.id.cloud_arrow_left_btn) {
                    /* 向左 */
                    dir_left(operate);

                } else if (v.getId() == R.id.cloud_arrow_right_btn) {
                    /* 向右 */
                    dir_right(operate);

                } else if (v.getId() == R.id.cloudscalefocus_near_btn) {
                    /* 伸远倍率 */
                    ptzController.cameraZoomin(dvrId, channel, ptzSpeed, operate);

                } else if (v.getId() == R.id.cloudscalefocus_far_btn) {
                    /* 收近倍率 */
                    ptzController.cameraZoomout(dvrId, channel, ptzSpeed, operate);

                } else if (v.getId() == R.id.cloudfocus_near_btn) {
                    /* 近焦距 */
                    ptzController.cameraFocusNear(dvrId, channel, ptzSpeed, operate);

                } else if (v.getId() == R.id.cloudfocus_far_btn) {
                    /* 远焦距 */
                    ptzController.cameraFocusFar(dvrId, channel, ptzSpeed, operate);

                } else if (v.getId() == R.id.cloudaperture_on_btn) {
                    /* 光圈关 */
                    ptzController.cameraIrisClose(dvrId, channel, ptzSpeed, operate);

                } else if (v.getId() == R.id.cloudaperture_off_btn) {
                    /* 光圈开 */
                    ptzController.cameraIrisOpen(dvrId, channel, ptzSpeed, operate);

                }
            }
        }

    }

    /**
     * 播放录像大弹出菜单类
     */
    class PlayRecordPopupWindow {
        private LinearLayout mViewRecordLayout;
        private int leftMargin;
        private int topMargin;
        private final String TAG = PlayRecordPopupWindow.class.getSimpleName();
        private PopupWindow popupWindow;
        private View recordToolView;

        /**
         * Inflates the record tool and binds its buttons to the fields of the fragment. The popup
         * takes no focus and ignores outside touches, so it stays open until its hide button or
         * another action closes it.
         */
        public PlayRecordPopupWindow() {
            //实例化弹出框
            recordToolView = ((LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.live_record_tool, null);
            initViews();
            popupWindow = new PopupWindow(recordToolView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(false);
            /* 设置PopupWindow弹出窗体可点击 */
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }

        /**
         * Measures the content, then anchors the popup at the bottom-left of the window that holds
         * parent.
         */
        public void showWindow(View parent) {
            int width = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int height = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            mViewRecordLayout.measure(width, height);// 通知控件根据布局文件的参数自己测量自己占用的宽高。wrapcontent
            leftMargin = 0;
            topMargin = -mViewRecordLayout.getMeasuredHeight();
            popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.LEFT, leftMargin, 0);
        }

        public void hideWindow() {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }

        /* 初始化按键组建 */
        private void initViews() {
            // Empties and refills recordBtnList and recordList with 16 entries in button order;
            // the tag of each button is its cell number, 0 to 15.
            mViewRecordLayout = (LinearLayout) recordToolView
                    .findViewById(R.id.play_record_popupwindow);
            recordBtnList.clear();
            recordList.clear();
            recordLayoutTwo = (LinearLayout) recordToolView
                    .findViewById(R.id.record_layout_two);
            recordLayoutThree = (LinearLayout) recordToolView
                    .findViewById(R.id.record_layout_three);
            recordLayoutFour = (LinearLayout) recordToolView
                    .findViewById(R.id.record_layout_four);

            record_all_view = (ImageButton) recordToolView.findViewById(R.id.live_record_all_btn);
            record_all_view.setOnClickListener(recordOnClickListener);
            record_view1 = (ImageView) recordToolView.findViewById(R.id.live_record_view1_btn);
            record_view1.setTag(0);
            record_view1.setOnClickListener(recordOnClickListener);
            record_view1_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view1_btn_layout);
            recordBtnList.add(new RecordData(record_view1));
            recordList.add(record_view1_layout);

            record_view2 = (ImageView) recordToolView.findViewById(R.id.live_record_view2_btn);
            record_view2.setTag(1);
            record_view2.setOnClickListener(recordOnClickListener);
            record_view2_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view2_btn_layout);
            recordBtnList.add(new RecordData(record_view2));
            recordList.add(record_view2_layout);

            record_view3 = (ImageView) recordToolView.findViewById(R.id.live_record_view3_btn);
            record_view3.setTag(2);
            record_view3.setOnClickListener(recordOnClickListener);
            record_view3_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view3_btn_layout);
            recordBtnList.add(new RecordData(record_view3));
            recordList.add(record_view3_layout);

            record_view4 = (ImageView) recordToolView.findViewById(R.id.live_record_view4_btn);
            record_view4.setTag(3);
            record_view4.setOnClickListener(recordOnClickListener);
            record_view4_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view4_btn_layout);
            recordBtnList.add(new RecordData(record_view4));
            recordList.add(record_view4_layout);

            record_view5 = (ImageView) recordToolView.findViewById(R.id.live_record_view5_btn);
            record_view5.setTag(4);
            record_view5.setOnClickListener(recordOnClickListener);
            record_view5_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view5_btn_layout);
            recordBtnList.add(new RecordData(record_view5));
            recordList.add(record_view5_layout);

            record_view6 = (ImageView) recordToolView.findViewById(R.id.live_record_view6_btn);
            record_view6.setTag(5);
            record_view6.setOnClickListener(recordOnClickListener);
            record_view6_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view6_btn_layout);
            recordBtnList.add(new RecordData(record_view6));
            recordList.add(record_view6_layout);

            record_view7 = (ImageView) recordToolView.findViewById(R.id.live_record_view7_btn);
            record_view7.setTag(6);
            record_view7.setOnClickListener(recordOnClickListener);
            record_view7_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view7_btn_layout);
            recordBtnList.add(new RecordData(record_view7));
            recordList.add(record_view7_layout);

            record_view8 = (ImageView) recordToolView.findViewById(R.id.live_record_view8_btn);
            record_view8.setTag(7);
            record_view8.setOnClickListener(recordOnClickListener);
            record_view8_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view8_btn_layout);
            recordBtnList.add(new RecordData(record_view8));
            recordList.add(record_view8_layout);

            record_view9 = (ImageView) recordToolView.findViewById(R.id.live_record_view9_btn);
            record_view9.setTag(8);
            record_view9.setOnClickListener(recordOnClickListener);
            record_view9_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view9_btn_layout);
            recordBtnList.add(new RecordData(record_view9));
            recordList.add(record_view9_layout);

            record_view10 = (ImageView) recordToolView.findViewById(R.id.live_record_view10_btn);
            record_view10.setTag(9);
            record_view10.setOnClickListener(recordOnClickListener);
            record_view10_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view10_btn_layout);
            recordBtnList.add(new RecordData(record_view10));
            recordList.add(record_view10_layout);

            record_view11 = (ImageView) recordToolView.findViewById(R.id.live_record_view11_btn);
            record_view11.setTag(10);
            record_view11.setOnClickListener(recordOnClickListener);
            record_view11_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view11_btn_layout);
            recordBtnList.add(new RecordData(record_view11));
            recordList.add(record_view11_layout);

            record_view12 = (ImageView) recordToolView.findViewById(R.id.live_record_view12_btn);
            record_view12.setTag(11);
            record_view12.setOnClickListener(recordOnClickListener);
            record_view12_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view12_btn_layout);
            recordBtnList.add(new RecordData(record_view12));
            recordList.add(record_view12_layout);

            record_view13 = (ImageView) recordToolView.findViewById(R.id.live_record_view13_btn);
            record_view13.setTag(12);
            record_view13.setOnClickListener(recordOnClickListener);
            record_view13_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view13_btn_layout);
            recordBtnList.add(new RecordData(record_view13));
            recordList.add(record_view13_layout);

            record_view14 = (ImageView) recordToolView.findViewById(R.id.live_record_view14_btn);
            record_view14.setTag(13);
            record_view14.setOnClickListener(recordOnClickListener);
            record_view14_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view14_btn_layout);
            recordBtnList.add(new RecordData(record_view14));
            recordList.add(record_view14_layout);

            record_view15 = (ImageView) recordToolView.findViewById(R.id.live_record_view15_btn);
            record_view15.setTag(14);
            record_view15.setOnClickListener(recordOnClickListener);
            record_view15_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view15_btn_layout);
            recordBtnList.add(new RecordData(record_view15));
            recordList.add(record_view15_layout);

            record_view16 = (ImageView) recordToolView.findViewById(R.id.live_record_view16_btn);
            record_view16.setTag(15);
            record_view16.setOnClickListener(recordOnClickListener);
            record_view16_layout = (LinearLayout) recordToolView.findViewById(R.id.live_record_view16_btn_layout);
            recordBtnList.add(new RecordData(record_view16));
            recordList.add(record_view16_layout);

            liveRecordHideBtnButton = (Button) recordToolView.findViewById(R.id.live_record_hide_btn);
            liveRecordHideBtnButton.setOnClickListener(recordOnClickListener);
        }

        /**
         * Cell buttons add currPageIndex to their tag: tag 2 on the page starting at slot 8
         * toggles slot 10. The all button calls changeALLRecordState.
         */
        View.OnClickListener recordOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.live_record_hide_btn) {
                    /* 隐藏 */
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                } else if (v.getId() == R.id.live_record_all_btn) {
                    /* 点击全部录像按键，更改所有窗口录像状态 */
                    changeALLRecordState();
                } else if (v.getTag() != null) {
                    try {
                        int position = (Integer) v.getTag();
                        changeRecordState(position + currPageIndex, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        public PopupWindow getPopupWindow() {
            return popupWindow;
        }
    }

	/**
	 * Snapshot tool popup; its constructor also fills snapshotList and the row fields that
	 * resetSnapshotTool uses.
	 */
	class PlaySnapshotPopupWindow {
		private final String TAG = PlaySnapshotPopupWindow.class.getSimpleName();

		private PopupWindow popupWindow;
		private LinearLayout mViewSnapshotLayout;

		private int leftMargin;
		private int topMargin;
		/**
		 * The all button passes showViews, a value outside the single-cell range, so saveSnapshot
		 * takes all cells; each numbered button passes its cell number.
		 */
		View.OnClickListener snapshotOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.live_snapshot_all_btn) {
					saveSnapshot(showViews);
				} else if (v.getId() == R.id.live_snapshot_view1_btn) {
					saveSnapshot(0);
				} else if (v.getId() == R.id.live_snapshot_view2_btn) {
					saveSnapshot(1);
				} else if (v.getId() == R.id.live_snapshot_view3_btn) {
					saveSnapshot(2);
				} else if (v.getId() == R.id.live_snapshot_view4_btn) {
					saveSnapshot(3);
				} else if (v.getId() == R.id.live_snapshot_view5_btn) {
					saveSnapshot(4);
				} else if (v.getId() == R.id.live_snapshot_view6_btn) {
					saveSnapshot(5);
				} else if (v.getId() == R.id.live_snapshot_view7_btn) {
					saveSnapshot(6);
				} else if (v.getId() == R.id.live_snapshot_view8_btn) {
					saveSnapshot(7);
				} else if (v.getId() == R.id.live_snapshot_view9_btn) {
					saveSnapshot(8);
				} else if (v.getId() == R.id.live_snapshot_view10_btn) {
					saveSnapshot(9);
				} else if (v.getId() == R.id.live_snapshot_view11_btn) {
					saveSnapshot(10);
				} else if (v.getId() == R.id.live_snapshot_view12_btn) {
					saveSnapshot(11);
				} else if (v.getId() == R.id.live_snapshot_view13_btn) {
					saveSnapshot(12);
				} else if (v.getId() == R.id.live_snapshot_view14_btn) {
					saveSnapshot(13);
				} else if (v.getId() == R.id.live_snapshot_view15_btn) {
					saveSnapshot(14);
				} else if (v.getId() == R.id.live_snapshot_view16_btn) {
					saveSnapshot(15);
				} else if (v.getId() == R.id.live_snapshot_hide_btn) {
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}
			}
		};
		private View snapshotToolView;

		/**
		 * Built with the same window settings as the record popup: no focus and no outside touch.
		 */
		public PlaySnapshotPopupWindow() {
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			snapshotToolView = inflater.inflate(R.layout.live_snapshot_tool, null);

			initViews();
			popupWindow = new PopupWindow(snapshotToolView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setFocusable(false);
			popupWindow.setOutsideTouchable(false);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		}

		public void showWindow(View parent) {
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			mViewSnapshotLayout.measure(w, h);

			leftMargin = 0;
			topMargin = mViewSnapshotLayout.getMeasuredHeight() * -1;

			popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.LEFT,
					leftMargin, 0);
		}

		public void hideWindow() {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		}

		private void initViews() {
			// Empties and refills snapshotList with the 16 buttons in order, so index equals cell
			// number.
			mViewSnapshotLayout =(LinearLayout) snapshotToolView.findViewById(R.id.play_snapshot_popupwindow);
			snapshotList.clear();

			snapshotLayoutTwo =(LinearLayout) snapshotToolView.findViewById(R.id.snapshot_layout_two);
			snapshotLayoutThree =(LinearLayout) snapshotToolView.findViewById(R.id.snapshot_layout_three);
			snapshotLayoutFour =(LinearLayout) snapshotToolView.findViewById(R.id.snapshot_layout_four);

			snapshot_all_view = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_all_btn);
			snapshot_all_view.setOnClickListener(snapshotOnClickListener);

			snapshot_view1 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view1_btn);
			snapshot_view1.setOnClickListener(snapshotOnClickListener);
			snapshotList.add(snapshot_view1);

			snapshot_view2 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view2_btn);
			snapshot_view2.setOnClickListener(snapshotOnClickListener);
			snapshotList.add(snapshot_view2);

			snapshot_view3 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view3_btn);
			snapshot_view3.setOnClickListener(snapshotOnClickListener);
			snapshotList.add(snapshot_view3);

			snapshot_view4 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view4_btn);
			snapshot_view4.setOnClickListener(snapshotOnClickListener);
			snapshotList.add(snapshot_view4);

			snapshot_view5 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view5_btn);
			snapshot_view5.setOnClickListener(snapshotOnClickListener);
			snapshotList.add(snapshot_view5);

			snapshot_view6 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view6_btn);
			snapshot_view6.setOnClickListener(snapshotOnClickListener);
			snapshotList.add(snapshot_view6);

			snapshot_view7 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view7_btn);
			snapshot_view7.setOnClickListener(snapshotOnClickListener);
			snapshotList.add(snapshot_view7);

			snapshot_view8 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view8_btn);
			snapshot_view8.setOnClickListener(snapshotOnClickListener);
			snapshotList.add(snapshot_view8);

			snapshot_view9 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view9_btn);
			snapshot_view9.setOnClickListener(snapshotOnClickListener);
			snapshotList.add(snapshot_view9);

			snapshot_view10 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view10_btn);
			snapshot_view10.setOnClickListener(snapshotOnClickListener);
			snapshotList.add(snapshot_view10);

			snapshot_view11 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view11_btn);
			snapshot_view11.setOnClickListener(snapshotOnClickListener);
			snapshotList.add(snapshot_view11);

			snapshot_view12 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view12_btn);
			snapshot_view12.setOnClickListener(snapshotOnClickListener);
			snapshotList.add(snapshot_view12);

			snapshot_view13 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view13_btn);
			snapshot_view13.setOnClickListener(snapshotOnClickListener);
			snapshotList.add(snapshot_view13);

			snapshot_view14 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view14_btn);
			snapshot_view14.setOnClickListener(snapshotOnClickListener);
			snapshotList.add(snapshot_view14);

			snapshot_view15 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view15_btn);
			snapshot_view15.setOnClickListener(snapshotOnClickListener);
			snapshotList.add(snapshot_view15);

			snapshot_view16 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view16_btn);
			snapshot_view16.setOnClickListener(snapshotOnClickListener);
			snapshotList.add(snapshot_view16);

			liveSnapShotHideBtnButton = (Button) snapshotToolView.findViewById(R.id.live_snapshot_hide_btn);
			liveSnapShotHideBtnButton.setOnClickListener(snapshotOnClickListener);

		}

		public PopupWindow getPopupWindow() {
			return popupWindow;
		}
	};

	/**
	 * Stream type chooser; its constructor also rebinds the mClearBtn, mBlanceBtn and mFluentBtn
	 * fields of the fragment.
	 */
	class PlayTypePopupWindow {
		private final String TAG = PlayTypePopupWindow.class.getSimpleName();
		private PopupWindow popupWindow;
		private LinearLayout mViewRecordLayout;
		private final Context mContext;

		private int leftMargin;
		private int topMargin;
		private int width = 0;
		private int height = 0;


		private boolean isHideFluButton;
		View.OnClickListener playTypeOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// stream types: 0 = clear, 1 = balance, 2 = fluent
				if (v.getId() == R.id.live_clear_button) {

					setBtnTextColorByStreamType(0);
					resetPlayTypeInVideo(0);
				} else if (v.getId() == R.id.live_balance_button) {

					setBtnTextColorByStreamType(1);
					resetPlayTypeInVideo(1);
				} else if (v.getId() == R.id.live_fluent_button) {

					setBtnTextColorByStreamType(2);
					resetPlayTypeInVideo(2);

				}
			}
		};
		private View playTypeToolView;

		/**
		 * Portrait uses the full width; landscape uses half the display width.
		 */
		public PlayTypePopupWindow(Context context) {
			this.mContext = context;
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			playTypeToolView = inflater.inflate(R.layout.play_type_tool, null);

			initViews();

			DisplayMetrics metric = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
			width = metric.widthPixels; // 屏幕宽度（像素）
			height = metric.heightPixels; // 屏幕高度（像素）

			if (isOrientationPort()) {
				popupWindow = new PopupWindow(playTypeToolView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			} else {
				popupWindow = new PopupWindow(playTypeToolView, width / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			popupWindow.setFocusable(false);
			popupWindow.setOutsideTouchable(false);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());



		}

		public void setisHideFlu(boolean nvrHideFlag) {
			// Takes effect on the next setBtnTextColorByStreamType call, which shows or hides the
			// fluent button.
			isHideFluButton = nvrHideFlag;


		}

		/**
		 * 显示window
		 */
		public void showWindow(View parent) {
			// Landscape shifts the popup left by half the screen minus the anchor width plus a
			// quarter screen: width 1920 and anchor 160 give -(800 + 480) = -1280 px. The vertical
			// offset lifts it above the anchor: heights 100 and 150 give -(100 + 150 + 10) = -260
			// px.
			int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			mViewRecordLayout.measure(w, h);
			if (isOrientationPort()) {
				leftMargin = 0;
			} else {
				leftMargin = ((width / 2 - (parent.getMeasuredWidth())) + (width / 4)) * -1;
			}
			topMargin = (parent.getMeasuredHeight() + mViewRecordLayout.getMeasuredHeight() + 10) * -1;

			popupWindow.showAsDropDown(parent, leftMargin, topMargin);
		}

		/**
		 * 隐藏window
		 */
		public void dismiss() {

			// Safe to call when the window was never shown.
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		}

		/**
		 * 判断popupwindow是否正在显示
		 */
		public boolean isShowing() {
			// False when no window exists.
			return popupWindow != null ? popupWindow.isShowing() : false;
		}

		/**
		 * 隐藏流畅按钮
		 */
		public void hideFluentBtn() {
			mFluentBtn.setVisibility(View.GONE);
		}

		public void showFluentBtn() {
			mFluentBtn.setVisibility(View.VISIBLE);
		}

		/**
		 * 根据视频流设置按钮颜色
		 *
		 * @param type 视频流类型
		 */
		public void setBtnTextColorByStreamType(int type) {
			// The fluent button is shown or hidden first, so the highlight below can check its
			// visibility.
			if (isHideFluButton) {

				hideFluentBtn();
			} else {
				showFluentBtn();
			}

			// Type 2 highlights the fluent button, or the balance button when fluent is hidden;
			// any type other than 0, 1 and 2, such as -1, leaves all three unhighlighted.
			if (type == 2) {
				mClearBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
				mBlanceBtn.setTextColor(Color.WHITE);
				if (mFluentBtn.getVisibility() == View.VISIBLE) {
					mFluentBtn.setTextColor(getResources().getColor(R.color.live_type_btn_sel));
				} else {
					mBlanceBtn.setTextColor(getResources().getColor(R.color.live_type_btn_sel));
				}

			} else if (type == 1) {
				mClearBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
				mBlanceBtn.setTextColor(getResources().getColor(R.color.live_type_btn_sel));
				mFluentBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));

			} else if (type == 0) {
				mClearBtn.setTextColor(getResources().getColor(R.color.live_type_btn_sel));
				mBlanceBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
				mFluentBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));


			} else {
				mClearBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
				mBlanceBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
				mFluentBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
			}

		}

		private void initViews() {

			mViewRecordLayout = (LinearLayout) playTypeToolView.findViewById(R.id.play_type_popupwindow);

			mClearBtn = (Button) playTypeToolView.findViewById(R.id.live_clear_button);
			mClearBtn.setOnClickListener(playTypeOnClickListener);

			mBlanceBtn = (Button) playTypeToolView.findViewById(R.id.live_balance_button);
			mBlanceBtn.setOnClickListener(playTypeOnClickListener);
			mFluentBtn = (Button) playTypeToolView.findViewById(R.id.live_fluent_button);
			mFluentBtn.setOnClickListener(playTypeOnClickListener);

		}

		/**
		 * When executed, it waits 3000 ms off the UI thread and then dismisses this popup on the
		 * UI thread.
		 */
		private class TimeAsynTask extends AsyncTask<Void, Void, Void> {
			@Override
			protected Void doInBackground(Void... params) {

				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				popupWindow.dismiss();
			}

		}

		public PopupWindow getPopupWindow() {
			return popupWindow;
		}
	};

    /**
     * Static, with only a weak reference to the fragment, so pending messages do not keep it in
     * memory. A cleared reference is logged through CrashHandler and the message is dropped.
     */
    static class ProcessHandler extends Handler {
        WeakReference<LiveActivity> mWeakReference;

        public ProcessHandler(LiveActivity liveActivity) {
            mWeakReference = new WeakReference<>(liveActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mWeakReference != null) {
                LiveActivity mLiveActivity = mWeakReference.get();
                if (mLiveActivity == null) {
                    CrashHandler.saveCrashInfo2File("LiveActivity-888");
                    return;
                }
                Bundle updataData = msg.getData();

                switch (msg.what) {
                    // Message 101 always takes the full-screen path while in full screen;
                    // otherwise it acts only when arg1 differs from the current count.
                    case 101:
                        if (mLiveActivity.isFullScreen) {
                            mLiveActivity.selectedModeAndRefreshViewsInFullScreen(msg.arg1, true);
                        } else if (mLiveActivity.showViews != msg.arg1) {
                            mLiveActivity.selectedModeAndRefreshViews(msg.arg1, false);
                        }
                        break;
                    case 119:
                        mLiveActivity.showNextOrPreViewPager(true);
                        break;
                    case 120:
                        mLiveActivity.showNextOrPreViewPager(false);
                        break;
                    // Message 128 follows a failed rights query: toast, then stop and clear the
                    // slot.
                    case 128:
                        int view = updataData.getInt("view");
                        if (view >= 0) {
                            mLiveActivity.showToast(R.string.connect_fail);
                            mLiveActivity.stopLivePlay(view, true);
                        }
                        break;
                    case 129:
                        mLiveActivity.startRelayTimerTask(msg.arg1);
                        break;
                    case 105:
                        mLiveActivity.removeLiveAnimAndView(msg.arg1, 0);
                        break;
                    // Message 15 carries the PlayVideoData of a started stream; message 109 asks
                    // for a redraw; message 16 stops and clears the slot whose dvrId, channel and
                    // flag match.
                    case 15:
                        PlayVideoData playVideoData = (PlayVideoData) msg.obj;
                        if (playVideoData != null) {
                            mLiveActivity.processPlayVideoViewSuccessful(playVideoData);
                        }
                        break;
                    case 109:
                        playVideoData = (PlayVideoData) msg.obj;
                        if (playVideoData != null) {
                            mLiveActivity.startRender(playVideoData);
                        }
                        break;
                    case 16:
                        playVideoData = (PlayVideoData) msg.obj;
                        if (playVideoData != null) {
                            int renderView = mLiveActivity.getRenderView(playVideoData.getDvrId(), playVideoData.getChannel(), playVideoData.getFlag());
                            if (renderView >= 0) {
                                mLiveActivity.stopLivePlay(renderView, true);
                            }
                        }
                        break;
                    // Message 127 shows the channel text for the slot that just started.
                    case 127:
                        view = updataData.getInt("view");
                        mLiveActivity.setChannelMsg(view);
                        break;
                    case 106:
                        mLiveActivity.showToast(R.string.authority_limited);
                        break;
                    case 107:
                        mLiveActivity.showToast(R.string.channel_authority_limited);
                        break;
                    case 132:
                        mLiveActivity.showToast(R.string.favorite_add);
                        break;
                    case 149:
                        mLiveActivity.showToast(R.string.favorite_del);
                        break;
                    // Refreshes the visible surfaces only while the screen is live and the reside
                    // menu exists.
                    case 151:
                        if (isOnLive && mLiveActivity.resideMenu != null) {
                            mLiveActivity.refreshAllVideoView(mLiveActivity.resideMenu.isOpened());
                        }
                        break;
                    // Stops the device's slots, then logs the device out when arg1 is a valid id
                    // of 0 or more.
                    case 125:
                        mLiveActivity.stopAllPlayByDvrId(msg.arg1);
                        if (msg.arg1 > -1) {
                            mLiveActivity.scDevice.logoutDevice(msg.arg1);
                        }
                        break;
                    // Relay timeout: stops every slot of the DDNS id and removes its timer task.
                    case 108:
                        if (updataData != null) {
                            String ddnsid = updataData.getString("ddnsid");
                            if (ddnsid != null && !ddnsid.equals("")) {
                                mLiveActivity.stopLivePlay(ddnsid);
                                mLiveActivity.stopRelayTimerTask(ddnsid);
                            }
                        }
                        break;
                    case 150:
                        mLiveActivity.stopPrePlayCurrVideoByScrollFullView(msg.arg1, msg.arg2);
                        break;
                    // Hides the landscape menu and closes both popups, only if the menu is on
                    // screen.
                    case 124:
                        if (mLiveActivity.liveViewMenu_land != null && mLiveActivity.liveViewMenu_land.isShown()) {
                            if (mLiveActivity.mPlayTypePopupWindow != null) {
                                mLiveActivity.mPlayTypePopupWindow.dismiss();
                            }
                            if (mLiveActivity.mModePopupWindow != null) {
                                mLiveActivity.mModePopupWindow.dismiss();
                            }
                            mLiveActivity.liveViewMenu_land.setVisibility(View.GONE);
                        }
                        break;
                    case 501:
                        mLiveActivity.showToast(R.string.snapshot_done);
                        break;
                    case 112:
                        mLiveActivity.dir_up(msg.arg1);
                        break;
                    case 113:
                        mLiveActivity.dir_down(msg.arg1);
                        break;
                    case 114:
                        mLiveActivity.dir_left(msg.arg1);
                        break;
                    case 115:
                        mLiveActivity.dir_right(msg.arg1);
                        break;
                    // arg1 0 passes a LinearLayout that is made clickable again, gets the button
                    // background and shows its first child; any other arg1 passes an ImageView
                    // that gets the button background and the image resource in arg2.
                    case 10004:
                        if (msg.arg1 == 0) {
                            LinearLayout linearLayout = (LinearLayout) msg.obj;
                            linearLayout.setClickable(true);
                            ImageView imageView = (ImageView) linearLayout.getChildAt(0);
                            linearLayout.setBackgroundResource(R.drawable.imagebutton);
                            imageView.setVisibility(View.VISIBLE);
                        } else {
                            ImageView imageView = (ImageView) msg.obj;
                            imageView.setBackgroundResource(R.drawable.imagebutton);
                            imageView.setImageResource(msg.arg2);
                        }
                        break;
                    // Message 123 restores the saved session, then recolours the focused cell.
                    case 123:
                        mLiveActivity.restoreLiveStatus();
                        mLiveActivity.setSelectedVideoViewsBGColor();
                        break;
                    case 2002:
                        if (mLiveActivity.resideMenu != null) {
                            mLiveActivity.resideMenu.openMenu(R.drawable.menu_live);
                        }
                        break;
                    default:
                        break;
                }
            } else {
                CrashHandler.saveCrashInfo2File("LiveActivity-889");
            }
        }
    }

    /**
     * Binds one record button to the slot it records; position -1 means the button is free.
     */
    class RecordData {
        public RecordData(ImageView imageView) {
            this.imageView = imageView;
        }
        public int position = -1;
        public ImageView imageView;
    }
}
