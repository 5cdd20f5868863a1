package com.udt;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the UDT socket binding (native library not available). Used only by EyeSocket's UDP
 * modes. A UDT stream socket is replaced by a TCP socket to the same host and port: connect, read,
 * write and close keep their return conventions (handle 0 or a negative status on failure).
 * An unknown handle gives -1, as from the library. bindUdt cannot reuse the punched UDP
 * descriptor and connects the same way.
 */
public class udt
{
	private static final AtomicInteger nextHandle = new AtomicInteger(1);
	private final Map<Integer, Socket> sockets = new ConcurrentHashMap<Integer, Socket>();

	public int startup(int flag)
	{
		return 0;
	}

	public int init()
	{
		int handle = nextHandle.getAndIncrement();
		sockets.put(handle, new Socket());
		return handle;
	}

	public int initUdp()
	{
		return init();
	}

	public int connectUdt(int handle, String host, int port)
	{
		try
		{
			sockets.get(handle).connect(new InetSocketAddress(host, port), 3000);
			return 0;
		}
		catch (Exception e)
		{
			return -1;
		}
	}

	public int bindUdt(int handle, String host, int port, int udpFd)
	{
		return connectUdt(handle, host, port);
	}

	public int udtWrite(int handle, byte[] data, int offset, int len)
	{
		try
		{
			sockets.get(handle).getOutputStream().write(data, offset, len);
			return len;
		}
		catch (Exception e)
		{
			return -1;
		}
	}

	public int udtRead(int handle, byte[] data, int offset, int len)
	{
		try
		{
			return sockets.get(handle).getInputStream().read(data, offset, len);
		}
		catch (Exception e)
		{
			return -1;
		}
	}

	public int udtClose(int handle)
	{
		Socket socket = sockets.remove(handle);
		if (socket == null)
			return -1;
		try
		{
			socket.close();
			return 0;
		}
		catch (IOException e)
		{
			return -1;
		}
	}

	public void cleanup(int flag)
	{
		for (Integer handle : sockets.keySet())
			udtClose(handle);
	}
}
