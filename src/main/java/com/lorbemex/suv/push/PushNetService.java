/*
 * HTTP network service for push requests. Its default address comes from a host lookup at
 * construction, with a fixed fallback. getInstance lazily creates one shared instance, and the
 * connection and key methods are stubs.
 */
package com.lorbemex.suv.push;

import com.lorbemex.suv.push.net.service.ANetSerivce;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class PushNetService extends ANetSerivce {

	private static PushNetService ps;

	InetAddress address = null;

	public PushNetService() {
		new Thread() {
			public void run() {
				try {
					address = InetAddress.getByName("alerts.example");
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
			};
		}.start();
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (address != null) {
			setAddress("http://" + address.toString().split("/")[1] + ":9999");
		}
		else {
			setAddress("http://203.0.113.10:9999");
		}
	}

	public static PushNetService getInstance() {
		if (ps == null) {
			ps = new PushNetService();
		}
		return ps;
	}

	@Override
	public void disConnect() {

	}

	@Override
	public boolean isConnected() {
		return false;
	}

	@Override
	public void setKeys(String key, Object obj) {

	}

	@Override
	public String getKey() {
		return null;
	}

	@Override
	public String getUid() {
		return null;
	}
}
