package com.altevel.test;

import static org.junit.Assert.assertEquals;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class udpTest {

	/** the calls in SydeFenPack's terminal lookup / hole punch, against a peer on 127.0.0.1 */
	@Test
	public void exchangeReportsTheSender() throws Exception {
		DatagramSocket peer = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		udp udpTest = new udp();
		udpTest.SockInit();
		int sockFd = udpTest.UdpOpen(0);
		byte[] request = "punch".getBytes();
		assertEquals(request.length, udpTest.UdpSendto(sockFd, "127.0.0.1", peer.getLocalPort(), request, request.length));
		DatagramPacket got = new DatagramPacket(new byte[64], 64);
		peer.receive(got);
		assertEquals("punch", new String(got.getData(), 0, got.getLength()));
		peer.send(new DatagramPacket("ack".getBytes(), 3, got.getSocketAddress()));

		byte[] readData = new byte[1024];
		recvAddressOut recv = new recvAddressOut();
		assertEquals(3, udpTest.UdpRecvfromTimeOut(sockFd, "127.0.0.1", peer.getLocalPort(), readData, readData.length, 2000, recv, 0));
		assertEquals("ack", new String(readData, 0, 3));
		assertEquals("127.0.0.1", recv.getHost());
		assertEquals(peer.getLocalPort(), recv.getPort());
		// nothing more comes: a timeout gives -1, as SydeFenPack's recvLen > 0 check expects
		assertEquals(-1, udpTest.UdpRecvfromTimeOut(sockFd, "127.0.0.1", peer.getLocalPort(), readData, readData.length, 100, recv, 0));
		udpTest.UdpClose(sockFd);
		udpTest.SockExit();
		peer.close();
	}
}
