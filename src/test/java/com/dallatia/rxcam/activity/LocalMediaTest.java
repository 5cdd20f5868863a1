/*
 * Tests the Record (menu 2) and Images (menu 3) screens on media made directly through SCDevice
 * rather than through the live screen. setUp logs SCDevice in with the AppStart.DVR values under
 * DVR_ID. Each test starts streams and records or snapshots into ApplicationAttr's directories,
 * inserting matching rows into the videos and images tables by hand so the screens find both file
 * and row. The tests then walk the chain of screens, building each started activity with open(),
 * and check files on disk and row counts after each confirm(). tearDown logs the device out.
 */
package com.dallatia.rxcam.activity;

import static com.dallatia.rxcam.AppStart.DVR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dallatia.rxcam.AppStart;
import com.dallatia.rxcam.MobileAPI;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.quasalin.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The Record and Images entries on recordings and snapshots that the DVR stand-in wrote through
 * the live screen's calls (SCDevice, and its rows in videos / images).
 */
@RunWith(RobolectricTestRunner.class)
public class LocalMediaTest {

	/**
	 * Fixed device id for the login, used by every SCDevice call.
	 */
	private static final int DVR_ID = 301;
	/**
	 * The device name written into every inserted row, and the name the screens group media by.
	 */
	private static final String DEVICE = "Shop";

	private final SCDevice scDevice = SCDevice.getInstance();
	private MainActivity main;

	@Before
	public void setUp() throws InterruptedException {
		main = AppStart.launch();
		scDevice.loginDevice(DVR.getProperty("address"), DVR.getProperty("port"), DVR.getProperty("user"), DVR.getProperty("password"), "", 0, DVR_ID, 0, 1);
	}

	@After
	public void tearDown() {
		scDevice.logoutDevice(DVR_ID);
		AppStart.cleanUp(main);
	}

	@Test
	public void recordEntryListsPlaysAndDeletesRecordings() throws Exception {
		// As the live screen's record buttons 0 and 1 on channels 1 and 2
		String[] files = { AppUtil.getMediaFileName("VIDEO", "0"), AppUtil.getMediaFileName("VIDEO", "1") };
		for (int ch = 0; ch < 2; ch++) {
			scDevice.liveStart(DVR_ID, ch, 0, 1);
			scDevice.liveStartRecord(DVR_ID, ch, ApplicationAttr.getRecordVideoDir() + files[ch]);
			// Columns are id (null), device name, channel as shown to the user (so ch + 1), file
			// name and an empty last column.
			db().execSQL("insert into videos values(null, ?, ?, ?, '')", new Object[] { DEVICE, ch + 1, files[ch] });
		}
		// Two seconds of recording leave each file with content before the recordings are stopped.
		Thread.sleep(2000);
		for (int ch = 0; ch < 2; ch++) {
			scDevice.liveStopRecord(DVR_ID, ch);
			scDevice.liveStop(DVR_ID, ch);
		}

		AppStart.openMenu(main, 2);
		AdapterView<?> devices = (AdapterView<?>) main.findViewById(R.id.recordmainlistview);
		// One device row whose count reads 2 videos.
		assertEquals(Arrays.asList(DEVICE + " 2 " + main.getString(R.string.videos)),
				texts(devices, R.id.record_info_name_text, R.id.record_info_counts_text));
		// A null row view is enough, since the click listener acts on the position.
		devices.performItemClick(null, 0, 0);
		RecordVideosActivity videos = open(RecordVideosActivity.class, main).get();
		AdapterView<?> list = (AdapterView<?>) videos.findViewById(R.id.recordmainlistview);
		assertEquals(Arrays.asList(files), texts(list, R.id.video_name));

		// plays in the local player; a snapshot, a pause, the seek bar to nine tenths, then its end
		list.performItemClick(null, 1, 1);
		ActivityController<VideoPlayActivity> player = open(VideoPlayActivity.class, videos);
		VideoPlayActivity play = player.get();
		play.findViewById(R.id.snapshot_btn_layout).performClick();
		waitFor(() -> rows("images", DEVICE) == 1);
		Cursor snap = db().rawQuery("select channel, imagename from images where devicename=?", new String[] { DEVICE });
		snap.moveToNext();
		assertEquals("2", snap.getString(0));
		// ISO_8859_1 maps each byte to one character, so the 0x89 first byte of the PNG signature
		// survives the conversion.
		assertEquals("\u0089PNG", new String(Files.readAllBytes(picture(snap.getString(1)).toPath()), StandardCharsets.ISO_8859_1).substring(0, 4));
		snap.close();
		play.findViewById(R.id.playplay_btn_layout).performClick();
		assertEquals(play.getString(R.string.pause), text(play, R.id.localplay_state_text));
		Thread.sleep(200);
		// With the player paused, the local time must not move over 300 ms.
		long paused = MobileAPI.getInstance().getLocalTime();
		Thread.sleep(300);
		assertEquals(paused, MobileAPI.getInstance().getLocalTime());
		play.findViewById(R.id.playplay_btn_layout).performClick();
		SeekBar bar = (SeekBar) play.findViewById(R.id.localplayseekbar);
		bar.setProgress(9000);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		List<Long> range = MobileAPI.getInstance().getLocalRange();
		// The check is that playback is at least nine tenths into the local range, in integer
		// arithmetic; for a range 1000..3000 it must be at least 2800.
		assertTrue(MobileAPI.getInstance().getLocalTime() >= range.get(0) + (range.get(1) - range.get(0)) * 9 / 10);
		// The player then runs to the end and its state text turns to stop.
		waitFor(() -> play.getString(R.string.stop).equals(text(play, R.id.localplay_state_text)));
		player.pause().stop().destroy();

		// long press deletes one; edit, delete all the rest
		list.getOnItemLongClickListener().onItemLongClick(null, null, 0, 0);
		// A long press on position 0 asks to delete files[0]; after confirming, both its file and
		// its row are gone.
		confirm();
		assertFalse(new File(ApplicationAttr.getRecordVideoDir() + files[0]).exists());
		assertEquals(Arrays.asList(files[1]), texts(list, R.id.video_name));
		assertEquals(1, rows("videos", DEVICE));
		// next_layout switches the list to edit mode, where the clear button deletes every
		// remaining recording.
		videos.findViewById(R.id.next_layout).performClick();
		videos.findViewById(R.id.video_clear_btn).performClick();
		confirm();
		waitFor(() -> list.getCount() == 0);
		assertFalse(new File(ApplicationAttr.getRecordVideoDir() + files[1]).exists());
		assertEquals(0, rows("videos", DEVICE));
	}

	@Test
	public void imagesEntryShowsSharesAndDeletesSnapshots() throws Exception {
		// As the live screen's snapshot of all views, on channels 1 to 3
		String[] files = new String[3];
		for (int ch = 0; ch < 3; ch++) {
			files[ch] = AppUtil.getMediaFileName("IMAGE", String.valueOf(ch));
			scDevice.liveStart(DVR_ID, ch, 0, 1);
			// snapshot returns 1 on success.
			assertEquals(1, SCDevice.snapshot(DVR_ID, ch, ApplicationAttr.getSnapshotImageDir() + files[ch], 1));
			db().execSQL("insert into images values(null, ?, ?, ?)", new Object[] { DEVICE, ch + 1, files[ch] });
			scDevice.liveStop(DVR_ID, ch);
		}

		AppStart.openMenu(main, 3);
		AdapterView<?> devices = (AdapterView<?>) main.findViewById(R.id.recordmainlistview);
		assertEquals(Arrays.asList(DEVICE + " 3 " + main.getString(R.string.images)),
				texts(devices, R.id.info_name_text, R.id.info_counts_text));
		devices.performItemClick(null, 0, 0);
		ActivityController<AsyncSnapShotGridActivity> gridScreen = open(AsyncSnapShotGridActivity.class, main);
		AsyncSnapShotGridActivity grid = gridScreen.get();
		AdapterView<?> thumbs = (AdapterView<?>) grid.findViewById(R.id.snapshot_gridview);
		// Each thumbnail's tag is its picture's full path, in insertion order.
		assertEquals(paths(files), tags(thumbs));

		// the viewer: swipe, slideshow, share, then delete the middle picture
		thumbs.performItemClick(null, 0, 0);
		SnapshotDisplayActivity display = open(SnapshotDisplayActivity.class, grid).get();
		ViewPager pager = (ViewPager) display.findViewById(R.id.snapshot_viewpager);
		pager.setCurrentItem(1);
		// The position text counts from 1, so item 1 of 3 reads "2/3".
		assertEquals(files[1] + " 2/3", text(display, R.id.image_name_text) + " " + text(display, R.id.image_position_text));
		display.findViewById(R.id.image_play_btn_layout).performClick();
		// The slideshow advances on its own from item 1 to item 2; the second click stops it.
		waitFor(() -> pager.getCurrentItem() == 2);
		display.findViewById(R.id.image_play_btn_layout).performClick();
		display.findViewById(R.id.image_send_btn_layout).performClick();
		// The share button starts a chooser whose EXTRA_INTENT is the share intent, and its stream
		// points at the current picture, files[2].
		Intent shared = shadowOf(display).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(picture(files[2])), shared.getParcelableExtra(Intent.EXTRA_STREAM));
		pager.setCurrentItem(1);
		display.findViewById(R.id.image_del_btn_layout).performClick();
		confirm();
		assertFalse(picture(files[1]).exists());
		assertEquals(2, rows("images", DEVICE));
		// After the middle picture is deleted, the viewer shows the last one as 2 of 2.
		assertEquals(files[2] + " 2/2", text(display, R.id.image_name_text) + " " + text(display, R.id.image_position_text));

		// back in the grid: a long press selects one to delete; then delete all
		gridScreen.pause().stop().restart().resume();
		assertEquals(paths(files[0], files[2]), tags(thumbs));
		// The long press only selects item 0; the delete button removes the selection after
		// confirming.
		thumbs.getOnItemLongClickListener().onItemLongClick(null, null, 0, 0);
		grid.findViewById(R.id.image_del_btn).performClick();
		confirm();
		assertEquals(paths(files[2]), tags(thumbs));
		assertFalse(picture(files[0]).exists());
		assertEquals(1, rows("images", DEVICE));
		grid.findViewById(R.id.image_clear_btn).performClick();
		confirm();
		waitFor(() -> thumbs.getCount() == 0);
		assertFalse(picture(files[2]).exists());
		assertEquals(0, rows("images", DEVICE));
	}

	private SQLiteDatabase db() {
		return DBhelper.getInstance(main).getSqlDB();
	}

	private int rows(String table, String device) {
		// Counts a device's rows in the given table; the table name goes into the SQL text and the
		// device is a bound argument.
		Cursor c = db().rawQuery("select count(*) from " + table + " where devicename=?", new String[] { device });
		c.moveToNext();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	/** The screen that {@code from} started last. */
	private static <T extends android.app.Activity> ActivityController<T> open(Class<T> screen, android.app.Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// Checks the started screen's class first, so a wrong screen fails on this line.
		assertEquals(screen.getName(), next.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(screen, next).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		// Polls up to 100 times with 100 ms pauses (about 10 s), idling the main looper each
		// round.
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Each row's texts of those views, joined by a space. */
	private static List<String> texts(AdapterView<?> list, int... ids) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			StringBuilder s = new StringBuilder();
			for (int id : ids)
				s.append(s.length() > 0 ? " " : "").append(((TextView) row.findViewById(id)).getText());
			rows.add(s.toString());
		}
		return rows;
	}

	/** The picture file each thumbnail of the grid shows. */
	private static List<Object> tags(AdapterView<?> grid) {
		List<Object> tags = new ArrayList<Object>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			tags.add(grid.getAdapter().getView(i, null, grid).getTag());
		return tags;
	}

	private static File picture(String name) {
		return new File(ApplicationAttr.getSnapshotImageDir() + name);
	}

	private static List<Object> paths(String... names) {
		List<Object> paths = new ArrayList<Object>();
		for (String name : names)
			paths.add(picture(name).getPath());
		return paths;
	}
}
