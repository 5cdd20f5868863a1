/*
 * Keeps a list of DataObserver callbacks and forwards view data and view info updates to each one
 * in registration order. Registration and removal lock the list; the two notify loops read it
 * without taking that lock.
 */
package com.dallatia.rxcam.util;

import java.util.ArrayList;
import java.util.List;

public class DataObservable {
	List<DataObserver> observerList;
	
	public DataObservable() {
		observerList = new ArrayList<DataObserver>();
	}
	/**
	 * Null observers and observers already in the list are ignored.
	 */
	public void registerObserver(DataObserver server) {
		if (server == null) {
			return;
		}
		
		synchronized (observerList) {
			if (!observerList.contains(server)) {
				observerList.add(server);
			}
		}
	}
	
	public void unRegisterObserver(DataObserver server) {
		if (server == null) {
			return;
		}
		int index = -1;
		synchronized (observerList) {
			index = observerList.indexOf(server);
			if (index != -1) {
				observerList.remove(index);
			}
		}	
	}
	
	/**
	 * The size is read once. The inner index check stops the loop from reading past the end if
	 * observers are removed while it runs. Observers added meanwhile are not called until the next
	 * notification.
	 */
	public void notifyViewData(int dvrId,int channel, long flag) {
		int size = observerList.size();
		for (int i = 0; i < size; i++) {
			if (i < observerList.size()) {
				DataObserver ob = observerList.get(i);
				ob.viewUpdate(dvrId, channel, flag);
			}
			
		}		
	}
	
	public void notifyViewInfo(int info, int info1, int info2, int dvrId,int channel, long flag) {
		int size = observerList.size();
		for (int i = 0; i < size; i++) {
			if (i < observerList.size()) {
				DataObserver ob = observerList.get(i);
				ob.viewInfoUpdate(info, info1, info2, dvrId, channel, flag);
			}
			
		}		
	}
}
