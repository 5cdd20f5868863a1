package com.dallatia.rxcam.timebar;

import java.util.Calendar;

/**
 * The dates a time bar spans and the one selected on it.
 */
public class DateInfo {

	private Calendar mStartDate;

	private Calendar mSelectDate;

	private Calendar mEndDate;

	/**
	 * The getters hand out the held Calendar objects, so changing one changes this object.
	 */
	public Calendar getmStartDate() {
		return mStartDate;
	}

	public Calendar getmSelectDate() {
		return mSelectDate;
	}

	public Calendar getmEndDate() {
		return mEndDate;
	}
}
