/*
 * One time value paired with a flag, both defaulting to zero.
 */
package com.dallatia.rxcam.network;

public class TimeInfo {
	public int time = 0;
	public int flag = 0;
}
