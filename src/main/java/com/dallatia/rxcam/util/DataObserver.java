/*
 * Callbacks that DataObservable invokes with a view's dvr id, channel and flag.
 */
package com.dallatia.rxcam.util;

public interface DataObserver {
	void viewUpdate(int dvrId,int channel, long flag);
	void viewInfoUpdate(int info, int info1, int info2, int dvrId,int channel, long flag);
}
