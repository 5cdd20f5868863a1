/*
 * Sends a subscription-cancel request (SubContrast) to the push server on a background thread and
 * only logs the outcome. The constructor builds the message and its listener. startConstrast later
 * creates a PushNetService, points it at the address stored in DBConfigure and sends that same
 * message. Parameters are not set here, so a caller can fill them through the public mSubContrast.
 */
package com.lorbemex.suv.push;

import android.content.Context;
import android.util.Log;

import com.lorbemex.suv.db.DBConfigure;
import com.lorbemex.suv.push.net.service.INetService;

public class AlarmContrast {

	public SubContrast mSubContrast;
	private DBConfigure mDBConfig;
	private PushNetService mPushNetService;
	private final String TAG = "AlarmContrast";

	public AlarmContrast(Context context) {
		mDBConfig = new DBConfigure(context);
		mSubContrast = new SubContrast(new INetService.OnNetServiceListener() {

			@Override
			public int OnRecved(INetService.AbsNetMessage message) {
				return 0;
			}

			@Override
			public void OnProgress(INetService.AbsNetMessage message, int progress, int total) {

			}

			@Override
			public void OnFinished(INetService.AbsNetMessage message, int finished) {
				if (message != null) {
					SubContrast subContrast = (SubContrast) message;
					// Success needs errorCode 0 and reason "0". SubContrast starts at -1 and "-1",
					// so a reply that fails to parse takes the else branch.
					if ((subContrast.errorCode == 0) && (subContrast.reason.equals("0"))) {
						Log.e(TAG, "\u036c\ufffd\ufffd\ufffd\u8c78\ufffd\u0279\ufffd");
					}
					else {
						Log.e(TAG, "\u036c\ufffd\ufffd\ufffd\u8c78\u02a7\ufffd\ufffd");
					}
				}
			}
		});
	}

	public void startConstrast() {
		new Thread() {
			public void run() {
				// Built on the worker thread because its constructor sleeps while resolving a
				// host. The address it picks is then replaced by the stored one.
				mPushNetService = new PushNetService();
				mPushNetService.setAddress(mDBConfig.getPushServAddr());
				mPushNetService.sendByAsync(mSubContrast);
			}
		}.start();
	}
}
