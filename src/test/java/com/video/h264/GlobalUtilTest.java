package com.video.h264;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GlobalUtilTest {

	/** A hole punch takes the lock on one thread and its socket's last user frees it on another. */
	@Test
	public void lockTakenOnOneThreadIsReleasedOnAnother() throws Exception {
		Thread taker = new Thread(new Runnable() {
			public void run() {
				GlobalUtil.lockAcquire();
			}
		});
		taker.start();
		taker.join();

		final CountDownLatch acquired = new CountDownLatch(1);
		new Thread(new Runnable() {
			public void run() {
				GlobalUtil.lockAcquire();
				acquired.countDown();
			}
		}).start();
		assertFalse(acquired.await(300, TimeUnit.MILLISECONDS));

		GlobalUtil.lockRelease();
		assertTrue(acquired.await(5, TimeUnit.SECONDS));
		GlobalUtil.lockRelease();
	}
}
