/*
 * Base observer whose two callbacks do nothing, so subclasses override only what they need and
 * calling super has no effect. It also keeps the grid adapter passed to setVideoViewerAdapter.
 */
package com.dallatia.rxcam.mediamanager;

import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.util.DataObserver;

abstract public class VideoViewerManager implements DataObserver {

    protected static final int EXECUTE_TIME = 10 * 60 * 1000;

    protected DragGridViewAdapter dragAdapter;

    public void setVideoViewerAdapter(DragGridViewAdapter dragAdapter) {
        this.dragAdapter = dragAdapter;
    }

    @Override
    public void viewUpdate(int updataType, int subType, long flag) {
    }

    @Override
    public void viewInfoUpdate(int infoType, int infoValue, int reserve, int dvrId, int subtype, long flag) {
    }


}
