package com.dallatia.rxcam.db;

import static com.dallatia.rxcam.AppStart.DVR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.dallatia.rxcam.AppStart;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.util.AppUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A login to an address where the DVR stand-in (stubs/dvr.properties) is not fails. */
@RunWith(RobolectricTestRunner.class)
public class DevicesManagerTest {

	private DevicesManager manager;
	private EyeHomeDevice device;

	/** The device database as the app's start puts it in place. */
	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		// Order matters: data directory, database path, the bundled database copied without
		// overwriting, then init.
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

	/** A failed login leaves its code in the device until the main looper runs. */
	@Test
	public void wrongAddressFails() throws InterruptedException {
		device = new EyeHomeDevice();
		device.setDvrId(103);
		device.setDeviceName("dvr");
		// The appended digit makes an address that differs from the configured one.
		device.setDeviceIP(DVR.getProperty("address") + "0");
		device.setDevicePort(Integer.parseInt(DVR.getProperty("port")));
		device.setUsrName(DVR.getProperty("user"));
		device.setUsrPassword(DVR.getProperty("password"));
		manager.insertDevice(device);
		// 0 only means the login was started. The failure shows up later in the connect status.
		assertEquals(0, manager.deviceLogin(device));
		int code = PlayInfo.NetMsgConnectFail.getValue();
		// Polls up to 5 s without running the main looper, so the code is still present when read.
		for (int i = 0; i < 50 && device.getConnectStatus() != code; i++)
			Thread.sleep(100);
		assertEquals(code, device.getConnectStatus());
		assertFalse(device.isLogined());
	}
}
