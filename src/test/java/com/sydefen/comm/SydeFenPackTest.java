package com.sydefen.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.video.h264.GlobalUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import syririo.device.EyeDeviceInfo;

@RunWith(RobolectricTestRunner.class)
public class SydeFenPackTest {

	/** a lock left held would block the next lookup for good */
	@Rule
	public final Timeout timeout = Timeout.seconds(20);

	private DatagramSocket terminal;
	private final EyeDeviceInfo device = new EyeDeviceInfo();

	@Before
	public void startTerminalServer() throws Exception {
		// Binds the first terminal server's address and port, where the lookup sends its request.
		// @After closes it so the next test can bind again.
		terminal = new DatagramSocket(GooHost.TERMINAL_PORT[0], InetAddress.getByName(GooHost.TERMINAL_ADDRESS[0]));
		// Must match the id that answer() replies for; answerForAnotherDeviceFails relies on the
		// mismatch.
		device.setUID("DVR0001");
	}

	@After
	public void stopTerminalServer() {
		terminal.close();
	}

	/** The terminal server's side of one lookup: takes the request and answers it for replyId. */
	private FutureTask<DatagramPacket> answer(String replyId) {
		// Runs on its own thread because the lookup waits for this reply.
		FutureTask<DatagramPacket> task = new FutureTask<>(() -> {
			DatagramPacket request = new DatagramPacket(new byte[1024], 1024);
			terminal.receive(request);
			SydeFenPack._GooPacketHeader header = new SydeFenPack._GooPacketHeader();
			header.msgType = (short) SydeFenPack.Define.GCUDP_GET_T_ADDR_RES;
			// The puts below fill 32 + 3*16 + 4*2 = 88 bytes after the 4-byte header. If msgLength
			// is smaller, ByteBuffer throws BufferOverflowException.
			header.msgLength = (short) SydeFenPack._GooCUdpGetTermAddrRes.GetStructSize();
			// the asker's address as seen here, then the device's external and internal ones
			ByteBuffer reply = ByteBuffer.allocate(4 + header.msgLength).order(ByteOrder.LITTLE_ENDIAN)
					.put(header.serialize()).put(Arrays.copyOf(replyId.getBytes(), 32))
					.put(Arrays.copyOf(request.getAddress().getHostAddress().getBytes(), 16))
					.put(Arrays.copyOf("198.51.100.7".getBytes(), 16)).put(Arrays.copyOf("192.168.1.20".getBytes(), 16))
					.putShort((short) request.getPort()).putShort((short) 40000).putShort((short) 6000).putShort((short) 0);
			// The reply goes to the request's source port, so it reaches the lookup's socket.
			terminal.send(new DatagramPacket(reply.array(), reply.capacity(), request.getSocketAddress()));
			return request;
		});
		new Thread(task).start();
		return task;
	}

	@Test
	public void terminalServerGivesTheDevicesExternalAddress() throws Exception {
		FutureTask<DatagramPacket> server = answer("DVR0001");
		SydeFenPack pack = new SydeFenPack();
		assertEquals(SydeFenPack.NetMode.TERMINA_EXT, pack.GooCUdpGetTermAddr2(device));

		// get() rethrows any failure on the server thread, such as a receive error.
		DatagramPacket request = server.get();
		// The id arrives padded to its field; trim drops trailing NULs and spaces.
		byte[] asked = SydeFenPack.anlyData(request.getData(), (short) SydeFenPack.Define.GCUDP_GET_T_ADDR_REQ);
		assertEquals("DVR0001", new String(asked).trim());
		// This is the sender address the server saw, so it holds only while the terminal address
		// is a loopback one.
		assertEquals("127.0.0.1", device.getLocalextIp());
		assertEquals(request.getPort(), device.getLocalextPort());
		assertEquals("198.51.100.7", device.getPeerextIp());
		assertEquals(40000, device.getPeerextPort());
		assertEquals("192.168.1.20", device.getPeerintIp());
		assertEquals(6000, device.getPeerintUdpPort());
		// the socket and the lock stay held for the hole punch until the connection's last user goes
		EyeSocket user = new EyeSocket(device);
		pack.addConnect(user);
		pack.closePUNCHSocket2(user);
	}

	/** An answer about another device is not taken: nothing is set and the lock is free again. */
	@Test
	public void answerForAnotherDeviceFails() throws Exception {
		answer("DVR0002");
		assertEquals(SydeFenPack.NetMode.FAILMODE, new SydeFenPack().GooCUdpGetTermAddr2(device));
		assertNull(device.getPeerextIp());
		// Returns at once only if the failed lookup released the lock; otherwise the 20 s timeout
		// ends the test.
		GlobalUtil.lockAcquire();
		GlobalUtil.lockRelease();
	}
}
