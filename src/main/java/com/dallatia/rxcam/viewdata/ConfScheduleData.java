/*
 * A Serializable holder for three hourly recording schedules, one Integer list each for normal,
 * motion and alarm recording.
 */
package com.dallatia.rxcam.viewdata;

import java.io.Serializable;
import java.util.ArrayList;

public class ConfScheduleData implements Serializable {
	
	private static final long serialVersionUID = 1234567890L;
	
	/** 定时 常规录像*/
	private ArrayList<Integer> normalHourList;
	
	/** 定时 动体录像*/
	private ArrayList<Integer> motionHourList;
	
	/** 定时 报警录像*/
	private ArrayList<Integer> alarmHourList;
	
	
	public ArrayList<Integer> getNormalHourList() {
		return normalHourList;
	}

	/**
	 * Stores the given list itself, not a copy. Each of the three lists is null until its setter
	 * runs.
	 */
	public void setNormalHourList(ArrayList<Integer> normalHourList) {
		this.normalHourList = normalHourList;
	}

	public ArrayList<Integer> getMotionHourList() {
		return motionHourList;
	}

	public void setMotionHourList(ArrayList<Integer> motionHourList) {
		this.motionHourList = motionHourList;
	}

	public ArrayList<Integer> getAlarmHourList() {
		return alarmHourList;
	}

	public void setAlarmHourList(ArrayList<Integer> alarmHourList) {
		this.alarmHourList = alarmHourList;
	}	
}
