package com.dallatia.rxcam.activity;

import static com.dallatia.rxcam.AppStart.DVR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dallatia.rxcam.AppStart;
import com.dallatia.rxcam.ShadowMobileAPI;
import com.dallatia.rxcam.calview.CalendarLayout;
import com.dallatia.rxcam.calview.CalendarView;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.timebar.CalendarProgressBar;
import com.dallatia.rxcam.timebar.TimeBarHorizontalScrollView;
import com.dallatia.rxcam.timebar.TimeBarUtil;
import com.dallatia.rxcam.timebar.VideoHourOfDayInfo;
import com.quasalin.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Remote playback from the Playback entry, against the DVR stand-in (stubs/dvr.properties). */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	/** The stand-in's recordings: {year, month, day, start hour, minute, end hour, minute, type}. */
	private final List<int[]> records = new ArrayList<int[]>();
	private MainActivity main;
	private EyeHomeDevice dvr;
	private CalendarLayout calendar;
	private ActivityController<RemoteVideoPlayActivity> player;

	@Before
	public void setUp() throws Exception {
		// Each entry splits on runs of '-', ' ' and ':', so "2020-5-3 8:00-9:30 2" becomes {2020,
		// 5, 3, 8, 0, 9, 30, 2}.
		for (String rec : DVR.getProperty("recordings").split(",")) {
			String[] f = rec.trim().split("[- :]+");
			int[] r = new int[f.length];
			for (int i = 0; i < f.length; i++)
				r[i] = Integer.parseInt(f[i]);
			records.add(r);
		}
		Intents.isStartInit = false; // a new process: the start makes its folders and database again
		main = AppStart.launch();
		dvr = AppStart.addDevice(main, "dvr");
		AppStart.openMenu(main, 1);
		// the device button opens the channel list; channel 1 of the device is picked
		main.findViewById(R.id.playback_deviceinfo_btn).performClick();
		Intent pick = shadowOf(main).getNextStartedActivity();
		ActivityController<ChannelSetActivity> picker = Robolectric.buildActivity(ChannelSetActivity.class, pick).setup();
		ChannelSetActivity channels = picker.get();
		ExpandableListView list = (ExpandableListView) channels.findViewById(R.id.playbacklistview);
		// The list may fill later, so expanding and clicking are retried until the picker
		// finishes. Index 1 is the first child row under the expanded group header at index 0.
		waitFor(() -> {
			list.expandGroup(0);
			list.performItemClick(list.getChildAt(1), 1, 0);
			return channels.isFinishing();
		});
		picker.pause().stop().destroy();
		// back on the main screen, which paused meanwhile
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		// The result arrives between pause and resume, as Android delivers it to onActivityResult.
		shadowOf(main).receiveResult(pick, shadowOf(channels).getResultCode(), shadowOf(channels).getResultIntent());
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		calendar = (CalendarLayout) main.findViewById(R.id.mycalendar);
		// Waits until a dialog has appeared and been dismissed, so the search that the picked
		// channel started has ended.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
	}

	@After
	public void tearDown() {
		if (player != null)
			player.pause().stop().destroy();
		AppStart.cleanUp(main);
	}

	/**
	 * Polls up to 150 times 100 ms, about 15 s. The final assert fails the test if the condition
	 * still does not hold.
	 */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 150 && !done.call(); i++)
			run(100);
		assertTrue(done.call());
	}

	/** A finger from the middle of the time bar dx to the left: later times come to the middle. */
	private static void drag(ViewGroup scroll, float dx) {
		float x = scroll.getWidth() / 2f, y = scroll.getHeight() / 2f;
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, x - dx, y, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, x - dx, y, 0));
	}

	private void touch(float fromX, float toX, float y) {
		calendar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, y, 0));
		calendar.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, toX, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Swipes the calendar back to the month, waits for its search, taps every cell: what plays, by day. */
	private Map<Integer, Intent> openMonth(int year, int month) throws Exception {
		CalendarView view = calendar.getMainView();
		// Months compare as year * 12 + month. Each swipe goes back one month and starts a new
		// search, so the next swipe waits for it. A month at or after the shown one makes no
		// swipe.
		while (view.getYear() * 12 + view.getMonth() > year * 12 + month) {
			touch(0, calendar.getWidth() / 2, calendar.getHeight() / 2);
			waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		}
		// the screen draws the month's flags (Robolectric draws nothing by itself)
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		Map<Integer, Intent> days = new TreeMap<Integer, Intent>();
		// The 7x7 grid's cell i lies at column i % 7 and row i / 7. For example, i = 9 is column
		// 2, row 1. Only tapping a flagged day starts the player.
		for (int i = 7; i < 49; i++) { // the rows under the weekday titles
			float x = view.getLeft() + (i % 7 + 0.5f) * view.getWidth() / 7;
			touch(x, x, view.getTop() + (i / 7 + 0.5f) * view.getHeight() / 7);
			// Taking the intent consumes it, so the next tap sees only the activity its own cell
			// started.
			Intent play = shadowOf(main).getNextStartedActivity();
			if (play != null)
				days.put(play.getIntExtra("day", 0), play);
		}
		return days;
	}

	private RemoteVideoPlayActivity play(Intent day) {
		player = Robolectric.buildActivity(RemoteVideoPlayActivity.class, day).setup();
		return player.get();
	}

	/** Lets ms pass, on the main looper's clock too. */
	private static void run(long ms) throws InterruptedException {
		// Real time passes for the device's own threads, and the looper clock is advanced to run
		// posted handlers.
		Thread.sleep(ms);
		shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
	}

	/** The time bar's selected time after ms more of playback. */
	private static long barAfter(TimeBarUtil bar, long ms) throws InterruptedException {
		// Runs until ms of wall time has passed. With ms 0 it only idles the looper and reads the
		// bar.
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; )
			run(50);
		shadowOf(Looper.getMainLooper()).idle();
		return bar.getSelectTime().getTimeInMillis();
	}

	/** The device's own play time of the channel, as the time bar reads it. */
	private long device() {
		return TimeBarUtil.getTimeInMillis(SCDevice.getInstance().getPlayTime(dvr.getDvrId(), 0));
	}

	private static boolean sameDay(int[] a, int[] b) {
		return a[0] == b[0] && a[1] == b[1] && a[2] == b[2];
	}

	private String lastRow(String table, String column) {
		Cursor c = DBhelper.getInstance(main).getSqlDB().rawQuery("select devicename, channel, " + column + " from " + table, null);
		// An empty table fails the test at getString, because moveToLast finds no row.
		c.moveToLast();
		String row = c.getString(0) + " " + c.getString(1) + " " + c.getString(2);
		c.close();
		return row;
	}

	@Test
	public void aRecordedDayPlaysFromItsFirstRecordingWithItsSpansOnTheTimeBar() throws Exception {
		int[] day = records.get(0);
		List<String> spans = new ArrayList<String>();
		// Minutes from midnight, starting at 1440, above any start. Span ends are exclusive, so
		// 8:00-9:30 is drawn as 28800-34199.
		int first = 24 * 60;
		for (int[] r : records)
			if (sameDay(r, day)) {
				spans.add((r[3] * 3600 + r[4] * 60) + "-" + (r[5] * 3600 + r[6] * 60 - 1));
				first = Math.min(first, r[3] * 60 + r[4]);
			}
		RemoteVideoPlayActivity play = play(openMonth(day[0], day[1]).get(day[2]));
		ViewGroup timeBar = (ViewGroup) ((ViewGroup) play.findViewById(R.id.playback_progressbar_layout)).getChildAt(0);
		TimeBarHorizontalScrollView scroll = (TimeBarHorizontalScrollView) timeBar.getChildAt(0);
		TimeBarUtil bar = ((CalendarProgressBar) ((ViewGroup) scroll.getChildAt(0)).getChildAt(0)).getmTimeBarUtil();
		// Uses the same form as getCalendar2Str, e.g. "2020-05-03 08:00", because playback starts
		// at the day's first recording.
		String from = String.format("%d-%02d-%02d %02d:%02d", day[0], day[1], day[2], first / 60, first % 60);
		waitFor(() -> from.equals(TimeBarUtil.getCalendar2Str(bar.getSelectTime())));
		List<String> drawn = new ArrayList<String>();
		for (VideoHourOfDayInfo span : play.getmVideoOneDayInfoList().get(0).getVideoHourOfDayInfoList())
			drawn.add(span.getStartSeconds() + "-" + span.getEndSeconds());
		// The day's records must be listed in the order the player lists its spans.
		assertEquals(spans, drawn);

		// pause holds the picture, a second press plays on
		play.findViewById(R.id.playback_pause_btn_layout).performClick();
		// Reading after 300 ms lets the pause take hold before the held time is compared.
		long paused = barAfter(bar, 300);
		assertEquals(paused, barAfter(bar, 1500));
		play.findViewById(R.id.playback_pause_btn_layout).performClick();
		assertTrue(barAfter(bar, 1500) > paused);

		// the sound button turns the stream's sound on, then off again
		ShadowMobileAPI.commands.clear();
		play.findViewById(R.id.playback_sound_btn_layout).performClick();
		play.findViewById(R.id.playback_sound_btn_layout).performClick();
		String mute = "playmute " + dvr.getDvrId() + " 0 ";
		assertEquals(Arrays.asList(mute + "0", mute + "1"), ShadowMobileAPI.commands);

		// zoomed in to quarter hours, dragging the bar half an hour on plays from there: the device
		// from the dragged-to second on, the bar after it and never ahead of it
		play.findViewById(R.id.scale_button).performClick();
		play.findViewById(R.id.scale_button).performClick();
		assertEquals(TimeBarUtil.FIF_MIN_TYPE, bar.getUseType());
		// The wall time of the drag bounds how far the device may have played past the target.
		long zoomed = barAfter(bar, 1500), dragged = System.currentTimeMillis();
		// The scroll view begins dragging only past the touch slop and does not scroll that
		// stretch, so adding it scrolls exactly 1800 s of bar.
		drag(scroll, 1800 * bar.getOneSecWidth() + ViewConfiguration.get(play).getScaledTouchSlop());
		long target = barAfter(bar, 0);
		assertTrue(target - zoomed > 20 * 60 * 1000);
		waitFor(() -> device() > target - 1000);
		assertTrue(device() - target < System.currentTimeMillis() - dragged + 1000);
		// The bar must first move past the target, so the check below compares live playback.
		waitFor(() -> bar.getSelectTime().getTimeInMillis() > target + 1000);
		assertTrue(barAfter(bar, 0) < device() + 1000);

		// a snapshot: a PNG and its images row
		play.findViewById(R.id.playback_snapshot_btn_layout).performClick();
		waitFor(() -> main.getString(R.string.snapshot_done).equals(ShadowToast.getTextOfLatestToast()));
		String[] image = lastRow("images", "imagename").split(" ");
		assertEquals("dvr 1", image[0] + " " + image[1]);
		// ISO-8859-1 maps each byte to one char, so the 0x89 of the PNG signature survives the
		// comparison.
		assertEquals("\u0089PNG", new String(Files.readAllBytes(new File(ApplicationAttr.getSnapshotImageDir() + image[2]).toPath()), StandardCharsets.ISO_8859_1).substring(0, 4));

		// a clip: its videos row and the file the device recorded into
		play.findViewById(R.id.playback_record_btn_layout).performClick();
		// One second of recording so the clip file has content.
		barAfter(bar, 1000);
		play.findViewById(R.id.playback_record_btn_layout).performClick();
		assertEquals(main.getString(R.string.record_done), ShadowToast.getTextOfLatestToast());
		String[] clip = lastRow("videos", "videoname").split(" ");
		assertEquals("dvr 1", clip[0] + " " + clip[1]);
		assertTrue(new File(ApplicationAttr.getRecordVideoDir() + clip[2]).length() > 0);

		// dragged into unrecorded time the device plays on from its next recording; after stop
		// and play the bar follows the device from the day's first recording again
		drag(scroll, 3 * 3600 * bar.getOneSecWidth());
		barAfter(bar, 2000);
		assertEquals(String.format("%02d:%02d", records.get(1)[3], records.get(1)[4]), String.format("%tR", device()));
		play.findViewById(R.id.playback_stop_btn_layout).performClick();
		// After stop, the pause button starts playback again.
		play.findViewById(R.id.playback_pause_btn_layout).performClick();
		waitFor(() -> from.equals(TimeBarUtil.getCalendar2Str(bar.getSelectTime())));
	}

	@Test
	public void aDayWithoutRecordingsOfTheChosenTypeIsReported() throws Exception {
		int[] day = records.get(0);
		// Entry 0 is left alone. The loop picks the first entry whose type bit no recording of the
		// day has, e.g. types 3 gives entry 3 (type 4).
		int types = 0, entry = 1;
		for (int[] r : records)
			if (sameDay(r, day))
				types |= r[7];
		// '-' binds before '<<', so this tests bit entry - 1.
		while ((types & 1 << entry - 1) != 0) // entries 1-4: types 1, 2, 4, 8
			entry++;
		((Spinner) main.findViewById(R.id.playback_type_selector)).setSelection(entry);
		shadowOf(Looper.getMainLooper()).idle();
		play(openMonth(day[0], day[1]).get(day[2]));
		waitFor(() -> main.getString(R.string.playback_no_record).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theCalendarFlagsTheRecordedDaysOfEachMonth() throws Exception {
		Calendar month = Calendar.getInstance();
		int first = Integer.MAX_VALUE;
		for (int[] r : records)
			first = Math.min(first, r[0] * 12 + r[1]);
		// Walks from the current month back to the earliest recorded month, inclusive. Calendar
		// months are 0-based, so 1 is added. A month without recordings must flag no day.
		for (; month.get(Calendar.YEAR) * 12 + month.get(Calendar.MONTH) + 1 >= first; month.add(Calendar.MONTH, -1)) {
			int y = month.get(Calendar.YEAR), m = month.get(Calendar.MONTH) + 1;
			Set<Integer> recorded = new TreeSet<Integer>();
			for (int[] r : records)
				if (r[0] == y && r[1] == m)
					recorded.add(r[2]);
			assertEquals(y + "-" + m, recorded, openMonth(y, m).keySet());
		}
	}
}
