package com.dallatia.rxcam.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dallatia.rxcam.AppStart;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.util.AppUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Logging in to the DVR stand-in (stubs/dvr.properties: 127.0.0.1:9000, admin / 8888, 4
 * channels, MAC 00:1A:2B:3C:4D:5E).
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesManagerTest {

	private DevicesManager manager;
	private EyeHomeDevice device;

	/** The device database as the app's start puts it in place (a login saves the MAC there). */
	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		AppStart.APP_DATA.mkdirs();
		AppUtil.initDBPath(app);
		AppUtil.copyDatabase(app, false);
		AppUtil.init(app);
		manager = DevicesManager.getInstance(app);
	}

	@After
	public void tearDown() {
		manager.deviceLogout(device.getDvrId(), false, 0, "", true);
		DBhelper.getInstance(RuntimeEnvironment.getApplication()).destroy();
		AppStart.cleanUp();
	}

	private void login(int dvrId, String ip, String password) {
		device = new EyeHomeDevice();
		device.setDvrId(dvrId);
		device.setDeviceName("dvr" + dvrId);
		device.setDeviceIP(ip);
		device.setDevicePort(9000);
		device.setUsrName("admin");
		device.setUsrPassword(password);
		manager.insertDevice(device);
		assertEquals(0, manager.deviceLogin(device));
	}

	/** A failed login leaves its code in the device until the main looper runs. */
	private void assertFails(int code) throws InterruptedException {
		for (int i = 0; i < 50 && device.getConnectStatus() != code; i++)
			Thread.sleep(100);
		assertEquals(code, device.getConnectStatus());
		assertFalse(device.isLogined());
	}

	@Test
	public void logsInWithTheDevicesSettings() throws InterruptedException {
		login(101, "127.0.0.1", "8888");
		for (int i = 0; i < 50 && !device.isLogined(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(device.isLogined());
		assertSame(device, manager.getEyeHomeDeviceByMacAddr("00:1A:2B:3C:4D:5E"));
		assertEquals(4, device.getChannelNum());
	}

	@Test
	public void wrongPasswordFails() throws InterruptedException {
		login(102, "127.0.0.1", "0000");
		assertFails(PlayInfo.NetMsgLoginPasswordError.getValue());
	}

	@Test
	public void wrongAddressFails() throws InterruptedException {
		login(103, "127.0.0.2", "8888");
		assertFails(PlayInfo.NetMsgConnectFail.getValue());
	}
}
