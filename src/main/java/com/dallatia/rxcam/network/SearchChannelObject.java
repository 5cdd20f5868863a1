/*
 * Result of a day search for one device channel, holding a list of time entries.
 */
package com.dallatia.rxcam.network;

import java.util.ArrayList;

public class SearchChannelObject {
	public ArrayList<TimeInfo> times;
	public int type = 0;
	public int dvrId = 0;
	public int channel = 0;
}
