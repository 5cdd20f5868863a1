/*
 * A Serializable holder for sub stream settings: a sub video value, frame rate, bitrate and audio.
 * Each is a plain int stored without checks, and each reads 0 until set.
 */
package com.dallatia.rxcam.viewdata;

import java.io.Serializable;

public class ConfSubStreamData implements Serializable {
	
	private static final long serialVersionUID = 1234567890L;
	
	private int subVideo;/* 子流打开 */
	
	private int subFps;/* 子fps */
	
	private int subBitrate;/* 子码率 */
	
	private int subAudio;/* 子音频 */
		
	
	public int getSubVideo() {
		return subVideo;
	}

	public void setSubVideo(int subVideo) {
		this.subVideo = subVideo;
	}

	public int getSubFps() {
		return subFps;
	}

	public void setSubFps(int subFps) {
		this.subFps = subFps;
	}

	public int getSubBitrate() {
		return subBitrate;
	}

	public void setSubBitrate(int subBitrate) {
		this.subBitrate = subBitrate;
	}

	public int getSubAudio() {
		return subAudio;
	}

	public void setSubAudio(int subAudio) {
		this.subAudio = subAudio;
	}	
}
