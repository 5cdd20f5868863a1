/*
 * TCP client for one fixed host and port. connect closes any earlier socket and starts a thread
 * that resolves the host and connects. That thread then hands each received chunk to the listener.
 * The loop stops on end of stream, a read error, or closeSocket clearing running. sendData writes
 * on the caller's thread. running, socket and listener are shared between that thread and the
 * reader.
 */
package com.lorbemex.suv.push.net;

import android.util.Log;

import com.lorbemex.suv.push.net.SocketListener.SockError;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class TCPSockTask {
	/**
	 * Connect timeout in milliseconds (20 s).
	 */
	static final int timeout_c = 20000;

	protected int timeout_d = 5000;
	private String destName;
	private int destPort;
	private volatile boolean running;
	private Socket socket;

	volatile SocketListener listener;

	public TCPSockTask(String name, int port) {
		destName = name;
		destPort = port;
		socket = null;
		running = false;
	}

	/**
	 * running is cleared first so the read loop stops. shutdownInput and close end a blocked read.
	 * OnClose fires only when a socket was present, so a second close reports nothing.
	 */
	private void closeSocket(SockError reason) {
		running = false;
		if (socket != null) {
			Log.e("closeSocket", "reason:" + reason);
			try {
                socket.shutdownInput();
                socket.close();
			} catch (Exception e) {

			}
			socket = null;
			if (listener != null)
				listener.OnClose(reason);
		}
	}

	public void close() {
		closeSocket(SockError.UNKOWN_ERR);
	}
	public void connect(final SocketListener l) {
		// Any earlier socket is closed with SOCK_RESET before the new one starts. A null listener
		// keeps the previous one.
		closeSocket(SockError.SOCK_RESET);
		if(l != null )
			listener = l;
		
		new Thread() {
			public void run() {
				final Socket sock = new Socket();
				// The socket is published before connecting so close() can end a connect still in
				// progress.
				socket = sock;
				try {
					InetAddress address = InetAddress.getByName(destName);
					InetSocketAddress sockaddr = new InetSocketAddress(address,
							destPort);
					// A timeout of 0 makes reads wait with no limit. TcpNoDelay sends small writes
					// at once.
					sock.setSoTimeout(0);
					sock.setTcpNoDelay(true);
					sock.connect(sockaddr, timeout_c);
				} catch (UnknownHostException e) {
					closeSocket(SockError.UNKNOWN_HOST);
				} catch (SocketTimeoutException e) {
					closeSocket(SockError.CONNECT_TIMEOUT);
				} catch (ConnectException e) {
					closeSocket(SockError.CONNECT_REFUSED);
				} catch (SocketException e) {
					closeSocket(SockError.UNKNOWN_HOST);
				} catch (IOException e) {
					closeSocket(SockError.UNKOWN_ERR);
					e.printStackTrace();
				}

				// A failed connect has already set socket to null through closeSocket, so no
				// reading starts.
				if (socket != null) {// now write some
					running = true;

					listener.OnConnect();
					final int BUFFER_SIZE = 1024;
					byte[] buffer = new byte[BUFFER_SIZE];
					while (running) {
						try {
							int len = sock.getInputStream().read(buffer, 0,
									BUFFER_SIZE);
							// A read into a non-empty buffer returns at least 1 byte, or -1 at end
							// of stream. -1 ends the loop.
							if (len >= 0) {
								// buffer is reused by the next read, so each chunk is copied into
								// an array of its exact length. For example, 300 bytes read gives
								// a 300-byte array.
								byte[] data = new byte[len];
								for (int i = 0; i < len; i++)
									data[i] = buffer[i];

								listener.OnRecv(data, len);
								
								if(data[0] < 32)
									Log.e("er", len+":"+data[0]);
							}
							else{
								Log.e("TCPSockTask", "read failed size:" + len);
								break;
							}
						}
						catch (SocketTimeoutException e) {
							Log.e("TCPSockTask", "SocketTimeoutException");
							readTimeout();
						}
						catch (IOException e) {
							e.printStackTrace();
							Log.e("TCPSockTask", e.getMessage());
							break;
						}
					}
					// Reached on end of stream, read error or close(); reports SOCK_RESET only if
					// the socket was not already closed or replaced by a newer connection.
					if (socket == sock)
						closeSocket(SockError.SOCK_RESET);
				}
			}
		}.start();
	}
	/**
	 * True only from the start of OnConnect until a close.
	 */
	public boolean isConnected() {
		return running && socket != null;
	}


	protected void readTimeout() { }
	/**
	 * When not running, a full connect starts. Otherwise only the listener is swapped and the
	 * socket is kept.
	 */
	public void reconnect(SocketListener l) {
		if (!running) {
			connect(l);
		}
        else
			listener = l;
	}

	/**
	 * The string is sent as UTF-8 bytes. The result is false when encoding or sending fails.
	 */
	public boolean sendData(String buffer) {
		boolean rc = false;
		byte[] data;
		try {
			data = buffer.getBytes("UTF-8");
			rc = sendData(data, data.length);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rc;
	}
	/**
	 * Returns false without writing when not running or when len is 0. A write IOException closes
	 * the socket, and the listener gets UNKOWN_ERR.
	 */
	public boolean sendData(byte[] buffer, int len) {
		boolean rc = false;
		if (!running || len == 0) {

		}
        else{
			try {
				if (socket == null || socket.isOutputShutdown()
						|| !socket.isConnected()) {
					Log.e("send", "isOutputShutdown");
				}
                else{
					OutputStream out = socket.getOutputStream();
					out.write(buffer, 0, len);
					out.flush();
					Log.e("send", "send data="+len);
					rc = true;
				}
			} catch (IOException e) {
				e.printStackTrace();
				close();
			}
		}
		return rc;
	}
}
