package com.dallatia.rxcam.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.ModePopupWindow;
import com.dallatia.rxcam.customwidget.MultiViewLayout;
import com.dallatia.rxcam.customwidget.RepeatingImageButton;
import com.dallatia.rxcam.customwidget.VideoViewPager;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.mediamanager.LiveVideoViewerManager;
import com.dallatia.rxcam.service.NotificationService;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.dallatia.rxcam.viewpage.PageIndicator;
import com.quasalin.R;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class LiveActivity extends AppBaseFragment {

	public static boolean isShowPTZTool = false;
	public static boolean isLiveToStop = true;

	private boolean isRegister = false;
	private boolean isPush = false;

	private PlayTypePopupWindow mPlayTypePopupWindow;
	private PlayRecordPopupWindow mPlayRecordPopupWindow;
	private PlaySnapshotPopupWindow mPlaySnapshotPopupWindow;
	private ModePopupWindow mModePopupWindow;

	private VideoViewPager liveViewPager;

	private LiveViewPageAdapter mLiveViewPageAdapter;

	private DataUpdater mDataUpdater;

	private LiveVideoViewerManager mLiveVideoViewerManager;

	private ArrayList<PlayVideoData> mPlayVideoDataList;

	private List<MultiViewLayout> pageViews;

	private PageIndicator mIndicator;

	private DevicesManager devManager;

	private DragGridViewAdapter dragGridViewAdapter;

	private View parentView;

	private LinearLayout mCloudLayout;

	private RelativeLayout toolbar_explorerLayout;

	private ProcessHandler mLiveHandler;

	private ImageView liveplayStopAllBtn;
	private ImageView liveplayStopBtn;

	private RepeatingImageButton cloudarrow_up;
	private RepeatingImageButton cloudarrow_down;
	private RepeatingImageButton cloudarrow_left;
	private RepeatingImageButton cloudarrow_right;
	private RepeatingImageButton cloudaperture_on;
	private RepeatingImageButton cloudaperture_off;
	private RepeatingImageButton cloudscalefocus_near;
	private RepeatingImageButton cloudscalefocus_far;
	private RepeatingImageButton cloudfocus_near;
	private RepeatingImageButton cloudfocus_far;

	private PTZCloudListener ptzCloudListener;
	
	private ImageButton cloudset;

	private ImageButton cloudspeex;

	private Intent pushIntent;

	private TextView msgText;

	private int focusView;
	private int showViews;
	private int pages;
	private int totalViews;
	private int currPosition;
	private int currPageIndex;
	int oldShowViews;
	private int oldPage;

	protected void handlePTZ() {
		
		// Portrait and landscape each build their own PTZ controls. In landscape, isShowPTZTool
		// chooses which of the two tool bars is visible.
		if(isOrientationPort()){
			doPlayLiveCloud();
		}

		if(isOrientationLand()){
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

	/**
	 * Returns true if at least one view is in use, not only when all of them are; an empty list
	 * gives false.
	 */
	private boolean checkAllVideoViewIsUsed() {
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

	/**
	 * Returns true if any used view is not recording.
	 */
	private boolean checkAllVideoViewIsNotRecording() {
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

	/**
	 * Returns true if any view has played.
	 */
	private boolean checkAllVideoViewIsPlayed() {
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
		boolean value = false;
		int size = mPlayVideoDataList.size();
		// This checks only the slots of the visible page, from currPageIndex to currPageIndex +
		// showViews. If the list is shorter than that range, the result is false.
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

	private void initCloudButton(){

		cloudset= (ImageButton)parentView.findViewById(R.id.cloudset_btn);
		cloudarrow_up= (RepeatingImageButton)parentView.findViewById(R.id.cloud_arrow_up_btn);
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
		// Unlike the arrow buttons, these lookups are not null-checked, so every layout that uses
		// this method must contain the zoom, focus and aperture buttons.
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


	//获取一路设备
	public void getOneChannel(){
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

	private void getAllChannel(){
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

	private void saveLiveStatus() {
		if(checkAllVideoViewIsUsed()){
			String data = getAllPlayedInfo();
			// An empty string means nothing is playing, so an earlier saved state is kept rather
			// than overwritten.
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
			String data = sharedPreferences.getString("datalist", "").trim();

			try {
				if(!"".equals(data)) {
					String[] dataArray = data.split(";");
					if(dataArray != null && dataArray.length > 0) {
						currPosition = sharedPreferences.getInt("currPosition", 0);
						showViews = sharedPreferences.getInt("showViews", 4);
						focusView = sharedPreferences.getInt("focusView", 0);
						pages = sharedPreferences.getInt("pages", 8);
						// Defaults of 4 views and 8 pages give 32 slots, the same total used when
						// playing all channels.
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
							// Returning here skips the clear below, so the saved state stays for a
							// later call.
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
								// Each saved record is "channel:deviceName:played:index", as built
								// by getAllPlayedInfo; element 3 is both the list index and the
								// position. A device name containing ':' shifts the fields and the
								// parse throws, which lands in the catch and wipes the saved
								// state.
								PlayVideoData playVideoData = mPlayVideoDataList.get(Integer.valueOf(viewData[3])); 
								playVideoData.setChannel(Integer.valueOf(viewData[0]));
								playVideoData.setDeviceName(viewData[1]);
								playVideoData.setPlayed(Boolean.valueOf(viewData[2]));
								playVideoData.setPosition(Integer.valueOf(viewData[3]));
								playVideoData.setStop(false);
								// The absolute index is turned into a slot on the current page;
								// playVideo ignores results outside 0..showViews-1, so only
								// streams on the restored page are restarted. With currPageIndex 4
								// and showViews 4, index 6 plays in slot 2 and index 9 is skipped.
								playVideo(playVideoData.getDeviceName(), playVideoData.getChannel(), playVideoData.getPosition() - currPageIndex);							
							}							
						}										
					}
				}
			} catch(Exception e) {
				editor.clear();
				editor.commit();
			}
			// The saved state is cleared on every path, success or failure, so a restore runs at
			// most once per save.
			editor.clear();
			editor.commit();					
		}		
	}

	private void cleanSharedPreferences() {
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("live", Activity.MODE_PRIVATE); 
		Editor editor = sharedPreferences.edit(); 
		editor.clear();
		editor.commit();
	}

	private void playVideo(String deviceName, int channel, int position) {
		if(position >= 0 && position < showViews) {
			Intent intent = new Intent(); 
			Bundle bundle = new Bundle();
			bundle.putString("devicename", deviceName);
			bundle.putInt("channel", channel);
			bundle.putInt("view", position);
			intent.putExtras(bundle);		
			// The picker result is replayed with requestCode 3 and resultCode 2, taking the same
			// one-channel path as a manual pick.
			onActivityResult(3, 2, intent);
		}
	}

	public void playVideoByNotification() {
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
					if(channel >= 0) {						
						data.putInt("channel", channel);	
						data.putInt("view", 0);						
						it.putExtras(data);					
						// A non-negative channel plays that one channel in view 0; otherwise
						// resultCode 4 plays every channel of the device.
						onActivityResult(3, 2, it);

						if(mLiveHandler != null) {
							Message msg = mLiveHandler.obtainMessage();
							msg.what = 126;
							// Message 126 is posted with a 500 ms delay, after the play request
							// above has been issued.
							mLiveHandler.sendMessageDelayed(msg, 500);
						}

					} else {
						it.putExtras(data);						
						onActivityResult(4, 4, it);
					} 
					// Only notifications matching both the device name and the channel are
					// cancelled, using the alarm index stored for each one.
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

	@Override
	public void onStop() {	
		// Streams are saved and stopped only when leaving for something other than the channel
		// picker; isLiveToStop is false while the picker is open.
		if(isLiveToStop) {
			saveLiveStatus();

			stopAllLivePlay(true);

			setAllVideoViewsToNormalScreen();

			dismissPopupWindow();

			// Unregistering here pairs with the register in onResume or onActivityResult;
			// isRegister keeps those calls from registering twice.
			mDataUpdater.unRegisterObserver(mLiveVideoViewerManager); 
			isRegister = false;	
		}		
		super.onStop();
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

	@Override
	public void onResume() {		
		super.onResume();	
		if(!isRegister) {
			mDataUpdater.registerObserver(mLiveVideoViewerManager);
			isRegister = true;
		}	

		// Message 123 is sent only on a normal resume. A resume caused by a push notification
		// skips it once and then clears the flag.
		if(isLiveToStop && !isPush) {
			if(mLiveHandler != null) {
				Message msg = mLiveHandler.obtainMessage();
				msg.what = 123;
				mLiveHandler.sendMessageDelayed(msg, 1000);
			}
			int currPage = liveViewPager.getCurrentItem();
			if(currPage >= 0 && pageViews.size() > currPage) {
				MultiViewLayout multiViewLayout = pageViews.get(currPage);
				multiViewLayout.requestLayout();
			}			
		} else if(isPush) {
			isPush = false;
		}		

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent it) {

		super.onActivityResult(requestCode, resultCode, it);
		if(!isRegister) {
			mDataUpdater.registerObserver(mLiveVideoViewerManager);
			isRegister = true;
		}	
		if(isOrientationPort() && isShowPTZTool){
			if(mCloudLayout != null)
				mCloudLayout.setVisibility(View.GONE);
			if(msgText != null)
				msgText.setVisibility(View.VISIBLE);
			isShowPTZTool = false;
		}
		// Cleared before launching ChannelSetActivity so that onStop keeps streams running while
		// the picker is shown; reset here once it returns.
		isLiveToStop = true;
		if(it != null) {	
			Bundle bundle = it.getExtras();
			// getExtras may return null if the intent carries no extras, and this line would then
			// throw.
			boolean isFavorite = bundle.getBoolean("isFavorite");
			String deviceName = bundle.getString("devicename");
			int channel = bundle.getInt("channel");
			int streamType = bundle.getInt("playtype", -1);
			// "view" is relative to the visible page, so the page's first absolute index is added.
			// playVideo passes the relative slot back in, which is why the two offsets cancel.
			int previousView = bundle.getInt("view") + currPageIndex;
			if(isFavorite) {
				progressFavoriteListPlay();	
			} else {
				progressPlayVideo(streamType, deviceName, requestCode, resultCode, previousView, channel);	
			}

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
			if (checkCurrPageVideoViewIsPause()) {
				liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn_replay);
			} else {
				liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn);
			}
		}			
	}

	private void dismissPopupWindow() {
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

	private void progressPlayVideo(int streamType, String deviceName, int requestCode, int resultCode, int previousView, int channel) {		
		EyeHomeDevice eDevice = devManager.getEyeHomeDeviceByDevName(deviceName);		
		// If no stream type was passed in, devices of type 2 get stream 2 and all others get
		// stream 1.
		if(-1 == streamType){
			if(eDevice != null && eDevice.getDeviceType() == 2) {
				streamType = 2;
			} else {
				streamType = 1;
			}
		}
		if(eDevice != null) {
			if(resultCode == 4) { //播放所有通道
				int count = eDevice.getChannelNum();
				oldPage = 0;
				showViews = getPageViews(count);
				oldShowViews = showViews;
				// The page count keeps the total near 32 slots: with 4 views per page this is 8
				// pages, with 9 views it is ceil(3.56) = 4 pages, so 36 slots.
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
				// Channels beyond the slot total are not played.
				if(count > totalViews) {
					count = totalViews;
				}		
				int showVideos = showViews;
				if(count < showViews) {
					showVideos = count;
				}			

				// Slots past the last channel are stopped first so that streams left over from a
				// larger layout do not keep running.
				for(int pos = count; pos < totalViews; pos++) {
					stopPreVideoView(pos, false);
				}

				for(int pos = 0; pos < count; pos++) {                      
					// Only the first page's worth of channels is started and shown; the rest are
					// assigned with both flags false.
					if(pos < showVideos) { //全部显示
						playVideoAfterStopPreVideo(pos, deviceName, pos, true, true, streamType);                                                        
					} else {
						playVideoAfterStopPreVideo(pos, deviceName, pos, false, false, streamType); 
					}
				}	
				liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn);
				liveplayStopBtn.setBackgroundResource(R.drawable.livestopbtn);				
			} else if (resultCode == 2){ //resultCode 2播放一路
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
				if(previousView == currPosition) {
					liveplayStopBtn.setBackgroundResource(R.drawable.livestopbtn);
				}				
			}    
		}			
	}

}
