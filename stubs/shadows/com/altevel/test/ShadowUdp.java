package com.altevel.test;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in for libudp_test, the native side of udp (not available): real UDP over
 * java.net.DatagramSocket, with descriptors numbered here; -1 on failure or timeout.
 */
@Implements(udp.class)
public class ShadowUdp
{
	private static final Map<Integer, DatagramSocket> sockets = new ConcurrentHashMap<Integer, DatagramSocket>();
	private static final AtomicInteger nextFd = new AtomicInteger(3);

	/** nothing to start or stop: the JDK's sockets need no library setup */
	@Implementation
	protected void SockInit()
	{
	}

	@Implementation
	protected void SockExit()
	{
	}

	@Implementation
	protected int UdpOpen()
	{
		try
		{
			int fd = nextFd.getAndIncrement();
			sockets.put(fd, new DatagramSocket());
			return fd;
		}
		catch (Exception e)
		{
			return -1;
		}
	}

	@Implementation
	protected void UdpClose(int sockFd)
	{
		DatagramSocket socket = sockets.remove(sockFd);
		if (socket != null)
			socket.close();
	}

	@Implementation
	protected int UdpSendto(int sockFd, String lpDstIp, int nDstPort, byte[] pBuff, int nLen)
	{
		try
		{
			sockets.get(sockFd).send(new DatagramPacket(pBuff, nLen, InetAddress.getByName(lpDstIp), nDstPort));
			return nLen;
		}
		catch (Exception e)
		{
			return -1;
		}
	}

	/** Takes the first datagram from any sender within msec and reports that sender in recvOut. */
	@Implementation
	protected int UdpRecvfromTimeOut(int sockFd, String lpSrcIp, int nSrcPort, byte[] pBuff, int nLen, int msec,
			udp.recvAddress recvOut)
	{
		try
		{
			DatagramSocket socket = sockets.get(sockFd);
			socket.setSoTimeout(msec);
			DatagramPacket packet = new DatagramPacket(pBuff, nLen);
			socket.receive(packet);
			recvOut.host = packet.getAddress().getHostAddress();
			recvOut.port = packet.getPort();
			return packet.getLength();
		}
		catch (Exception e)
		{
			return -1;
		}
	}
}
