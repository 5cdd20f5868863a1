/*
 * Holds fields with getters only; each byte-array getter returns the stored array itself, so
 * changes made through it change this object.
 */
package com.dallatia.rxcam.viewdata;

import java.io.Serializable;

/**
 * The device's information page; the texts are bytes as the device sends them.
 */
public class ConfInfoData implements Serializable {

	/**
	 * Kept fixed, so a serialized copy still reads back across builds as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1234567890L;

	private byte[] deviceName;

	private int deviceId;

	private byte[] deviceType;

	private byte[] hardwareVer;

	private byte[] softwareVer;

	private byte[] ieClientVer;

	private byte[] macAddress;

	public byte[] getDeviceName() {
		return deviceName;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public byte[] getDeviceType() {
		return deviceType;
	}

	public byte[] getHardwareVer() {
		return hardwareVer;
	}

	public byte[] getSoftwareVer() {
		return softwareVer;
	}

	public byte[] getIeClientVer() {
		return ieClientVer;
	}

	public byte[] getMacAddress() {
		return macAddress;
	}
}
