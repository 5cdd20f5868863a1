/*
 * Plays back recorded video of one channel of a remote device for one day and moves a zoomable
 * time bar along with it. onResume or a play-alarm broadcast calls initResultData, which stops
 * current playback, reads the device, channel and date from intent extras, and starts a thread
 * that waits for login and then calls searchDay. The search result comes back through
 * ProcessHandler (message 219 or 208) to progressSearchDayResult, which builds the day's recorded
 * spans and posts 201 to call mediaStart. Frames then arrive as message 109 for startRender, which
 * posts 209 to startTimeBarRefresh, which may post 205 to move the bar. Each device reply is kept
 * only if its dvr id, channel and flag match playDvrId, playChannel and playFlag; playFlag is
 * renewed with System.currentTimeMillis on each search or start, so replies to older requests are
 * dropped.
 */
package com.dallatia.rxcam.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.customwidget.OpenGLSurfaceView;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.layouteffect.LayoutEffectManager;
import com.dallatia.rxcam.mediamanager.PlaybackVideoViewerManager;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.network.SearchChannelObject;
import com.dallatia.rxcam.network.TimeInfo;
import com.dallatia.rxcam.network.UserRightParam;
import com.dallatia.rxcam.receiver.PushRegisterBroadcastReceiver;
import com.dallatia.rxcam.timebar.CalendarProgressBar;
import com.dallatia.rxcam.timebar.ShowTimeProgressBar;
import com.dallatia.rxcam.timebar.TimeBarHorizontalScrollView;
import com.dallatia.rxcam.timebar.TimeBarUtil;
import com.dallatia.rxcam.timebar.VideoHourOfDayInfo;
import com.dallatia.rxcam.timebar.VideoOneDayInfo;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.CrashApplication;
import com.dallatia.rxcam.util.CrashHandler;
import com.dallatia.rxcam.util.RalayStopTimerTask;
import com.dallatia.rxcam.util.TimerTaskManager;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.quasalin.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;

public class RemoteVideoPlayActivity extends Activity {
	private static final String TAG = RemoteVideoPlayActivity.class.getSimpleName();
	/**
	 * Set true only by progressPlaySuccessful for a matching reply; cleared by resetMediaStatus
	 * and by a matching play failure. Most buttons do nothing while it is false.
	 */
	private boolean isMediaPlaying = false; 
	/**
	 * Set by resetMediaStatus; while it is true the pause button restarts playback through
	 * mediaStart, and the time bar is built without recorded spans.
	 */
	private boolean isMediaStoped = false; 
	private boolean isMediaRecording = false; 
	/**
	 * Set by mediaPause and mediaPlaySingleFrame, cleared by mediaResume and by speed changes;
	 * doStopPlaybackVideo uses it to choose resume over pause.
	 */
	private boolean isMediaPaused = false; 
	/**
	 * mediaStart plays only when this is true; otherwise it searches the day again.
	 */
	private boolean isSearchWithResultDone = false; 
	/**
	 * Set in onStop; onResume and the screen-on broadcast use it to resume the paused session
	 * instead of loading everything again.
	 */
	private boolean isOnPauseBackground = false; 
	/**
	 * The user's sound choice. The device is unmuted only at normal speed (index 4); other speeds
	 * stay muted, and resetPlaySpeed applies this choice on the way back to x1.
	 */
	private boolean AudioOpen = false;
	/**
	 * True after loadProgressGLView has paused mGLView, so startRender calls mGLView.onResume
	 * exactly once when the first frame comes.
	 */
	private boolean isPauseGLView = false; 
	/**
	 * Static; true between onResume and onStop. startRender drops every frame while it is false.
	 */
	public static boolean isOnLine = false;

	private PlaybackVideoViewerManager mPlaybackVideoViewerManager; 
	/**
	 * -1 means no device; startRender needs both this and playChannel to differ from -1, and
	 * onDestroy sets both back.
	 */
	private int playDvrId = -1; 
	private int playChannel = -1; 
	private int playYear; 
	private int playMonth; 
	private int playDay; 
	/**
	 * Index into playSpeeds; 4 selects speed 1, which the code treats as normal play.
	 */
	private int playSpeedIndex = 4; 
	/**
	 * Request token sent with searchDay, playStart and compared with every reply.
	 */
	private long playFlag = 0; 
	/**
	 * Start and end of the range passed to playStart; progressSearchDayResult sets them before
	 * each start.
	 */
	private int playStartHour = 0; 
	private int playStartMin = 0; 
	private int playStartSec = 0; 
	private int playEndHour = 23; 
	private int playEndMin = 59; 
	private int playEndSec = 59; 

	private SCDevice scDevice; 
	private DevicesManager devManager;
	private CrashApplication application;
	private IntentFilter mIntentFilter;
	private LocalBroadcastReceiver mNotifyReceiver;
	private String deviceName = "";
	private String ddnsid;
	private boolean isPush = false; 
	private int recordPlayType = 255; // 255-ALL; 0-Normal; 1-Warn
	private Handler mHandler = null; 
	/**
	 * Runs the relay stop task; cancelled in onDestroy.
	 */
	private Timer relayStopTimer = new Timer(); 
	private TimerTaskManager timerTaskManager;
	private LayoutInflater mInflater;
	private LinearLayout progressLayout; 
	private FrameLayout progressbarInnerFrameLayout; 
	private LinearLayout progressbarLayout;
	private LinearLayout progressbarLayout_land;

	private RelativeLayout playback_menu_layout_land;
	private FrameLayout glViewlinearLayout; 
	private FrameLayout glViewlinearLayout_land; 
	public OpenGLSurfaceView mGLView; 
	private LinearLayout playback_menu_top_land;
	private LinearLayout playback_menu_bottom_land;
	private LinearLayout playbackPause_btn_layout;
	private LinearLayout playbackStop_btn_layout;
	private LinearLayout playbackSnapshot_btn_layout;
	private LinearLayout playbackRecord_btn_layout;
	private LinearLayout playbackSound_btn_layout;
	private LinearLayout playbackPlaySlow_btn_layout; 
	private LinearLayout playbackPlayFast_btn_layout; 
	private LinearLayout playstep_btn_layout; 
	private LinearLayout playstep_btn_layout_land; 
	private TextView playbackSpeedText;	
	private ImageView playbackPause_img;
	private ImageView playbackRecord_img;
	private ImageView playbackSound_img;
	private boolean isDeviceLogin = false;
	/**
	 * Indices 0 to 3 hold the slow speeds, shown by getSpeedInfo as fractions (-16 shows as
	 * x1/16); indices 5 to 8 are fast speeds.
	 */
	private int[] playSpeeds = { -16, -8, -4, -2, 1, 2, 4, 8, 16 };
	/**
	 * Pixels of horizontal movement below which dispatchTouchEvent treats a touch as a tap.
	 */
	private final int FLING_MIN_DISTANCE = 5; 
	private float rawX;
	private TextView showChannelInfoText; 
	private SearchChannelObject searchRetDetail; 
	/**
	 * Ends the login-wait loop started by initResultData at its next check; onStop and
	 * initResultData set it true.
	 */
	private boolean isStopThread = true;
	/**
	 * True while progressLayout sits in the video frame; removeProgress and unLoadProgressGLView
	 * remove it only when this is true.
	 */
	private boolean isAddProgressLayout = false;
	/**
	 * Set by progressManyOpteration so it acts only once and so progressPlayFail no longer shows
	 * the spinner; mediaStart clears it.
	 */
	private boolean isMutex = false;

	// TIMEBAR
	private Calendar mStartDate; // start date
	private CalendarProgressBar mCalendarProgressBar; // ProgressBar
	private ShowTimeProgressBar mShowTimeProgressBar; // ProgressBar
	private TimeBarUtil mTimeBarUtil; // tool
	private TimeBarHorizontalScrollView mTimeBarHorizontalScrollView; // ScrollView, play or pause play video when scroll event
	/**
	 * 23 h 59 min 59 s in milliseconds, 86,399,000; refreshSelectVideoTimeBar ignores any jump
	 * larger than this.
	 */
	private final int totalSeconds = 23 * 60 * 60 * 1000 + 59 * 60 * 1000
			+ 59 * 1000; // total time;
	/**
	 * Width of the time bar frame, measured once per layout reset by the listener in initTimbar
	 * and passed to every buildTimeBar call.
	 */
	private int mNormalScreenWidth ; // Screen Normal width
	private ImageButton mScaleBtn; // scaleBtn
	private ImageButton mReduceBtn; // reduceBtn
	private DataUpdater mDataUpdater; 

	/**
	 * Counts refresh ticks whose device time was 3000 ms or more ahead of the bar; see
	 * startTimeBarRefresh.
	 */
	private int largeTimeCount;
	private LayoutEffectManager mLayoutEffectManager;

	/**
	 * Last measured sizes of the portrait and landscape video frames, written by the global-layout
	 * listeners.
	 */
	int mViewWidthPort = 0;
	int mViewHeightPort = 0;
	int mViewWidthLand = 0;
	int mViewHeightLand = 0;

	/**
	 * Shared by the buttons of both orientations; after any click delayTimeAndHideIcon is called
	 * with the clicked view.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Stop button
			if (v.getId() == R.id.playback_stop_btn_layout) {
				// Stops only a session that is playing; the bar is then redrawn with hasVideoTime
				// false.
				if (isMediaPlaying && !isMediaStoped && scDevice != null) {
					mediaStop();
					buildTimeBar(mNormalScreenWidth, false);
				}	
			}
			// Pause button
			else if (v.getId() == R.id.playback_pause_btn_layout) {
				doStopPlaybackVideo();
			}
			// Capture button
			else if (v.getId() == R.id.playback_snapshot_btn_layout) {
				doSnapShot();
			}
			// Record Button
			else if (v.getId() == R.id.playback_record_btn_layout) {
				doRecordPlaybackVideo();
			}
			// Mute Button
			else if (v.getId() == R.id.playback_sound_btn_layout) {
				if (scDevice != null) {
					if (!AudioOpen) {
						playbackSound_img.setBackgroundResource(R.drawable.sound_on);
						AudioOpen = true;
						// The third playMute argument is 0 when sound is turned on and 1 when it
						// is turned off, and it is sent only at normal speed.
						if (isDeviceLogin && playSpeedIndex == 4) {
							scDevice.playMute(playDvrId, playChannel,0);
						}
					} else {
						playbackSound_img.setBackgroundResource(R.drawable.sound_off);
						AudioOpen = false;
						if (isDeviceLogin && playSpeedIndex == 4) {
							scDevice.playMute(playDvrId, playChannel,1);
						}
					}
				}
			}
			// FF pause 2x 4x 8x 16x
			else if (v.getId() == R.id.playback_play_slow_btn_layout ||v.getId() == R.id.playback_play_fast_btn_layout) {
				if (isMediaPlaying && scDevice != null) {
					String strSpeed = "";
					if (v.getId() == R.id.playback_play_slow_btn_layout) {
						strSpeed = videoPlayFF(false);
					} else if (v.getId() == R.id.playback_play_fast_btn_layout) {
						strSpeed = videoPlayFF(true);
					}
					// Any speed other than x1 shows the play icon, so the next pause-button press
					// goes through doStopPlaybackVideo back to x1.
					if (!strSpeed.equals("x1")) {
						playbackPause_img.setBackgroundResource(R.drawable.play_play);
					} else {
						playbackPause_img.setBackgroundResource(R.drawable.play_pause);
					}
					playbackSpeedText.setText(strSpeed);
				}
			}
			// Frame by frame playback
			else if (v.getId() == R.id.playstep_btn_layout ||v.getId() == R.id.playstep_btn_layout_land) {
				if (isMediaPlaying && scDevice != null) {
					// A single frame step counts as paused, so the play icon is shown and the
					// pause button resumes.
					playbackPause_img.setBackgroundResource(R.drawable.play_play);
					mediaPlaySingleFrame();
					playbackSpeedText.setText(R.string.stepin);
				}
			}
			mLayoutEffectManager.delayTimeAndHideIcon(v);
		}
	};

	/**
	 * Zoom the time bar in or out and scroll to the selected time
	 */
	View.OnClickListener mTimeBarBtnonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.scale_button) {
				// Zoom in takes the previous scale type and zoom out the next; both rebuild the
				// bar with recorded spans.
				mTimeBarUtil.init(1, mTimeBarUtil.getPreviousType());
				buildTimeBar(mNormalScreenWidth, true);
			} else if (v.getId() == R.id.reduce_button) {
				mTimeBarUtil.init(1, mTimeBarUtil.getNextType());
				buildTimeBar(mNormalScreenWidth, true);
			}
			// Milliseconds from the bar's start time to the selected time; converted to whole
			// seconds and multiplied by the per-second width. At 02:00:00 with 0.5 px per second
			// the scroll is 7200 × 0.5 = 3600 px.
			long totalWidth = mTimeBarUtil.getSelectTime().getTimeInMillis()
					- mTimeBarUtil.getStartTime().getTimeInMillis();
			mTimeBarHorizontalScrollView.setRefresh(true);
			mTimeBarHorizontalScrollView.scrollTo(
					(int) ((totalWidth / 1000) * mTimeBarUtil.getOneSecWidth()),
					0);
		}
	};
	/** Current Calendar,sync SystemTime */
	private Calendar mCurrCalendar = Calendar.getInstance();
	/**
	 * Reused by refreshSelectVideoTimeBar to turn each device timestamp into a Date.
	 */
	private Date mCurrDate = new Date();
	/**
	 * Set by message 1002 and cleared by a seek or a play success; while true the bar is not moved
	 * by play time.
	 */
	private boolean isDraging = false;
	/** Show playtime,the collection of time up to date **/
	private List<VideoOneDayInfo> mVideoOneDayInfoList = new ArrayList<VideoOneDayInfo>();
	/**
	 * False makes the next layout pass of the time bar frame measure its width and rebuild the
	 * bar; each orientation init clears it.
	 */
	private boolean isSetTimeBarWidth = false;

	/**
	 * initPageView must run before the orientation init, which adds its views, and mHandler must
	 * exist before initDevice hands it to the device manager, viewer manager and layout effect
	 * manager.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		application = ((CrashApplication) getApplication());
		// Library setup and the device load from the database run once per process, guarded by the
		// static flag.
		if (!Intents.isInitLib) {
			AppUtil.init(this);
			AppUtil.loadAllDevicesFromDB(getApplicationContext());
			Intents.isInitLib = true;
		}
		// The fullscreen flag is set before setContentView so the landscape layout is laid out
		// without the status bar.
		if (isOrientationLand()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.remotevideoplay);

		initPageView(); 
		mHandler = new ProcessHandler(this);

		if (isOrientationPort()) {
			initPortView();
		}
		if (isOrientationLand()) {
			initLandView();
		}

		initDevice();
		isOnPauseBackground = false;
	}

	/**
	 * Builds the video view and the time bar by hand once; later orientation changes only move
	 * these same views to new containers.
	 */
	private void initPageView() {
		mGLView = new OpenGLSurfaceView(this); 
		progressbarInnerFrameLayout = new FrameLayout(this);
		progressbarInnerFrameLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		progressbarInnerFrameLayout.setBackgroundDrawable(getResources()
				.getDrawable(R.drawable.playback_playbar_bg));
		mTimeBarHorizontalScrollView = new TimeBarHorizontalScrollView(this); 
		FrameLayout.LayoutParams horizontalScrollViewParam = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		mTimeBarHorizontalScrollView.setLayoutParams(horizontalScrollViewParam);
		LinearLayout mCalendarProgressBarLayout = new LinearLayout(this);
		FrameLayout.LayoutParams mCalendarProgressBarLayoutParam = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		mCalendarProgressBarLayout.setLayoutParams(mCalendarProgressBarLayoutParam);
		mCalendarProgressBar = new CalendarProgressBar(this); 
		// The 1500 px width is only a first value; buildTimeBar replaces it with the width from
		// TimeBarUtil.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(1500,
				LinearLayout.LayoutParams.FILL_PARENT);
		mCalendarProgressBar.setLayoutParams(lp);
		mCalendarProgressBarLayout.addView(mCalendarProgressBar);
		mTimeBarHorizontalScrollView.addView(mCalendarProgressBarLayout);
		mTimeBarHorizontalScrollView.setHorizontalScrollBarEnabled(false);
		progressbarInnerFrameLayout.addView(mTimeBarHorizontalScrollView);

		// Laid over the scroll view in the same frame, so the time display does not scroll with
		// the bar.
		mShowTimeProgressBar = new ShowTimeProgressBar(this); 
		mShowTimeProgressBar.setLayoutParams(horizontalScrollViewParam);
		progressbarInnerFrameLayout.addView(mShowTimeProgressBar);

		mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent; it is added over the video as a spinner and removed again when
		// frames arrive.
		progressLayout = (LinearLayout) mInflater.inflate(R.layout.progress,
				null);
	}

	/**
	 * init portView
	 */
	private void initPortView() {
		// A view can have only one parent, so the shared views are taken out of the landscape
		// containers before being added to the portrait ones; addView would throw otherwise.
		if(glViewlinearLayout_land != null)
			glViewlinearLayout_land.removeAllViews();
		if(progressbarLayout_land != null)
			progressbarLayout_land.removeAllViews();
		isSetTimeBarWidth = false;
		initHeadListener();
		playback_menu_top_land = (LinearLayout) findViewById(R.id.playback_menu_top_land);

		progressbarLayout = (LinearLayout) findViewById(R.id.playback_progressbar_layout);
		progressbarLayout.addView(progressbarInnerFrameLayout);

		glViewlinearLayout = (FrameLayout) findViewById(R.id.remotevideoplay_view);
		ViewTreeObserver vto = glViewlinearLayout.getViewTreeObserver(); //Distinguish between SurfaceView and GLSurfaceView,need to set View width and height
		// Runs on every layout pass and makes the portrait frame square using the smaller side,
		// e.g. 1080 × 1600 sets the height to 1080.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				mViewWidthPort = glViewlinearLayout.getMeasuredWidth();
				mViewHeightPort = glViewlinearLayout.getMeasuredHeight();
				if (isOrientationPort()) {
					if (mViewWidthPort > mViewHeightPort) {
						glViewlinearLayout.getLayoutParams().width = mViewHeightPort;
					} else {
						glViewlinearLayout.getLayoutParams().height = mViewWidthPort;					
					}
				}
			}
		});
		// The video view is added only when detached; if the spinner path already holds it, it
		// stays there.
		if (mGLView.getParent() == null) {
			glViewlinearLayout.addView(mGLView);
		}

		playbackPause_btn_layout = (LinearLayout) findViewById(R.id.playback_pause_btn_layout);
		playbackPause_btn_layout.setOnClickListener(onClickListener);
		playbackStop_btn_layout = (LinearLayout) findViewById(R.id.playback_stop_btn_layout);
		playbackStop_btn_layout.setOnClickListener(onClickListener);
		playbackSnapshot_btn_layout = (LinearLayout) findViewById(R.id.playback_snapshot_btn_layout);
		playbackSnapshot_btn_layout.setOnClickListener(onClickListener);
		playbackRecord_btn_layout = (LinearLayout) findViewById(R.id.playback_record_btn_layout);
		playbackRecord_btn_layout.setOnClickListener(onClickListener);
		playbackSound_btn_layout = (LinearLayout) findViewById(R.id.playback_sound_btn_layout);
		playbackSound_btn_layout.setOnClickListener(onClickListener);
		playbackPlaySlow_btn_layout = (LinearLayout) findViewById(R.id.playback_play_slow_btn_layout);
		playbackPlaySlow_btn_layout.setOnClickListener(onClickListener);
		playbackPlayFast_btn_layout = (LinearLayout) findViewById(R.id.playback_play_fast_btn_layout);
		playbackPlayFast_btn_layout.setOnClickListener(onClickListener);
		playstep_btn_layout = (LinearLayout) findViewById(R.id.playstep_btn_layout);
		playstep_btn_layout.setOnClickListener(onClickListener);
		showChannelInfoText = (TextView) findViewById(R.id.playback_channelinfo_text);
		playbackSpeedText = (TextView) findViewById(R.id.playback_Playff_text);

		playbackPause_img = (ImageView) findViewById(R.id.playback_pause_btn);
		playbackRecord_img = (ImageView) findViewById(R.id.playback_record_btn);
		playbackSound_img = (ImageView) findViewById(R.id.playback_sound_btn);

		// Zoom in and out button
		mScaleBtn = (ImageButton) findViewById(R.id.scale_button);
		mScaleBtn.setOnClickListener(mTimeBarBtnonClickListener);
		mReduceBtn = (ImageButton) findViewById(R.id.reduce_button);
		mReduceBtn.setOnClickListener(mTimeBarBtnonClickListener);

		// Icons and speed text are drawn again from the playback flags because the views were just
		// bound again.
		restoreOrientationChangedStates();
	}

	/**
	 * init landView
	 */
	private void initLandView() {
		// Same as in initPortView: the shared views leave the portrait containers first.
		if(glViewlinearLayout != null)
		  glViewlinearLayout.removeAllViews();
		if(progressbarLayout != null)
		  progressbarLayout.removeAllViews();
		isSetTimeBarWidth = false;
		glViewlinearLayout_land = (FrameLayout) findViewById(R.id.remotevideoplay_view_land);
		ViewTreeObserver vto = glViewlinearLayout_land.getViewTreeObserver(); //Distinguish between SurfaceView and GLSurfaceView,need to set View width and height
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				mViewWidthLand = glViewlinearLayout_land.getMeasuredWidth();
				mViewHeightLand = glViewlinearLayout_land
						.getMeasuredHeight();
				if (isOrientationLand()) {
					// Fits the landscape frame to 4:3. For a 1920 × 1080 frame, 1080 / 1920 =
					// 0.5625 < 0.75, so the width becomes 1080 × 4 / 3 = 1440; a taller frame gets
					// its height set to width × 3 / 4.
					if ((float) mViewHeightLand / mViewWidthLand < 0.75) {
						glViewlinearLayout_land.getLayoutParams().width = mViewHeightLand * 4 / 3;
					} else {
						glViewlinearLayout_land.getLayoutParams().height = mViewWidthLand * 3 / 4;
					}
				}
			}
		});
		if (mGLView.getParent() == null) {
			glViewlinearLayout_land.addView(mGLView);
		}

		playback_menu_layout_land = (RelativeLayout) findViewById(R.id.playback_menu_layout_land);
		playback_menu_bottom_land = (LinearLayout) findViewById(R.id.playback_menu_bottom_land);
		playback_menu_top_land = (LinearLayout) findViewById(R.id.playback_menu_top_land);

		progressbarLayout_land = (LinearLayout) findViewById(R.id.playback_progressbar_layout_land);
		progressbarLayout_land.addView(progressbarInnerFrameLayout);

		playbackPause_btn_layout = (LinearLayout) findViewById(R.id.playback_pause_btn_layout);
		playbackPause_btn_layout.setOnClickListener(onClickListener);
		playbackStop_btn_layout = (LinearLayout) findViewById(R.id.playback_stop_btn_layout);
		playbackStop_btn_layout.setOnClickListener(onClickListener);
		playbackSnapshot_btn_layout = (LinearLayout) findViewById(R.id.playback_snapshot_btn_layout);
		playbackSnapshot_btn_layout.setOnClickListener(onClickListener);
		playbackRecord_btn_layout = (LinearLayout) findViewById(R.id.playback_record_btn_layout);
		playbackRecord_btn_layout.setOnClickListener(onClickListener);
		playbackSound_btn_layout = (LinearLayout) findViewById(R.id.playback_sound_btn_layout);
		playbackSound_btn_layout.setOnClickListener(onClickListener);
		playbackPlaySlow_btn_layout = (LinearLayout) findViewById(R.id.playback_play_slow_btn_layout);
		playbackPlaySlow_btn_layout.setOnClickListener(onClickListener);
		playbackPlayFast_btn_layout = (LinearLayout) findViewById(R.id.playback_play_fast_btn_layout);
		playbackPlayFast_btn_layout.setOnClickListener(onClickListener);
		playstep_btn_layout_land = (LinearLayout) findViewById(R.id.playstep_btn_layout_land);
		playstep_btn_layout_land.setOnClickListener(onClickListener);

		playbackSpeedText = (TextView) findViewById(R.id.playback_Playff_text_land);

		playbackPause_img = (ImageView) findViewById(R.id.playback_pause_btn);
		playbackRecord_img = (ImageView) findViewById(R.id.playback_record_btn);
		playbackSound_img = (ImageView) findViewById(R.id.playback_sound_btn);

		// Zoom in and out button
		mScaleBtn = (ImageButton) findViewById(R.id.scale_button);
		mScaleBtn.setOnClickListener(mTimeBarBtnonClickListener);
		mReduceBtn = (ImageButton) findViewById(R.id.reduce_button);
		mReduceBtn.setOnClickListener(mTimeBarBtnonClickListener);

		restoreOrientationChangedStates();
	}

	/**
	 * Records x on touch down; on touch up, a tap in landscape toggles the landscape menu, except
	 * that a tap inside the top or bottom menu leaves it shown. The event is always passed on to
	 * super, so the views still get it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			rawX = ev.getX();
			break;

		case MotionEvent.ACTION_UP:
			int pointX = (int) ev.getX();
			int pointY = (int) ev.getY();
			// Determine the current interface for the horizontal screen
			if (Math.abs(pointX - rawX) < FLING_MIN_DISTANCE
					&& isOrientationLand()) {
				if (playback_menu_layout_land.isShown()) {
					Rect frameProgressbar = new Rect();
					Rect frameBottom = new Rect();
					playback_menu_top_land.getHitRect(frameProgressbar);
					playback_menu_bottom_land.getHitRect(frameBottom);
					if (!frameProgressbar.contains(pointX, pointY)
							&& !frameBottom.contains(pointX, pointY)) {
						playback_menu_layout_land.setVisibility(View.GONE);
					}
				} else {
					playback_menu_layout_land.setVisibility(View.VISIBLE);
				}
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Restore State(Turn Screen)
	 */
	private void restoreOrientationChangedStates() {
		// The paused check comes after the speed check so a paused session shows the play icon
		// whatever the speed.
		if (isMediaPlaying) {
			if (playSpeedIndex != 4) {
				playbackPause_img.setBackgroundResource(R.drawable.play_play);
			} else {
				playbackPause_img.setBackgroundResource(R.drawable.play_pause);
			}
			if (isMediaPaused) {
				playbackPause_img.setBackgroundResource(R.drawable.play_play);
			}
			if (isMediaRecording) {
				playbackRecord_img.setBackgroundResource(R.drawable.live_record_view_a2);
			}

			if (AudioOpen) {
				playbackSound_img.setBackgroundResource(R.drawable.sound_on);
			} else {
				playbackSound_img.setBackgroundResource(R.drawable.sound_off);
			}
			playbackSpeedText.setText(getSpeedInfo(playSpeedIndex));
		}

		if (isMediaStoped) {
			playbackPause_img.setBackgroundResource(R.drawable.play_play);
		}
	}

	/**
	 * Return Screen State
	 */
	private FrameLayout getglViewLayout() {
		return isOrientationPort() ? glViewlinearLayout : (isOrientationLand() ? glViewlinearLayout_land : null);
	}

	/**
	 * Stop Play Video,Click Pause BTN
	 */
	private void doStopPlaybackVideo() {
		if (scDevice != null) {
			// Not in 1x Play
			if (playSpeedIndex != 4) {
				resetPlaySpeed();
				isMediaPaused = false;
				playbackPause_img.setBackgroundResource(R.drawable.play_pause);
			}
			// Play Pause Play Button
			else {
				if (isMediaPaused) {  
					playbackPause_img
							.setBackgroundResource(R.drawable.play_pause);
					mediaResume();
					resetPlaySpeed();
				} else if (isMediaStoped) {
					isMediaStoped = false;
					mediaStart();
					playbackPause_img
							.setBackgroundResource(R.drawable.play_pause);
					resetPlaySpeed();
					buildTimeBar(mNormalScreenWidth, true);
				} else {
					playbackPause_img.setBackgroundResource(R.drawable.img_play_1);
					mediaPause();
				}
			}
		}
	}

	/**
	 * SnapShot
	 */
	private void doSnapShot() {
		if (isMediaPlaying && scDevice != null) {
			final String path = AppUtil.getMediaFileName("IMAGE", ""); 

			new Thread() {
				@Override
				public void run() {
					int ret = SCDevice.snapshot(playDvrId, playChannel,
							ApplicationAttr.getSnapshotImageDir() + path, 0);// snapshot
					if (ret > 0) {
						DBhelper dbhelper = DBhelper
								.getInstance(RemoteVideoPlayActivity.this);
						SQLiteDatabase db = dbhelper.getSqlDB();
						String devName = AppUtil
								.sqliteEscape(RemoteVideoPlayActivity.this.deviceName);
						String DBRecordSQL = "insert into images values(null, '"
								+ devName
								+ "', '"
								+ (playChannel + 1)
								+ "', '"
								+ path + "')";
						db.execSQL(DBRecordSQL);
						if (mHandler != null)
							mHandler.sendEmptyMessage(501);
					}
				};
			}.start();
		}
	}

	/**
	 * Record Play Video Click
	 */
	private void doRecordPlaybackVideo() {
		if (isMediaPlaying && scDevice != null && !isMediaRecording) {
			isMediaRecording = true;
			final String videopath = AppUtil.getMediaFileName("VIDEO", "");
			if (isDeviceLogin) {
				new Thread() {
					@Override
					public void run() {
						scDevice.playRecordStart(
								playDvrId,
								playChannel,
								ApplicationAttr.getRecordVideoDir()
										+ videopath);
					}
				}.start();
			}
			String devName = AppUtil.sqliteEscape(deviceName);
			String DBRecordSQL = "insert into videos values(null, '"
					+ devName + "', '" + (playChannel + 1) + "', '"
					+ videopath + "','')";
			DBhelper dbhelper = DBhelper.getInstance(this);
			SQLiteDatabase db = dbhelper.getSqlDB();
			db.execSQL(DBRecordSQL);
			playbackRecord_img
					.setBackgroundResource(R.drawable.live_record_view_a2); 
		} else if (isMediaRecording) { 
			mediaStopRecord();
			Toast.makeText(this, R.string.record_done, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * initResultData
	 * 
	 * @param intent
	 */
	private void initResultData(Intent intent) {
		isStopThread = true;

		mediaStop();
		final EyeHomeDevice dev;

		// Parses the data sent from the Intent
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				isPush = bundle.getBoolean("push");
				if (isPush) {
					deviceName = bundle.getString("devicename");
					playChannel = bundle.getInt("channel");
					recordPlayType = bundle.getInt("type"); // 255-ALL; 0-Normal;1-Warn

					// A missing or zero timestamp leaves the calendar at the current time.
					long playTime = bundle.getLong("play_tiem");
					Calendar calendar = Calendar.getInstance(); // get current date
					if (playTime > 0) {
						calendar.setTimeInMillis(playTime);
					}
					playDay = calendar.get(Calendar.DAY_OF_MONTH);
					playYear = calendar.get(Calendar.YEAR);
					// playMonth is 1-based; initTimbar subtracts 1 again for Calendar.
					playMonth = calendar.get(Calendar.MONTH) + 1;
					alarmPlayStartHour = calendar.get(Calendar.HOUR_OF_DAY);
					alarmPlayStartMin = calendar.get(Calendar.MINUTE);
					alarmPlayStartSec = calendar.get(Calendar.SECOND);
				} else {
					// update current play device's name
					if (bundle.getBoolean("isremote")) {
						deviceName = bundle.getString("devicename");
						playChannel = bundle.getInt("channel");
						recordPlayType = bundle.getInt("type"); // 255-ALL;
																// 0-Normal;1-Warn

						playYear = bundle.getInt("year");
						playMonth = bundle.getInt("month");
						playDay = bundle.getInt("day");
					}
				}
			}
		}
		if (showChannelInfoText != null) {
			String infoText = deviceName + " " + getString(R.string.channel)
					+ " " + (playChannel + 1);
			showChannelInfoText.setText(infoText);
		}
		// With no device for this name no search starts, and only the spinner is shown.
		dev = devManager.getEyeHomeDeviceByDevName(deviceName);
		if (dev != null) {
			// Wait until the device is logged in, then search the day's records
			new Thread() {
				@Override
				public void run() {
					// Polls every 500 ms until login. The fresh playFlag is the one the search
					// reply must match in message 219 or 208.
					isStopThread = false;
					while (!isStopThread) {
						if (dev.isLogined()) {
							isDeviceLogin = true;
							playDvrId = dev.getDvrId();
							ddnsid = dev.getDdnsid();
							playFlag = System.currentTimeMillis();
							if (isDeviceLogin) {
								scDevice.searchDay(playDvrId, playChannel, playYear, playMonth, playDay, recordPlayType, playFlag);
							}
							isStopThread = true;
							break;
						} else {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {

							}
						}
					}
				}
			}.start();

		}
		// Shows the spinner over the video until frames or a failure arrive.
		loadProgressGLView();
	}

	/**
	 * init Timebar
	 */
	private void initTimbar() {
		// GMT TIME
		mCurrCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
		mTimeBarUtil = new TimeBarUtil(1, 2);
		mStartDate = Calendar.getInstance(); // Sets the calendar to the current
												// date/time, Set current
												// time's field value for Date
		mStartDate.set(playYear, playMonth - 1, playDay, 0, 0, 0);
		mTimeBarUtil.setStartDate(mStartDate);
		mCalendarProgressBar.setmTimeBarUtil(mTimeBarUtil);
		mShowTimeProgressBar.setMTimeBarUtil(mTimeBarUtil);
		mTimeBarHorizontalScrollView.init(mShowTimeProgressBar, mHandler, mTimeBarUtil);
		ViewTreeObserver vto = progressbarInnerFrameLayout.getViewTreeObserver();
		// Builds the bar once per width reset, with recorded spans unless playback is stopped.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// ensure Timebar normal width
				if(!isSetTimeBarWidth){
					mNormalScreenWidth = progressbarInnerFrameLayout.getMeasuredWidth();
					isSetTimeBarWidth = true;
					if(!isMediaStoped){
						buildTimeBar(mNormalScreenWidth, true); 
					} else{
						buildTimeBar(mNormalScreenWidth, false);
					}
				}
			}
		});
	}

	/**
	 * init device
	 */
	private void initDevice() {
		if (scDevice == null) {
			scDevice = SCDevice.getInstance();
			scDevice.init();
		}
		if (devManager == null) {
			devManager = DevicesManager.getInstance(this);
			devManager.setPlayHandler(mHandler);
		}

		if (mDataUpdater == null) {
			mDataUpdater = DataUpdater.getInstance();
			scDevice.setDataUpdater(mDataUpdater);
		}

		mPlaybackVideoViewerManager = new PlaybackVideoViewerManager(mHandler); 
		if (timerTaskManager == null) {
			timerTaskManager = TimerTaskManager.getInstance();
		}

		if (mLayoutEffectManager == null) {
			mLayoutEffectManager = new LayoutEffectManager();
			mLayoutEffectManager.init(mHandler, this);
		}
	}

	/**
	 * Get Permission from Device
	 */
	private UserRightParam getUserRight(int dvrId) {
		UserRightParam param = null;
		if (scDevice != null) {
			UserRightParam userRight = new UserRightParam();
			int ret = scDevice.getUserRight(dvrId, userRight);
			if (ret >= 0) {
				param = userRight;
			}
		}
		return param;
	}

	/**
	 * Sets the bar width from TimeBarUtil, scrolls to the selected time, then either loads the
	 * spans on a worker thread and posts 202 to redraw both bars on the main thread, or redraws at
	 * once without them.
	 */
	private void buildTimeBar(int width,boolean hasVideoTime){
		ViewGroup.LayoutParams params = mCalendarProgressBar.getLayoutParams();
		mTimeBarUtil.setTimeBarWidth(width);
		params.width = (int)mTimeBarUtil.getmTimeBarWidth();
		mCalendarProgressBar.setLayoutParams(params);
		moveTo();
		mCalendarProgressBar.setHasVideoTime(hasVideoTime);
		if(hasVideoTime){
			new Thread() {
				public void run() {
					mCalendarProgressBar.init(playDvrId, playChannel, getmVideoOneDayInfoList());
					if (mHandler != null)
						mHandler.sendEmptyMessage(202);
				};
			}.start();
		} else{
			mCalendarProgressBar.invalidate();
		}
	}

	@Override
	protected void onPause() {
		mGLView.setRenderDevice(-1, -1);
		mGLView.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		isOnLine = false;
		isStopThread = true;

		if (mNotifyReceiver != null) {
			unregisterReceiver(mNotifyReceiver);
		}
		isOnPauseBackground = true;
		if (isMediaPlaying) {
			mediaPause();
		} else {
			mediaStop();
		}
		mDataUpdater.unRegisterObserver(mPlaybackVideoViewerManager); 
		
		super.onStop();
	}

	@Override
	protected void onResume() {
		application.addActivity(this);
		super.onResume();
		isOnLine = true;
		
		// Registered on each resume and unregistered in onStop.
		initBroadcastReceiver();
		// Data and time bar are loaded on a fresh start; after coming back from the background
		// the existing session is resumed, and the login wait is started again if the device
		// had not logged in yet.
		if (!isOnPauseBackground) {
			initResultData(this.getIntent());
			initTimbar();
		} else if (!isDeviceLogin) {
			initResultData(this.getIntent());
		}
		
		// The GL view is pointed at the current ids, which are still -1 until the device has
		// logged in.
		mGLView.onResume();
		isPauseGLView = false;
		mGLView.setClearFlag(true);
		mGLView.setRenderDevice(playDvrId, playChannel);
		mDataUpdater.registerObserver(mPlaybackVideoViewerManager); 
		// Resumes only with the screen on; otherwise the screen-on broadcast does it.
		if (AppUtil.isScreenOn(this) && isOnPauseBackground) {
			isOnPauseBackground = false;
			mediaResume();
			resetPlaySpeed();
		}
	}

	private void initBroadcastReceiver(){
		// The receiver and the filter are made once and reused across resumes.
		if (mNotifyReceiver == null) {
			mNotifyReceiver = new LocalBroadcastReceiver();
		}
		if(mIntentFilter == null){
			mIntentFilter = new IntentFilter();
		}
		mIntentFilter.addAction("com.dallatia.intent.action.PLAY_ALARM_VIDEO");
		mIntentFilter.addAction("com.dallatia.intent.action.DEVICE_BIND_SUCCESSFUL");
		mIntentFilter.addAction("com.dallatia.intent.action.DEVICE_BIND_FAIL");
		mIntentFilter.addAction("com.dallatia.intent.action.DEVICE_UNBIND_SUCCESSFUL");
		mIntentFilter.addAction("com.dallatia.intent.action.DEVICE_UNBIND_FAIL");
		mIntentFilter.addAction("com.dallatia.intent.action.SHOW_ALARM_DIALOG");
		mIntentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS); 
		mIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);                                                                                   
		mIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(mNotifyReceiver, mIntentFilter);                                                  
	}

	/**
	 * super.onReceive runs first for every action. A play-alarm broadcast loads from the
	 * broadcast's own extras and points rendering at the new ids; screen on resumes a session
	 * paused in the background.
	 */
	class LocalBroadcastReceiver extends PushRegisterBroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			super.onReceive(context, intent);
			String action = intent.getAction();
			if (action.equals("com.dallatia.intent.action.PLAY_ALARM_VIDEO")) {
				initResultData(intent);
				mGLView.onResume();
				isPauseGLView = false;
				mGLView.setClearFlag(true);
				mGLView.setRenderDevice(playDvrId,playChannel);
					
			} else if (Intent.ACTION_SCREEN_ON.equals(action)) { // Screen on
				if (isOnPauseBackground) {
					isOnPauseBackground = false;
					mediaResume();
					resetPlaySpeed();
				}
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) { // Screen off
			}
		}
	};

	/**
	 * When the activity was opened from a push and MainActivity.isCreate is false, MainActivity is
	 * started before playback stops and this activity finishes.
	 */
	@Override
	public void onBackPressed() {
		if (isPush && !MainActivity.isCreate) {
			Intent i = new Intent();
			i.setClass(this, MainActivity.class);
			startActivity(i);
		}
		mediaStop();
		finish();
	}

	/**
	 * initHead
	 */
	private void initHeadListener() {
		HeadLayout mHead = (HeadLayout)findViewById(R.id.remoteplay_head);
		mHead.setTitle(R.string.undo, R.string.menu_playback_title, 0);
		
		mHead.undo_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed(); 
			}
		});
	}

	/**
	 * progress Play Successful
	 */
	private void progressPlaySuccessful(PlayVideoData object) {
		// Dvr | Channel | Time Contrast
		if (object.getDvrId() == playDvrId && object.getChannel() == playChannel && object.getFlag() == playFlag) {
			isDraging = false;
			removeProgress();
			isMediaPlaying = true;
			// Progress bar reached the end of the process,automatically stop playing video
			if (mTimeBarUtil.getSelectTime().getTimeInMillis() >= mTimeBarUtil
					.getStopCalendar().getTimeInMillis()) {
				mTimeBarHorizontalScrollView.scrollTo(0, 0);
				doStopPlaybackVideo(); 
				// Save selected time
				mTimeBarUtil.getSelectTime().setTimeInMillis(
						mTimeBarUtil.getStartTime()
								.getTimeInMillis());
			}
		}
	}

	/**
	 * progressPlayFail
	 * 
	 * @param object
	 */
	private void progressPlayFail(PlayVideoData object) {
		if (object.getDvrId() == playDvrId && object.getChannel() == playChannel && object.getFlag() == playFlag) {
			isMediaPlaying = false;
			if (!isMutex) {
				loadProgressGLView();
			}
		}
	}

	/**
	 * moveTo,selected time to progress bar
	 */
	private void moveTo() {
		long totalWidth = mTimeBarUtil.getSelectTime().getTimeInMillis()
				- mTimeBarUtil.getFirstTime().getTimeInMillis();
		mTimeBarHorizontalScrollView.setRefresh(true);
		int moveToX = (int) ((totalWidth / 1000) * mTimeBarUtil
				.getOneSecWidth());
		mTimeBarHorizontalScrollView.scrollTo(moveToX, 0);
		mShowTimeProgressBar.invalidate();
	}

	/**
	 * Refresh video play progress by timestamp
	 * @param timestamp // us
	 */
	private void refreshSelectVideoTimeBar(long timestamp) {
		// Let the user stop Timebar auto update current min,but the progress bar is still frozen position min

		if (!isDraging && isMediaPlaying) {
			mCurrDate.setTime(timestamp / 1000);
			// Sync currentTime to mCurrCalendar
			mCurrCalendar.setTime(mCurrDate);
			Calendar calendar = Calendar.getInstance();	
			calendar.set(mCurrCalendar.get(Calendar.YEAR), 
					mCurrCalendar.get(Calendar.MONTH),
					mCurrCalendar.get(Calendar.DAY_OF_MONTH), 
					mCurrCalendar.get(Calendar.HOUR_OF_DAY),
					mCurrCalendar.get(Calendar.MINUTE),
					mCurrCalendar.get(Calendar.SECOND));
			long timeInMillis = calendar.getTimeInMillis();	
			long totalSize = Math.abs(mTimeBarUtil.getSelectTime().getTimeInMillis()
					- timeInMillis);
			// Moves only for a jump of more than 1 s and at most 86,399,000 ms: a 500 ms
			// difference is ignored. It also moves only while the selected time is before the stop
			// time.
			if (totalSize <= totalSeconds && totalSize > 1000) {
				if (mTimeBarUtil.getSelectTime().getTimeInMillis() < mTimeBarUtil
						.getStopCalendar().getTimeInMillis()) {
					// Set TimeBar Selected Time
					mTimeBarUtil.getSelectTime().setTimeInMillis(timeInMillis);
					long totalWidth = mTimeBarUtil.getSelectTime()
							.getTimeInMillis()
							- mTimeBarUtil.getFirstTime().getTimeInMillis();
					mTimeBarHorizontalScrollView.setRefresh(true);
					int moveToX = (int) ((totalWidth / 1000) * mTimeBarUtil
							.getOneSecWidth());
					mTimeBarHorizontalScrollView.scrollTo(moveToX, 0);
					mShowTimeProgressBar.invalidate();
				}
			}
		}
	}

	/**
	 * playVideoByDragTime
	 */
	private void playVideoByDragTime() {
		isDraging = false;
		if (isMediaPlaying) {
			Calendar selectTime = Calendar.getInstance();
			selectTime.setTimeInMillis(mTimeBarUtil.getSelectTime().getTimeInMillis());
			final int hour = selectTime.get(Calendar.HOUR_OF_DAY);
			final int min = selectTime.get(Calendar.MINUTE);
			final int second = selectTime.get(Calendar.SECOND);
			largeTimeCount = 0;
			playCount = 90;
			new Thread() {
				public void run() {
					if (isDeviceLogin) {
						scDevice.playSeek(playDvrId, playChannel, playYear, playMonth, playDay, hour, min, second, 23, 59, 59, false);
					}
					super.run();
				};
			}.start();
		}
	}
	/**
	 * mediaStartSuccess
	 */
	private void mediaStartSuccess() {
	}

	/**
	 * resetMediaStatus
	 */
	private void resetMediaStatus() {
		mGLView.setClearFlag(true);
		unLoadProgressGLView();
		playbackPause_img.setBackgroundResource(R.drawable.play_play);
		isMediaStoped = true;
		isMediaPaused = false;
		isMediaPlaying = false;
		mTimeBarHorizontalScrollView.scrollTo(0, 0);
		stopRalayTimerTask(ddnsid);
	}

	/**
	 * After a good search it clears isMutex, shows the spinner, takes a new playFlag, starts play
	 * over the stored range and applies the sound choice. Without one it searches again with a new
	 * flag and shows the spinner only when logged in.
	 */
	private void mediaStart() {
		if (isSearchWithResultDone && scDevice != null) {
			isMutex = false;
			
			loadProgressGLView();
			mGLView.setClearFlag(false);

			playCount = 10;
			if (isDeviceLogin) {
				mGLView.setRenderDevice(playDvrId, playChannel);
				playFlag = System.currentTimeMillis();
				scDevice.playStart(playDvrId, playChannel, playYear, playMonth,
						playDay, playStartHour, playStartMin, playStartSec,
						playEndHour, playEndMin, playEndSec, false, playFlag);
			}
			if (AudioOpen) {
				if (isDeviceLogin) {
					scDevice.playMute(playDvrId, playChannel,0);
				}
			} else {
				if (isDeviceLogin) {
					scDevice.playMute(playDvrId, playChannel,1);
				}
			}
		} else {
			if (isDeviceLogin) {
				playFlag = System.currentTimeMillis();
				scDevice.searchDay(playDvrId, playChannel, playYear, playMonth,
						playDay, recordPlayType,playFlag);
				loadProgressGLView();
			}
		}
	}

	/**
	 * Mutes before pausing when sound was on; mediaResume unmutes again.
	 */
	private void mediaPause() {
		if (isMediaPlaying && scDevice != null) {
			isMediaPaused = true;
			if (isDeviceLogin) {
				if (AudioOpen) {
					scDevice.playMute(playDvrId,playChannel,1);
				}
				scDevice.playPause(playDvrId, playChannel);
			}
		}
	}

	/**
	 * Marks the session paused so the pause button resumes normal play after a step.
	 */
	private void mediaPlaySingleFrame() {
		if (isMediaPlaying && scDevice != null) {
			isMediaPaused = true;
			if (isDeviceLogin) {
				if (AudioOpen) {
					scDevice.playMute(playDvrId,playChannel,1);
				}
				scDevice.playSingleFrame(playDvrId, playChannel);
			}
		}
	}

	private void mediaResume() {
		if (isMediaPlaying && scDevice != null) {
			isMediaPaused = false;
			if (isDeviceLogin) {
				if (AudioOpen) { 
					scDevice.playMute(playDvrId,playChannel,0);
				}
				scDevice.playResume(playDvrId, playChannel);
			}
			playbackPause_img.setBackgroundResource(R.drawable.play_pause);
		}
	}

	/**
	 * Stops any recording first, returns to x1, stops the device stream, resets the UI, and moves
	 * the selected time back to midnight of the play day.
	 */
	protected void mediaStop() { 
		if (scDevice != null ) { 
			if (isMediaRecording) {
				mediaStopRecord();
			}
			resetPlaySpeed();
			if (isDeviceLogin) {
				scDevice.playStop(playDvrId, playChannel,false);
			}
			resetMediaStatus();
			if (mTimeBarUtil != null ) {
				mTimeBarUtil.setSelectTime(mStartDate);
			}
		}	
	}

	/**
	 * Attaches the video view first, pausing it once, and the spinner after it, so the spinner is
	 * child 1 of the frame; removeProgress and unLoadProgressGLView rely on that index.
	 */
	private void loadProgressGLView() {

		if (getglViewLayout() != null && mGLView.getParent() == null) {

			if (!isPauseGLView) {
				isPauseGLView = true;
				mGLView.onPause();
			} 
			getglViewLayout().addView(mGLView);
		}
		if (getglViewLayout() != null && progressLayout.getParent() == null
				&& !isAddProgressLayout) {
			getglViewLayout().addView(progressLayout);
			isAddProgressLayout = true;
		}
	}

	/**
	 * progressManyOpteration
	 * 
	 * @param object
	 */
	private void progressManyOpteration(PlayVideoData object) {

		if (isMutex) {
			return;
		}
		if(object.getDvrId() == playDvrId && object.getChannel() == playChannel && object.getFlag() == playFlag) {
			isMutex = true;
			
			resetPlaySpeed();
			if (isDeviceLogin && scDevice != null) {
				scDevice.playStop(playDvrId, playChannel,false);
			}
			resetMediaStatus();
			buildTimeBar(mNormalScreenWidth, false);
			Toast.makeText(this, R.string.more_user_operation_playback,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Remove progressBar
	 */
	private void removeProgress() {
		if (getglViewLayout() != null) {
			View v = (View) getglViewLayout().getChildAt(1);
			if (v != null && isAddProgressLayout) {
				getglViewLayout().removeView(v);
				isAddProgressLayout = false;
			}
		}
	}

	/**
	 * Removes the spinner as removeProgress does, then detaches the video view as well.
	 */
	private void unLoadProgressGLView() {
		if (getglViewLayout() != null) {
			View v = (View) getglViewLayout().getChildAt(1);
			if (v != null && isAddProgressLayout) {
				getglViewLayout().removeView(v);
				isAddProgressLayout = false;
			}
			if (mGLView.getParent() != null) {
				getglViewLayout().removeView(mGLView);
			}
		}
	}
	
	

	/**
	 * startRender
	 */
	public void startRender(PlayVideoData object) {
		if (isOnLine && playDvrId != -1 && playChannel != -1) {
			if (object.getChannel() == playChannel && object.getDvrId() == playDvrId
					&& object.getFlag() == playFlag && isMediaPlaying) {
				
				if (!isDraging)
					mHandler.sendEmptyMessage(209);
				if (mGLView != null) {
					if (isPauseGLView) {
						isPauseGLView = false;
						mGLView.onResume();
					}
					if (getglViewLayout() != null) {
						if (mGLView.getParent() == null) {
							getglViewLayout().addView(mGLView);
						}
						if (progressLayout.getParent() != null) {
							getglViewLayout().removeView(progressLayout);
							isAddProgressLayout = false;
						}
					}
					mGLView.DrawFrame();
				}
			}
		}
	}
	
	/**
	 * The icon and the flag change at once; the device stop runs on a worker thread and only when
	 * logged in.
	 */
	private void mediaStopRecord() {
		playbackRecord_img
				.setBackgroundResource(R.drawable.liverecord); 
		isMediaRecording = false;
		if (isDeviceLogin) {
			new Thread() {
				@Override
				public void run() {
					scDevice.playRecordStop(playDvrId, playChannel);
				}
			}.start();
		}
	}

	/**
	 * For a device using its ddns id over the relay connection, and with no task yet under that
	 * id, it schedules a task 10 × 60 × 1000 = 600,000 ms ahead that posts 204 with the id, and
	 * 204 stops playback.
	 */
	private void startRelayTimerTask() {
		final EyeHomeDevice dev = devManager.getEyeHomeDeviceByDevName(deviceName);
		if (dev != null) {
			if (dev.isUseDDNSid()
					&& dev.getP2pConnectStatus() == PlayInfo.NetTypeP2PRelay.getValue()
					&& !timerTaskManager.isTimerTaskExist(dev.getDdnsid())) {
				RalayStopTimerTask ralayTimerTask = new RalayStopTimerTask(
						dev.getDdnsid()) {
					@Override
					public void run() {
						String ddnsid = getDdnsid();
						if (mHandler != null) {
							Message stopMsg = mHandler.obtainMessage();
							stopMsg.what = 204;
							Bundle stopBundle = new Bundle();
							stopBundle.putString("ddnsid", ddnsid);
							stopMsg.setData(stopBundle);
							mHandler.sendMessage(stopMsg);
						}
					}
				};
				relayStopTimer.schedule(ralayTimerTask, 10 * 60 * 1000);
				Toast.makeText(this, R.string.relay_mode_connection,
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * A null or empty id removes nothing.
	 */
	private void stopRalayTimerTask(String ddnsid) {
		if (ddnsid != null && !"" .equals(ddnsid)) {
			timerTaskManager.removeTimerTask(ddnsid);
		}
	}

	/**
	 * Holds the activity through a WeakReference, so queued messages do not keep it in memory; if
	 * it is gone, only a crash-file entry is written.
	 */
	static class ProcessHandler extends Handler {
		@SuppressWarnings("rawtypes")
		WeakReference mWeakReference;

		@SuppressWarnings({ "unchecked" })
		public ProcessHandler(RemoteVideoPlayActivity remoteVideoPlayActivity) {
			mWeakReference = new WeakReference(remoteVideoPlayActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mWeakReference != null) {
				RemoteVideoPlayActivity mRemoteVideoPlayActivity = (RemoteVideoPlayActivity) mWeakReference
						.get();
				if (mRemoteVideoPlayActivity == null){
					CrashHandler.saveCrashInfo2File("RemoteVideoPlayActivity-888");
				}
				else {
					switch (msg.what) {
					// Play started for some request; progressPlaySuccessful checks that it is the
					// current one.
					case 26:
						PlayVideoData playVideoData = (PlayVideoData) msg.obj;
						if (playVideoData != null) {
							mRemoteVideoPlayActivity
									.progressPlaySuccessful(playVideoData);
						}
						break;
					case 27:
						playVideoData = (PlayVideoData) msg.obj;
						if (playVideoData != null) {
							mRemoteVideoPlayActivity
									.progressPlayFail(playVideoData);
						}
						break;
					case 28:
						playVideoData = (PlayVideoData) msg.obj;
						break;
					// A decoded frame is ready to draw.
					case 109:
						playVideoData = (PlayVideoData) msg.obj;
						if (playVideoData != null) {
							mRemoteVideoPlayActivity.startRender(playVideoData);
						}
						break;
					case 219:
						// Search day query result
						if (msg.arg1 == PlayInfo.NetMsgQueryOK.getValue()) {
							playVideoData = (PlayVideoData) msg.obj;
							if (playVideoData != null
									&& playVideoData.getDvrId() == mRemoteVideoPlayActivity.playDvrId
									&& playVideoData.getChannel() == mRemoteVideoPlayActivity.playChannel
									&& playVideoData.getFlag() == mRemoteVideoPlayActivity.playFlag) {
								mRemoteVideoPlayActivity
										.progressSearchDayResult();
							}
						} else {
							Toast.makeText(mRemoteVideoPlayActivity,
									R.string.search_day_fail, Toast.LENGTH_SHORT)
									.show();
						}
						break;
					case 208:
						// Handler receive messgage
						playVideoData = (PlayVideoData) msg.obj;
						if (playVideoData != null
								&& playVideoData.getDvrId() == mRemoteVideoPlayActivity.playDvrId
								&& playVideoData.getChannel() == mRemoteVideoPlayActivity.playChannel
								&& playVideoData.getFlag() == mRemoteVideoPlayActivity.playFlag) {
							mRemoteVideoPlayActivity
									.progressSearchDayResult();
						}
						break;
					case 106:
						Toast.makeText(mRemoteVideoPlayActivity,
								R.string.channel_authority_limited,
								Toast.LENGTH_SHORT).show();
						break;
					// With arg1 0, obj is a LinearLayout made clickable again with its first child
					// shown; otherwise obj is an ImageView given the image resource in arg2.
					case 10004:
						int tipsType = msg.arg1;
						if (tipsType == 0) {
							LinearLayout linearLayout = (LinearLayout) msg.obj;
							linearLayout.setClickable(true);
							ImageView imageView = null;
							imageView = (ImageView) linearLayout.getChildAt(0);
							linearLayout
									.setBackgroundResource(R.drawable.imagebutton);
							imageView.setVisibility(View.VISIBLE);
						} else {
							ImageView v = (ImageView) msg.obj;
							v
									.setBackgroundResource(R.drawable.imagebutton);
							v.setImageResource(msg.arg2);
						}
						break;
					// Posted by progressSearchDayResult once the day's spans are known; it starts
					// play and builds the bar with spans.
					case 201:
						mRemoteVideoPlayActivity.isMediaStoped = false;

						mRemoteVideoPlayActivity.mediaStart();
						mRemoteVideoPlayActivity.playbackPause_img
								.setBackgroundResource(R.drawable.play_pause);
						mRemoteVideoPlayActivity.resetPlaySpeed();
						mRemoteVideoPlayActivity.mediaStartSuccess();
						mRemoteVideoPlayActivity.buildTimeBar(mRemoteVideoPlayActivity.mNormalScreenWidth, true);
						break;
					// Posted by buildTimeBar's worker thread so both bars redraw on the main
					// thread.
					case 202:
						// update timebar
						mRemoteVideoPlayActivity.mCalendarProgressBar
								.invalidate();
						mRemoteVideoPlayActivity.mShowTimeProgressBar
								.invalidate();
						break;
					// Stops playback when arg1 is the playing dvr, and logs out any non-negative
					// arg1 while logged in.
					case 125:
						if (mRemoteVideoPlayActivity.playDvrId == msg.arg1) {
							mRemoteVideoPlayActivity.mediaStop();
						}
						if (msg.arg1 > -1 && mRemoteVideoPlayActivity.isDeviceLogin) {
							mRemoteVideoPlayActivity.scDevice.logoutDevice(msg.arg1);
						}
						break;
					case 602:
						Toast.makeText(mRemoteVideoPlayActivity,
								R.string.connect_fail,
								Toast.LENGTH_SHORT).show();
						break;
					// Posted by the relay task after its delay.
					case 204:
						mRemoteVideoPlayActivity.mediaStop();
						mRemoteVideoPlayActivity.buildTimeBar(mRemoteVideoPlayActivity.mNormalScreenWidth, false);
						break;
					// Posted by startTimeBarRefresh with the device timestamp.
					case 205:
						mRemoteVideoPlayActivity.refreshSelectVideoTimeBar(msg
								.getData().getLong("timestamp"));
						break;
					case 209:
						mRemoteVideoPlayActivity.startTimeBarRefresh();
						break;
					// Dragging started; 1001 below seeks to the dragged time when it ends.
					case 1002:
						mRemoteVideoPlayActivity.isDraging = true;
						break;
					case 1001:
						// Play video time scope
						mRemoteVideoPlayActivity.playVideoByDragTime();
						break;
					case 501:
						Toast.makeText(mRemoteVideoPlayActivity,
								R.string.snapshot_done, Toast.LENGTH_SHORT)
								.show();
						break;
					}				
				}
			} else {
				CrashHandler.saveCrashInfo2File("RemoteVideoPlayActivity-889");
			}
		}
	}

	/**
	 * Show the current recordings every period of time for a start and end
	 * values
	 */
	class PlayHourInfo {
		boolean hasTime = false;
		int startHour = 0;
		int startMin = 0;
		int startSec = 0;
	}

	/**
	 * videoPlayFF fast forward slow playback
	 * 
	 * @param isFast
	 * @return
	 */
	private String videoPlayFF(boolean isFast) {
		String strSpeed = "";
		int multiple = playSpeedIndex;
		if (isFast) {
			multiple++;
		} else {
			multiple--;
		}
		if (-1 < multiple && multiple < playSpeeds.length) {
			playSpeedIndex = multiple;
			if (isDeviceLogin) {
				scDevice.playFF(playDvrId, playChannel, playSpeeds[multiple]);
				if (AudioOpen && playSpeedIndex == 4) {
					scDevice.playMute(playDvrId, playChannel,0);
				} else {
					scDevice.playMute(playDvrId, playChannel,1);
				}
			}
			strSpeed = getSpeedInfo(multiple);
		} else if (multiple >= playSpeeds.length) {
			strSpeed = getSpeedInfo(playSpeeds.length - 1);
			if (isMediaPaused) {
				scDevice.playFF(playDvrId, playChannel,
						playSpeeds[playSpeeds.length - 1]);
				isMediaPaused = false;
			}
		} else if (multiple < 0) {
			strSpeed = getSpeedInfo(0);
			if (isMediaPaused) {
				scDevice.playFF(playDvrId, playChannel, playSpeeds[0]);
				isMediaPaused = false;
			}
		}
		return strSpeed;
	}

	/**
	 * Any index outside 0 to 8 gives an empty string.
	 */
	private String getSpeedInfo(int multiple) {
		String strPeed = "";
		if (multiple == 0) {
			strPeed = "x1/16";
		} else if (multiple == 1) {
			strPeed = "x1/8";
		} else if (multiple == 2) {
			strPeed = "x1/4";
		} else if (multiple == 3) {
			strPeed = "x1/2";
		} else if (multiple == 4) {
			strPeed = "x1";
		} else if (multiple == 5) {
			strPeed = "x2";
		} else if (multiple == 6) {
			strPeed = "x4";
		} else if (multiple == 7) {
			strPeed = "x8";
		} else if (multiple == 8) {
			strPeed = "x16";
		}
		return strPeed;
	}

	/**
	 * resetPlaySpeed
	 */
	private void resetPlaySpeed() {
		playSpeedIndex = 4;
		if (isDeviceLogin) {
			scDevice.playFF(playDvrId, playChannel, playSpeeds[playSpeedIndex]);
		}
		if (AudioOpen && isDeviceLogin) {
			scDevice.playMute(playDvrId, playChannel,0);
		}
		playbackSpeedText.setText(getSpeedInfo(playSpeedIndex));
	}

	@Override
	protected void onDestroy() {
		application.removeActivity(this);
		isClose = true;
		mediaStop();
		
		relayStopTimer.cancel();
		isMediaPlaying = false;
		isMediaRecording = false;
		isOnPauseBackground = false;
		playDvrId = -1;
		playChannel = -1;
		playSpeedIndex = 4;
		mHandler = null;
		mGLView = null;
		clearmVideoOneDayInfoList();
		super.onDestroy();
	}

	/**
	 * Once true, startTimeBarRefresh returns at once.
	 */
	private boolean isClose = false;

	/**
	 * getVideoOneDayInfosList
	 */
	public VideoOneDayInfo getVideoOneDayInfosList(boolean isUse, int type,
			int year, int month, int day, final SearchChannelObject searchRetDetail) {		
		VideoOneDayInfo videoHourInfosListTemp = getExistVideoOneDayInfosList(
				searchRetDetail.dvrId, searchRetDetail.channel, year, month, day);
		VideoOneDayInfo videoOneDayInfo = null;
		if (videoHourInfosListTemp == null) {
			if (isUse) {
				ArrayList<TimeInfo> timeInfos = searchRetDetail.times;
				videoOneDayInfo = new VideoOneDayInfo(searchRetDetail.dvrId,
						searchRetDetail.channel, year, month, day);
				if (timeInfos != null) {
					int size = timeInfos.size();
					TimeInfo timeInfo;
                    // GMT TIME
                    Calendar startCalendar = Calendar.getInstance();
                    // Both calendars use UTC, so adding minutes never meets a daylight-saving
                    // shift.
                    startCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
                    startCalendar.set(year, month, day, 0, 0, 0);
                    Calendar endCalendar = Calendar.getInstance();
                    endCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
                    endCalendar.set(year, month, day, 0, 0, 0);
                    // get the total end time of a day by range
					for (int i = 0; i < size; i++) {
						int startHour;
						int startMin;
						int startSec;
						int endHour;
						int endMin;
						int endSec;
						int startSeconds;
						int endSeconds;
						timeInfo = timeInfos.get(i);
						// Each TimeInfo covers timeInfo.time minutes; the end is the last second
						// of that span, and the start catches up at the bottom of the loop.
						endCalendar.setTimeInMillis(startCalendar.getTimeInMillis() + timeInfo.time * 60000L - 1000);
						// Only entries with a positive flag become spans, but every entry moves
						// the start forward. For entries of (flag 0, 60 min) then (flag 1, 30
						// min), the first is skipped, the start moves to 01:00, and the second
						// gives 01:00:00 to 01:29:59.
						if (timeInfo.flag > 0) {
							startHour = startCalendar
									.get(Calendar.HOUR_OF_DAY);
							startMin = startCalendar.get(Calendar.MINUTE);
							startSec = startCalendar.get(Calendar.SECOND);
							endHour = endCalendar.get(Calendar.HOUR_OF_DAY);
							endMin = endCalendar.get(Calendar.MINUTE);
							// The end second is always 59: a span that ends at 10:30 runs through
							// 10:29:59.
							endSec = 59;
							startSeconds = TimeBarUtil.getSeconds(startHour, startMin, startSec);
							endSeconds = TimeBarUtil.getSeconds(endHour, endMin, endSec);
							VideoHourOfDayInfo videoHourOfDayInfo = new VideoHourOfDayInfo(
									type, startHour, startMin, startSec,
									endHour, endMin, endSec, startSeconds,
									endSeconds);
							videoOneDayInfo.getVideoHourOfDayInfoList().add(
									videoHourOfDayInfo);
						}		
						startCalendar.add(Calendar.MINUTE, timeInfo.time);
					}
					mVideoOneDayInfoList.add(videoOneDayInfo);
				}
			}
		} else {
			videoOneDayInfo = videoHourInfosListTemp;
		}
		return videoOneDayInfo;
	}

	/**
	 * Linear search on dvr id, channel, year, month and day that skips entries with no spans; null
	 * when nothing matches.
	 */
	public VideoOneDayInfo getExistVideoOneDayInfosList(int dvrId, int channel,
			int year, int month, int day) {
		int size = mVideoOneDayInfoList.size();
		VideoOneDayInfo videoOneDayInfo = null;
		for (int i = 0; i < size; i++) {
			videoOneDayInfo = mVideoOneDayInfoList.get(i);
			if (null != videoOneDayInfo
					&& videoOneDayInfo.getVideoHourOfDayInfoList().size() > 0
					&& videoOneDayInfo.getDvrId() == dvrId
					&& videoOneDayInfo.getChannel() == channel
					&& videoOneDayInfo.getYear() == year
					&& videoOneDayInfo.getMonth() == month
					&& videoOneDayInfo.getDay() == day) {
				return videoOneDayInfo;
			}
		}
		return null;
	}

	public List<VideoOneDayInfo> getmVideoOneDayInfoList() {
		return mVideoOneDayInfoList;
	}

	public void clearmVideoOneDayInfoList() {
		mVideoOneDayInfoList.clear();
	}

	/**
	 * On a result with times it builds the spans, starts at the alarm time for a push or at
	 * midnight otherwise, ends at 23:59:59, and posts 201. Without times it marks the search as
	 * failed, removes the spinner and shows the no-record toast.
	 */
	private void progressSearchDayResult() {
		if (isDeviceLogin) {
			searchRetDetail = scDevice.searchDayDetail(playDvrId, playChannel);
		}

		if (searchRetDetail != null && searchRetDetail.times != null) {
			int len = searchRetDetail.times.size();
			for (int i = 0; i < len; i++) {
				TimeInfo info = searchRetDetail.times.get(i);
			}
			// Got SearchRetDetail | Draw TimeBar
			getVideoOneDayInfosList(true, recordPlayType, playYear, playMonth,
					playDay, searchRetDetail);
			if (isPush) {
				playStartHour = alarmPlayStartHour;
				playStartMin = alarmPlayStartMin;
				playStartSec = alarmPlayStartSec;
			} else {
				playStartHour = 0;
				playStartMin = 0;
				playStartSec = 0;
			}
			playEndHour = 23;
			playEndMin = 59;
			playEndSec = 59;
			isSearchWithResultDone = true;
			if (mHandler != null)
				mHandler.sendEmptyMessage(201);
		} else {
			isSearchWithResultDone = false;
			removeProgress();
			Toast
					.makeText(this, R.string.playback_no_record,
							Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Inflates the layout again and binds the views for the new orientation; the playback fields
	 * stay as they were, and restoreOrientationChangedStates redraws the icons from them. Only the
	 * portrait layout gets the channel text.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (isOrientationPort()) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.remotevideoplay);
			initPortView();
			String infoText = deviceName + " " + getString(R.string.channel)
					+ " " + (playChannel + 1);
			showChannelInfoText.setText(infoText);
		}
		if (isOrientationLand()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.remotevideoplay);
			initLandView();
		}
		super.onConfigurationChanged(newConfig);
	}

	private boolean isOrientationPort() {
		return (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
	}

	private boolean isOrientationLand() {
		return (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
	}

	public Handler getHandler() {
		return mHandler;
	}


	/**
	 * Called the timer progress bar to refresh every second
	 */
	public void startTimeBarRefresh() {
		if (!isClose) {
			long timestamp = 0;
			if (scDevice != null) {
				if (isDeviceLogin) {
					timestamp = scDevice.getPlayTime(playDvrId, playChannel);
				}
				if (timestamp >= 0) {
					long currTime, selTime;
					boolean isProcess = true;
					currTime = TimeBarUtil.getTimeInMillis(timestamp);
					// Get the play time
					selTime = mTimeBarUtil.getSelectTime().getTimeInMillis();
					isProcess = (currTime - selTime) < 3000 ? true : false;
					if (!isProcess)
						largeTimeCount += 1;
					// playCount is 10 after a normal start and 90 after a seek, so after a drag
					// the bar waits about 90 refresh ticks of large jumps before trusting a
					// far-off position; a count left over from a seek is past a new start's 10.
					if (largeTimeCount >= playCount) {
						isProcess = true;
						largeTimeCount = 0;
					}
					if (mHandler != null) {
						if (currTime > selTime && (currTime - selTime) > 500
								&& isProcess) {
							Message msg = mHandler.obtainMessage();
							msg.what = 205;
							Bundle data = new Bundle();
							data.putLong("timestamp", timestamp);
							msg.setData(data);
							mHandler.sendMessage(msg);
						}
					}
				}
			}
		}
	}

	/**
	 * Threshold for largeTimeCount: mediaStart sets 10 and playVideoByDragTime sets 90.
	 */
	private int playCount = 0;
	/**
	 * Alarm start time from a push intent; progressSearchDayResult copies it into playStartHour,
	 * playStartMin and playStartSec for push playback.
	 */
	private int alarmPlayStartHour = 0;
	private int alarmPlayStartMin = 0;
	private int alarmPlayStartSec = 0;
}
