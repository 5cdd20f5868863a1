package com.dallatia.rxcam.viewdata;

import java.util.ArrayList;
import java.util.List;

/**
 * A child row of the device lists: one channel of a device, or one day of its media.
 */
public class ChildInfo {

	private String deviceName;

	private String name;

	private int channel;

	/** 收藏状态 */
	private int favoriteFlag;

	/** true: the channel is playing */
	private boolean stop;

	/**
	 * Starts empty, never null; filled in place through getMediaInfoList.
	 */
	private List<MediaInfo> mediaInfoList = new ArrayList<MediaInfo>();

	/**
	 * imageName is not stored.
	 */
	public ChildInfo(String deviceName, String name, int channel, String imageName) {
		this.deviceName = deviceName;
		this.name = name;
		this.channel = channel;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getName() {
		return name;
	}

	public int getChannel() {
		return channel;
	}

	public void setFavoriteFlag(int favoriteFlag) {
		this.favoriteFlag = favoriteFlag;
	}

	public boolean isStop() {
		return stop;
	}

	public void setStop(boolean stop) {
		this.stop = stop;
	}

	public List<MediaInfo> getMediaInfoList() {
		return mediaInfoList;
	}
}
