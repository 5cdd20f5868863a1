/*
 * Turns live-preview notifications into messages on the Handler given at construction, so the UI
 * thread can react. viewUpdate posts what 109 for every update. viewInfoUpdate maps preview
 * states, those with infoType 1, to what values 13 through 21. Both also call the base class,
 * whose callbacks do nothing.
 */
package com.dallatia.rxcam.mediamanager;

import android.os.Handler;
import android.os.Message;

import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.viewdata.PlayVideoData;

public class LiveVideoViewerManager extends VideoViewerManager {

    private final static String TAG = LiveVideoViewerManager.class.getSimpleName();

    private Handler mHandler;

    public LiveVideoViewerManager(Handler mHandler) {
        super();
        this.mHandler = mHandler;
    }

    @Override
    public void viewUpdate(int updataType, int subType, long flag) {
        if (mHandler != null) {
            Message message = mHandler.obtainMessage();
            message.what = 109;
            // Here the first PlayVideoData value is the update type, whereas preview messages
            // carry dvrId in that place.
            message.obj = new PlayVideoData(updataType, subType, flag);
            mHandler.sendMessage(message);
        }

        super.viewUpdate(updataType, subType, flag);
    }

    @Override
    public void viewInfoUpdate(int infoType, int infoValue, int reserve, int dvrId, int subtype, long flag) {
        super.viewInfoUpdate(infoType, infoValue, reserve, dvrId, subtype, flag);

        // preview action
        if (infoType == 1) {
            processPreviewAction(infoType, infoValue, reserve, dvrId, subtype, flag);
        }
    }

    private void processPreviewAction(int infoType, int infoValue, int reserve, int dvrId, int subtype, long flag) {
        // 预览动作处理
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            // Each PlayInfo preview state gets its own what code; for example,
            // NetMsgPreviewOpenStreamSuccess becomes 15 and NetMsgPreviewDevOffLine becomes 18.
            if (infoValue == PlayInfo.NetMsgPreviewWaitLogin.getValue()) {
                msg.what = 13;
            } else if (infoValue == PlayInfo.NetMsgPreviewOpenStream.getValue()) {
                msg.what = 14;
            } else if (infoValue == PlayInfo.NetMsgPreviewOpenStreamSuccess.getValue()) {
                msg.what = 15;
            } else if (infoValue == PlayInfo.NetMsgPreviewOpenStreamFail.getValue()) {
                msg.what = 16;
            } else if (infoValue == PlayInfo.NetMsgPreviewStreamClosed.getValue()) {
                msg.what = 17;
            } else if (infoValue == PlayInfo.NetMsgPreviewDevOffLine.getValue()) {
                // 设备离线
                msg.what = 18;
            } else if (infoValue == PlayInfo.NetMsgPreviewDevOnLine.getValue()) {
                // 设备在线
                msg.what = 19;
            } else if (infoValue == PlayInfo.NetMsgPreviewCloseVideo.getValue()) {
                msg.what = 20;
            } else if (infoValue == PlayInfo.NetMsgPreviewMaxPrevNumErr.getValue()) {
                msg.what = 21;
            }

            // An infoValue that matches no branch is still sent, with the what value the obtained
            // message starts with, which is 0.
            msg.obj = new PlayVideoData(dvrId, subtype, flag);
            mHandler.sendMessage(msg);
        }
    }

}
