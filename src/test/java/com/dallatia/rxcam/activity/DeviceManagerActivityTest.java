/*
 * Drives the device-management fragment of MainActivity under Robolectric, against the device
 * whose address, port, user, password, channel count and IDs come from AppStart.DVR. Each test
 * opens the side-menu entry and builds the DeviceAddActivity the fragment starts. It fills and
 * saves the form, then checks the connect-status text, the list rows, the DBhelper/DevicesManager
 * state or the live screen. The helpers chain: devices() opens the fragment, form() clicks its add
 * button and builds the started form through opened(), save() fills and submits, and add() does
 * all three and waits for the form to finish. Login finishes off the main thread, so results are
 * polled with waitFor while the main looper is drained.
 */
package com.dallatia.rxcam.activity;

import static com.dallatia.rxcam.AppStart.DVR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dallatia.rxcam.AppStart;
import com.dallatia.rxcam.ShadowMobileAPI;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.quasalin.R;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The Device entry of the side menu: add (by address or device ID), list, log in, edit, delete, with the DVR stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerActivityTest {

	private MainActivity main;

	@Before
	public void start() throws Exception {
		main = AppStart.launch();
	}

	@After
	public void cleanUp() {
		AppStart.cleanUp(main);
	}

	/**
	 * Checks the condition before each pause, so an already-true condition returns at once;
	 * otherwise it waits at most 150 rounds of 100 ms (about 15 s). Each round idles the main
	 * looper so posted results reach the UI, and the final assertion fails the test if the
	 * condition never held.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private DeviceManagerActivity devices() {
		// Menu index 4 opens this fragment; the cast below throws if another fragment is in
		// R.id.main_fragment.
		AppStart.openMenu(main, 4);
		return (DeviceManagerActivity) main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
	}

	private static ListView list(DeviceManagerActivity devices) {
		return (ListView) devices.getView().findViewById(R.id.devicelistview);
	}

	private static View row(DeviceManagerActivity devices, int position) {
		// Passing a null convertView makes the adapter inflate a fresh row each call, so the row
		// reflects the adapter's current data.
		return list(devices).getAdapter().getView(position, null, list(devices));
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Fills the form with the stand-in's address and user, the given name, port and password, and saves. */
	private DeviceAddActivity save(DeviceAddActivity form, String name, String port, String password) {
		((TextView) form.findViewById(R.id.dev_name_text)).setText(name);
		((TextView) form.findViewById(R.id.dev_ip_text)).setText(DVR.getProperty("address"));
		((TextView) form.findViewById(R.id.dev_port_text)).setText(port);
		((TextView) form.findViewById(R.id.dev_username_text)).setText(DVR.getProperty("user"));
		((TextView) form.findViewById(R.id.dev_passwd_text)).setText(password);
		((HeadLayout) form.findViewById(R.id.deviceadd_head)).next_layout.performClick();
		// Runs the main-looper work the save click queued (toasts, started activities) before the
		// caller checks anything.
		shadowOf(Looper.getMainLooper()).idle();
		return form;
	}

	/** The form that the list's add button opens. */
	private DeviceAddActivity form(DeviceManagerActivity devices) {
		((HeadLayout) devices.getView().findViewById(R.id.devicemanager_head)).next_layout.performClick();
		// The started intent is consumed here, so each call needs a new add click first.
		return opened();
	}

	private DeviceAddActivity opened() {
		// Robolectric only records the intent main started; building the activity from it and
		// running setup gives a live form to drive.
		return Robolectric.buildActivity(DeviceAddActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Fills the form in its Device ID mode with that id and saves (the port counts only for ids whose port row shows). */
	private DeviceAddActivity saveId(String id) {
		// Spinner position 1 is the Device ID mode; the idle lets the selection callback switch
		// the form before the id is typed.
		DeviceAddActivity form = form(devices());
		((Spinner) form.findViewById(R.id.dev_login_mode_spinner)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		((TextView) form.findViewById(R.id.dev_ddns_id_text)).setText(id);
		return save(form, "Cloud", DVR.getProperty("port"), DVR.getProperty("password"));
	}

	/** Adds a device with the stand-in's address and credentials and waits for the form to close. */
	private void add(String name) throws InterruptedException {
		// The form finishes itself only after a successful connect, so waiting for isFinishing
		// doubles as waiting for login.
		DeviceAddActivity form = save(form(devices()), name, DVR.getProperty("port"), DVR.getProperty("password"));
		waitFor(form::isFinishing);
		assertEquals(main.getString(R.string.connect_success), text(form.getWindow().getDecorView(), R.id.dev_connect_status_text));
	}

	@Test
	public void addedDeviceLogsInPlaysAndIsListedOn() throws Exception {
		// Once the form closes, main's fragment is the LiveActivity; the test waits until every
		// one of the DVR's channels of "Shop" is in use there.
		add("Shop");
		final LiveActivity live = (LiveActivity) main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
		final int channels = Integer.parseInt(DVR.getProperty("channels"));
		waitFor(() -> {
			for (int ch = 0; ch < channels; ch++)
				if (!live.getUsedDeviceChannel("Shop", ch))
					return false;
			return true;
		});

		View row = row(devices(), 0);
		assertEquals("Shop", text(row, R.id.multiselect_listview_name_text));
		assertEquals(DVR.getProperty("address"), text(row, R.id.multiselect_listview_deviceip));
		assertEquals(DVR.getProperty("port"), text(row, R.id.multiselect_listview_deviceport));
		// The status image's drawable resource tells whether the list shows the device as logged
		// in.
		assertEquals(R.drawable.device_state_on,
				shadowOf(row.findViewById(R.id.device_status_img).getBackground()).getCreatedFromResId());
	}

	@Test
	public void wrongPasswordIsReportedAndTheDeviceStaysOff() throws Exception {
		DeviceManagerActivity devices = devices();
		// Prefixing "wrong" makes the password differ from the real one, and the test waits for
		// the password-error status.
		final DeviceAddActivity form = save(form(devices), "Gate", DVR.getProperty("port"), "wrong" + DVR.getProperty("password"));
		waitFor(() -> main.getString(R.string.connect_password_err).equals(text(form.getWindow().getDecorView(), R.id.dev_connect_status_text)));

		// Backing out of the form and pausing/resuming main makes the list reload; the device is
		// still saved and listed despite the failed login.
		form.onBackPressed();
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Gate", text(row(devices, 0), R.id.multiselect_listview_name_text));
		assertEquals(R.drawable.device_state_off,
				shadowOf(row(devices, 0).findViewById(R.id.device_status_img).getBackground()).getCreatedFromResId());
		assertFalse(DevicesManager.getInstance(main).getEyeHomeDeviceByDevName("Gate").isLogined());
	}

	@Test
	public void emptyNameOrBadPortIsRefused() {
		// An empty name is refused with the name toast before any port check.
		DeviceAddActivity form = save(form(devices()), "", DVR.getProperty("port"), DVR.getProperty("password"));
		assertEquals(main.getString(R.string.device_name_incorrect), ShadowToast.getTextOfLatestToast());
		// Port 80 is refused with the port toast.
		save(form, "Yard", "80", DVR.getProperty("password"));
		assertEquals(main.getString(R.string.device_port_incorrect), ShadowToast.getTextOfLatestToast());
		// Clearing the toast record makes the next assertion depend only on the toast from the
		// oversized port.
		ShadowToast.reset();
		// 99999999999 is larger than any int, so this port is refused too.
		save(form, "Yard", "99999999999", DVR.getProperty("password"));
		assertEquals(main.getString(R.string.device_port_incorrect), ShadowToast.getTextOfLatestToast());
		// getAllDevices returns null when no device is stored, so none of the three saves reached
		// the database.
		assertNull(DBhelper.getInstance(main).getAllDevices());
	}

	@Test
	public void editKeepsChannelCountAndFavourites() throws Exception {
		add("Shop");
		// Channel 2 is marked favourite before editing so the test can check that the edit leaves
		// it in place.
		DBhelper.getInstance(main).saveFavorite("Shop", 2);
		DeviceManagerActivity devices = devices();
		// A row click opens the edit form for that device; saving it unchanged must keep the
		// stored channel count equal to the DVR's channels.
		list(devices).performItemClick(row(devices, 0), 0, 0);
		DeviceAddActivity edit = opened();
		((HeadLayout) edit.findViewById(R.id.deviceadd_head)).next_layout.performClick();
		waitFor(edit::isFinishing);

		assertEquals(Integer.parseInt(DVR.getProperty("channels")), DBhelper.getInstance(main).getAllDevices()[0].getChannelNum());
		assertTrue(DBhelper.getInstance(main).isFavorite("Shop", 2));
	}

	/** A long press on the list's first device, and yes. */
	private DeviceManagerActivity deleteFirst() {
		DeviceManagerActivity devices = devices();
		// The long-click listener is called directly and its confirm dialog answered yes; the idle
		// runs the deletion's posted work.
		list(devices).getOnItemLongClickListener().onItemLongClick(list(devices), row(devices, 0), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return devices;
	}

	@Test
	public void deleteRemovesTheDeviceFromListAndDatabase() throws Exception {
		// The device name holds an apostrophe, so the delete path is run with a quote character in
		// the name.
		add("Bob's DVR");
		assertEquals(0, list(deleteFirst()).getAdapter().getCount());
		assertNull(DBhelper.getInstance(main).getAllDevices());
	}

	@Test
	public void tunnelIdLogsInThroughTheTunnelAndPlaysItsFluentStream() throws Exception {
		// Clearing the recorded commands means the later contains check only sees this test's
		// commands.
		ShadowMobileAPI.commands.clear();
		waitFor(saveId(DVR.getProperty("tunnelid"))::isFinishing);
		LiveActivity live = (LiveActivity) main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
		waitFor(() -> live.getUsedDeviceChannel("Cloud", 0));
		// The live message adds a [P2P] tag for a device reached through its tunnel id.
		assertEquals("Cloud-Channel 1 [P2P]", text(live.getView(), R.id.liveplay_msg_textview));
		int id = DevicesManager.getInstance(main).getEyeHomeDeviceByDevName("Cloud").getDvrId();
		// "live <id> 0 2" is channel 0 with stream type 2, the fluent stream.
		waitFor(() -> ShadowMobileAPI.commands.contains("live " + id + " 0 2"));
		assertEquals(R.drawable.device_state_on, shadowOf(row(devices(), 0).findViewById(R.id.device_status_img).getBackground()).getCreatedFromResId());
	}

	@Test
	public void sdkIdLogsInWithItsPort() throws Exception {
		// A p2p id shows the port row, so the port save() passes is used for this login.
		DeviceAddActivity form = saveId(DVR.getProperty("p2pid"));
		waitFor(form::isFinishing);
		assertEquals(main.getString(R.string.connect_success), text(form.getWindow().getDecorView(), R.id.dev_connect_status_text));
	}

	@Test
	public void unknownIdFailsToConnectAndOtherCharactersAreRefused() throws Exception {
		// "ai-1" is refused on save with the id error toast, while "ai0" is accepted by the form
		// but then fails to connect.
		DeviceAddActivity form = saveId("ai-1");
		assertEquals(main.getString(R.string.push_id_error_msg), ShadowToast.getTextOfLatestToast());
		((TextView) form.findViewById(R.id.dev_ddns_id_text)).setText("ai0");
		save(form, "Cloud", DVR.getProperty("port"), DVR.getProperty("password"));
		waitFor(() -> main.getString(R.string.connect_fail).equals(text(form.getWindow().getDecorView(), R.id.dev_connect_status_text)));
	}

	@Test
	public void deletingATunnelIdDeviceClosesItsTunnel() throws Exception {
		waitFor(saveId(DVR.getProperty("tunnelid"))::isFinishing);
		// The tunnel listens on this local port; a loopback connection to it succeeds while the
		// device exists.
		int port = DevicesManager.getInstance(main).getEyeHomeDeviceByDevName("Cloud").getP2pLocalPort();
		assertFalse(refuses(port));
		deleteFirst();
		// a closed server socket may take a connection until its accept thread has woken
		waitFor(() -> refuses(port));
	}

	private static boolean refuses(int port) {
		try {
			// A successful connect means something still listens on the port; IOException,
			// including a refused connection, means nothing does.
			new Socket(InetAddress.getLoopbackAddress(), port).close();
			return false;
		} catch (IOException e) {
			return true;
		}
	}
}
