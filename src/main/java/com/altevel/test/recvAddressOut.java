package com.altevel.test;

/**
 * The sender of a datagram received through udp.UdpRecvfromTimeOut.
 */
public class recvAddressOut 
{
	private String host;
	private int port;
	
	/**
	 * Until setInfo is called, host is null and port is 0; each call sets both together.
	 */
	public void setInfo(String host, int port)
	{
		this.host = host;
		this.port = port;
	}
	
	public String getHost()
	{
		return host;
	}
	
	public int getPort()
	{
		return port;
	}
}
