package com.dallatia.rxcam.network;

import static org.junit.Assert.assertEquals;

import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.DataObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Record searches on the DVR stand-in, whose recordings (stubs/dvr.properties) in June 2025 are
 * on the 3rd, 08:00-09:30 and 14:15-14:45, and on the 17th.
 */
@RunWith(RobolectricTestRunner.class)
public class SCDeviceTest {

	private static final int DVR_ID = 201;

	private final SCDevice scDevice = SCDevice.getInstance();
	/** type, data, reserve of each callback */
	private final BlockingQueue<int[]> infos = new LinkedBlockingQueue<int[]>();
	private final DataObserver observer = new DataObserver() {
		public void viewUpdate(int dvrId, int channel, long flag) {
		}

		public void viewInfoUpdate(int type, int data, int reserve, int dvrId, int channel, long flag) {
			infos.add(new int[] {type, data, reserve});
		}
	};

	private int[] next(int type) throws InterruptedException {
		for (int[] info; (info = infos.poll(5, TimeUnit.SECONDS)) != null; )
			if (info[0] == type)
				return info;
		throw new AssertionError("no callback of type " + type);
	}

	@Before
	public void login() throws InterruptedException {
		scDevice.setDataUpdater(DataUpdater.getInstance());
		DataUpdater.getInstance().registerObserver(observer);
		scDevice.loginDevice("127.0.0.1", "9000", "admin", "8888", "", 0, DVR_ID, 0, 1);
		assertEquals(PlayInfo.NetMsgLoginSuccess.getValue(), next(0)[1]);
	}

	@After
	public void logout() {
		DataUpdater.getInstance().unRegisterObserver(observer);
		scDevice.logoutDevice(DVR_ID);
	}

	@Test
	public void monthSearchYieldsTheRecordedDays() throws InterruptedException {
		scDevice.searchMonth(DVR_ID, 2025, 6, 2);
		int[] done = next(PlayInfo.NetMsgSearchMonthDone.getValue());
		assertEquals(PlayInfo.NetMsgQueryOK.getValue(), done[2]);
		int days = scDevice.getMonthResult(DVR_ID);
		assertEquals(done[1], days);
		for (int day = 1; day <= 30; day++)
			assertEquals("day " + day, day == 3 || day == 17, AppUtil.hasDay(days, day));
	}

	@Test
	public void daySearchYieldsTheRecordedMinutes() throws InterruptedException {
		scDevice.searchDay(DVR_ID, 1, 2025, 6, 3, 255, 3);
		assertEquals(PlayInfo.NetMsgQueryOK.getValue(), next(PlayInfo.NetMsgSearchDayDone.getValue())[2]);
		StringBuilder spans = new StringBuilder();
		for (TimeInfo time : scDevice.searchDayDetail(DVR_ID, 1).times)
			spans.append(time.time).append(time.flag > 0 ? " recorded, " : " not, ");
		assertEquals("480 not, 90 recorded, 285 not, 30 recorded, ", spans.toString());
	}
}
