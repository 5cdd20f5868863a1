package com.sydefen.comm;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Properties;

/**
 * Stand-in for the tunnel's ID server (the first of GooHost's GSERVER_IP/GSERVER_PORT, from
 * assets/goohost.properties), which can't be had. Over TCP it takes the client's open-connection
 * request (GC_OPEN_CONN_REQUEST: the device id, 32 bytes) and answers GC_OPEN_CONN_RESPONSE
 * (80 bytes, low byte first): for the DVR stand-in's tunnelid (stubs/dvr.properties) result 0,
 * mode 0 (direct: the device is reached at its own address), the id, the DVR's address, a
 * connection number and the DVR's port; for any other id result 1 (no such device).
 */
public class IdServer {
	private static ServerSocket server;
	private static int connections;

	/** Starts the server (once) for the DVR of these settings. */
	public static synchronized void start(Properties dvr) {
		if (server != null)
			return;
		try {
			server = new ServerSocket(GooHost.GSERVER_PORT[0], 50, InetAddress.getByName(GooHost.GSERVER_IP[0]));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		Thread t = new Thread(() -> {
			while (true)
				try (Socket s = server.accept()) {
					answer(s, dvr);
				} catch (IOException e) {
				}
		}, "id-server");
		t.setDaemon(true);
		t.start();
	}

	private static void answer(Socket s, Properties dvr) throws IOException {
		byte[] request = new byte[SydeFenPack._GooPacketHeader.GetStructSize() + SydeFenPack._GooOpenConnRequest.GetStructSize()];
		new DataInputStream(s.getInputStream()).readFully(request);
		byte[] id = SydeFenPack.anlyData(request, (short) SydeFenPack.Define.GC_OPEN_CONN_REQUEST);
		if (id == null)
			return;
		boolean known = new String(id).trim().equals(dvr.getProperty("tunnelid"));
		SydeFenPack._GooPacketHeader header = new SydeFenPack._GooPacketHeader();
		header.msgType = (short) SydeFenPack.Define.GC_OPEN_CONN_RESPONSE;
		header.msgLength = (short) SydeFenPack._GooOpenConnResponse.GetStructSize();
		ByteBuffer reply = ByteBuffer.allocate(4 + header.msgLength).order(ByteOrder.LITTLE_ENDIAN)
				.put(header.serialize()).putInt(known ? 0 : 1).putInt(0).put(id)
				.put(Arrays.copyOf((known ? dvr.getProperty("address") : "").getBytes(), 32)).putInt(++connections)
				.putShort((short) (known ? Integer.parseInt(dvr.getProperty("port")) : 0)).putShort((short) 0);
		s.getOutputStream().write(reply.array());
	}
}
