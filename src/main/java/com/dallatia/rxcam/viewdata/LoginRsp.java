/*
 * A Serializable record of a device login reply: total, analog and digital channel counts, a
 * network capability value and the MAC address bytes. Setters store each value unchecked and
 * independently of the others.
 */
package com.dallatia.rxcam.viewdata;

import java.io.Serializable;

public class LoginRsp implements Serializable {
	
	private static final long serialVersionUID = 1234567890L;
	
	/** 通道数  */
	private int chCount;
	
	/** 模拟通道数  */
	private int analogChCount;
	
	/** 数字通道数  */
	private int digitChCount;
	
	/** 网络能力值 */
	private int netCapability;
	
	/** mac地址 */
	private byte[] macAddr;
	
	public int getChCount() {
		return chCount;
	}

	public void setChCount(int chCount) {
		this.chCount = chCount;
	}

	public int getAnalogChCount() {
		return analogChCount;
	}

	public void setAnalogChCount(int analogChCount) {
		this.analogChCount = analogChCount;
	}

	public int getDigitChCount() {
		return digitChCount;
	}

	public void setDigitChCount(int digitChCount) {
		this.digitChCount = digitChCount;
	}

	public int getNetCapability() {
		return netCapability;
	}

	public void setNetCapability(int netCapability) {
		this.netCapability = netCapability;
	}

	public byte[] getMacAddr() {
		return macAddr;
	}

	/**
	 * Keeps the caller's array rather than a copy; getMacAddr hands back that same array.
	 */
	public void setMacAddr(byte[] macAddr) {
		this.macAddr = macAddr;
	}
}
