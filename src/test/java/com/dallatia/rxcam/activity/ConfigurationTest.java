package com.dallatia.rxcam.activity;

import static com.dallatia.rxcam.AppStart.DVR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dallatia.rxcam.AppStart;
import com.dallatia.rxcam.ShadowMobileAPI;
import com.dallatia.rxcam.cellview.ChannelLayout;
import com.dallatia.rxcam.cellview.HourLayout;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.quasalin.R;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Remote Settings, the side menu's last entry: the pages of a logged-in device, read and saved on the DVR stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

	private MainActivity main;
	private EyeHomeDevice dev;
	private ConfigurationActivity conf;

	@Before
	public void start() throws Exception {
		main = AppStart.launch();
		dev = AppStart.addDevice(main, "Shop");
		// The settings pages read from the device, so the login has to finish first.
		waitFor(dev::isLogined);
		AppStart.openMenu(main, 7);
		ConfSelDeviceActivity devices = (ConfSelDeviceActivity) main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
		tapRow((ListView) devices.getView().findViewById(R.id.devicelistview), 0);
		// The tapped device row started ConfigurationActivity; it is built here with that intent.
		conf = open(shadowOf(main).getNextStartedActivity());
	}

	@After
	public void cleanUp() {
		AppStart.cleanUp(main);
		ShadowMobileAPI.configs.clear(); // the next start's device gets the same dvrId
	}

	/**
	 * Polls up to 150 times, 100 ms apart, running the main looper between checks; after about 15
	 * s the assert fails the test.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Intent intent) throws Exception {
		// Loads the class named in the intent and runs it through setup() with that intent, so it
		// sees the extras its caller put in.
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	private static void tapRow(ListView list, int row) {
		// The row view comes from the adapter and is passed with row as both position and id;
		// idling runs the work the click posted.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Configuration page {@code row} of the list (0 info ... 6 users). */
	private <T extends Activity> T page(int row) throws Exception {
		tapRow((ListView) conf.findViewById(R.id.mainmenulistview), row);
		// Each call builds a new page activity, so a page opened again reads its values anew.
		return open(shadowOf(conf).getNextStartedActivity());
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static Spinner spinner(Activity a, int id) {
		return (Spinner) a.findViewById(id);
	}

	private static void select(Activity a, int id, int position) {
		spinner(a, id).setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A tap at a fraction of the grid inside a scrolling layout. */
	private static void tap(ViewGroup layout, float x, float y) {
		// Child 0 is the drawn grid, and the fractions scale by its size; for example x = 0.5/24
		// of the width is the middle of the first of 24 hour columns.
		View grid = layout.getChildAt(0);
		x *= grid.getWidth();
		y *= grid.getHeight();
		// Down and then up at the same point 50 ms later, which the layout takes as a tap.
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Picks row {@code row} in the copy list that {@code button} opens; the page gets the pick back. */
	private static void copyTo(Activity page, int button, int row) throws Exception {
		click(page, button);
		// The copy list is started for a result. Its result code and intent are handed back to the
		// page by hand, as the system would do after it finishes.
		Intent ask = shadowOf(page).getNextStartedActivity();
		ConfCopyChannelActivity copy = open(ask);
		tapRow((ListView) copy.findViewById(R.id.conf_copy_channel_listview), row);
		((HeadLayout) copy.findViewById(R.id.conf_copy_channel_head)).next_layout.performClick();
		shadowOf(page).receiveResult(ask, shadowOf(copy).getResultCode(), shadowOf(copy).getResultIntent());
	}

	@Test
	public void pagesShowWhatTheDeviceHoldsAndKeepWhatIsSaved() throws Exception {
		Activity info = page(0);
		assertEquals(DVR.getProperty("mac"), text(info.findViewById(R.id.info_mac_addr_edittext)));
		// The device type text begins with the channel count and CH, e.g. 4CH when channels=4.
		assertTrue(text(info.findViewById(R.id.info_device_type_edittext)).startsWith(DVR.getProperty("channels") + "CH"));

		Activity live = page(1);
		// The first channel's name as the device holds it.
		assertEquals("CH1", text(live.findViewById(R.id.live_name_edittext)));
		spinner(live, R.id.live_position_spinner).setSelection(2);
		spinner(live, R.id.live_covert_spinner).setSelection(1);
		click(live, R.id.live_save_channels_info);
		// A new page must show the saved picks, so they went to the device and came back.
		live = page(1);
		assertEquals(2, spinner(live, R.id.live_position_spinner).getSelectedItemPosition());
		assertEquals(1, spinner(live, R.id.live_covert_spinner).getSelectedItemPosition());

		// sub stream, then main stream: frame rate and bitrate
		int[][] ids = {{R.id.substream_fps_spinner, R.id.substream_bitrate_spinner, R.id.substream_save_channels_info},
				{R.id.mainstream_fps_spinner, R.id.mainstream_bitrate_spinner, R.id.mainstream_save_channels_info}};
		// p = 0 is page 2 (sub stream) and p = 1 is page 3 (main stream), matching the rows of
		// ids.
		for (int p = 0; p < 2; p++) {
			Activity stream = page(2 + p);
			spinner(stream, ids[p][0]).setSelection(3);
			spinner(stream, ids[p][1]).setSelection(6);
			click(stream, ids[p][2]);
			stream = page(2 + p);
			assertEquals(3, spinner(stream, ids[p][0]).getSelectedItemPosition());
			assertEquals(6, spinner(stream, ids[p][1]).getSelectedItemPosition());
		}
	}

	@Test
	public void scheduleHoursGoToThePickedWeekdayAndChannel() throws Exception {
		ConfScheduleActivity schedule = page(4);
		HourLayout hours = (HourLayout) schedule.findViewById(R.id.channel_layout);
		// All 24 hour bits set, 0xFFFFFF: every hour has normal recording on.
		assertEquals(0xFFFFFF, (int) AppUtil.bytes2Int(hours.getMainView().getNormalHourBytes()));
		tap(hours, 0.5f / 24, 1.5f / 4); // hour 0, normal recording: off
		// Copies the shown day's hours to week row 2; the save then sends them to the device.
		copyTo(schedule, R.id.schedule_copy_week_btn, 2);
		click(schedule, R.id.schedule_save_channels_info);

		schedule = page(4);
		select(schedule, R.id.schedule_week_spinner, 2); // CH1 Tuesday got Sunday's hours
		hours = (HourLayout) schedule.findViewById(R.id.channel_layout);
		// Hour 0 cleared: 0xFFFFFF with bit 0 off is 0xFFFFFE.
		assertEquals(0xFFFFFE, (int) AppUtil.bytes2Int(hours.getMainView().getNormalHourBytes()));
		copyTo(schedule, R.id.schedule_copy_channel_btn, 2); // no weekday picked: CH3 gets the shown one
		click(schedule, R.id.schedule_save_channels_info);

		schedule = page(4);
		// Channel row 2 is CH3; then weekday row 2 is picked on it.
		select(schedule, R.id.schedule_channel_spinner, 2);
		select(schedule, R.id.schedule_week_spinner, 2);
		hours = (HourLayout) schedule.findViewById(R.id.channel_layout);
		assertEquals(0xFFFFFE, (int) AppUtil.bytes2Int(hours.getMainView().getNormalHourBytes()));
		select(schedule, R.id.schedule_week_spinner, 0);
		// CH3's weekday 0 still has every hour, because copying to a channel carried only the
		// weekday that was shown.
		assertEquals(0xFFFFFF, (int) AppUtil.bytes2Int(hours.getMainView().getNormalHourBytes()));
	}

	@Test
	public void networkPortIsSavedButNothingWithAnEmptyField() throws Exception {
		Activity net = page(5);
		assertEquals(DVR.getProperty("address"), text(net.findViewById(R.id.network_ip_addr_edittext)));
		((TextView) net.findViewById(R.id.network_clieat_port_edittext)).setText("9100");
		((TextView) net.findViewById(R.id.network_dns2_edittext)).setText("");
		click(net, R.id.conf_network_save_channels_info);
		// Saving with DNS2 empty is refused with this toast, and nothing is stored.
		assertEquals(main.getString(R.string.save_network_dns2_null), ShadowToast.getTextOfLatestToast());
		// The new page refills DNS2 from the device, so the later saves have every field filled.
		net = page(5);
		assertEquals(DVR.getProperty("port"), text(net.findViewById(R.id.network_clieat_port_edittext)));
		((TextView) net.findViewById(R.id.network_clieat_port_edittext)).setText("99999999999");
		click(net, R.id.conf_network_save_channels_info);
		// A port of 99999999999 gets the save-failed toast.
		assertEquals(main.getString(R.string.save_network_data_fail), ShadowToast.getTextOfLatestToast());

		((TextView) net.findViewById(R.id.network_clieat_port_edittext)).setText("9100");
		click(net, R.id.conf_network_save_channels_info);
		// With every field valid the port is saved, and a new page shows 9100.
		assertEquals("9100", text(page(5).findViewById(R.id.network_clieat_port_edittext)));
	}

	private ConfUserEditActivity firstUser() throws Exception {
		ConfUserActivity users = page(6);
		ListView list = (ListView) users.findViewById(R.id.conf_user_list);
		assertEquals(DVR.getProperty("user"), text(list.getAdapter().getView(0, null, list).findViewById(R.id.user_listview_name_text)));
		tapRow(list, 0);
		return open(shadowOf(users).getNextStartedActivity());
	}

	@Test
	public void savedRightsStayAndTheNewPasswordIsTheLogin() throws Exception {
		ConfUserEditActivity edit = firstUser();
		((CompoundButton) edit.findViewById(R.id.user_parameter_switch)).setChecked(false);
		ChannelLayout liveChannels = (ChannelLayout) ((ViewGroup) edit.findViewById(R.id.user_live_content_layout)).getChildAt(0);
		// x = 1.5/channels is the middle of the second channel cell; with 4 channels that is 0.375
		// of the width.
		tap(liveChannels, 1.5f / Integer.parseInt(DVR.getProperty("channels")), 0.5f); // live view on CH2: off
		click(edit, R.id.user_password_layout);
		// The password screen is started for a result, which is handed back by hand as in copyTo.
		Intent ask = shadowOf(edit).getNextStartedActivity();
		UpdatePasswdActivity passwd = open(ask);
		((TextView) passwd.findViewById(R.id.update_password)).setText("4321");
		((TextView) passwd.findViewById(R.id.update_check_password)).setText("4321");
		((HeadLayout) passwd.findViewById(R.id.change_password_head)).next_layout.performClick();
		// Waits until the password screen finishes after accepting the two matching entries.
		waitFor(passwd::isFinishing);
		shadowOf(edit).receiveResult(ask, shadowOf(passwd).getResultCode(), shadowOf(passwd).getResultIntent());
		click(edit, R.id.user_edit_save_user_info);
		assertEquals(main.getString(R.string.save_user_data_success), ShadowToast.getTextOfLatestToast());

		edit = firstUser();
		// The parameter switch was turned off before the save, and a new page still shows it off.
		assertFalse(((CompoundButton) edit.findViewById(R.id.user_parameter_switch)).isChecked());
		assertTrue(((CompoundButton) edit.findViewById(R.id.user_live_switch)).isChecked());
		liveChannels = (ChannelLayout) ((ViewGroup) edit.findViewById(R.id.user_live_content_layout)).getChildAt(0);
		// Every channel bit except bit 1 (CH2): with 4 channels, 15 - 2 = 13.
		assertEquals((1 << Integer.parseInt(DVR.getProperty("channels"))) - 1 - 2, (int) AppUtil.bytes2Int(liveChannels.getMainView().getChannelBytes()));

		DevicesManager devices = DevicesManager.getInstance(main);
		// The device still holds the old password, which no longer logs in, so the device ends
		// logged out.
		devices.deviceLogin(dev); // with the old password
		waitFor(() -> !dev.isLogined());
		page(6);
		// Opening the users page with no login shows the connect-fail toast.
		assertEquals(main.getString(R.string.connect_fail), ShadowToast.getTextOfLatestToast());
		dev.setUsrPassword("4321");
		// With the new password the login succeeds, so the change reached the device.
		devices.deviceLogin(dev);
		waitFor(dev::isLogined);
	}
}
