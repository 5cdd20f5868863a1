/*
 * A Serializable holder for main stream settings: bitrate, frame rate and audio value. Setters
 * store values as given with no bounds, and a new instance reads 0 for each until set.
 */
package com.dallatia.rxcam.viewdata;

import java.io.Serializable;

public class ConfMainStreamData implements Serializable {
	
	private static final long serialVersionUID = 1234567890L;
	
	/** 主码率*/
	private int mainBitrate;
	
	/** 主fps*/
	private int mainFps;
	
	/** 主音频*/
	private int mainAudio;
	
	public int getMainBitrate() {
		return mainBitrate;
	}

	public void setMainBitrate(int mainBitrate) {
		this.mainBitrate = mainBitrate;
	}

	public int getMainFps() {
		return mainFps;
	}

	public void setMainFps(int mainFps) {
		this.mainFps = mainFps;
	}

	public int getMainAudio() {
		return mainAudio;
	}

	public void setMainAudio(int mainAudio) {
		this.mainAudio = mainAudio;
	}	
}
