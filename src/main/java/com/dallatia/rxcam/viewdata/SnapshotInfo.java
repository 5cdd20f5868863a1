package com.dallatia.rxcam.viewdata;

/**
 * One slot of a capture of all live views.
 */
public class SnapshotInfo {
	/**
	 * Plain public fields: a new slot has gotPic false and null names until they are set.
	 */
	public int dvrId;
	public int channel;
	public String devName;
	public String imagepath;
	/** true: the slot is to be captured */
	public boolean gotPic;
}
