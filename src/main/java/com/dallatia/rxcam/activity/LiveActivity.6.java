package com.dallatia.rxcam.activity;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.TimerTaskManager;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.dallatia.rxcam.viewdata.SnapshotInfo;
import com.quasalin.R;
import java.util.ArrayList;
import java.util.List;

public class LiveActivity extends AppBaseFragment {

	private boolean isOnSnapShotAll;

	private ProcessHandler mLiveHandler;

	private PlaySnapshotPopupWindow mPlaySnapshotPopupWindow;

	private PlayRecordPopupWindow mPlayRecordPopupWindow;

	public static boolean isOnLive;

	private int currPosition;

	private DBhelper mDBhelper;
	
	private DevicesManager devManager;
	private TimerTaskManager timerTaskManager;
	
	private DragGridViewAdapter dragGridViewAdapter;

	private ArrayList<PlayVideoData> mPlayVideoDataList;
	
	private TextView msgText;

	private SCDevice scDevice;

	private LinearLayout mCloudLayout;

	private RelativeLayout toolbar_explorerLayout;

	public static boolean isShowPTZTool = false;

	private int totalViews;
	private int showViews;

	private int[] onRecordViews;

	private int[] notRecordViews;

	private int currPageIndex;

	private List<ImageButton> snapshotList;
	private List<LinearLayout> recordList;

	private LinearLayout snapshotLayoutTwo;
	private LinearLayout snapshotLayoutThree;
	private LinearLayout snapshotLayoutFour;
	
	private LinearLayout recordLayoutTwo;
	private LinearLayout recordLayoutThree;
	private LinearLayout recordLayoutFour;

	private List<RecordData> recordBtnList;

	class RecordData {
		public int position = -1;

		public ImageView imageView;

		public RecordData(ImageView imageView) {
			this.imageView = imageView;
		}
	}

	

	/**
	 * Tears down one grid slot and resets its PlayVideoData to the idle state (dvrId and channel
	 * -1, stop flag set). With isPlay true the slot is left loading and played so a new stream can
	 * take it; with false it goes fully idle.
	 */
	private void stopPreVideoView(int pos, boolean isPlay) {
		
		// The message text belongs to the selected slot, so it is cleared only when that slot is
		// the one being stopped.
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
		// Device-side work runs only when the slot holds a stream or is still loading; an idle
		// slot skips straight to the field reset below.
		if (playVideoData.isUsed()
				|| playVideoData.isLoading()) {
			if (scDevice != null) {

				// The device is looked up before dvrId is reset to -1, because the lookup and the
				// later setUsrRight(null) both need the old id.
				dev = devManager
						.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
				int stopdvrId = playVideoData.getDvrId();
				int stopChannel = playVideoData.getChannel();
				// Recording is stopped before liveStop so the record call still targets a live
				// stream. The false argument suppresses the "record done" toast.
				if (playVideoData.isRecording()) {
					changeRecordState(pos, false);
				}
				// Only the selected slot carries audio, so only it is muted before its stream is
				// stopped.
				if (currPosition == pos) {
					scDevice.liveMute(stopdvrId, stopChannel, -1);
				}
				scDevice.liveStop(stopdvrId, stopChannel);

				// Several slots can share one DDNS id. The timer task keyed by that id is removed
				// only when no other used slot (this one excluded) still uses it; e.g. two slots
				// on the same id keep the timer after the first is stopped.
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
		if (isPlay) {
			playVideoData.setLoading(true);
			playVideoData.setPlayed(true);
		} else {
			playVideoData.setLoading(false);
			playVideoData.setPlayed(false);
		}
		playVideoData.setChannel(-1);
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

			// Starts at slot 0 rather than currPageIndex, so on later pages this animates the
			// first showViews adapter items.
			for (int i = 0; i < showViews; i++) {
				VideoViewerLayout videoViewerLayout = (VideoViewerLayout)dragGridViewAdapter.getItem(i);
				videoViewerLayout.getVideoViewer().loadingRefresh(-1, -1, null);
			}
		} else {
			// Slots outside 0 to 35 are ignored silently.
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
			// Stops the first count slots from index 0, independent of the current page.
			for (int i = 0; i < count; i++) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				VideoViewerLayout videoViewerLayout = (VideoViewerLayout)dragGridViewAdapter.getItem(i);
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

	/**
	 * Refreshes only the slots of the current page, from currPageIndex to currPageIndex +
	 * showViews - 1.
	 */
	private void refreshAllVideoView(boolean isOpen) {
		
		for (int i = 0; i < showViews; i++) {
			int index = i + currPageIndex;
			PlayVideoData playVideoData = mPlayVideoDataList.get(index);
			VideoViewerLayout videoViewerLayout = (VideoViewerLayout)dragGridViewAdapter.getItem(index);
			videoViewerLayout.getVideoViewer().refreshSurfaceChanged(playVideoData.getDvrId(), playVideoData.getChannel(), isOpen);
		}

	}

	public void startRender(PlayVideoData object) {

		if (!isOnLive) {
			return;
		}

		if (object != null) {
			PlayVideoData data = object;
			int view = getRenderView(data.getDvrId(), data.getChannel(),
					data.getFlag());
			// Frames for streams not on the visible page are dropped; e.g. with currPageIndex 4
			// and showViews 4 only slots 4 to 7 are drawn.
			if (view != -1 && view >= currPageIndex && view < (currPageIndex + showViews)) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(view);
				// Drawing also requires that the slot is in use and its stream has reported a
				// successful start.
				if (playVideoData.isUsed()) {
					if (playVideoData.isPlaySuccessful()) {
						VideoViewerLayout videoViewerLayout = (VideoViewerLayout)dragGridViewAdapter.getItem(view);

						videoViewerLayout.videoViewerDraw();
					}
				}
			}
		}

	}

	private void doSnapshot(View v) {
		if (msgText != null) {
			if (!msgText.isShown()) {
				msgText.setVisibility(View.VISIBLE);
			}
		}

		if (mPlaySnapshotPopupWindow == null) {
			mPlaySnapshotPopupWindow = new PlaySnapshotPopupWindow();
		}
		resetSnapshotTool(showViews);
		if (!mPlaySnapshotPopupWindow.getPopupWindow().isShowing()) {
			if(toolbar_explorerLayout != null){
				// Removes the third child of the toolbar before showing the popup; this depends on
				// the toolbar's child order.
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
		if (mPlayRecordPopupWindow != null) {
			mPlayRecordPopupWindow.hideWindow();
		}
	}

	/**
	 * Shows one snapshot button per visible slot out of 16. Row layouts are switched by grid size:
	 * 4 uses one row, 6 or 8 two, 9 three, 16 four. Any other size leaves the rows as they were.
	 */
	private void resetSnapshotTool(int showViews) {
		if (mPlaySnapshotPopupWindow == null) {
			mPlaySnapshotPopupWindow = new PlaySnapshotPopupWindow();

		}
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
		// Hidden buttons use INVISIBLE rather than GONE so the rows keep their layout.
		for (int i = showViews; i < 16; i++) {
			snapshotList.get(i).setVisibility(View.INVISIBLE);
		}
		
	}

	/**
	 * A pos within 0 to showViews - 1 snapshots that slot of the current page; any other pos
	 * snapshots every used slot on the page.
	 */
	private void saveSnapshot(final int pos) {
		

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

			if (pos >= 0 && pos < showViews) {
				
				// pos is relative to the page, so the list index is currPageIndex + pos; e.g. page
				// start 4 and pos 1 give slot 5.
				PlayVideoData playVideoData = mPlayVideoDataList.get(currPageIndex+pos);

				if (playVideoData.isUsed() && scDevice != null) { 
					
					final String imagepath = AppUtil.getMediaFileName("IMAGE",
							"");
					
					final int dvrId = playVideoData.getDvrId();
					final int channel = playVideoData.getChannel();
					new Thread() {
						public void run() {
							int ret = SCDevice.snapshot(dvrId, channel, ApplicationAttr.getSnapshotImageDir()+imagepath, 0);

							if (ret > 0) {
								String devName = AppUtil
										.sqliteEscape(playVideoData.getDeviceName());
								// The channel is stored 1-based; channel 0 is written as '1'. The
								// device name is escaped before being placed in the SQL text.
								String DBsnapshotSQL = "insert into images values(null, '"
										+ devName
										+ "', '"
										+ (playVideoData.getChannel() + 1)
										+ "', '" + imagepath + "')";
								db.execSQL(DBsnapshotSQL);
								if (mLiveHandler != null) {
									// Message 501 is sent only after a snapshot file was written
									// and recorded.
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

					new Thread() {
						public void run() {
							isOnSnapShotAll = true;
							SCDevice.snapshotCapture();
							int count = 0;
							int num = 0;
							// Page start and size are copied once so a page change during the run
							// does not shift which slots are captured.
							int pageIndex = currPageIndex;
							int snapViews = showViews;
							
							// One entry per visible slot; used slots are packed at the front, so
							// num is the count of slots to capture and the rest keep gotPic false.
							SnapshotInfo[] info = new SnapshotInfo[snapViews];
							for (int n = 0; n < snapViews; n++) {
								info[n] = new SnapshotInfo();
							}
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
							// The capture session opened by snapshotCapture is released even when
							// no snapshot succeeded.
							SCDevice.releaseSnapshotCapture();
							isOnSnapShotAll = false;
							// The UI is notified only if at least one image was saved.
							if(count > 0 ){
								if (mLiveHandler != null) {
									mLiveHandler
											.sendEmptyMessage(501);
								}
							}
						};
					}.start();
					
					// The calling thread waits half a second after starting the capture thread.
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

	/**
	 * Same layout rules as resetSnapshotTool, applied to the record buttons.
	 */
	private void resetRecordTool(int showViews) {
		if (mPlayRecordPopupWindow == null) {
			mPlayRecordPopupWindow = new PlayRecordPopupWindow();

		}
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

	/**
	 * Toggles recording for the slot at absolute index pos. Out-of-range or unused slots, or no
	 * scDevice, do nothing; storage that is not mounted only shows a toast.
	 */
	private void changeRecordState(int pos, boolean isShowMsg) {

		PlayVideoData playVideoData = null;
		if (mPlayVideoDataList.size() > pos && pos >= 0) {
			PlayVideoData playVideoDataTemp = mPlayVideoDataList.get(pos);
			if (playVideoDataTemp.isUsed()) {
				playVideoData = playVideoDataTemp;
			}
		}
		if (playVideoData != null && scDevice != null) {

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
					// Button index is the slot's offset on the current page; e.g. pos 6 with page
					// start 4 gives button 2. A negative offset means the slot is not on this page
					// and no button changes.
					viewid = pos - currPageIndex;
					
					if (viewid > -1) { // is normal show
						recordBtnList.get(viewid).imageView
								.setBackgroundResource(onRecordViews[viewid]);
						// The button remembers its slot so stopping can find it later even after a
						// page change.
						recordBtnList.get(viewid).position = pos;
					}
					final String videopath = AppUtil.getMediaFileName("VIDEO",
							String.valueOf(viewid));

					// The native record start runs on a worker thread, while the videos row is
					// inserted right away on this thread.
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
					String DBRecordSQL = "insert into videos values(null, '"
							+ devName + "', '" + (playVideoData.getChannel() + 1)
							+ "', '" + videopath + "','')";
					SQLiteDatabase db = mDBhelper.getSqlDB();
					db.execSQL(DBRecordSQL);
				
				
				} else if (playVideoData.isRecording()) {
					int size = recordBtnList.size();
					// When stopping, the button is found by the slot it stored, not by offset,
					// because the page may have changed since recording began.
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



	/**
	 * Toggles recording for every used slot on the current page. If the check reports no slot that
	 * is not recording, all recordings are stopped; otherwise only the slots not yet recording are
	 * started, and those already recording are left running.
	 */
	private void changeALLRecordState() {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(getActivity(), getString(R.string.nostorage),
					Toast.LENGTH_SHORT).show();
		} else {
			boolean isExist = false;
			boolean isExistNotRecording = checkAllVideoViewIsNotRecording();
			if (!isExistNotRecording) {
				for (int i = 0; i < showViews; i++) {
					int pos = i + currPageIndex;
					// Indices beyond the list are skipped, so a short list never throws here.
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
				// The "record done" toast appears once, and only if at least one recording was
				// stopped.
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
								// Here viewid equals the page offset i, so it is never negative
								// within this loop.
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

}
