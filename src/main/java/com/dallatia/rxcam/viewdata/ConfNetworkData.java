/*
 * Holds a device's network settings as plain fields, each with a getter and a setter. It is
 * Serializable, so the whole set can be written out and read back as one object.
 */
package com.dallatia.rxcam.viewdata;

import java.io.Serializable;

/**
 * The device's network settings; addresses are 4 bytes.
 */
public class ConfNetworkData implements Serializable {

	private static final long serialVersionUID = 1234567890L;

	private int Type;

	private int ClientPort;

	private int HttpPort;

	/**
	 * Starts as four zero bytes, one per address part, as do the mask, gateway and DNS fields
	 * below.
	 */
	private byte[] IpAddress = new byte[4];

	private byte[] SubnetMask = new byte[4];

	private byte[] Gateway = new byte[4];

	private byte[] Dns1 = new byte[4];

	private byte[] Dns2 = new byte[4];

	private int Upnp;

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public int getClientPort() {
		return ClientPort;
	}

	public void setClientPort(int clientPort) {
		ClientPort = clientPort;
	}

	public int getHttpPort() {
		return HttpPort;
	}

	public void setHttpPort(int httpPort) {
		HttpPort = httpPort;
	}

	/**
	 * Returns the held array itself, so writing into it changes this object.
	 */
	public byte[] getIpAddress() {
		return IpAddress;
	}

	/**
	 * Keeps the caller's array rather than a copy, whatever its length.
	 */
	public void setIpAddress(byte[] ipAddress) {
		IpAddress = ipAddress;
	}

	public byte[] getSubnetMask() {
		return SubnetMask;
	}

	public void setSubnetMask(byte[] subnetMask) {
		SubnetMask = subnetMask;
	}

	public byte[] getGateway() {
		return Gateway;
	}

	public void setGateway(byte[] gateway) {
		Gateway = gateway;
	}

	public byte[] getDns1() {
		return Dns1;
	}

	public void setDns1(byte[] dns1) {
		Dns1 = dns1;
	}

	public byte[] getDns2() {
		return Dns2;
	}

	public void setDns2(byte[] dns2) {
		Dns2 = dns2;
	}

	public int getUpnp() {
		return Upnp;
	}

	public void setUpnp(int upnp) {
		Upnp = upnp;
	}
}
