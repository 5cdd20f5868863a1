package com.lorbemex.suv.push.platform;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dallatia.rxcam.pushmanager.SmartPushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

	@Test
	public void startBindsAndBothReceiversTakeTheResult() {
		SmartPushManager.isInit = false;
		final String[] platform = new String[1];
		PushService service = new PushService(RuntimeEnvironment.getApplication(), new PushService.PushServiceListener() {
			public void onFinish(String p) {
				platform[0] = p;
			}

			public void onProgress() {
			}
		});
		service.start();
		shadowOf(Looper.getMainLooper()).idle();
		// PushMessageReceiver passes the bound user id on to the service; PushNoticeReceiver marks push initialised
		assertNotNull(platform[0]);
		assertTrue(SmartPushManager.isInit);
		service.stop();
	}
}
