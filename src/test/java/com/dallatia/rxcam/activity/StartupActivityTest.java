/*
 * Checks the app's start. Launching creates the database and the record-video folder, and shows
 * the live screen. After that, each main-menu entry puts its own screen, resumed, into the main
 * fragment slot. The order of entries is the order of the screens array. The shown helper flushes
 * pending fragment transactions before it looks up the slot, and tearDown passes the launched
 * activity to AppStart.cleanUp.
 */
package com.dallatia.rxcam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.dallatia.rxcam.AppStart;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.util.AppUtil;
import com.quasalin.R;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

	private MainActivity main;

	@After
	public void tearDown() {
		AppStart.cleanUp(main);
	}

	@Test
	public void splashOpensMainScreenWhoseMenuOpensEachScreen() throws Exception {
		main = AppStart.launch();
		assertTrue(AppUtil.checkDatabase());
		assertTrue(new File(ApplicationAttr.getRecordVideoDir()).isDirectory());
		assertTrue(shown(main) instanceof LiveActivity);

		Class<?>[] screens = { LiveActivity.class, PlaybackVideosActivity.class, RecordManagerActivity.class,
				SnapShotManagerActivity.class, DeviceManagerActivity.class, AlarmManagerActivity.class, AboutActivity.class,
				ConfSelDeviceActivity.class };
		// The entries are opened from the last down to the first, so the live screen, already
		// shown at start, is opened again only after every other screen has replaced it.
		for (int i = screens.length - 1; i >= 0; i--) {
			AppStart.openMenu(main, i);
			assertEquals(screens[i], shown(main).getClass());
			assertTrue(shown(main).isResumed());
		}
	}

	private static Fragment shown(MainActivity main) {
		// Without this flush, a fragment that openMenu committed but that is still pending would
		// not be found in the slot yet.
		main.getSupportFragmentManager().executePendingTransactions();
		return main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
	}
}
