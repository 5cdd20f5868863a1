/*
 * A Serializable pair of preview and record time settings, stored as plain ints with no range
 * checks; each reads 0 until set.
 */
package com.dallatia.rxcam.viewdata;

import java.io.Serializable;

public class ConfLiveOsdSetData implements Serializable {
	
	private static final long serialVersionUID = 1234567890L;
	
	/** 预览时间*/
	private int previewTimeSet;
	
	/** 录像时间*/
	private int recordTimeSet;
	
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
