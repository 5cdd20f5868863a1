package com.dallatia.rxcam.timebar;

/**
 * One recorded range of a day: its record type and its start and end. The range is given both
 * as clock times and as seconds since midnight; the time bar reads the seconds.
 */
public class VideoHourOfDayInfo {

	private int type;

	private int startSeconds;

	private int endSeconds;

	/**
	 * Only the type and the seconds are kept; e.g. a start of 01:30:00 is 5400 seconds.
	 */
	public VideoHourOfDayInfo(int type, int startHour, int startMin, int startSec, int endHour,
			int endMin, int endSec, int startSeconds, int endSeconds) {
		this.type = type;
		this.startSeconds = startSeconds;
		this.endSeconds = endSeconds;
	}

	public int getType() {
		return type;
	}

	public int getStartSeconds() {
		return startSeconds;
	}

	public int getEndSeconds() {
		return endSeconds;
	}
}
