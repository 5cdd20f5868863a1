package com.dallatia.rxcam.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.MultiViewLayout;
import com.dallatia.rxcam.customwidget.ResideMenu;
import com.dallatia.rxcam.customwidget.VideoViewPager;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.PTZController;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.dallatia.rxcam.viewpage.IconPagerAdapter;
import com.quasalin.R;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class LiveActivity extends AppBaseFragment {
	
	private View parentView;
	private LayoutInflater inflater;
	private ViewGroup container;
	
	private DevicesManager devManager;
	
	public static boolean isOnLive = false;
	public static boolean isLiveToStop = true;
	private VideoViewPager liveViewPager;
	private int currPageIndex;
	
	private ArrayList<PlayVideoData> mPlayVideoDataList; 

	public static boolean isShowPTZTool = false;
	private SeekBar ptzspeexBar;
	private Dialog ptzspeexDialog;
	private int ptzSpeed;
			

	private List<ImageButton> snapshotList;
	private List<LinearLayout> recordList;
	private List<RecordData> recordBtnList;
	private Intent pushIntent; 
	private Timer relayStopTimer;
	private ProcessHandler mLiveHandler;
	
	private Bundle playVideoBundle;
	private ResideMenu resideMenu;
	
	private RelativeLayout toolbar_explorerLayout;
	private LinearLayout mCloudLayout;
	private TextView msgText;
	
	private List<MultiViewLayout> pageViews;

	private DragGridViewAdapter dragGridViewAdapter;
	private SCDevice scDevice;
	private PTZController ptzController;
	private PlayTypePopupWindow mPlayTypePopupWindow;
	public MultiViewLayout.OnDragMultiViewListener onDragMultiViewListener;
	
	private void doPlayLiveCloud() {
		// Toolbar child 2 is removed by position, so this depends on the live layout's child
		// order.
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
			// The PTZ arrows only show when the focused view is in use and zoomed to full screen.
			if(multiViewLayout.isUseVideoView(focusView)) {
				if (multiViewLayout.isScaledToFull()) {
					videoViewLayout.showPTZArrowTool();
				}
			}
		}
	}
	
	private void doPlayLiveCloudLand() {
		MultiViewLayout multiViewLayout = (MultiViewLayout) pageViews.get(liveViewPager.getCurrentItem());
		// In landscape the view comes from the page layout, while portrait gets it from the drag
		// grid adapter.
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
	
	class LivePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
			// Scroll state 2 is ViewPager.SCROLL_STATE_SETTLING; the page is laid out again once
			// the swipe is released and the pager is settling.
			int currPage = liveViewPager.getCurrentItem();
			if(currPage >= 0 && pageViews.size() > currPage) {
				MultiViewLayout multiViewLayout = (MultiViewLayout) pageViews.get(currPage);
				multiViewLayout.setViewPageScrolling(true);
				if(2 == arg0) {
					multiViewLayout.requestLayout();
				}
				
				if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
					multiViewLayout.setViewPageScrolling(false);
					currPageIndex = multiViewLayout.getCurrPageIndex();

					// Only on a real page change: if the old page's mNextView is not 1 and the new
					// page is zoomed to full, focus goes to view 0 (mNextView other than 0) or the
					// last view, showViews - 1 (mNextView 0).
					if (oldPage != currPage) {
						MultiViewLayout oldMultiViewLayout = (MultiViewLayout) pageViews.get(oldPage);
						oldMultiViewLayout.setViewPageScrolling(false);
						if(oldMultiViewLayout.mNextView != 1 && multiViewLayout.isScaledToFull) {
							int pos = 0;
							if(oldMultiViewLayout.mNextView == 0)
								pos = showViews - 1;
							multiViewLayout.videoViewClick(pos);
							multiViewLayout.setViewPagerCurrentItem(pos);
						}
					}
					// oldPage is only updated once the pager is idle, so the comparison above and
					// the one in onPageSelected still see the page the swipe started from.
					oldPage = currPage;
				}
			}
		}
	
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {		
			
		}
	
		@Override
		public void onPageSelected(int position) {
			MultiViewLayout multiViewLayout = (MultiViewLayout) pageViews.get(position);
			// Resetting mNextView to 1 turns off the focus jump in onPageScrollStateChanged unless
			// the page sets it again before the scroll goes idle.
			multiViewLayout.mNextView = 1;
			
			currPageIndex = multiViewLayout.getCurrPageIndex();
			
			// The drag listener only hears about a page change; reselecting the current page does
			// not call itemPositionClick.
			if(oldPage != position) {
				onDragMultiViewListener.itemPositionClick(currPageIndex);
			}
		}
	}
	
	private int oldPage;
	private int oldCurrPosition;
	private int currPosition;
	private int focusView;
	private int showViews;
	private int pages;
	private int totalViews;
	
	class LiveViewPageAdapter extends PagerAdapter implements IconPagerAdapter {
		private List<MultiViewLayout> list = new ArrayList<MultiViewLayout>();

		/**
		 * The offscreen limit equals the page count, so every page stays attached and keeps
		 * playing while it is off screen.
		 */
		public LiveViewPageAdapter(LiveActivity liveActivity) {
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
		 * Pages are reused, not rebuilt: each one is resized to the new view count, and the
		 * adapter is set again so the pager calls instantiateItem for every page.
		 */
		public void resetViewPage(int views) {
			removeAllViewsInMultiViewLayout();
			list.clear();
			for (int i = 0; i < pages; i++) {
				((MultiViewLayout)pageViews.get(i)).resizeDragItem(views);
				list.add((MultiViewLayout) pageViews.get(i));
			}
			liveViewPager.setAdapter(this);
			notifyDataSetChanged();
			liveViewPager.setOffscreenPageLimit(pages);
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// destroyItem can be called after list was cleared or shrunk in resetViewPage, so
			// positions past its end are ignored.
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
			// POSITION_NONE makes notifyDataSetChanged drop and re-add every page, so resized
			// pages are laid out again.
			return POSITION_NONE;

		}

		/**
		 * Changes only the page count getCount reports; it does not add or remove MultiViewLayout
		 * pages, so pageViews needs at least this many entries.
		 */
		public void setCount(int count) {
			pages = count;
		}

		@Override
		public int getCount() {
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
			// The index wraps around the table; all eight icons are the same drawable.
			return ICONS[index % ICONS.length];
		}
	}
	
	private void resetPlayType(View v, boolean nvrHideFlag, int streamType) {
		if (msgText != null  && !msgText.isShown()) {
			msgText.setVisibility(View.VISIBLE);
		}
		mPlayTypePopupWindow = new PlayTypePopupWindow(getActivity());
		mPlayTypePopupWindow.setisHideFlu(nvrHideFlag);
		mPlayTypePopupWindow.setBtnTextColorByStreamType(streamType);
		
		// This popup was created just above, so it is normally not showing yet; removing toolbar
		// child 2 and closing PTZ happens before it appears.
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
		if (mPlayTypePopupWindow!=null) {
			mPlayTypePopupWindow.dismiss();
		}
	}
	
	private void resetPlayTypeInVideo(int streamtype) {
		PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
		
		if(playVideoData.isUsed() && playVideoData.isPlayed()) {
			Bundle bundle = new Bundle();
			bundle.putString("devicename", playVideoData.getDeviceName());
			bundle.putInt("channel", playVideoData.getChannel());
			bundle.putInt("view", focusView);
			bundle.putInt("playtype", streamtype);		
			
			Intent intent = new Intent();
			intent.putExtras(bundle);
			// The stream change goes through the same path as a result from another screen, with
			// request code 3 and result code 2, and the new stream type in "playtype".
			onActivityResult(3, 2, intent);
			playVideoData.setOldStreamType(streamtype);
		}
	}
	
	private void setChannelMsg(int viewnum) {
		// totalViews itself passes this check, so mPlayVideoDataList needs at least totalViews + 1
		// entries or the get below throws.
		if (viewnum < 0 || viewnum > totalViews) {
			return;
		}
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
						if (!isShowPTZTool) {
							if (msgText != null) {
								msgText.setVisibility(View.VISIBLE);
							}
						}
						
						// Returning here skips the clear below; the text is only cleared when the
						// focused slot has no video in it.
						return;
					}
					
					if (msgText != null) {
						msgText.setText("");
					}
				}
			}
		}
	}
	
	public void setAllViewPageScrolling(boolean isViewPageScrolling) {
		int size = pageViews.size();
		for(int i=0; i<size; i++) {
			MultiViewLayout currPageView = (MultiViewLayout) pageViews.get(i);
			currPageView.setViewPageScrolling(isViewPageScrolling);
		}
	}

	private void setSelectedVideoViewsBGColor() {
		VideoViewerLayout oldLayout = (VideoViewerLayout) dragGridViewAdapter.getItem(oldCurrPosition);
		if(oldLayout != null) {
			oldLayout.setBgColor(true);
		}
		
		VideoViewerLayout currLayout = (VideoViewerLayout) dragGridViewAdapter.getItem(currPosition);
		if(currLayout != null) {
			currLayout.setBgColor(false);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		dismissPopupWindow();
		// The layout is inflated again for the new orientation, which throws away the old views;
		// PTZ mode is reset so the new layout does not open with the PTZ panel shown.
		container.removeAllViews();
		parentView = this.inflater.inflate(R.layout.live, this.container, true);
	
		if (isOrientationPort()) {
			initPortView();
		} else {
			initLandView();
		}
		isShowPTZTool = false;
			
		super.onConfigurationChanged(newConfig);
	}

	private boolean isOrientationPort()
	{
		return this.getResources().getConfiguration().orientation ==Configuration.ORIENTATION_PORTRAIT;
	}
	
	private boolean isOrientationLand()
	{
		return this.getResources().getConfiguration().orientation ==Configuration.ORIENTATION_LANDSCAPE;
	}

	private void removeAllViewsInMultiViewLayout() {
		int size = pageViews.size();
		// Starts at index 1, so the first page keeps its child views; onDestroy, by contrast,
		// empties every page.
		for(int i=1; i<size; i++) {
			MultiViewLayout multiViewLayout = (MultiViewLayout) pageViews.get(i);
			multiViewLayout.removeAllViews();
		}
	}

	void PTZsetDialog()
	{
		// focusView -1 means no view has focus, so there is nothing to send presets to.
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
				// Empty or non-numeric input leaves the dialog open so it can be corrected, and
				// Integer.parseInt only sees digit strings.
				if (pointStr.length() == 0|| (!AppUtil.checkStrIsNum(pointStr))) {
					return ;
				}
				int point = Integer.parseInt(pointStr);
		
				PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
				if (playVideoData.isUsed()) {
					EyeHomeDevice dev = devManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
					int dvrId = dev.getDvrId();

					int channel = playVideoData.getChannel();
					// The button with id ptzset_call sends "GOTO", and the one with id ptzset_goto
					// sends "SET".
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
		if(!ptzspeexDialog.isShowing())
			ptzspeexDialog.show();
	}
	
	private void initPTZDialog() {
		if(ptzController == null) 
			ptzController = new PTZController(scDevice);
		if(ptzspeexDialog==null){
			ptzspeexDialog=new Dialog(getActivity(), R.style.dialog_style);
			View ptzspeexDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.live_ptzspeex_dialog, null);
			// The seek bar reference is kept between dialogs; a bar that already exists is set to
			// the stored ptzSpeed instead of being looked up again.
			if(ptzspeexBar==null)
			{
				ptzspeexBar = (SeekBar)ptzspeexDialogView.findViewById(R.id.ptzspeexseek);
			}else
			{
				ptzspeexBar.setProgress(ptzSpeed);
			}
			ptzspeexBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				int totalProgress=0;
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					
					// The speed is only stored when the finger lifts, so PTZ commands use the last
					// released value and not values from the middle of a drag.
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

	/**
	 * Each direction helper works on the focused slot; the flag is passed to the controller
	 * unchanged, and nothing is sent when the slot is empty or no controller exists.
	 */
	private void dir_up(int flag)
	{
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
	
	@Override
	public void onDestroy() {
		// The relay timer is cancelled first so its task can no longer run against views that are
		// cleared below.
		if (relayStopTimer !=null) {
			relayStopTimer.cancel();
		}
		isOnLive = false;
		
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
		
		// These flags are static, so their values stay set for the next LiveActivity instance.
		isLiveToStop = false;
		mLiveHandler = null;
		
		resideMenu = null;
		
		super.onDestroy();
	}

	public void setPlayVideoBundle(Bundle playVideoBundle) {
		this.playVideoBundle = playVideoBundle;
	}

	public void setPushIntent(Intent intent) {
        this.pushIntent = intent;
    }
}
