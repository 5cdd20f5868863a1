/*
 * Process-wide singleton that receives network callbacks and passes them to registered observers
 * through one shared DataObservable. View callbacks go straight through. Info callbacks of the
 * crash-report type first write their data value to a crash file and are then forwarded like any
 * other.
 */
package com.dallatia.rxcam.customwidget;

import com.dallatia.rxcam.network.DataReceiverInterface;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.util.CrashHandler;
import com.dallatia.rxcam.util.DataObservable;
import com.dallatia.rxcam.util.DataObserver;

public class DataUpdater implements DataReceiverInterface {

    private static final String TAG = DataUpdater.class.getSimpleName();

    private static DataUpdater dataUpdater = null;

    private DataObservable observable = null;
    /**
     * Synchronized so that concurrent first calls still create only one instance and one
     * observable.
     */
    public static synchronized DataUpdater getInstance()
    {
        if(dataUpdater==null){
            dataUpdater = new DataUpdater();
        }
        return dataUpdater;
    }

    private DataUpdater() {
        observable = new DataObservable();
    }


    public void registerObserver(DataObserver ob)
    {
        observable.registerObserver(ob);
    }

    public void unRegisterObserver(DataObserver ob)
    {
        observable.unRegisterObserver(ob);
    }

    @Override
    public void viewUpdate(int dvrId, int channel, long flag)
    {
        observable.notifyViewData(dvrId, channel, flag);
    }

    @Override
    public void update(int type, int data, int reserve, int dvrId, int channel, long flag) {
        // The crash file is written before observers are notified, and the message is forwarded
        // whether or not it is a crash report.
        if(type == PlayInfo.NetMsgCrashReport.getValue()) {
        	CrashHandler.saveCrashInfo2File(String.valueOf(data));
        }
        observable.notifyViewInfo(type, data, reserve, dvrId, channel, flag);
    }
}
