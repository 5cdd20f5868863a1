/*
 * Declares native UDP socket calls bound from the udp_test library. The Java overloads wrap them:
 * one keeps the opened socket handle in sockFd, and one copies the sender's address out of an
 * inner holder into the caller's object.
 */
package com.altevel.test;

public class udp 
{
	private int sockFd;
	
	public class recvAddress
	{
		protected String host;
		protected int port;
		
		public String getHost()
		{
			return host;
		}
		
		public int getPort()
		{
			return port;
		}
	}
	
	public native void SockInit();
	
	public native void SockExit();
	
	public native int UdpOpen();
	
	public native int UdpOpenAndBind(int port);
	
	public native void UdpClose(int sockFd);
	
	public native int UdpRecvfrom(int sockFd, String lpSrcIp, int nSrcPort, byte[] pBuff, int nLen);
	
	public native int UdpSendto(int sockFd, String lpDstIp, int nDstPort, byte[] pBuff, int nLen);
	
	public native int UdpRecvfromTimeOut(int sockFd, String lpSrcIp, int nSrcPort, byte[] pBuff, int nLen, int msec, recvAddress recvOut);
	
	/**
	 * Stores the native handle in sockFd before returning it. The type argument is not read.
	 */
	public int UdpOpen(int type)
	{
		sockFd = UdpOpen();
		return sockFd;
	}
	
	public int UdpRecvfromTimeOut(int fd, String lpSrcIp, int nSrcPort, byte[] pBuff, int nLen, int msec, recvAddressOut recvOut, int type)
	{
		int ret = -1;
		// The native receive fills recvAddr's host and port, and those values are then handed to
		// recvOut through setInfo.
		recvAddress recvAddr = new recvAddress();
		ret = UdpRecvfromTimeOut(fd, lpSrcIp, nSrcPort, pBuff, nLen, msec, recvAddr);
		recvOut.setInfo(recvAddr.getHost(), recvAddr.getPort());
		return ret;
	}

	static 
	{
		// Runs once when the class is initialized, so the native methods are bound before any
		// instance call.
		System.loadLibrary("udp_test");
	}
}
