/*
 * Tests LiveActivity's controls under Robolectric with one device, "dvr", added through
 * AppStart.addDevice and logged in before each test. setUp registers frameCounter with DataUpdater
 * so frames per channel can be counted. It also clears ShadowMobileAPI.commands, so each test sees
 * only the command strings its own actions sent, such as "live <dvrId> <channel> <type>". Helpers
 * turn user input into checks: tap, press, click and tapView send input, and pickInChannelList
 * answers the ChannelSetActivity the live screen starts. shows checks what a view renders, and
 * assertStopped checks that frame counts stop growing. Frames arrive on another thread, so waitFor
 * advances the main looper's clock while the test thread sleeps.
 */
package com.dallatia.rxcam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dallatia.rxcam.AppStart;
import com.dallatia.rxcam.ShadowMobileAPI;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.MultiViewLayout;
import com.dallatia.rxcam.customwidget.OpenGLSurfaceView;
import com.dallatia.rxcam.customwidget.VideoViewer;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.mediamanager.VideoViewerModule;
import com.dallatia.rxcam.util.DataObserver;
import com.quasalin.R;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The live screen's jobs, each from its control, with a device logged in through the DVR stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {

	MainActivity main;
	LiveActivity live;
	EyeHomeDevice dev;
	/**
	 * Counts viewUpdate callbacks per channel; frames arrive while the test thread sleeps, so the
	 * map is updated from another thread and must be concurrent.
	 */
	final Map<Integer, Integer> frames = new ConcurrentHashMap<Integer, Integer>();
	final DataObserver frameCounter = new DataObserver() {
		public void viewUpdate(int dvrId, int channel, long flag) {
			// merge starts a channel's count at 1 and adds 1 to it after that.
			frames.merge(channel, 1, Integer::sum);
		}

		public void viewInfoUpdate(int info, int info1, int info2, int dvrId, int channel, long flag) {
		}
	};

	@Before
	public void setUp() throws Exception {
		main = AppStart.launch();
		dev = AppStart.addDevice(main, "dvr");
		waitFor(dev::isLogined);
		live = (LiveActivity) main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
		DataUpdater.getInstance().registerObserver(frameCounter);
		ShadowMobileAPI.commands.clear();
	}

	@After
	public void tearDown() {
		DataUpdater.getInstance().unRegisterObserver(frameCounter);
		// main is stopped before AppStart.cleanUp, so the live screen goes through its stop step
		// before the app is torn down.
		InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
		AppStart.cleanUp(main);
	}

	// --- the user's side: taps, picks, what the screen shows ---

	android.database.sqlite.SQLiteDatabase db() {
		return DBhelper.getInstance(main).getSqlDB();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the stand-in's worker and the screen's clock run until done. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Unlike idle(), idleFor moves the looper's clock ahead by 50 ms, so delayed messages and
		// timers fire; the loop gives up after 100 rounds (about 5 s of real sleeping plus 5 s of
		// looper time).
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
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
		// The index counts views across all pages, so in four-view mode views 4 to 7 are on page
		// 1.
		return VideoViewerModule.getInstance(null).getVideoViewsLayout()[view].getVideoViewer();
	}

	/** The view draws frames of that channel of the device. */
	boolean shows(int view, int channel) {
		OpenGLSurfaceView gl = (OpenGLSurfaceView) viewer(view).findViewById(R.id.video_view);
		// A hidden surface, or one rendering another device or channel, counts as not showing.
		return gl.getVisibility() == View.VISIBLE && gl.getRenderDeviceId() == dev.getDvrId() && gl.getRenderDeviceChannel() == channel;
	}

	/** No frame of the views' channels (view n plays channel n) arrives any more, and each offers its "+". */
	void assertStopped(int... views) throws InterruptedException {
		// The first pause lets frames already in flight arrive; the counts are then taken and
		// compared after 300 ms, so equal counts mean no frame arrived in that window.
		Thread.sleep(200);
		int[] before = new int[views.length];
		for (int i = 0; i < views.length; i++)
			before[i] = frames.getOrDefault(views[i], 0);
		Thread.sleep(300);
		for (int i = 0; i < views.length; i++) {
			assertEquals(before[i], (int) frames.getOrDefault(views[i], 0));
			// A stopped view must also show its "+" button again.
			assertEquals(View.VISIBLE, viewer(views[i]).getmLivePlusImageBtn().getVisibility());
		}
	}

	ViewPager pager() {
		// The ViewPager is the first child of the pager layout.
		return (ViewPager) ((ViewGroup) live.getView().findViewById(R.id.pager_layout)).getChildAt(0);
	}

	MultiViewLayout page(int n) {
		// Pager children are not kept in page order, so pages are found by their sequence number.
		// If none matches, getChildAt returns null past the end and getSequenceNumber throws
		// NullPointerException.
		for (int i = 0; ; i++)
			if (((MultiViewLayout) pager().getChildAt(i)).getSequenceNumber() == n)
				return (MultiViewLayout) pager().getChildAt(i);
	}

	/** A finger down and up on v at (x, y), from time t. */
	static void tap(View v, float x, float y, long t) {
		// Both events share down time t and the up comes 50 ms later, so the gesture is a short
		// tap. Two taps 100 ms apart read as a double tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** Where a view is on the page that holds it. */
	static Rect cell(int view) {
		Rect r = new Rect();
		// getHitRect gives the bounds in the page's own coordinates, so the rectangle's centre can
		// be used as a touch point on the page.
		VideoViewerModule.getInstance(null).getVideoViewsLayout()[view].getHitRect(r);
		return r;
	}

	void press(int id) {
		// (1, 1) lies inside the control, which is enough to trigger it.
		tap(live.getView().findViewById(id), 1, 1, SystemClock.uptimeMillis());
	}

	void tapView(int view) {
		tap(page(0), cell(view).centerX(), cell(view).centerY(), SystemClock.uptimeMillis());
	}

	/** Answers the channel list that the live screen opened, as the user picks in it. */
	void pickInChannelList(int group, int child) {
		// Robolectric only records the intent, so the channel screen is built from it. A child of
		// -1 only expands the group, which picks the whole group.
		Intent asked = shadowOf(main).getNextStartedActivity();
		ActivityController<ChannelSetActivity> screen = Robolectric.buildActivity(ChannelSetActivity.class, asked).setup();
		ChannelSetActivity set = screen.get();
		ExpandableListView list = (ExpandableListView) set.findViewById(R.id.playbacklistview);
		list.expandGroup(group);
		idle();
		if (child >= 0) {
			// performItemClick takes positions in the flattened list of expanded groups and
			// children, so the packed group/child position is converted first.
			int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
			list.performItemClick(list.getAdapter().getView(flat, null, list), flat, child);
		}
		// The channel screen is taken through pause, stop and destroy. Then its result code and
		// intent are handed to main as the system would deliver them.
		screen.pause().stop().destroy();
		shadowOf(main).receiveResult(asked, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
		idle();
	}

	/** The "+" of an empty view, then a channel of the device in the list. */
	void plus(int view, int channel) throws InterruptedException {
		// The picked channel index is the child position in group 0 of the list the "+" opens.
		tap(viewer(view).getmLivePlusImageBtn(), 1, 1, SystemClock.uptimeMillis());
		pickInChannelList(0, channel);
		waitFor(() -> shows(view, channel));
	}

	/** The list button, then the device (group 0 is the favourites): its four channels play in views 1-4. */
	void playList() throws InterruptedException {
		// Group 1 with child -1 starts every channel of the device, one per view in order.
		click(R.id.liveplaylist_layout);
		pickInChannelList(1, -1);
		waitFor(() -> shows(0, 0) && shows(1, 1) && shows(2, 2) && shows(3, 3));
	}

	// --- the jobs ---

	@Test
	public void plusOfAnEmptyViewPlaysThePickedChannel() throws Exception {
		// Channel index 2 is labelled "Channel 3", since the message counts channels from 1.
		plus(0, 2);
		assertEquals("dvr-Channel 3", msg());
		assertTrue(ShadowMobileAPI.commands.contains("live " + dev.getDvrId() + " 2 2")); // type 2: fluent stream
	}

	@Test
	public void modesSixteenThenBackToFour() throws Exception {
		// Each row is {menu button, views on page 0, page count}: sixteen views fill 2 pages and
		// four views fill 8, both 32 views in all.
		for (int[] mode : new int[][] {{R.id.show_sixteen_windows, 16, 2}, {R.id.show_four_windows, 4, 8}}) {
			click(R.id.viewsmode_layout);
			popup().findViewById(mode[0]).performClick();
			idle();
			assertEquals(mode[1], page(0).getChildCount());
			assertEquals(mode[2], pager().getAdapter().getCount());
		}
	}

	@Test
	public void pagingMovesToTheNextGroupOfViews() throws Exception {
		// Page 1 of the four-view layout starts at view 4, so the "+" of view 4 is on it.
		pager().setCurrentItem(1);
		plus(4, 1);
		assertEquals("dvr-Channel 2", msg());
	}

	@Test
	public void tapSelectsAView() throws Exception {
		playList();
		// View 2 plays channel index 2, so selecting it shows "dvr-Channel 3".
		tapView(2);
		assertEquals("dvr-Channel 3", msg());
	}

	@Test
	public void doubleTapShowsOneViewFullScreen() throws Exception {
		playList();
		long t = SystemClock.uptimeMillis();
		// Two taps 100 ms apart on view 1 form a double tap.
		tap(page(0), cell(1).centerX(), cell(1).centerY(), t);
		tap(page(0), cell(1).centerX(), cell(1).centerY(), t + 100);
		assertTrue(page(0).isScaledToFull());
		// The full-screen page's inner ViewPager stands on item 1, the tapped view.
		assertEquals(1, ((ViewPager) page(0).getChildAt(0)).getCurrentItem());
	}

	@Test
	public void dragSwapsTwoViews() throws Exception {
		playList();
		VideoViewer first = viewer(0);
		Rect from = cell(0), to = cell(1);
		long t = SystemClock.uptimeMillis();
		page(0).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from.centerX(), from.centerY(), 0));
		// Moving the looper clock one second while the finger is down passes the long-press time,
		// which starts the drag.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		page(0).dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, to.centerX(), to.centerY(), 0));
		page(0).dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, to.centerX(), to.centerY(), 0));
		idle();
		// The viewer object itself moves to slot 1, and the two channels trade places.
		assertSame(first, viewer(1));
		assertTrue(shows(1, 0) && shows(0, 1));
		// The message names channel index 0, which is the dragged viewer now in slot 1.
		assertEquals("dvr-Channel 1", msg());
	}

	@Test
	public void stopAndReplayTheSelectedView() throws Exception {
		playList();
		tapView(1);
		// The same button stops the selected view and, pressed again, plays it again.
		click(R.id.liveplaystop_layout);
		assertStopped(1);
		click(R.id.liveplaystop_layout);
		waitFor(() -> shows(1, 1));
	}

	@Test
	public void stopAllAndResumeAll() throws Exception {
		playList();
		// The all-stop button also toggles: the second press resumes all four views.
		click(R.id.liveplayallstop_layout);
		assertStopped(0, 1, 2, 3);
		click(R.id.liveplayallstop_layout);
		waitFor(() -> shows(0, 0) && shows(1, 1) && shows(2, 2) && shows(3, 3));
	}

	@Test
	public void soundGoesOnAndOffForTheSelectedView() throws Exception {
		playList();
		tapView(2);
		// Commands are cleared after selection so only the two sound commands remain: "mute <id> 2
		// 0" on the first press, "mute <id> 2 -1" on the second.
		ShadowMobileAPI.commands.clear();
		click(R.id.liveplaysound_layout);
		click(R.id.liveplaysound_layout);
		String mute = "mute " + dev.getDvrId() + " 2 ";
		assertEquals(Arrays.asList(mute + "0", mute + "-1"), ShadowMobileAPI.commands);
	}

	/** Rows of a media table: the channel shown to the user, then the file name. */
	List<String> rows(String table, String column) {
		List<String> rows = new ArrayList<String>();
		// The table and column names are joined into the SQL text, while the channel comes first
		// in each row.
		try (Cursor c = db().rawQuery("select channel, " + column + " from " + table, null)) {
			while (c.moveToNext())
				rows.add(c.getString(0) + " " + c.getString(1));
		}
		return rows;
	}

	@Test
	public void snapshotOfOneViewAndOfAll() throws Exception {
		playList();
		click(R.id.liveplayscreenshot_layout);
		popup().findViewById(R.id.live_snapshot_view2_btn).performClick();
		// The view2 button takes one picture; the all button then adds four, five rows in all.
		waitFor(() -> rows("images", "imagename").size() == 1);
		popup().findViewById(R.id.live_snapshot_all_btn).performClick();
		waitFor(() -> rows("images", "imagename").size() == 5);
		String channels = "";
		for (String row : rows("images", "imagename")) {
			channels += row.split(" ")[0];
			byte[] head = new byte[4];
			try (FileInputStream in = new FileInputStream(ApplicationAttr.getSnapshotImageDir() + row.split(" ")[1])) {
				in.read(head);
			}
			// Bytes 1 to 3 of a PNG file's signature read "PNG".
			assertEquals("PNG", new String(head, 1, 3));
		}
		// The row channels joined give 2 from the single picture, then 1 to 4 from the all button.
		assertEquals("21234", channels);
	}

	@Test
	public void recordOneViewThenAllAndStopAgain() throws Exception {
		playList();
		click(R.id.liveplaysrecord_layout);
		View tool = popup();
		tool.findViewById(R.id.live_record_view2_btn).performClick();
		// A recording counts as running once its row exists and its file passes 100 bytes; the
		// second click on the same button stops it.
		waitFor(() -> rows("videos", "videoname").size() == 1 && recorded(0) > 100);
		tool.findViewById(R.id.live_record_view2_btn).performClick();
		// The row stores the user-facing channel, here "2".
		assertEquals("2", rows("videos", "videoname").get(0).split(" ")[0]);
		assertStill(0);
		tool.findViewById(R.id.live_record_all_btn).performClick();
		// The all button adds four rows, five in total; the last file must grow before the same
		// button stops them.
		waitFor(() -> rows("videos", "videoname").size() == 5 && recorded(4) > 100);
		tool.findViewById(R.id.live_record_all_btn).performClick();
		for (int i = 1; i < 5; i++)
			assertStill(i);
	}

	long recorded(int row) {
		List<String> rows = rows("videos", "videoname");
		// Returns 0 while the row does not exist yet, so polling continues instead of throwing
		// IndexOutOfBoundsException.
		return row < rows.size() ? new File(ApplicationAttr.getRecordVideoDir() + rows.get(row).split(" ")[1]).length() : 0;
	}

	/** The recording of that row has stopped growing. */
	void assertStill(int row) throws InterruptedException {
		// Same timing as assertStopped: let pending writes land, then the file size must not
		// change over 300 ms.
		Thread.sleep(200);
		long size = recorded(row);
		Thread.sleep(300);
		assertEquals(size, recorded(row));
	}

	@Test
	public void favouritesAddRemoveAndPlay() throws Exception {
		plus(1, 3);
		DBhelper db = DBhelper.getInstance(main);
		// The favourite button toggles the selected channel: added, removed, then added again.
		click(R.id.favorite_layout);
		assertTrue(db.isFavorite("dvr", 3));
		click(R.id.favorite_layout);
		assertFalse(db.isFavorite("dvr", 3));
		click(R.id.favorite_layout);
		click(R.id.liveplaylist_layout);
		// Playing group 0, the favourites, fills views from the start with only channel 3, so view
		// 1 is empty again and offers its "+".
		pickInChannelList(0, -1);
		waitFor(() -> shows(0, 3));
		assertEquals(View.VISIBLE, viewer(1).getmLivePlusImageBtn().getVisibility());
	}

	void preset(String number, int button) {
		// Opens the preset dialog, types the preset number and clicks the given button.
		click(R.id.cloudset_btn);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.pointset_text)).setText(number);
		dialog.findViewById(button).performClick();
	}

	@Test
	public void ptzControlsReachTheDeviceWithTheSelectedChannel() throws Exception {
		plus(1, 3);
		click(R.id.liveplaycloud_layout);
		ShadowMobileAPI.commands.clear();
		press(R.id.cloud_arrow_up_btn);
		press(R.id.cloudscalefocus_near_btn);
		press(R.id.cloudfocus_far_btn);
		press(R.id.cloudaperture_off_btn);
		preset("7", R.id.ptzset_goto);
		preset("7", R.id.ptzset_call);
		click(R.id.cloudspeex_btn);
		SeekBar speed = (SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.ptzspeexseek);
		speed.setProgress(20);
		// setProgress alone does not call onStopTrackingTouch, so the listener is invoked directly
		// to commit the speed.
		shadowOf(speed).getOnSeekBarChangeListener().onStopTrackingTouch(speed);
		press(R.id.cloud_arrow_left_btn);
		click(R.id.liveplaycloud_layout);
		String p = "ptz " + dev.getDvrId() + " 3 ";
		// Each press sends a pair of commands for the same control. The presets carry 7, and after
		// the seek bar is set to 20 the speed field in the last pair reads 20 instead of 50.
		assertEquals(Arrays.asList(p + "1 0 50 0", p + "1 0 50 8", p + "2 0 50 1", p + "2 0 50 2", p + "3 0 50 1",
				p + "3 0 50 2", p + "4 0 50 0", p + "4 0 50 2", p + "5 7 100 0", p + "5 7 100 2", p + "1 0 20 2",
				p + "1 0 20 8"), ShadowMobileAPI.commands);
	}

	@Test
	public void streamQualityRestartsTheStreamWithThatType() throws Exception {
		plus(1, 3);
		click(R.id.playtype_layout);
		ShadowMobileAPI.commands.clear();
		popup().findViewById(R.id.live_clear_button).performClick();
		// The clear-quality button restarts channel 3 with stream type 0, and the view must be
		// showing it again afterwards.
		waitFor(() -> ShadowMobileAPI.commands.contains("live " + dev.getDvrId() + " 3 0") && shows(1, 3));
	}

	@Test
	public void leavingAndComingBackRestoresThePlayedViews() throws Exception {
		plus(1, 1);
		// Menu index 2 leaves the live screen, which stops view 1's playback.
		AppStart.openMenu(main, 2);
		assertStopped(1);
		AppStart.openMenu(main, 0);
		// Menu index 0 puts a new LiveActivity in place, so the field is fetched again before
		// checking that view 1 plays channel 1 again.
		live = (LiveActivity) main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
		waitFor(() -> shows(1, 1));
	}
}
