/*
 * Holds RalayStopTimerTask objects so they can be found and cancelled by DDNS id, compared
 * ignoring case. getInstance lazily creates one shared instance under the class lock.
 */
package com.dallatia.rxcam.util;

import java.util.ArrayList;
import java.util.List;

public class TimerTaskManager {

	private static TimerTaskManager timerTaskManager = null;
	
	private List<RalayStopTimerTask> timerTaskList;
	
	
	
	public TimerTaskManager() {
		timerTaskList = new ArrayList<RalayStopTimerTask>();
		timerTaskList.clear();
	}


	public static synchronized TimerTaskManager getInstance() {
		if (timerTaskManager == null) {
			timerTaskManager = new TimerTaskManager();
		}
		return timerTaskManager;
	}
	
	
	/**
	 * Null and a task already in the list are skipped. TimerTask keeps Object equality, so only
	 * the same instance counts as a duplicate.
	 */
	public void insertTimerTask(RalayStopTimerTask timerTask) {
		if (timerTask != null && !timerTaskList.contains(timerTask)) {
			timerTaskList.add(timerTask);
		}
	}
	
	/**
	 * Cancels and removes every task whose id matches. A task with a null id never matches, while
	 * a null ddnsid throws NullPointerException once the list is non-empty.
	 */
	public void removeTimerTask(String ddnsid) {
		
		RalayStopTimerTask ralayStopTimerTask;
		int size = timerTaskList.size();
		for (int i = 0; i < size; i++) {
			ralayStopTimerTask = timerTaskList.get(i);
			if (ddnsid.equalsIgnoreCase(ralayStopTimerTask.getDdnsid())) {
				ralayStopTimerTask.cancel();
				timerTaskList.remove(i);
				// Stepping back lets the element that slid into slot i be checked; with ids [A, A,
				// B] and argument A, both A entries are removed.
				i--;
				size--;
			}
		}
	}
	
	
	/**
	 * Cancels each task before the list is emptied.
	 */
	public void clearTimerTask() {
		RalayStopTimerTask ralayStopTimerTask;
		for (int i = 0; i < timerTaskList.size(); i++) {
			ralayStopTimerTask = timerTaskList.get(i);
			ralayStopTimerTask.cancel();
		}
		timerTaskList.clear();
	}
	
	
	public boolean isTimerTaskExist(String ddnsid) {
		RalayStopTimerTask ralayStopTimerTask;
		int size = timerTaskList.size();
		for (int i = 0; i < size; i++) {
			ralayStopTimerTask = timerTaskList.get(i);
			if (ddnsid.equalsIgnoreCase(ralayStopTimerTask.getDdnsid())) {
				return true;
			}
		}
		return false;
	}
}
