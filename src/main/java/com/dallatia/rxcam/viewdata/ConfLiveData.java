/*
 * A Serializable holder for one channel's live settings: the name bytes, a position, a preview
 * value, and the preview and record time settings. Values are stored as given with no checks.
 */
package com.dallatia.rxcam.viewdata;

import java.io.Serializable;

public class ConfLiveData implements Serializable {
	
	private static final long serialVersionUID = 1234567890L;
	
	private byte[] channelName;
	
	private int position;
	
	private int preview;
	
	private int previewTimeSet;
	
	private int recordTimeSet;
	
	
	public byte[] getChannelName() {
		return channelName;
	}

	/**
	 * Keeps the caller's array rather than a copy, so later writes to that array show through
	 * getChannelName.
	 */
	public void setChannelName(byte[] channelName) {
		this.channelName = channelName;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getPreview() {
		return preview;
	}

	public void setPreview(int preview) {
		this.preview = preview;
	}

	public int getPreviewTimeSet() {
		return previewTimeSet;
	}

	public void setPreviewTimeSet(int previewTimeSet) {
		this.previewTimeSet = previewTimeSet;
	}

	public int getRecordTimeSet() {
		return recordTimeSet;
	}

	public void setRecordTimeSet(int recordTimeSet) {
		this.recordTimeSet = recordTimeSet;
	}
}
