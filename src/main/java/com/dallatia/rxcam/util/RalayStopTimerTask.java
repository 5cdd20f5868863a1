/*
 * A TimerTask that carries a DDNS id string; run has an empty body, and TimerTaskManager finds and
 * cancels instances by that id.
 */
package com.dallatia.rxcam.util;

import java.util.TimerTask;

public class RalayStopTimerTask extends TimerTask {

	private String ddnsid;

	public RalayStopTimerTask (String ddnsid) {
		this.ddnsid = ddnsid;
	}
	
	public String getDdnsid() {
		return ddnsid;
	}

	public void setDdnsid(String ddnsid) {
		this.ddnsid = ddnsid;
	}

	@Override
	public void run() {

	}
	
}
