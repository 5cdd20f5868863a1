package com.dallatia.rxcam.activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.MultiViewLayout;
import com.dallatia.rxcam.customwidget.VideoViewPager;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.network.UserRightParam;
import com.dallatia.rxcam.util.RalayStopTimerTask;
import com.dallatia.rxcam.util.TimerTaskManager;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.dallatia.rxcam.viewpage.PageIndicator;
import com.quasalin.R;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 视频播放界面
 */
public class LiveActivity extends AppBaseFragment {

	public static boolean isShowPTZTool = false;
	private VideoViewPager liveViewPager;
	private ImageView liveplayStopAllBtn;
	private ImageView liveplayStopBtn;
	private List<MultiViewLayout> pageViews;
	private LiveViewPageAdapter mLiveViewPageAdapter;
	private DragGridViewAdapter dragGridViewAdapter;
	private int showViews; // 一页显示的view个数
	private int totalViews; // 总共view的个数
	int oldShowViews;
	private int currPosition;
	private int pages;
	private int currPageIndex;
	private int oldPage;

	private PageIndicator mIndicator;
	private boolean isFullScreen;
	private PlayTypePopupWindow mPlayTypePopupWindow;

	private ArrayList<PlayVideoData> mPlayVideoDataList;
	private TextView msgText;
	private LinearLayout mCloudLayout;

	private DBhelper mDBhelper;
	private SCDevice scDevice;
	private DevicesManager devManager;

	private ProcessHandler mLiveHandler;
	private boolean isOpenAudio;

	private Timer relayStopTimer;
	private TimerTaskManager timerTaskManager;

	public MultiViewLayout.OnDragMultiViewListener onDragMultiViewListener;

	private void progressFavoriteListPlay() {
		// 更新显示view的数目
		EyeHomeDevice[] devices = devManager.getAllDevices();
		if (devices == null || devices.length <= 0) {
			return;
		}
		List<ChildInfo> childInfos = mDBhelper.loadFavoriteChannels(devices);
		if (childInfos == null) {
			return;
		}
		int listSize = childInfos.size();
		oldPage = 0;
		showViews = getPageViews(listSize);
		oldShowViews = showViews;
		// Page count always covers 32 views whatever the favorite count, e.g. showViews 9 gives
		// ceil(32/9)=4 pages and totalViews 36.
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
		// Only views on the first page start streaming; later pages are assigned device and
		// channel but not played (isPlay false).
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
			int streamType = 1;
			if(eDevice != null && eDevice.getDeviceType() == 2) {
				streamType = 2;
			}
			// A favorite whose device no longer exists ends the whole loop, so later favorites are
			// neither assigned nor stopped, and the button icons below are not reset.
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

	private void checkAndStopSameVideoView(String deviceName, int channel) {
		int size = mPlayVideoDataList.size();
		for (int i = 0; i < size; i++) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
			if (playVideoData.getChannel() == channel
					&& playVideoData.getDeviceName()
							.equalsIgnoreCase(deviceName)) {
				// Only the first matching view is stopped; a channel shown twice keeps its second
				// copy.
				stopPreVideoView(i, false);
				break;
			}
		}

	}

	private void handleLiveStart(String deviceName, int channel, int view,
			boolean isPlay, int streamType) {
		EyeHomeDevice dev = devManager
				.getEyeHomeDeviceByDevName(deviceName);
		// dev is not null-checked here; a device name missing from devManager throws on this
		// worker thread.
		int dvrId = dev.getDvrId();
		PlayVideoData playVideoData = mPlayVideoDataList.get(view);
		if (playVideoData != null) {
			playVideoData.setPlaySuccessful(false);
		}
		// Runs even when playVideoData is null, so the null check above does not guard it; the
		// list is expected to hold an entry for every view index.
		playVideoData.setDvrId(dvrId);
		if (isPlay) {
			playVideoData.setUsed(true);
			if (mLiveHandler != null) {
				Message message = mLiveHandler.obtainMessage();
				// Message 127 carries only the view index; it is posted before the login wait so
				// the handler can react while this thread blocks.
				message.what = 127;
				Bundle data = new Bundle();
				data.putInt("view", view);
				message.setData(data);
				mLiveHandler.sendMessage(message);
			}
		}
		// 如果是要停止，则直接返回，不登录了
		if (isPlay) {
			// If isUsed is cleared after this loop ends, liveStart is still issued, so a stop
			// racing with login completion can leave a stream running that no view owns.
			while (!dev.isLogined()) {// 如果未登录，等待登录后开启视频
				if (!playVideoData.isUsed()) {// 如果不需要播放了，则返回
					// Runs on the worker thread started by playVideoAfterStopPreVideo; clearing
					// isUsed from another thread (stopLivePlay) is the only way out of this wait,
					// polled every 500 ms.
					return;
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {

				}
			}

			// The flag set just before this thread started is passed through so a later success
			// callback can be matched back to this exact request by getRenderView.
			scDevice.liveStart(dvrId, channel, streamType, playVideoData.getFlag());
			playVideoData.setStreamType(streamType);
			// Only the focused view gets audio: mute 0 when audio is open, -1 otherwise; other
			// views are left as liveStart set them.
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
		if (dev.getUsrRight() == null) {
			UserRightParam right = getUserRight(dev.getDvrId());
			int count = 0;
			// Polls rights up to 10 times at 500 ms, about 5 seconds, stopping early if the view
			// is released.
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
			// Reached only after all 10 attempts returned null; message 128 lets the handler
			// report the failure for that view, device and channel.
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

	private void initHandler() {
		if (mLiveHandler == null)
			mLiveHandler = new ProcessHandler(this);
	}

	private void stopPrePlayCurrVideoByScrollFullView(int stopPos, int playPos) {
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

	private void stopAllPlayByDvrId(int dvrId) {
		int size = mPlayVideoDataList.size();
		for (int i = 0; i < size; i++) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
			if (playVideoData.isUsed() && dvrId == playVideoData.getDvrId()) {
				stopLivePlay(i, true);
			}
		}
	}

	private void showNextOrPreViewPager(boolean isFullScreen) {
		this.isFullScreen = isFullScreen;
		for (int i = 0; i < pages; i++) {
			// Compares a page number with currPageIndex / showViews; currPageIndex is set to 0 in
			// the shown code, so only page 0 is skipped here.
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
			if (dragGridView.isScaledToFull) {
				dragGridView.isScaledToFull = false;
				dragGridView.resizeDragItemByNormalScreen();
			}
		}
	}

	private void processPlayVideoViewSuccessful(PlayVideoData object) {
		int view = getRenderView(object.getDvrId(), object.getChannel(),
				object.getFlag());
		// Success callbacks for views off the current page are ignored, so those views stay
		// unmarked until they are on screen and report again.
		if (view < currPageIndex || view >= currPageIndex + showViews) {
			return;
		}
		if (view < 0) {
			return;
		}
		PlayVideoData playVideoData = mPlayVideoDataList.get(view);
		// isPlaySuccessful makes this idempotent: repeated callbacks for the same view refresh the
		// viewer only once.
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

			if (view == currPosition && mPlayTypePopupWindow != null
					&& mPlayTypePopupWindow.isShowing()) {
				mPlayTypePopupWindow.setBtnTextColorByStreamType(playVideoData
						.getStreamType());
			}
		}
	}

	private void showToast(int id) {
		Toast.makeText(getActivity(), id, Toast.LENGTH_SHORT).show();
	}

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

	private void selectedModeAndRefreshViewsInFullScreen(int showViews,
			boolean isUseOldStreamType) {
		int currPage = liveViewPager.getCurrentItem();
		int size = pageViews.size();
		if (currPage >= 0 && size > currPage) {
			MultiViewLayout dragGridView = pageViews.get(currPage);
			// isFullScreen is set false just before the loop, so every page except the current one
			// is resized to normal screen.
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
			selectedModeAndRefreshViews(showViews, isUseOldStreamType);
		}
	}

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
				if (!playVideoData.isStop() && playVideoData.isPlayed()
						&& !playVideoData.isUsed()) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("devicename",
							playVideoData.getDeviceName());
					bundle.putInt("channel", playVideoData.getChannel());
					bundle.putInt("view", i);
					// isUseOldStreamType picks the stream type the view had before the last change
					// instead of the current one.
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

	/**
	 * 通过handler机制来发消息隐藏指定的view
	 * 
	 * @param view
	 */
	private void toastHideVideoView(int view) {
		if (mLiveHandler != null) {
			Message message = mLiveHandler.obtainMessage();
			message.what = 105;
			message.arg1 = view;
			mLiveHandler.sendMessage(message);
		}
	}

	/**
	 * 通过handler机制来发消息，提示无权限查看
	 */
	private void toastUserAuthorized() {
		if (mLiveHandler != null) {
			Message message = mLiveHandler.obtainMessage();
			message.what = 106;
			mLiveHandler.sendMessage(message);

		}
	}

	private void toastChannelAuthorized() {
		if (mLiveHandler != null) {
			Message message = mLiveHandler.obtainMessage();
			message.what = 107;
			mLiveHandler.sendMessage(message);

		}
	}

	public Handler getHandler() {
		return mLiveHandler;
	}

	/**
	 * 检查该通道是否已经在播放
	 * 
	 * @param name
	 * @param channel
	 * @return
	 */
	public boolean getUsedDeviceChannel(String name, int channel) {
		// Only the first four views are checked, whatever the current layout; a channel in a later
		// view reports false.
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

	private UserRightParam getUserRight(int dvrId) {
		UserRightParam userRightParam = null;
		if (scDevice != null) {
			UserRightParam right = new UserRightParam();
			int ret = scDevice.getUserRight(dvrId,
					right);
			// A negative return means the query failed; null is then returned and callers retry.
			if (ret >= 0) {
				userRightParam = right;
			}
		}
		return userRightParam;
	}

	private void startRelayTimerTask(int position) {
		PlayVideoData playVideoData = mPlayVideoDataList.get(position);
		if (playVideoData != null) {
			EyeHomeDevice dev = devManager
					.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
			if (dev != null && dev.getLoginType() == 1
					&& dev.getP2pConnectStatus() == PlayInfo.NetTypeP2PRelay.getValue()) {
				// At most one relay timer per ddnsid; after 600000 ms, ten minutes, message 108
				// with that ddnsid is posted to the handler.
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
		if (ddnsid == null || "".equals(ddnsid))
			return;

		timerTaskManager.removeTimerTask(ddnsid);
	}
	
	private void stopAllRelayTimerTask() {
		timerTaskManager.clearTimerTask();
	}

	private void stopLivePlay(String ddnsid) {
		if (scDevice == null) {
			return;
		}
		for (int i = 0; i < totalViews; i++) {
			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
			if (playVideoData.isUsed()) {
				EyeHomeDevice dev = devManager
						.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
				// dev is not null-checked; a used view whose dvrId is no longer known throws here.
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
		if (stopView == currPosition && msgText != null) {
			msgText.setText("");
		}
		PlayVideoData playVideoData = mPlayVideoDataList.get(stopView);
		if (playVideoData != null) {
			playVideoData.setPlaySuccessful(false);
		}

		// playVideoData was already dereferenced above, so a null entry throws despite the earlier
		// check.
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
				// Counts other used views on the same ddnsid; the relay timer is removed only when
				// this view was the last one.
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

		// Clears the slot even when it was not playing, so a closed view never keeps a stale
		// channel or device.
		if (isClose) {
			playVideoData.setUsed(false);
			playVideoData.setChannel(-1);
			playVideoData.setDvrId(-1);
			playVideoData.setPlayed(false);
			playVideoData.setStreamType(-1);
		}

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
		stopAllLiveVideoViews(isClose);
		removeLiveAnimAndView(0, totalViews);
	}

	private void stopAllLiveVideoViews(boolean isClose) {
		if (msgText != null) {
			msgText.setText("");
		}
		
		// 停止所有p2p中继定时器
		stopAllRelayTimerTask();

		int size = mPlayVideoDataList.size();
		// Relay timers and the message text are already cleared even when scDevice is null and
		// nothing is stopped.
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

	private void playVideoAfterStopPreVideo(final int pos,
			final String deviceName, final int channel, final boolean isPlay,
			boolean isStopSameVideo, final int streamType) {
		// Clears the slot first, then removes the same channel from any other view, so one channel
		// is never played twice.
		stopPreVideoView(pos, isPlay);
		if (isStopSameVideo) {
			checkAndStopSameVideoView(deviceName, channel);
		}
		PlayVideoData playVideoData = mPlayVideoDataList.get(pos);
		playVideoData.setChannel(channel);
		playVideoData.setDeviceName(deviceName);
		playVideoData.setPlayed(true);
		playVideoData.setStop(false);
		// The current time marks this request; success callbacks from an earlier request on the
		// same slot then no longer match in getRenderView.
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

}
