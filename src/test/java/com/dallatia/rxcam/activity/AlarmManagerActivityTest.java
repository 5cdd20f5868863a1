package com.dallatia.rxcam.activity;

import static com.dallatia.rxcam.AppStart.DVR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.baidu.android.pushservice.PushManager;
import com.dallatia.rxcam.AppStart;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.pushmanager.SmartPushManager;
import com.lorbemex.suv.AlarmServer;
import com.lorbemex.suv.db.DBConfigure;
import com.quasalin.R;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * The Alarm entry of the side menu: a device's switch subscribes it at the alarm push server
 * stand-in, and an alarm pushed through the Baidu stand-in notifies and plays, with the DVR stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmManagerActivityTest {

	/**
	 * One controller per service class, so a service is created once and later intents only call
	 * startCommand again, as for a running service.
	 */
	private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
	private MainActivity main;
	private EyeHomeDevice dev;
	/**
	 * The mac with its colons removed, the id the tests pass to AlarmServer for this device.
	 */
	private final String devid = DVR.getProperty("mac").replace(":", "");
	/** The last bind or unbind failure the app broadcast. */
	private Intent failed;

	@Before
	public void start() throws Exception {
		// a new process: start-up and the push client run again, for this test's application
		for (String name : new String[] { "smartPushManager", "mPushManager" }) {
			// Static fields outlive a test in the same JVM; nulling both push-manager fields and
			// the init flags makes launch() build the push client anew.
			Field f = SmartPushManager.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
		SmartPushManager.isInit = false;
		Intents.isStartInit = false;
		main = AppStart.launch();
		dev = AppStart.addDevice(main, "Shop");
		// the device logs in and the push client registers at the push server
		waitFor(() -> dev.isLogined() && new DBConfigure(main).getUserId() != -1);
		// Menu position 5, counted from 0.
		AppStart.openMenu(main, 5);
		IntentFilter fails = new IntentFilter("com.dallatia.intent.action.DEVICE_BIND_FAIL");
		fails.addAction("com.dallatia.intent.action.DEVICE_UNBIND_FAIL");
		// Only the latest failure is kept; while failed is null, no failure has arrived.
		main.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				failed = intent;
			}
		}, fails);
	}

	@After
	public void cleanUp() {
		AlarmServer.stop();
		AppStart.cleanUp(main);
	}

	/** Runs the services the app started, as the system does, and its main thread. */
	private void pump() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		// Drains the started-service queue, so a service that starts another during startCommand
		// is handled in the same loop.
		for (Intent i; (i = shadowOf(main.getApplication()).getNextStartedService()) != null;) {
			Class<? extends Service> c = Class.forName(i.getComponent().getClassName()).asSubclass(Service.class);
			if (!services.containsKey(c))
				services.put(c, Robolectric.buildService(c, i).create());
			// Each delivery uses flags 0 and start id 1.
			services.get(c).withIntent(i).startCommand(0, 1);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void waitFor(BooleanSupplier done) throws Exception {
		// At most 150 rounds of 100 ms, about 15 s; the assert after the loop fails the test if
		// the condition never holds.
		for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			pump();
		}
		assertTrue(done.getAsBoolean());
	}

	private CompoundButton pushSwitch() {
		ListView list = (ListView) main.findViewById(R.id.alarmlistview);
		// Reads row 0's view, so the device must be the list's first row and the list must already
		// be laid out.
		return (CompoundButton) list.getChildAt(0).findViewById(R.id.alarm_push_switch);
	}

	/** Taps the device's switch, waits for the push state to change or the failure, and gives the redrawn switch. */
	private boolean tap() throws Exception {
		// The target state is read before the click, because the switch can flip back after a
		// failure.
		boolean wanted = !pushSwitch().isChecked();
		pushSwitch().performClick();
		// Stops on either outcome: the device's push flag reaching the target, or a failure
		// broadcast arriving.
		waitFor(() -> dev.isUsedPush() == wanted || failed != null);
		// One more pump lets the list redraw from the new state before the switch is read.
		pump();
		return pushSwitch().isChecked();
	}

	@Test
	public void switchSubscribesTheDeviceAndUnsubscribes() throws Exception {
		assertTrue(tap());
		// A full channel mask: with channels=4 it is (1L<<4)-1 = 15, bits 0 to 3 set, one per
		// channel.
		assertEquals((1L << Integer.parseInt(DVR.getProperty("channels"))) - 1, AlarmServer.channelMask(devid));

		assertFalse(tap());
		assertEquals(0, AlarmServer.channelMask(devid));
	}

	@Test
	public void serverDownIsReportedAndTheSwitchGoesBack() throws Exception {
		// With the server down the bind fails, so tap() returns the switch after it has gone back
		// to off.
		AlarmServer.stop();
		assertFalse(tap());
		assertEquals("com.dallatia.intent.action.DEVICE_BIND_FAIL", failed.getAction());
		// error_id carries the user-facing text, here the network-disconnected string.
		assertEquals(main.getString(R.string.network_disconnect), failed.getStringExtra("error_id"));
		assertFalse(dev.isUsedPush());
	}

	@Test
	public void alarmNotifiesAndItsTapPlaysTheChannelFromTheAlarmTime() throws Exception {
		assertTrue(tap());
		String time = "2025-06-03 14:20:00";
		// Each message AlarmServer returns is broadcast as a push ACTION_MESSAGE limited to this
		// package, as the push service would deliver it.
		for (String message : AlarmServer.alarm(devid, 1, 2, time).values())
			main.sendBroadcast(new Intent(PushManager.ACTION_MESSAGE).setPackage(main.getPackageName()).putExtra("message_string", message));
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Motion detection", shadowOf(n).getContentTitle());
		// The text gives the device name, channel 2 and the alarm time as hour:minute followed by
		// day/month.
		assertEquals(main.getString(R.string.alarm_device_name) + ":Shop " + main.getString(R.string.channel) + ":2 14:20 03/06",
				shadowOf(n).getContentText());

		// Fires the notification's PendingIntent as a tap would; the activity it starts is then
		// built by hand.
		n.contentIntent.send();
		pump();
		ActivityController<RemoteVideoPlayActivity> play = Robolectric.buildActivity(RemoteVideoPlayActivity.class,
				shadowOf(main.getApplication()).getNextStartedActivity()).setup();
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The alarm time is read as UTC and multiplied by 1000, so from is in microseconds; the
		// bound from + 10000000 below is then ten seconds later.
		long from = utc.parse(time).getTime() * 1000;
		// Channel index 1 is the channel the notification shows as 2.
		waitFor(() -> SCDevice.getInstance().getPlayTime(dev.getDvrId(), 1) >= from);
		assertTrue(SCDevice.getInstance().getPlayTime(dev.getDvrId(), 1) < from + 10000000L);
		// Takes the player through the rest of its lifecycle before the @After teardown runs.
		play.pause().stop().destroy();
	}
}
