package com.lorbemex.suv.push.net;

/**
 * Callbacks are made on the socket's reader thread, not the caller's.
 */
public interface SocketListener {
	/**
	 * Passed to OnClose to say why the connection ended.
	 */
	enum SockError {
		CONNECT_REFUSED,// connection was refused for some reason
		CONNECT_TIMEOUT,// connect timeout
		DATA_TIMEOUT, // read data timeout
		UNKNOWN_HOST, // can't resolve host
		SOCK_RESET, // some reason reset sock
		UNKOWN_ERR, // some one error
		SECURITY_ERR, // not allow connect
	}

	/**
	 * receive data callback
	 */
	int OnRecv(byte[] data, int len);

	/**
	 * connection was down
	 */
	int OnClose(SockError error);

	/**
	 * connection was established
	 */
	int OnConnect();
}
