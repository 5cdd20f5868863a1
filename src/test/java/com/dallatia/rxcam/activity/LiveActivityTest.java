package com.dallatia.rxcam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dallatia.rxcam.AppStart;
import com.dallatia.rxcam.MobileAPI;
import com.dallatia.rxcam.ShadowMobileAPI;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.MultiViewLayout;
import com.dallatia.rxcam.customwidget.OpenGLSurfaceView;
import com.dallatia.rxcam.customwidget.VideoViewer;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.mediamanager.VideoViewerModule;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.DataObserver;
import com.quasalin.R;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The live screen's jobs, each from its control, with a device logged in through the DVR stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LiveActivityTest.DeviceLog.class)
public class LiveActivityTest {

	/** The DVR stand-in, noting the calls whose effect only a real camera would show. */
	@Implements(MobileAPI.class)
	public static class DeviceLog extends ShadowMobileAPI {
		static final List<String> calls = new CopyOnWriteArrayList<String>();

		@Implementation
		protected int liveStart(int dvrId, int channel, int streamType, long flag) {
			calls.add("start " + dvrId + " " + channel + " " + streamType);
			return super.liveStart(dvrId, channel, streamType, flag);
		}

		@Implementation
		protected int liveMute(int dvrId, int channel, int mute) {
			calls.add("mute " + dvrId + " " + channel + " " + mute);
			return 0;
		}

		@Implementation
		protected int ptzControl(int dvrId, int channel, int cmd, int arg, int speed, int action) {
			calls.add("ptz " + dvrId + " " + channel + " " + cmd + " " + arg + " " + speed + " " + action);
			return 0;
		}
	}

	MainActivity main;
	LiveActivity live;
	EyeHomeDevice dev;
	final Map<Integer, Integer> frames = new ConcurrentHashMap<Integer, Integer>();
	final DataObserver frameCounter = new DataObserver() {
		public void viewUpdate(int dvrId, int channel, long flag) {
			frames.merge(channel, 1, Integer::sum);
		}

		public void viewInfoUpdate(int info, int info1, int info2, int dvrId, int channel, long flag) {
		}
	};

	@Before
	public void setUp() throws Exception {
		main = AppStart.launch();
		db().execSQL("insert into dvr_usr(devicename, deviceip, deviceport, usrname, usrpwd, chnum) values(?,?,?,?,?,?)",
				new Object[] {"dvr", "127.0.0.1", 9000, "admin", "8888", 4});
		AppUtil.loadAllDevicesFromDB(main);
		waitFor(() -> (dev = DevicesManager.getInstance(main).getEyeHomeDeviceByDevName("dvr")) != null && dev.isLogined());
		live = (LiveActivity) main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
		DataUpdater.getInstance().registerObserver(frameCounter);
		DeviceLog.calls.clear();
	}

	@After
	public void tearDown() {
		DataUpdater.getInstance().unRegisterObserver(frameCounter);
		main.getSupportFragmentManager().beginTransaction().remove(live).commitNow();
		for (String table : new String[] {"dvr_usr", "images", "videos", "channelinfo"})
			db().execSQL("delete from " + table);
		AppStart.cleanUp();
	}

	// --- the user's side: taps, picks, what the screen shows ---

	android.database.sqlite.SQLiteDatabase db() {
		return DBhelper.getInstance(main).getSqlDB();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			idle();
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	void click(int id) {
		live.getView().findViewById(id).performClick();
		idle();
	}

	View popup() {
		return shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
	}

	String msg() {
		return ((TextView) live.getView().findViewById(R.id.liveplay_msg_textview)).getText().toString();
	}

	static VideoViewer viewer(int view) {
		return VideoViewerModule.getInstance(null).getVideoViewsLayout()[view].getVideoViewer();
	}

	/** The view draws frames of that channel of the device. */
	boolean shows(int view, int channel) {
		OpenGLSurfaceView gl = (OpenGLSurfaceView) viewer(view).findViewById(R.id.video_view);
		return gl.getVisibility() == View.VISIBLE && gl.getRenderDeviceId() == dev.getDvrId() && gl.getRenderDeviceChannel() == channel;
	}

	/** No frame of the channel arrives any more, and the view offers its "+" again. */
	void assertStopped(int view, int channel) throws InterruptedException {
		Thread.sleep(200);
		int before = frames.getOrDefault(channel, 0);
		Thread.sleep(300);
		assertEquals(before, (int) frames.getOrDefault(channel, 0));
		assertEquals(View.VISIBLE, viewer(view).getmLivePlusImageBtn().getVisibility());
	}

	ViewPager pager() {
		return (ViewPager) ((ViewGroup) live.getView().findViewById(R.id.pager_layout)).getChildAt(0);
	}

	MultiViewLayout page(int n) {
		for (int i = 0; ; i++)
			if (((MultiViewLayout) pager().getChildAt(i)).getSequenceNumber() == n)
				return (MultiViewLayout) pager().getChildAt(i);
	}

	/** A touch at the middle of a view, as the page it is on receives it. */
	static MotionEvent touch(int action, long down, long at, int view) {
		Rect r = new Rect();
		VideoViewerModule.getInstance(null).getVideoViewsLayout()[view].getHitRect(r);
		return MotionEvent.obtain(down, at, action, r.centerX(), r.centerY(), 0);
	}

	void tapView(int page, int view) {
		long t = SystemClock.uptimeMillis();
		page(page).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, t, t, view));
		page(page).dispatchTouchEvent(touch(MotionEvent.ACTION_UP, t, t + 50, view));
		idle();
	}

	/** Answers the channel list that the live screen opened, as the user picks in it. */
	void pickInChannelList(int group, int child) {
		Intent asked = shadowOf(main).getNextStartedActivity();
		ChannelSetActivity set = Robolectric.buildActivity(ChannelSetActivity.class, asked).setup().get();
		ExpandableListView list = (ExpandableListView) set.findViewById(R.id.playbacklistview);
		list.expandGroup(group);
		idle();
		if (child >= 0) {
			int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
			list.performItemClick(list.getAdapter().getView(flat, null, list), flat, child);
		}
		shadowOf(main).receiveResult(asked, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
		idle();
	}

	/** The "+" of an empty view, then a channel of the device in the list. */
	void plus(int view, int channel) throws InterruptedException {
		View plus = viewer(view).getmLivePlusImageBtn();
		long t = SystemClock.uptimeMillis();
		plus.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		plus.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		pickInChannelList(0, channel);
		waitFor(() -> shows(view, channel));
	}

	/** The list button, then the device: its four channels play in views 1-4. */
	void playList() throws InterruptedException {
		click(R.id.liveplaylist_layout);
		pickInChannelList(1, -1);
		waitFor(() -> shows(0, 0) && shows(1, 1) && shows(2, 2) && shows(3, 3));
	}

	// --- the jobs ---

	@Test
	public void plusOfAnEmptyViewPlaysThePickedChannel() throws Exception {
		plus(0, 2);
		assertEquals("dvr-Channel 3", msg());
		assertTrue(DeviceLog.calls.contains("start " + dev.getDvrId() + " 2 1"));
	}

	@Test
	public void listButtonPlaysEveryChannelOfTheDevice() throws Exception {
		playList();
	}
}
