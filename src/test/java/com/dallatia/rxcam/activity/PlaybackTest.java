package com.dallatia.rxcam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dallatia.rxcam.AppStart;
import com.dallatia.rxcam.calview.CalendarLayout;
import com.dallatia.rxcam.calview.CalendarView;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.timebar.CalendarProgressBar;
import com.dallatia.rxcam.timebar.TimeBarUtil;
import com.dallatia.rxcam.timebar.VideoHourOfDayInfo;
import com.dallatia.rxcam.util.AppUtil;
import com.quasalin.R;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.Callable;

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
	private final Properties dvr = new Properties();
	/** The stand-in's recordings: {year, month, day, start hour, minute, end hour, minute, type}. */
	private final List<int[]> records = new ArrayList<int[]>();
	private MainActivity main;
	private CalendarLayout calendar;
	private ActivityController<RemoteVideoPlayActivity> player;

	@Before
	public void setUp() throws Exception {
		try (FileReader in = new FileReader("stubs/dvr.properties")) {
			dvr.load(in);
		}
		for (String rec : dvr.getProperty("recordings").split(",")) {
			String[] f = rec.trim().split("[- :]+");
			int[] r = new int[f.length];
			for (int i = 0; i < f.length; i++)
				r[i] = Integer.parseInt(f[i]);
			records.add(r);
		}
		main = AppStart.launch();
		// the stand-in as the device form saves it; the start's loader then logs it in
		DBhelper.getInstance(main).getSqlDB().execSQL("insert into dvr_usr values(null,?,?,?,?,?,?,'','0','','0','')",
				new Object[] {"dvr", dvr.get("address"), dvr.get("port"), dvr.get("user"), dvr.get("password"), dvr.get("channels")});
		AppUtil.loadAllDevicesFromDB(main);
		AppStart.openMenu(main, 1);
		// the device button opens the channel list; channel 1 of the device is picked
		main.findViewById(R.id.playback_deviceinfo_btn).performClick();
		Intent pick = shadowOf(main).getNextStartedActivity();
		ChannelSetActivity channels = Robolectric.buildActivity(ChannelSetActivity.class, pick).setup().get();
		ExpandableListView list = (ExpandableListView) channels.findViewById(R.id.playbacklistview);
		waitFor(() -> {
			list.expandGroup(0);
			list.performItemClick(list.getChildAt(1), 1, 0);
			return channels.isFinishing();
		});
		// back on the main screen, which paused meanwhile
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		shadowOf(main).receiveResult(pick, shadowOf(channels).getResultCode(), shadowOf(channels).getResultIntent());
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		calendar = (CalendarLayout) main.findViewById(R.id.mycalendar);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
	}

	@After
	public void tearDown() {
		if (player != null)
			player.pause().stop().destroy();
		main.finish();
		AppStart.cleanUp();
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 150 && !done.call(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	private void touch(float fromX, float toX, float y) {
		calendar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, y, 0));
		calendar.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, toX, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Swipes the calendar back to the month, waits for its search, taps every cell: what plays, by day. */
	private Map<Integer, Intent> openMonth(int year, int month) throws Exception {
		CalendarView view = calendar.getMainView();
		while (view.getYear() * 12 + view.getMonth() > year * 12 + month) {
			touch(0, calendar.getWidth() / 2, calendar.getHeight() / 2);
			waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		}
		// the screen draws the month's flags (Robolectric draws nothing by itself)
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		Map<Integer, Intent> days = new TreeMap<Integer, Intent>();
		for (int i = 7; i < 49; i++) { // the rows under the weekday titles
			float x = view.getLeft() + (i % 7 + 0.5f) * view.getWidth() / 7;
			touch(x, x, view.getTop() + (i / 7 + 0.5f) * view.getHeight() / 7);
			Intent play = shadowOf(main).getNextStartedActivity();
			if (play != null)
				days.put(play.getIntExtra("day", 0), play);
		}
		return days;
	}

	private Activity play(Intent day) {
		player = Robolectric.buildActivity(RemoteVideoPlayActivity.class, day).setup();
		return player.get();
	}

	@Test
	public void theCalendarFlagsTheRecordedDaysOfEachMonth() throws Exception {
		Calendar month = Calendar.getInstance();
		int first = Integer.MAX_VALUE;
		for (int[] r : records)
			first = Math.min(first, r[0] * 12 + r[1]);
		for (; month.get(Calendar.YEAR) * 12 + month.get(Calendar.MONTH) + 1 >= first; month.add(Calendar.MONTH, -1)) {
			int y = month.get(Calendar.YEAR), m = month.get(Calendar.MONTH) + 1;
			List<Integer> recorded = new ArrayList<Integer>();
			for (int[] r : records)
				if (r[0] == y && r[1] == m && !recorded.contains(r[2]))
					recorded.add(r[2]);
			java.util.Collections.sort(recorded);
			assertEquals(y + "-" + m, recorded, new ArrayList<Integer>(openMonth(y, m).keySet()));
		}
	}
}
