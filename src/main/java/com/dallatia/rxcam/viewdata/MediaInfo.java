package com.dallatia.rxcam.viewdata;

/**
 * A saved picture or recording of a channel. The lists read its device, channel and picture.
 */
public class MediaInfo {

	private String deviceName;

	private int channel;

	private String imageName;

	/**
	 * The lists read back only the device name, channel and image name given here.
	 */
	public MediaInfo(String deviceName, int channel, String mediaName, String imageName, String videoName) {
		this.deviceName = deviceName;
		this.channel = channel;
		this.imageName = imageName;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public int getChannel() {
		return channel;
	}

	public String getImageName() {
		return imageName;
	}
}
