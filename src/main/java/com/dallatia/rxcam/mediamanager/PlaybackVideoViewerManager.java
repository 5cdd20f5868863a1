/*
 * Turns record playback and record search notifications into messages on the Handler given at
 * construction. viewUpdate posts what 109 for every update. viewInfoUpdate sends playback states
 * with infoType 2 as what 22 through 28, day-search results as 219 and month-search results as
 * 217. Without a handler nothing is sent, and other infoType values are ignored.
 */
package com.dallatia.rxcam.mediamanager;

import android.os.Handler;
import android.os.Message;

import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.dallatia.rxcam.viewdata.SearchDeviceDaysData;

public class PlaybackVideoViewerManager extends VideoViewerManager {

    private final static String TAG = PlaybackVideoViewerManager.class.getSimpleName();

    private Handler mHandler;

    public PlaybackVideoViewerManager(Handler mHandler) {
        super();
        this.mHandler = mHandler;
    }

    @Override
    public void viewUpdate(int updataType, int subType, long flag) {
        if (mHandler != null) {
            Message message = mHandler.obtainMessage();
            message.what = 109;
            // The first PlayVideoData value here is the update type; playback and search messages
            // put dvrId in that place.
            message.obj = new PlayVideoData(updataType, subType, flag);
            mHandler.sendMessage(message);
        }

        super.viewUpdate(updataType, subType, flag);
    }

    @Override
    public void viewInfoUpdate(int infoType, int infoValue, int reserve, int dvrId, int subtype, long flag) {
        super.viewInfoUpdate(infoType, infoValue, reserve, dvrId, subtype, flag);

        if (infoType == 2) {
            // 处理回放动作信息
            processPlayRecordAction(infoType, infoValue, reserve, dvrId, subtype, flag);
        } else if (infoType == PlayInfo.NetMsgSearchDayDone.getValue()) {
            // 检索有录像的天
            processSearchDayRes(infoType, infoValue, reserve, dvrId, subtype, flag);
        } else if (infoType == PlayInfo.NetMsgSearchMonthDone.getValue()) {
            // 检索有录像的月
            if (mHandler != null) {
                Message msg = mHandler.obtainMessage();
                msg.what = 217;
                // The month result carries infoValue as its second field, unlike the other
                // messages, which send subtype there.
                msg.obj = new SearchDeviceDaysData(dvrId, infoValue, flag);
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * 处理检索有录像的天的响应数据
     */
    private void processSearchDayRes(int infoType, int infoValue, int reserve, int dvrId, int subtype, long flag) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = 219;
            msg.obj = new PlayVideoData(dvrId, subtype, flag);
            // Only this message uses arg1, carrying the reserve value; the other messages leave it
            // at 0.
            msg.arg1 = reserve;
            mHandler.sendMessage(msg);
        }
    }

    private void processPlayRecordAction(int infoType, int infoValue, int reserve, int dvrId, int subtype, long flag) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();

            // Each record playback state maps to its own code; for example, NetMsgRecordPlayNoData
            // becomes 23 and NetMsgRecordPlayMutexPlayback becomes 28.
            if (infoValue == PlayInfo.NetMsgRecordPlayClosed.getValue()) {
                msg.what = 22;
            } else if (infoValue == PlayInfo.NetMsgRecordPlayNoData.getValue()) {
                msg.what = 23;
            } else if (infoValue == PlayInfo.NetMsgRecordPlayWaitLogin.getValue()) {
                msg.what = 24;
            } else if (infoValue == PlayInfo.NetMsgRecordPlayOpenStream.getValue()) {
                msg.what = 25;
            } else if (infoValue == PlayInfo.NetMsgRecordPlayOpenStreamSuccess.getValue()) {
                msg.what = 26;
            } else if (infoValue == PlayInfo.NetMsgRecordPlayOpenStreamFail.getValue()) {
                msg.what = 27;
            } else if (infoValue == PlayInfo.NetMsgRecordPlayMutexPlayback.getValue()) {
                msg.what = 28;
            }

            // An unmatched infoValue is still sent, with the obtained message's starting what of
            // 0.
            msg.obj = new PlayVideoData(dvrId, subtype, flag);
            mHandler.sendMessage(msg);
        }
    }

}
