/*
 * Listener that SCDevice registers with MobileAPI, receiving update and viewUpdate calls tagged
 * with a connection id.
 */
package com.dallatia.rxcam.network;

public interface DataReceiverInterface {
	public void update(int userId, int type, int len, int line, int status, long connectionId);
	public void viewUpdate(int len, int line, long connectionId);

}
