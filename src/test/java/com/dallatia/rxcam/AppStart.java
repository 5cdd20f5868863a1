package com.dallatia.rxcam;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dallatia.rxcam.activity.MainActivity;
import com.dallatia.rxcam.activity.StartupActivity;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.lorbemex.suv.AlarmServer;
import com.lorbemex.suv.db.DBConfigure;
import com.quasalin.R;
import com.sydefen.comm.IdServer;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the program as a user does: the launcher's splash, its timer, then the main screen.
 * Shared by the start command (ShowMain) and the tests.
 */
public class AppStart {

	/** The app's own data folder, which a device has before the app starts. */
	public static final File APP_DATA = new File(ApplicationAttr.DataDir + "/data/com.quasalin");

	/** The DVR stand-in's settings (stubs/dvr.properties): address, port, user, password, channels, mac, its ids (p2pid, tunnelid), type, recordings. */
	public static final Properties DVR = new Properties();

	static {
		// The relative path is resolved against the working directory, so runs must start from the
		// module root. A failure here makes AppStart unusable for the whole run.
		try (FileReader in = new FileReader("stubs/dvr.properties")) {
			DVR.load(in);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** What was there before the start, in the folders it writes to: cleanUp() keeps it. */
	private static final Set<File> found = new HashSet<File>();

	public static MainActivity launch() throws InterruptedException {
		// Reports external storage as mounted, so the app writes under SDCARDPATH as it would on a
		// device.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Records which parent folders already exist, so cleanUp() removes only those that
		// mkdirs() below creates.
		for (File f = APP_DATA.getParentFile(); f != null; f = f.getParentFile())
			if (f.exists())
				found.add(f);
		// The snapshot is taken before anything is written, so only files that are already there
		// are kept.
		note(APP_DATA);
		note(new File(ApplicationAttr.SDCARDPATH));
		APP_DATA.mkdirs();
		new DBConfigure(RuntimeEnvironment.getApplication()).setPushServAddr(AlarmServer.start());
		IdServer.start(DVR);
		StartupActivity splash = Robolectric.buildActivity(StartupActivity.class).setup().get();
		Intent next = null;
		// Waits up to 100 × 100 ms, about 10 s, for the splash timer. The main looper runs queued
		// work only when it is idled, so each round idles it.
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(splash).getNextStartedActivity();
		}
		if (next == null)
			throw new IllegalStateException("the splash screen never opened the main screen");
		// Built from the splash's own Intent, so the main screen gets the same extras.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Taps side-menu entry {@code position}, as the menu's list shows it. */
	public static void openMenu(MainActivity main, int position) {
		ListView menu = (ListView) main.resideMenu.findViewById(R.id.listview_left_menu);
		// performItemClick needs a row view, so the adapter builds one; position also serves as
		// the id.
		View row = menu.getAdapter().getView(position, null, menu);
		menu.performItemClick(row, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Saves the DVR stand-in under that name as the device form does; the start's loader then logs it in. */
	public static EyeHomeDevice addDevice(MainActivity main, String name) {
		// The values follow dvr_usr's column order: null, then name, address, port, user, password
		// and channels, with fixed values for the rest.
		DBhelper.getInstance(main).getSqlDB().execSQL("insert into dvr_usr values(null,?,?,?,?,?,?,'','0','','0','')",
				new Object[] {name, DVR.get("address"), DVR.get("port"), DVR.get("user"), DVR.get("password"), DVR.get("channels")});
		// Without this reload, the lookup by name below does not find the new row.
		AppUtil.loadAllDevicesFromDB(main);
		return DevicesManager.getInstance(main).getEyeHomeDeviceByDevName(name);
	}

	/**
	 * Ends a start (if main is there): its devices log out (tunnels close) and are forgotten, the database closes,
	 * the main screen goes (its onDestroy readies the next start); then cleanUp().
	 */
	public static void cleanUp(MainActivity main) {
		if (main != null) {
			DevicesManager manager = DevicesManager.getInstance(main);
			EyeHomeDevice[] devs = manager.getAllDevices();
			// getAllDevices() may return null; the loop then does nothing.
			for (int i = 0; devs != null && i < devs.length; i++)
				manager.deviceLogout(devs[i].getDvrId(), devs[i].isUseDDNSid(), devs[i].getP2pType(), devs[i].getDdnsid(), true);
			// Runs the main-thread work the logouts queued before the database closes under it.
			shadowOf(Looper.getMainLooper()).idle();
			DBhelper.getInstance(main).destroy();
			InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
		}
		cleanUp();
	}

	/** Removes what the start wrote to this machine (what it found in place stays). */
	public static void cleanUp() {
		delete(APP_DATA);
		delete(new File(ApplicationAttr.SDCARDPATH));
		// Climbs only while inside DataDir. File.delete() fails on a non-empty folder, so a new
		// folder that holds anything else stays.
		for (File f = APP_DATA.getParentFile(); f.getPath().startsWith(ApplicationAttr.DataDir); f = f.getParentFile())
			if (!found.contains(f))
				f.delete();
		// Cleared so the next launch starts a fresh snapshot.
		found.clear();
	}

	private static void note(File f) {
		if (f.exists())
			found.add(f);
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				note(c);
	}

	/**
	 * Children go first because File.delete() cannot remove a non-empty folder. A noted entry
	 * stays, and so do its parents, which are then not empty.
	 */
	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		if (!found.contains(f))
			f.delete();
	}
}
