/*
 * Plays back a recorded video file with a local media player, draws frames into an OpenGL view,
 * and drives play, pause, stop, speed, step, seek, sound and snapshot controls in portrait and
 * landscape layouts. onCreate reads the file path and device labels from the intent, builds the
 * views for the current orientation, then creates the player and starts playback. The player
 * reports through the DataObserver callbacks: each frame update draws the frame and may post a
 * time-bar refresh, and end of media posts a stop. UI changes are funnelled through ProcessHandler
 * messages (401 to 404, 501, 10004), and orientation changes rebuild the views and reapply the
 * saved playback state.
 */
package com.dallatia.rxcam.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.OpenGLSurfaceView;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.layouteffect.LayoutEffectManager;
import com.dallatia.rxcam.media.SCMediaPlayer;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.CrashHandler;
import com.dallatia.rxcam.util.DataObserver;
import com.quasalin.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class VideoPlayActivity extends AppBaseActivity implements DataObserver 
{
	private static final String TAG = VideoPlayActivity.class.getSimpleName();
	/**
	 * A touch counts as a tap only if its horizontal travel between down and up is under this many
	 * pixels.
	 */
	private final int FLING_MIN_DISTANCE = 5;
		
	private SCMediaPlayer scMediaPlayer = null;

	private boolean isPlaying;			
	private final boolean PLAY = true;		//播放状态
	private final boolean NotPlay = false;	//播放状态
	private final boolean PAUSE = true;		//暂停状态
	private boolean isPlayingFF = false;
	private boolean isPlaystep = false;
	private boolean AudioIsOpen = false;	//声音开关标识  true声音开  false 声音关
	
	private boolean isDraging = false;	//拖动标识
	private boolean isClose = false;	//关闭标识
	private int	mMediaDuration;			//播放总时间
	private float seekrate;				//seekbar的拖动百分比
	private String mMediaDurationText = "00:00:00";//总进度时间
	private int userDragProgress = 0; 	//进度条拖动的百分比
	private int seekFlag = 0;			//拖动时根据此字段判断最逼近的时间 大于0向后逼近 小于0向前逼近 下标0(左边离传入时最逼近)
	/**
	 * Index into playSpeeds; 4 is normal speed, lower indexes are slow speeds and higher ones fast
	 * speeds.
	 */
	private int playSpeedIndex = 4;
	private String videoPath = "";
	private String devName = "";
	private String chnum = "";
	private String playStateText;
	
	private PlayButtonManager playBtnManager = null;
	private LayoutEffectManager mLayoutEffectManager; //动画效果管理器
	private Handler mHandler = null;
	private DataUpdater mDataUpdater;
	private boolean isOnPauseBackground = false;
	
	public OpenGLSurfaceView mGLView;
	
	private LinearLayout glViewLinearLayout_port; 		//父布局
	private LinearLayout playstep_btn_layout; 		//步进按钮
	private LinearLayout playplay_btn_layout;      	//播放按钮
	private ImageView playplay_btn; 				//播放、暂停 button
	private LinearLayout playfast_btn_layout; 		//快放按钮
	private LinearLayout playslow_btn_layout; 		//慢放按钮
	private LinearLayout playstop_btn_layout;		//停止按钮
	private SeekBar localPlaySeekbar_port;			//进度条
	private TextView progressTimeText_port; 		//时间条上进度时间显示文本
	private TextView durationText_port; 			//时间条上总时长显示文本
	private LinearLayout sound_btn_layout; 			//声音按钮
	private LinearLayout snapshot_btn_layout; 		//抓拍按钮
	private ImageView sound_btn; 					//声音开关按钮
	private TextView localplay_state;				//播放状态显示
	
	private LinearLayout glViewLinearLayout_land; 		//父布局
    private RelativeLayout videoPlay_menu_layout_land; //控制栏布局
    private LinearLayout playstep_btn_layout_land; 		//步进按钮
    private LinearLayout playplay_btn_layout_land;      	//播放按钮
    private ImageView playplay_btn_land; 				//播放、暂停 button
    private LinearLayout playfast_btn_layout_land; 		//快放按钮
    private LinearLayout playslow_btn_layout_land; 		//慢放按钮
    private LinearLayout playstop_btn_layout_land;		//停止按钮
    private SeekBar localPlaySeekbar_land;			//进度条
    private TextView progressTimeText_land; 		//时间条上进度时间显示文本
    private TextView durationText_land; 			//时间条上总时长显示文本
    private LinearLayout sound_btn_layout_land; 			//声音按钮
    private LinearLayout snapshot_btn_layout_land; 		//抓拍按钮
    private ImageView sound_btn_land; 					//声音开关按钮
    private TextView localplay_state_text_land;				//播放状态显示
    private LinearLayout videoPlay_menu_layout_bottom_land; //控制栏底下布局
    private LinearLayout videoPlay_menu_layout_seekbar_land;	//控制栏中加seekbar的布局
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// requestWindowFeature must run before setContentView, which the Android framework
		// enforces by throwing otherwise.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (isOrientationLand())
		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		setContentView(R.layout.videoplay);
		// Created before the orientation views because both initPortraitView and initLandscapeView
		// add this view to their container.
		mGLView = new OpenGLSurfaceView(this);
		mGLView.setRenderDevice(0, 0);
		
		initData();
		
		if (isOrientationPort())
			initPortraitView();
		if (isOrientationLand())
			initLandscapeView();
		// The handler must exist before initDevice, which passes it to LayoutEffectManager, and
		// before mediaStart, which posts result messages to it; initDevice must in turn precede
		// mediaStart because mediaStart does nothing while scMediaPlayer is null.
		mHandler = new ProcessHandler(this);
		initDevice();
		mediaStart();
	}
	
	/**
	 * The three fields keep their empty-string defaults only when the intent or its extras are
	 * absent.
	 */
	private void initData()
	{
		playBtnManager = new PlayButtonManager();
		Intent intent = getIntent();
		if(intent != null)
		{
			Bundle  extras = intent.getExtras();
			if(extras != null)
			{
				videoPath = extras.getString("videopath");
				devName = extras.getString("devicename");
				chnum = extras.getString("channel");
			}
		}
	}
	
	/**
	 * Creates the player and effect manager at most once each, and hooks the player to the shared
	 * DataUpdater that later calls viewUpdate and viewInfoUpdate.
	 */
	private void initDevice()
	{
		SCDevice.getInstance().init();
		if (scMediaPlayer == null) {
			scMediaPlayer = new SCMediaPlayer();
			if (mDataUpdater == null) {
				mDataUpdater = DataUpdater.getInstance();
			}
			scMediaPlayer.setDataUpdater(mDataUpdater);
		}
		
		if (mLayoutEffectManager == null)
		{
			mLayoutEffectManager = new LayoutEffectManager();
			mLayoutEffectManager.init(mHandler, this);
		}
	}	
	
	/**
	 * X position of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from a swipe.
	 */
	private float rawX;
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			rawX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
			int pointX = (int) ev.getX();
			int pointY = (int) ev.getY();
			if (Math.abs(pointX - rawX) < FLING_MIN_DISTANCE && isOrientationLand())
			{
				if (videoPlay_menu_layout_land.isShown())
				{
					Rect frameSeekbar = new Rect();
					Rect frameBottom = new Rect();

					videoPlay_menu_layout_seekbar_land.getHitRect(frameSeekbar);
					videoPlay_menu_layout_bottom_land.getHitRect(frameBottom);
					if (!frameSeekbar.contains(pointX, pointY) && !frameBottom.contains(pointX, pointY))
						videoPlay_menu_layout_land.setVisibility(View.GONE);
				} else
					videoPlay_menu_layout_land.setVisibility(View.VISIBLE);
			}
			break;
		case MotionEvent.ACTION_MOVE:
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Binds the portrait controls to the shared listeners, so both layouts run through the same
	 * handlers and state.
	 */
	private void initPortraitView()
	{
		glViewLinearLayout_port = (LinearLayout) findViewById(R.id.videoplay_view);
		ViewTreeObserver vto = glViewLinearLayout_port.getViewTreeObserver(); 
	    // Fires on each global layout pass and makes the video container square by shrinking its
	    // longer side; for example 1080 by 1500 gets height 1080.
	    vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
	            @Override 
	            public void onGlobalLayout() { 
	            	mViewWidthPort = glViewLinearLayout_port.getMeasuredWidth(); 
	            	mViewHeightPort = glViewLinearLayout_port.getMeasuredHeight();
	            	if (isOrientationPort())
	            	{
	            		if (mViewWidthPort > mViewHeightPort)
		            		glViewLinearLayout_port.getLayoutParams().width = mViewHeightPort;
		            	else
		            		glViewLinearLayout_port.getLayoutParams().height = mViewWidthPort;
	            	}
	            } 
	    });
		glViewLinearLayout_port.addView(mGLView);
		
		playslow_btn_layout = (LinearLayout)findViewById(R.id.playslow_btn_layout);
		playslow_btn_layout.setOnClickListener(playslowListener);
		
		playstop_btn_layout = (LinearLayout)findViewById(R.id.playstop_btn_layout);
		playstop_btn_layout.setOnClickListener(playstopListener);
		
		playplay_btn_layout = (LinearLayout)findViewById(R.id.playplay_btn_layout);
		playplay_btn = (ImageView) findViewById(R.id.playplay_btn);
		playplay_btn_layout.setOnClickListener(playplayListener);
	
		playfast_btn_layout = (LinearLayout)findViewById(R.id.playfast_btn_layout);
		playfast_btn_layout.setOnClickListener(playfastListener);
		
		playstep_btn_layout = (LinearLayout)findViewById(R.id.playstep_btn_layout);
		playstep_btn_layout.setOnClickListener(playstepListener);
		
		progressTimeText_port = (TextView) findViewById(R.id.localplay_progresstime_text);	
		durationText_port = (TextView)findViewById(R.id.localplay_duration_text);		
		localplay_state = (TextView) findViewById(R.id.localplay_state_text);
	
		sound_btn_layout = (LinearLayout)findViewById(R.id.localplay_sound_btn_layout);
	    sound_btn = (ImageView) findViewById(R.id.sound_btn_layout);
		sound_btn_layout.setOnClickListener(soundListener);
		
		snapshot_btn_layout = (LinearLayout)findViewById(R.id.snapshot_btn_layout);
		snapshot_btn_layout.setOnClickListener(snapshotListener);
		
		localPlaySeekbar_port = (SeekBar)findViewById(R.id.localplayseekbar);		
		localPlaySeekbar_port.setOnSeekBarChangeListener(seekBarListener);
		
		initHeadListener();
		// The views are freshly inflated, so the saved playback state has to be pushed back onto
		// them.
		restoreOrientChangeStates();
	}
	
	private void initLandscapeView() 
	{
		videoPlay_menu_layout_land = (RelativeLayout)findViewById(R.id.videoPlay_menu_land);
		videoPlay_menu_layout_seekbar_land = (LinearLayout)findViewById(R.id.videoPlay_menu_seekbar_land);
		videoPlay_menu_layout_bottom_land = (LinearLayout)findViewById(R.id.videoPlay_menu_bottom_land);
		
		glViewLinearLayout_land = (LinearLayout) findViewById(R.id.videoplay_view_land);
		ViewTreeObserver vto = glViewLinearLayout_land.getViewTreeObserver(); 
	    // Keeps the landscape video area at 4:3: a container wider than that (height/width under
	    // 0.75) gets width height*4/3, otherwise height width*3/4. For example 1920 by 1000 gives
	    // 1000/1920 about 0.52, so width becomes 1333.
	    vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
	            @Override 
	            public void onGlobalLayout() { 
	            	mViewWidthLand = glViewLinearLayout_land.getMeasuredWidth(); 
	            	mViewHeightLand = glViewLinearLayout_land.getMeasuredHeight();
	            	if (isOrientationLand())
	            	{
	            		if ((float) mViewHeightLand / mViewWidthLand < 0.75)
		            		glViewLinearLayout_land.getLayoutParams().width = mViewHeightLand * 4 / 3;
		            	else
		            		glViewLinearLayout_land.getLayoutParams().height = mViewWidthLand * 3 / 4;
	            	}
	            } 
	    });
		glViewLinearLayout_land.addView(mGLView);
		
		playslow_btn_layout_land = (LinearLayout)findViewById(R.id.playslow_btn_layout_land);
		playslow_btn_layout_land.setOnClickListener(playslowListener);
		
		playstop_btn_layout_land = (LinearLayout)findViewById(R.id.playstop_btn_layout_land);
		playstop_btn_layout_land.setOnClickListener(playstopListener);
		
		playplay_btn_layout_land = (LinearLayout)findViewById(R.id.playplay_btn_layout_land);
		playplay_btn_land = (ImageView) findViewById(R.id.playplay_btn_land);
		playplay_btn_layout_land.setOnClickListener(playplayListener);
	
		playfast_btn_layout_land = (LinearLayout)findViewById(R.id.playfast_btn_layout_land);
		playfast_btn_layout_land.setOnClickListener(playfastListener);
		
		playstep_btn_layout_land = (LinearLayout)findViewById(R.id.playstep_btn_layout_land);
		playstep_btn_layout_land.setOnClickListener(playstepListener);
		
		progressTimeText_land = (TextView) findViewById(R.id.localplay_progresstime_text_land);	
		durationText_land = (TextView)findViewById(R.id.localplay_duration_text_land);		
		localplay_state_text_land = (TextView) findViewById(R.id.localplay_state_text_land);
	
		sound_btn_layout_land = (LinearLayout)findViewById(R.id.sound_btn_layout_land);
	    sound_btn_land = (ImageView) findViewById(R.id.sound_btn_land);
		sound_btn_layout_land.setOnClickListener(soundListener);
		
		snapshot_btn_layout_land = (LinearLayout)findViewById(R.id.snapshot_btn_layout_land);
		snapshot_btn_layout_land.setOnClickListener(snapshotListener);
		
		localPlaySeekbar_land = (SeekBar)findViewById(R.id.localplayseekbar_land);		
		localPlaySeekbar_land.setOnSeekBarChangeListener(seekBarListener);

		restoreOrientChangeStates();
	}
	
	/**
	 * Copies the remembered progress, duration text, sound icon, state text and play-button look
	 * onto the views of the current orientation after they are rebuilt.
	 */
	private void restoreOrientChangeStates() 
	{
		if (isPlaying)
		{
			if(getLocalSeekBar() != null)
				getLocalSeekBar().setProgress(userDragProgress);
			if(getLocalDurationText() != null)
				getLocalDurationText().setText(mMediaDurationText);
			if (playBtnManager.isPlay())
				playBtnManager.setPlay(PLAY);
			if (AudioIsOpen)
			{
				if(getLocalSoundBtn() != null)
					getLocalSoundBtn().setBackgroundResource(R.drawable.sound_on);	
			} else
			{
				if(getLocalSoundBtn() != null)
					getLocalSoundBtn().setBackgroundResource(R.drawable.sound_off);	
			}
			setPlayMsgState(playStateText);
		} else
		{
			if (playBtnManager.isPlay())
				playBtnManager.setPlay(PLAY);
		}
	}
	
	/**
	 * Each getLocal getter returns the view for the current orientation, or null when the
	 * orientation is neither portrait nor landscape, so every caller null-checks the result.
	 */
	private SeekBar getLocalSeekBar() 
	{
		if (isOrientationPort())
			return localPlaySeekbar_port;
		else if (isOrientationLand())
			return localPlaySeekbar_land;
		return null;
	}
	
	private TextView getLocalProgressTimeTex() 
	{
		if (isOrientationPort())
			return progressTimeText_port;
		else if (isOrientationLand())
			return progressTimeText_land;
		return null;
	}
	
	private TextView getLocalDurationText() 
	{
		if (isOrientationPort())
			return durationText_port;
		else if (isOrientationLand())
			return durationText_land;
		return null;
	}
	
	private ImageView getLocalPlayBtn() 
	{
		if (isOrientationPort())
			return playplay_btn;
		else if (isOrientationLand())
			return playplay_btn_land;
		return null;
	}
	
	private ImageView getLocalSoundBtn() 
	{
		if (isOrientationPort())
			return sound_btn;
		else if (isOrientationLand())
			return sound_btn_land;
		return null;
	}
	
	@Override
	protected void onPause()
	{
		mGLView.onPause();
		super.onPause();
	}
		
	private void initHeadListener() 
	{
		HeadLayout mHead = (HeadLayout)this.findViewById(R.id.videoplay_head);
		if(mHead != null)
		{
			mHead.setTitle(this.getString(R.string.undo), devName + "-"+getString(R.string.channel)+chnum, null);
			mHead.undo_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	/**
	 * The text is stored as well as shown so restoreOrientChangeStates can reapply it after an
	 * orientation change.
	 */
	private void setPlayMsgState(String state) 
	{
		playStateText = state;
		if (isOrientationPort() && localplay_state != null)
		{
			localplay_state.setText(state);
		}
		if (isOrientationLand() && localplay_state_text_land != null)
		{
			localplay_state_text_land.setText(state);
		}
	}
	
	/**
	 * Maps a playSpeeds index to its display label; any index outside 0 to 8 gives an empty
	 * string.
	 */
	private String getSpeedInfo(int multiple) 
	{
		String strPeed = "";
		if(multiple == 0)
			strPeed = "x1/16";
		else if(multiple == 1)
			strPeed = "x1/8";
		else if(multiple == 2)
			strPeed = "x1/4";
		else if(multiple == 3)
			strPeed = "x1/2";
		else if(multiple == 4)
			strPeed = "x1";
		else if(multiple == 5)
			strPeed = "x2";
		else if(multiple == 6)
			strPeed = "x4";
		else if(multiple == 7)
			strPeed = "x8";
		else if(multiple == 8)
			strPeed = "x16";
		return strPeed;
	}

    /**
     * Speed values handed to localPlayFF, aligned with getSpeedInfo labels: the negative entries
     * at indexes 0 to 3 are labelled x1/16 to x1/2, and 1 at index 4 is x1.
     */
    private int[] playSpeeds = { -16, -8, -4, -2, 1, 2, 4, 8, 16 };

	/**
	 * Moves playSpeedIndex one step up or down and returns the new label. For example from index 4
	 * a fast click gives 5, sends localPlayFF(2), mutes and returns "x2". Past either end the
	 * index is left unchanged and the end label is returned; the end speed is resent only if a
	 * step happened since, which also clears isPlaystep.
	 */
	private String videoPlayFF(boolean isFast) 
	{
		String strSpeed = "";
		int multiple = playSpeedIndex;
		if(isFast)
			multiple += 1;
		else
			multiple -= 1;
		
		if(-1 < multiple && multiple < playSpeeds.length)
		{
			playSpeedIndex = multiple;
			scMediaPlayer.localPlayFF(playSpeeds[multiple]);
			// Sound is only unmuted at normal speed and when the user has turned sound on; every
			// other speed plays muted.
			if(AudioIsOpen && playSpeedIndex == 4)
				scMediaPlayer.localPlayMute(0);
			else
				scMediaPlayer.localPlayMute(1);
			strSpeed = getSpeedInfo(multiple);
		}else if(multiple >= playSpeeds.length)
		{
			strSpeed = getSpeedInfo(playSpeeds.length - 1);
			if(isPlaystep)
			{
				scMediaPlayer.localPlayFF(playSpeeds[playSpeeds.length - 1]);
				isPlaystep = false;
			}
		}else if(multiple < 0)
		{
			strSpeed = getSpeedInfo(0);
			if(isPlaystep)
			{
				scMediaPlayer.localPlayFF(playSpeeds[0]);
				isPlaystep = false;
			}
		}
		return strSpeed;
	}
	
	/**
	 * Returns to index 4 (normal speed) and restores sound if the user turned it on; used before
	 * stopping and after a seek.
	 */
	private void resetPlaySpeed() 
	{
		playSpeedIndex = 4;		
		scMediaPlayer.localPlayFF(playSpeeds[playSpeedIndex]);
		if(AudioIsOpen)			
			scMediaPlayer.localPlayMute(0);
		setPlayMsgState(getSpeedInfo(playSpeedIndex));
	}
	
	/**
	 * Pauses only while a file is playing, but always returns the button to its play state so the
	 * next click resumes.
	 */
	private void mediaPause()
	{
		if (isPlaying && scMediaPlayer != null)
		{
			scMediaPlayer.localPlayPause();
			setPlayMsgState(getString(R.string.pause));
		}
		if(!playBtnManager.isPlay())
			playBtnManager.setPlay(PLAY);
	}
	
	/**
	 * When the button is in its play state a click resumes: after a speed change it first resets
	 * to normal speed, and if nothing is playing it starts the file again. setPause then flips the
	 * button so the next click takes the pause branch.
	 */
	private void mediaPlayResume()
	{
		if (scMediaPlayer != null)
		{
			if (playBtnManager.isPlay()) 
			{
				if(isPlayingFF)
				{
					resetPlaySpeed();
					isPlayingFF = false;
					if (isPlaying)
						scMediaPlayer.localPlayResume();
					setPlayMsgState(getString(R.string.playing));
					playBtnManager.setPause(PAUSE);
				}else
				{
					if (isPlaying)
					{
						scMediaPlayer.localPlayResume();
						if(AudioIsOpen)
							scMediaPlayer.localPlayMute(0);
						playBtnManager.setPause(PAUSE);
					} else 
					{
						mediaStart();
						playBtnManager.setPause(PAUSE);
					}
					setPlayMsgState(getString(R.string.playing));
				}
			}else if (playBtnManager.isPause()) 
			{
				mediaPause();
			}
		}
	}
	
	/**
	 * Runs after message 401 once the file has opened. The player's start and end timestamps go
	 * into times, and their difference divided by 1000 gives the duration in the units formatTime
	 * expects. seekrate is that duration per seek-bar step, taking 10000 as the full bar; for
	 * example a duration of 120000 gives seekrate 12.
	 */
	private void processPlaySuccess() 
	{
		ArrayList<Long> arrayList = scMediaPlayer.getLocalRange();
		if(arrayList != null) 
		{
			times[0] = arrayList.get(0).longValue();
			times[1] = arrayList.get(1).longValue();
		}
		long duration = (times[1] - times[0]) / 1000;	
		mMediaDuration = (int) duration;
		
		seekrate = mMediaDuration / 10000f; 
		mMediaDurationText = formatTime(mMediaDuration);
		if(getLocalDurationText() != null)
			getLocalDurationText().setText(mMediaDurationText);
	}
	
	/**
	 * Start and end timestamps of the file, in the player's own units; times[0] is the base that
	 * every position is measured from.
	 */
	long times[] =new long[2];
	private int microSeconds = 60000;
	private int microMinutes = 3600000;
	
	/**
	 * Formats a millisecond count as hh:mm:ss, with 60000 and 3600000 as the minute and hour
	 * limits. For example 75000 gives 75 seconds, so "00:01:15", and 3725000 gives 3725 seconds, 1
	 * hour with 125 left over, so "01:02:05". Zero or negative input gives "00:00:00".
	 */
	private String formatTime(int microTime)
	{
		String result = "00:00:00";
		if (microTime <= 0)
		{
			result = "00:00:00";
		}
		else if (microTime < microSeconds)
		{
			int second = microTime/1000;
			if (second < 10)
			{
				result = "00:00:0" + second;

			} else
			{
				result = "00:00:" + second;
			}
		}
		else if (microTime < microMinutes)
		{
			int longtime = microTime/1000;
			int minute = longtime / 60;
			int second = longtime % 60;

			String m = (minute<10)?"0"+minute:String.valueOf(minute);
			String s = (second<10)?"0"+second:String.valueOf(second);

			result = "00:" + m + ":" + s;
		} else
		{
			int longtime = microTime/1000;

			int hour = longtime / 3600;
			int leave = longtime - hour * 3600;
			int minute = leave / 60;
			int second = leave % 60;

			String h = (hour<10)?"0"+hour:String.valueOf(hour);
			String m = (minute<10)?"0"+minute:String.valueOf(minute);
			String s = (second<10)?"0"+second:String.valueOf(second);

			result = h + ":" + m + ":" + s;
		}

		return result;
	}
		
	/**
	 * A positive status code from localStart counts as success and posts 401 to read the time
	 * range; anything else posts 402, which shows a failure toast. A newly started file always
	 * begins muted with the sound-off icon.
	 */
	private void mediaStart()
	{
		if(getLocalSeekBar() != null)
			getLocalSeekBar().setProgress(0);
		if(scMediaPlayer != null)
		{
			isPlaying = true;
			mGLView.setClearFlag(false);			
			int statusCode = scMediaPlayer.localStart(ApplicationAttr.getRecordVideoDir() + videoPath);
			if (statusCode > 0)
			{
				AudioIsOpen = false;
				scMediaPlayer.localPlayMute(1);
				if(getLocalSoundBtn() != null)
					getLocalSoundBtn().setBackgroundResource(R.drawable.sound_off);	
				if(mHandler != null)
					mHandler.sendEmptyMessage(401);
			}else
			{
				if(mHandler != null)
					mHandler.sendEmptyMessage(402);
			}
			setPlayMsgState(getString(R.string.playing));
		}	
	}
	
	private void mediaStop()
	{
		if(getLocalSeekBar() != null)
			getLocalSeekBar().setProgress(0);
		if(scMediaPlayer != null)
		{
			resetPlaySpeed();		
			scMediaPlayer.localStop();		
			// Sets the GL view's clear flag to true, the reverse of mediaStart, which sets it to
			// false before playback.
			mGLView.setClearFlag(true);
			isPlayingFF = false;
			isPlaying = false;
		}
		setPlayMsgState(getString(R.string.stop));
		playBtnManager.setPlay(PLAY);
	}
	
	@Override
	protected void onResume() 
	{	
		// Registering as observer is what makes viewUpdate and viewInfoUpdate start arriving.
		application.addActivity(this);
		mDataUpdater.registerObserver(this);
		
		isClose = false;
		// The reset thread loops until onStop sets isClose, so each resume starts a fresh one.
		new Thread(new ResetPlayDataRunnable()).start(); 
		mGLView.onResume();
		// Playback resumes on its own only when onStop paused it earlier, not on the first resume
		// after onCreate.
		if (isOnPauseBackground)
		{
			mediaPlayResume();	
		}
		super.onResume();
	}
	
	/**
	 * Seek filter state: currTime is the seek target in player time, oldTime is the last frame
	 * time before dragging began, and oldTimestamp is the timestamp of the previous frame.
	 */
	private long currTime;
	private long oldTime;
	private long oldTimestamp;
	
	/**
	 * Called for each rendered frame. It reads the player's current time and, while the user is
	 * not dragging, posts message 403 with the position relative to times[0]. After a forward seek
	 * (seekFlag above 0) frames are shown only once they reach currTime; after a backward seek
	 * (below 0) only while they lie between currTime and oldTime. With no seek pending currTime is
	 * 0, so any new positive position passes. Repeated timestamps are skipped, and the filter is
	 * cleared once a frame passes.
	 */
	public void startTimeBarRefreshThread()
	{  		
		if (!isDraging&&isPlaying)
		{
			oldTimestamp = timestampTemp;
			timestampTemp = scMediaPlayer.getLocalTime();
			int timestamp;
			if(timestampTemp == 0)
				timestamp = 0;
			else
				timestamp = (int) ((timestampTemp - times[0]) / 1000);	
			if (((seekFlag >= 0 && timestampTemp >= currTime) || (seekFlag <= 0 &&
					timestampTemp >= currTime && timestampTemp <= oldTime)) && timestamp > 0 
					&& oldTimestamp != timestampTemp) 
			{
				if(mHandler != null)
				{
					Message msg = mHandler.obtainMessage();
					msg.what = 403;
					Bundle data = new Bundle();
			        data.putInt("timestamp", timestamp);
			        msg.setData(data);
					mHandler.sendMessage(msg); 
				}				
				seekFlag = 0;
				currTime = 0;
				oldTime = 0;
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		// Both branches reload the same layout, then detach mGLView from the old container before
		// the init method adds it to the new one, because an Android view can only have one
		// parent.
		if (isOrientationPort())
		{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); //取消全屏
			
			setContentView(R.layout.videoplay);
			glViewLinearLayout_land.removeAllViews();
			initPortraitView();
		}
		if (isOrientationLand())
		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //全屏显示
			
			setContentView(R.layout.videoplay);
			glViewLinearLayout_port.removeAllViews();
			initLandscapeView();
		}
		super.onConfigurationChanged(newConfig);
	}
	
	private boolean isOrientationPort()
	{
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}
	
	private boolean isOrientationLand()
	{
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	@Override
	protected void onStop() 
	{
		// isClose ends the reset thread's loop and stops startRender from refreshing the time bar.
		isClose = true;
		mDataUpdater.unRegisterObserver(this);
		// Marks the pause as caused by leaving the screen, so onResume knows to resume playback.
		isOnPauseBackground = true;
		mediaPause();
		super.onStop();
	}
	
	@Override
	protected void onDestroy() 
	{
		application.removeActivity(this);
		// Stops playback before the handler is cleared; callers check mHandler for null, so later
		// messages are simply dropped.
		mediaStop();
		mGLView.onPause();
		mGLView = null;
		mHandler = null; 
		localPlaySeekbar_port = null;
		super.onDestroy();
	}
	
	/**
	 * Only -1 for either argument is rejected; viewUpdate always passes 0 and 0.
	 */
	public void startRender(int DvrID, int channel) 
	{
		if(DvrID != -1 && channel != -1) 
		{
			if(!isClose)
			{
				startTimeBarRefreshThread();
			}
			if (mGLView != null)
				mGLView.DrawFrame();
		}
	}
	
	/**
	 * Handles message 403: shows the elapsed time and converts it back to a bar position by
	 * dividing by seekrate, for example 60000 / 12 = 5000 on the 10000-step bar. Nothing moves
	 * before processPlaySuccess has set a positive seekrate.
	 */
	private void refreshSeekBar(Bundle data) 
	{
		int timestamp = data.getInt("timestamp");
		
		if (getLocalProgressTimeTex() != null)
			getLocalProgressTimeTex().setText(formatTime(timestamp));
		if (seekrate > 0) 
		{	
			float currentProgress = timestamp / seekrate;
			if (getLocalSeekBar() != null && currentProgress != getLocalSeekBar().getProgress()) 
			{
				userDragProgress = (int) currentProgress;
				getLocalSeekBar().setProgress(userDragProgress);
			}
		}
	}
	
	/**
	 * Player timestamp of the most recent frame; 0 is treated as no position yet.
	 */
	long timestampTemp = 0;
	
	/**
	 * Holds the activity through a weak reference so queued messages do not keep it alive. When
	 * the activity is already gone, the message is only logged to the crash file.
	 */
	static class ProcessHandler extends Handler 
	{
		WeakReference<VideoPlayActivity>  mWeakReference; 
		public ProcessHandler(VideoPlayActivity videoPlayActivity) 
		{ 
			mWeakReference = new WeakReference<VideoPlayActivity>(videoPlayActivity);  
		}
		
		@Override
		public void handleMessage(Message msg) 
		{
			if (mWeakReference != null)
			{
				VideoPlayActivity mVideoPlayActivity = mWeakReference.get();
				
				if(mVideoPlayActivity == null)
					CrashHandler.saveCrashInfo2File("VideoPlayActivity-888");
				else
				{
					switch (msg.what) 
			        {
						case 401:
			  				mVideoPlayActivity.processPlaySuccess();
			        		break;	        		
			        	case 402:
	  						Toast.makeText(mVideoPlayActivity, mVideoPlayActivity.getString(R.string.play_fail), Toast.LENGTH_SHORT).show();
			        		break;
			        	case 403:
			        		mVideoPlayActivity.refreshSeekBar(msg.getData());
			        		break;
			        	case 404:
			        		mVideoPlayActivity.mediaStop();
			        		break;
			        	case 501:
			        		Toast.makeText(mVideoPlayActivity, R.string.snapshot_done, Toast.LENGTH_SHORT).show();
			        		break;
			        	// Code 10004 carries a view in obj: with arg1 0 it is a button layout that
			        	// becomes clickable again and shows its icon, otherwise it is an image
			        	// that takes the resource in arg2.
			        	case 10004:
			    			if(msg.arg1 == 0)
			    			{
			    				LinearLayout linearLayout = (LinearLayout)msg.obj;
			    				linearLayout.setClickable(true);
			    				ImageView imageView = (ImageView)linearLayout.getChildAt(0);
			    				linearLayout.setBackgroundResource(R.drawable.imagebutton);
			    				imageView.setVisibility(View.VISIBLE);
			    			}else
			    			{
			    				ImageView v =(ImageView)msg.obj;
			    				v.setBackgroundResource(R.drawable.imagebutton);
					            v.setImageResource(msg.arg2);
			    			}
			    			break;
			        }
				}
			}else
				CrashHandler.saveCrashInfo2File("VideoPlayActivity-889");
		}
	}
	
	int mViewWidthPort = 0;
	int mViewHeightPort = 0;
	SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() 
    {
        // Latest preview time shown while dragging, in the same units formatTime expects.
        int time = 0;
		@Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
			// Converts the bar position back into player time: seekrate*progress gives the
			// relative time, *1000 undoes the division in processPlaySuccess, and times[0] adds
			// the file's start. The target is kept in currTime so the frame filter can wait for
			// it.
			currTime = (long) ((seekrate * userDragProgress) * 1000) + times[0];
			scMediaPlayer.localSeek(currTime);	
			resetPlaySpeed();
			if (playBtnManager.isPlay() && isPlaying)
				playBtnManager.setPause(PAUSE);
			isDraging = false;  
        }
		@Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
            isDraging = true; 
            // Saves where playback was before dragging so a backward seek can reject frames later
            // than this.
            oldTime = oldTimestamp;
        }
		@Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) 
        {
			// The sign of the change tells the frame filter the seek direction: positive means
			// forward and negative means backward.
			seekFlag = progress - userDragProgress;	
			userDragProgress = progress;
			time = (int) (seekrate * userDragProgress);
			if(getLocalProgressTimeTex() != null)
				getLocalProgressTimeTex().setText(formatTime(time));
        }
    };
    
    int mViewWidthLand = 0;
    int mViewHeightLand = 0;
	
	/**
	 * Saves a snapshot on a background thread because the capture and the database insert are
	 * blocking work. On a positive result it adds a row to the images table, with the escaped
	 * device name in the SQL text and the channel and file name as bound arguments, then posts 501
	 * for a toast.
	 */
	View.OnClickListener snapshotListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			if (scMediaPlayer != null)
			{
				final String path = AppUtil.getMediaFileName("IMAGE", "");
				new Thread()
				{
					@Override
					public void run() 
					{	
						int res = SCDevice.snapshot(0, 0, ApplicationAttr.getSnapshotImageDir() + path, 0);
						if(res > 0)
						{
							DBhelper dbhelper = DBhelper.getInstance(VideoPlayActivity.this);//实例
							SQLiteDatabase db = dbhelper.getSqlDB();
							String deviceName = AppUtil.sqliteEscape(devName);
							String DBRecordSQL = "insert into images values(null, '"
	            							+ deviceName + "', ?, ?)";
							db.execSQL(DBRecordSQL, new Object[] { chnum, path });
							if(mHandler != null)
								mHandler.sendEmptyMessage(501);
						}
					}
				}.start();
			}
			// Every control listener ends with this call, passing the clicked view to the effect
			// manager.
			mLayoutEffectManager.delayTimeAndHideIcon(v);
		}
	};
	
	/** 点击慢放按钮 */
	View.OnClickListener playslowListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			if(isPlaying && scMediaPlayer != null)
			{
				String speedStr = videoPlayFF(false);
				// Any speed other than x1 marks fast/slow mode, so the next play click resets to
				// normal speed first.
				if(!speedStr.equals("x1") && !isPlayingFF)
					isPlayingFF = true;
				setPlayMsgState(speedStr);
			}	
			if(!playBtnManager.isPlay())
				playBtnManager.setPlay(PLAY);
			mLayoutEffectManager.delayTimeAndHideIcon(v);
		}
	};
	/** 点击停止按钮*/
	View.OnClickListener playstopListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			mediaStop();
			mLayoutEffectManager.delayTimeAndHideIcon(v);
		}
	};
	
	/** 点击播放按钮 */
	View.OnClickListener playplayListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			mediaPlayResume();
			mLayoutEffectManager.delayTimeAndHideIcon(v);
		}
	};
	/** 点击快放按钮 */
	View.OnClickListener playfastListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			if(isPlaying && scMediaPlayer != null) 
			{    
				String speedStr = videoPlayFF(true);
				if(!speedStr.equals("x1") && !isPlayingFF)
					isPlayingFF = true;
				setPlayMsgState(speedStr);
			}
			if(!playBtnManager.isPlay())
				playBtnManager.setPlay(PLAY);
			mLayoutEffectManager.delayTimeAndHideIcon(v);
		}
	};
	/** 点击步进按钮 */
	View.OnClickListener playstepListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			if(isPlaying && scMediaPlayer != null) 
			{    
				// Stepping mutes the player and sets isPlaystep, so a later speed click at either
				// end of the range resends the end speed.
				scMediaPlayer.localPlayMute(1);
				scMediaPlayer.localPlayStep();
				isPlaystep = true;
				setPlayMsgState(getString(R.string.stepin));
			}
			if(!playBtnManager.isPlay())
				playBtnManager.setPlay(PLAY);
			mLayoutEffectManager.delayTimeAndHideIcon(v);
		}
	};
	
	/** 点击声音按钮 */
	View.OnClickListener soundListener = new View.OnClickListener() 
	{	
		// These match localPlayMute's arguments as used elsewhere: 0 unmutes and 1 mutes.
		private final int ON = 0;
		private final int OFF = 1;
		@Override
		public void onClick(View v) 
		{
			if(scMediaPlayer != null)
			{
				if(!AudioIsOpen)
				{
					AudioIsOpen = true;
					// Away from normal speed only the flag and icon change; the mute state is
					// applied once videoPlayFF or resetPlaySpeed returns to index 4.
					if(playSpeedIndex == 4)
						scMediaPlayer.localPlayMute(ON);
					if(getLocalSoundBtn() != null)
						getLocalSoundBtn().setBackgroundResource(R.drawable.sound_on);	
				}
				else
				{
					AudioIsOpen = false;
					if(playSpeedIndex == 4)
						scMediaPlayer.localPlayMute(OFF);
					if(getLocalSoundBtn() != null)
						getLocalSoundBtn().setBackgroundResource(R.drawable.sound_off);	
				}
			}
			mLayoutEffectManager.delayTimeAndHideIcon(v);
		} 
	};
	
	/**
	 * Tracks which action the shared play button performs next: isplaybtn true means a click
	 * should play, and setPause clears it so the next click pauses. Each setter also updates the
	 * icon on the current orientation's button.
	 */
	class PlayButtonManager
	{
		boolean isplaybtn = false;
		boolean ispausebtn = true;
		public boolean isPlay()
		{
			return isplaybtn;
		}
		
		public void setPlay(boolean play)
		{
			isplaybtn = play;
			if (getLocalPlayBtn() != null)
				getLocalPlayBtn().setBackgroundResource(R.drawable.play_play);
			
		}
		
		public boolean isPause()
		{
			return ispausebtn;
		}
		
		public void setPause(boolean pause)
		{
			ispausebtn = pause;
			isplaybtn = false;
			if (getLocalPlayBtn() != null)
				getLocalPlayBtn().setBackgroundResource(R.drawable.play_pause);
		}
	}
	
	class OrientInfo 
	{
		int progress;
		String duration;
		int playState;
		String progressTime;
	}
	
	/**
	 * Every 1.5 seconds clears the seek filter so a seek target the player never reaches cannot
	 * block time-bar updates for good. It stops once isClose is true.
	 */
	class ResetPlayDataRunnable implements Runnable
	{

		@Override
		public void run() 
		{
			while (!isClose) 
			{
				try 
				{
					Thread.sleep(1500);
				} catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
				if (seekFlag != 0)
					seekFlag = 0;
				if (currTime != 0)
					currTime = 0;
				if (oldTime != 0)
					oldTime = 0;
			}
		}
		
	}

	@Override
	public void viewUpdate(int DvrID, int channel, long param) 
	{
		// Fixed arguments of 0 always pass startRender's -1 check, so every frame update is drawn.
		startRender(0, 0);
	}
	
	@Override
	public void viewInfoUpdate(int cmdID, int channel, int alarm, int DvrID, int index, long param) 
	{
		// At the end of the media the bar is set full (10000 steps), and the stop itself is posted
		// as 404 so mediaStop runs through the handler.
		if (cmdID == PlayInfo.PlayMsgMediaEnd.getValue())
		{
			if(getLocalSeekBar() != null)
				getLocalSeekBar().setProgress(10000);
			if(mHandler != null)
				mHandler.sendEmptyMessage(404);
		}
	}
}
