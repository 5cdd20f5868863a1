package com.dallatia.rxcam.activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.FixedScroller;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.MultiViewLayout;
import com.dallatia.rxcam.customwidget.ResideMenu;
import com.dallatia.rxcam.customwidget.VideoViewPager;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.layouteffect.LayoutEffectManager;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.TimerTaskManager;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.dallatia.rxcam.viewpage.IconPageIndicator;
import com.dallatia.rxcam.viewpage.PageIndicator;
import com.quasalin.R;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class LiveActivity extends AppBaseFragment {
	private FrameLayout liveViewPager_layout;
	private LinearLayout liveViewPager_layout_land;
	private LinearLayout liveViewPageIndicator_layout_land,liveViewPageIndicator_layout_port;
	private RelativeLayout liveViewMenu_land;
	private VideoViewPager liveViewPager;

	public static int playToolBarSize;
	private LinearLayout mLivePlaySoundLayout;
	private ImageView liveplaySoundBtn;
	private boolean isOpenAudio;

	private ImageView liveplayStopBtn;
	private LinearLayout mLivePlayStopLayout;
	private ImageView liveplayStopAllBtn;
	private LinearLayout mLivePlayStopAllLayout;

	private ImageView toolArrowLeftBtn,toolArrowRightBtn;
	private LinearLayout mLiveTooLBarLayout;
	private RelativeLayout toolbar_explorerLayout;
	private LinearLayout mLiveFavoriteLayout;
	private TextView msgText;
	private DevicesManager devManager;
	private ViewGroup container;
	private View parentView;

	private ArrayList<PlayVideoData> mPlayVideoDataList;
	private LayoutEffectManager mLayoutEffectManager;
	private int currPosition;

	private ResideMenu resideMenu;
	private PageIndicator mIndicator;
	private LiveViewPageAdapter mLiveViewPageAdapter;
	HeadLayout mHead;
	private float rawX;
	private LinearLayout mLiveScreenShottopLayout;
	private LinearLayout mLivePlayRecordLayout;
	private LinearLayout mLiveListLayout;
	private LinearLayout mLivePlayTypeLayout;
	private LinearLayout mLivePlayCloudLayout;
	private LinearLayout mLivePlayCloudLandLayout;
	private LinearLayout mCloudLayout;
	private LinearLayout mLiveViewModeLayout;

	int mViewPageWidthPort,mViewPageHeightPort;
	int mViewPageWidthLand,mViewPageHeightLand;
	int mLand;

	private List<MultiViewLayout> pageViews;
	private DragGridViewAdapter dragGridViewAdapter;
	View.OnTouchListener onLivePlusImageBtnTouchListener;
	private List<LinearLayout> toolLayoutsList;
	private ViewPager mToolBarViewPager;
	private ArrayList viewList;
	private SCDevice scDevice;
	private TimerTaskManager timerTaskManager;
	private DataUpdater mDataUpdater;
	private Bundle playVideoBundle;
	private DBhelper mDBhelper;
	private ProcessHandler mLiveHandler;
	View.OnClickListener toolBarBtnonClickListener;

	private void initPortView() {
		// A view can have only one parent. liveViewPager and mIndicator are shared between the two
		// orientations, so they must be detached from the landscape containers before being added
		// to the portrait ones. Otherwise addView below throws.
		if(liveViewPager_layout_land != null){
			liveViewPager_layout_land.removeAllViews();
		}
		if(liveViewPageIndicator_layout_land != null){
			liveViewPageIndicator_layout_land.removeAllViews();
		}
		liveViewPager_layout = (FrameLayout)parentView.findViewById(R.id.pager_layout);
		if(mViewPageWidthPort == 0)
		{
			// Measured sizes are still 0 until the first layout pass, so the real size is read
			// inside a global layout callback. The listener is never removed and fires on every
			// layout, so the zero check inside it ensures the size is captured and applied only
			// once.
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
		 initHeadListener();
		 restoreSnapshotMenuState();
		 restoreRecordMenuState();
		 restorePlayTypeMenuState();
		
		 initPlayTool();
	}
	
	private void setViewPagePortWidthAndHeight()
	{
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
		final DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		mViewPageWidthLand = metric.widthPixels; 
		mViewPageHeightLand = metric.heightPixels;
		// Detaches the shared pager and indicator from the portrait containers before they are
		// re-added to the landscape ones, for the same single-parent rule.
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
			// Same pattern as the portrait view: mLand stays 0 until the first layout pass, and
			// the inner check keeps the still-registered listener from resizing again on later
			// layouts.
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
		 // Removing any pending 124 message first means only one delayed message is ever queued.
		 // Each call therefore restarts the 8-second countdown instead of stacking timers.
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
		liveViewPager_layout_land.requestLayout();
	}
	
	public void setTouchDown(float x){
		rawX = x;
	}
	
	/**
	 * A release within 5 pixels horizontally of the press point counts as a tap rather than a
	 * swipe. A tap shows the landscape menu and restarts its 8-second timer.
	 */
	public void setTouchUp(float x){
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

	private void initHeadListener() {
		mHead = (HeadLayout) parentView.findViewById(R.id.live_head);
		int nextStr = R.drawable.live_add_channel;
		mHead.next_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
         
				Intent intent = new Intent();
				intent.setClass(LiveActivity.this.getActivity(),
						DeviceAddActivity.class);
				startActivity(intent);

			}
		});
		// The right-hand head button shows the add-channel icon and opens DeviceAddActivity.
		mHead.setTitle(R.string.home, R.string.liveplaytitle, nextStr);
		mHead.undo_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setBackgroundResource(R.color.transparent);
				// The reside menu is fetched lazily from the hosting MainActivity. This cast
				// requires the fragment to be attached to that activity.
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

	private void initPageView() {
		pageViews = new ArrayList<MultiViewLayout>();
		dragGridViewAdapter = new DragGridViewAdapter(getActivity(),
				onLivePlusImageBtnTouchListener, mLiveHandler);
		liveViewPager = new VideoViewPager(getActivity());
		mIndicator = new IconPageIndicator(getActivity());
		// Replaces the pager's private scroller through reflection to use FixedScroller. If the
		// field is absent or inaccessible, the exceptions are swallowed and the pager keeps its
		// default scroller.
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
		liveViewPager.initVideoPageView(pageViews);
		mLiveViewPageAdapter = new LiveViewPageAdapter(this);
		liveViewPager.setAdapter(mLiveViewPageAdapter);
		mLiveViewPageAdapter.notifyDataSetChanged();
		mIndicator.setViewPager(liveViewPager);
		mIndicator.notifyDataSetChanged();
		mIndicator.setOnPageChangeListener(new LivePageChangeListener());
		liveViewPager.setCurrentItem(0);
	}

	private void initDevice() {
		// Each dependency is created only on the first call, so repeated calls reuse the existing
		// singletons. The handler and data updater are only attached at that first creation.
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
			// scDevice is assigned above before this line, so it is never null here.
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

	public void playVideoForDeviceLogined() {
		// The pending bundle is cleared after one attempt, so a device login triggers this
		// auto-play at most once. Playback starts on channel 0 of the named device, routed through
		// onActivityResult with request and result code 4. A null or empty name clears the bundle
		// without playing.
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
			playVideoBundle = null;
		}
	}

	/**
	 * Rounds the number of playing videos up to the nearest supported grid size. For example, 0–4
	 * gives 4, 5 gives 6, 7 gives 8, exactly 9 gives 9, and anything above 9 gives 16. Negative
	 * counts fall through and keep the default of 4.
	 */
	private int getPageViews(int playVideoCount) {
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


	private void initPlayTool() {
		mLiveTooLBarLayout = (LinearLayout)parentView.findViewById(R.id.live_tool_bar);	
		// The order in which layouts are added to toolLayoutsList decides which toolbar page and
		// position each button gets. Nine layouts are added here, so playToolBarSize is 9.
		toolLayoutsList.clear();
		mLivePlayStopLayout = (LinearLayout)parentView.findViewById(R.id.liveplaystop_layout);
		toolLayoutsList.add(mLivePlayStopLayout);
		liveplayStopBtn = (ImageView)parentView.findViewById(R.id.liveplaystop);
		mLivePlayStopAllLayout = (LinearLayout)parentView.findViewById(R.id.liveplayallstop_layout);		
		toolLayoutsList.add(mLivePlayStopAllLayout);
		liveplayStopAllBtn = (ImageView)parentView.findViewById(R.id.liveplaystopall);
		mLivePlaySoundLayout = (LinearLayout)parentView.findViewById(R.id.liveplaysound_layout);
		toolLayoutsList.add(mLivePlaySoundLayout);
		// Audio state is reset on every toolbar rebuild, including orientation changes. Because of
		// this, the sound icon below always starts as sound_off.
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
		

		// Toolbar layouts are moved between parents on every rebuild, so the container is emptied
		// first to release them.
		mLiveTooLBarLayout.removeAllViews();
		
		playToolBarSize = toolLayoutsList.size();
		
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
			
			// The first page holds layouts 0–6. The right arrow is added after them unless there
			// are exactly seven layouts, so it only appears when a second page exists.
			if(playToolBarSize > 6){
				LinearLayout layout;
				for(int i=0; i<7; i++){
					layout = toolLayoutsList.get(i);
					layout.setVisibility(View.VISIBLE);
					view1.addView(layout);
				}
			}
			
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
				// With 9 layouts, size2 is 2. The second page gets the left arrow, layouts 7 and
				// 8, and 5 weighted empty cells, giving 7 slots like the first page.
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
			// The two pages are fixed LinearLayouts from viewList. Adding and removing them
			// directly keeps the page objects themselves as the keys that isViewFromObject
			// compares.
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
			// In landscape, all toolbar layouts sit in one row without paging or arrows.
			mLiveTooLBarLayout.setVisibility(View.VISIBLE);
			LinearLayout layout;
			for(int i=0; i<playToolBarSize; i++){
				layout = toolLayoutsList.get(i);
				layout.setVisibility(View.VISIBLE);
				mLiveTooLBarLayout.addView(layout);
			
			}
		}
		
		mLiveTooLBarLayout.requestLayout();
		
		msgText = (TextView)parentView.findViewById(R.id.liveplay_msg_textview);
		toolbar_explorerLayout = (RelativeLayout)parentView.findViewById(R.id.toolbar_explorer);
		
		mLivePlayStopLayout.setOnClickListener(toolBarBtnonClickListener);
		mLivePlayStopAllLayout.setOnClickListener(toolBarBtnonClickListener);
		mLiveScreenShottopLayout.setOnClickListener(toolBarBtnonClickListener);
		mLivePlayRecordLayout.setOnClickListener(toolBarBtnonClickListener);
		mLiveListLayout.setOnClickListener(toolBarBtnonClickListener);
		mLivePlayCloudLayout.setOnClickListener(toolBarBtnonClickListener);
		// The landscape cloud layout may not exist in the current layout file, so it is checked
		// before use.
		if(mLivePlayCloudLandLayout != null){
			mLivePlayCloudLandLayout.setOnClickListener(toolBarBtnonClickListener);
		}
		mLiveViewModeLayout.setOnClickListener(toolBarBtnonClickListener);
		mLivePlayTypeLayout.setOnClickListener(toolBarBtnonClickListener);
	    mLiveFavoriteLayout.setOnClickListener(toolBarBtnonClickListener);
	    // The arrows are only placed in the paged portrait toolbar, so their listeners are wired
	    // only there.
	    if(isOrientationPort()){
	    	toolArrowLeftBtn.setOnClickListener(toolBarBtnonClickListener);
	    	toolArrowRightBtn.setOnClickListener(toolBarBtnonClickListener);
	    }
	    
		mLivePlaySoundLayout.setOnClickListener(toolBarBtnonClickListener);
		if (!isOpenAudio) {
			liveplaySoundBtn.setBackgroundResource(R.drawable.sound_off);		
		} else {
			liveplaySoundBtn.setBackgroundResource(R.drawable.sound_on);
		}
		

	}
	
	/**
	 * Forwards clicks from landscape menu views that are not wired to this fragment's listeners.
	 * The cloud layout reuses the shared toolbar listener.
	 */
	public void onClickPass(View v){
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

	/**
	 * Toggles the favorite state of the device channel in the current cell. Handler message 132
	 * follows a save and 149 follows a delete. Unused cells are ignored. currPosition must be a
	 * valid index into mPlayVideoDataList.
	 */
	private void progressActionFavorite() {
		PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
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
}
