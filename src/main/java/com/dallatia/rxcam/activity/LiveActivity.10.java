package com.dallatia.rxcam.activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.dallatia.rxcam.customwidget.ModePopupWindow;
import com.dallatia.rxcam.customwidget.ResideMenu;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.CrashHandler;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.quasalin.R;

import java.lang.ref.WeakReference;

public class LiveActivity extends AppBaseFragment {

    private SCDevice scDevice;

    /**
     * 分屏模式
     */
    private int showViews;

    private boolean isFullScreen;

    public static boolean isOnLive = false;

    private ModePopupWindow mModePopupWindow;

    private PlayTypePopupWindow mPlayTypePopupWindow;

    private RelativeLayout liveViewMenu_land;

    private ResideMenu resideMenu;

    /**
     * Handles UI messages on the thread whose Looper it was created with. It holds the activity
     * only through a WeakReference, so queued messages do not keep a finished screen alive; a
     * cleared reference is logged and the message is dropped.
     */
    static class ProcessHandler extends Handler {
        WeakReference<LiveActivity> mWeakReference;

        public ProcessHandler(LiveActivity liveActivity) {
            mWeakReference = new WeakReference<>(liveActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mWeakReference != null) {
                LiveActivity mLiveActivity = mWeakReference.get();
                // The activity has been collected while messages were still queued, so nothing may
                // be touched; the event is only written to the crash log.
                if (mLiveActivity == null) {
                    CrashHandler.saveCrashInfo2File("LiveActivity-888");
                    return;
                }
                Bundle updataData = msg.getData();

                switch (msg.what) {
                    case 101:
                        // In full screen the mode is always reapplied, while in split view the
                        // refresh is skipped when arg1 already equals the current showViews count.
                        if (mLiveActivity.isFullScreen) {
                            mLiveActivity.selectedModeAndRefreshViewsInFullScreen(msg.arg1, true);
                        } else if (mLiveActivity.showViews != msg.arg1) {
                            mLiveActivity.selectedModeAndRefreshViews(msg.arg1, false);
                        }
                        break;
                    case 119:
                        mLiveActivity.showNextOrPreViewPager(true);
                        break;
                    case 120:
                        mLiveActivity.showNextOrPreViewPager(false);
                        break;
                    case 128:
                        // The failing view index comes in the Bundle, not in arg1; a negative
                        // index means no view is bound, so neither the toast nor the stop happens.
                        int view = updataData.getInt("view");
                        if (view >= 0) {
                            mLiveActivity.showToast(R.string.connect_fail);
                            mLiveActivity.stopLivePlay(view, true);
                        }
                        break;
                    case 129:
                        mLiveActivity.startRelayTimerTask(msg.arg1);
                        break;
                    case 105:
                        mLiveActivity.removeLiveAnimAndView(msg.arg1, 0);
                        break;
                    case 15:
                        PlayVideoData playVideoData = (PlayVideoData) msg.obj;
                        if (playVideoData != null) {
                            mLiveActivity.processPlayVideoViewSuccessful(playVideoData);
                        }
                        break;
                    case 109:
                        playVideoData = (PlayVideoData) msg.obj;
                        if (playVideoData != null) {
                            mLiveActivity.startRender(playVideoData);
                        }
                        break;
                    case 16:
                        playVideoData = (PlayVideoData) msg.obj;
                        if (playVideoData != null) {
                            // The stopped stream is named by device id, channel and flag, and the
                            // matching view is looked up; a negative result means it is no longer
                            // shown, so nothing is stopped.
                            int renderView = mLiveActivity.getRenderView(playVideoData.getDvrId(), playVideoData.getChannel(), playVideoData.getFlag());
                            if (renderView >= 0) {
                                mLiveActivity.stopLivePlay(renderView, true);
                            }
                        }
                        break;
                    case 127:
                        view = updataData.getInt("view");
                        mLiveActivity.setChannelMsg(view);
                        break;
                    case 106:
                        mLiveActivity.showToast(R.string.authority_limited);
                        break;
                    case 107:
                        mLiveActivity.showToast(R.string.channel_authority_limited);
                        break;
                    case 132:
                        mLiveActivity.showToast(R.string.favorite_add);
                        break;
                    case 149:
                        mLiveActivity.showToast(R.string.favorite_del);
                        break;
                    case 151:
                        // Refreshes only while the static isOnLive flag is set and the side menu
                        // exists, passing whether that menu is open.
                        if (isOnLive && mLiveActivity.resideMenu != null) {
                            mLiveActivity.refreshAllVideoView(mLiveActivity.resideMenu.isOpened());
                        }
                        break;
                    case 125:
                        // All streams of the device are stopped before logout, so no view keeps
                        // playing from a logged-out device. Stopping runs even when arg1 is
                        // negative, but logout only runs for arg1 of zero or more.
                        mLiveActivity.stopAllPlayByDvrId(msg.arg1);
                        if (msg.arg1 > -1) {
                            mLiveActivity.scDevice.logoutDevice(msg.arg1);
                        }
                        break;
                    case 108:
                        if (updataData != null) {
                            String ddnsid = updataData.getString("ddnsid");
                            // A null or empty ddnsid would match no device, so both the stop and
                            // the relay timer cancel are skipped.
                            if (ddnsid != null && !ddnsid.equals("")) {
                                mLiveActivity.stopLivePlay(ddnsid);
                                mLiveActivity.stopRelayTimerTask(ddnsid);
                            }
                        }
                        break;
                    case 150:
                        mLiveActivity.stopPrePlayCurrVideoByScrollFullView(msg.arg1, msg.arg2);
                        break;
                    case 124:
                        // Popups are dismissed before their landscape menu is hidden, so none
                        // stays on screen after its anchor is gone; nothing happens if the menu is
                        // not shown.
                        if (mLiveActivity.liveViewMenu_land != null && mLiveActivity.liveViewMenu_land.isShown()) {
                            if (mLiveActivity.mPlayTypePopupWindow != null) {
                                mLiveActivity.mPlayTypePopupWindow.dismiss();
                            }
                            if (mLiveActivity.mModePopupWindow != null) {
                                mLiveActivity.mModePopupWindow.dismiss();
                            }
                            mLiveActivity.liveViewMenu_land.setVisibility(View.GONE);
                        }
                        break;
                    case 501:
                        mLiveActivity.showToast(R.string.snapshot_done);
                        break;
                    case 112:
                        mLiveActivity.dir_up(msg.arg1);
                        break;
                    case 113:
                        mLiveActivity.dir_down(msg.arg1);
                        break;
                    case 114:
                        mLiveActivity.dir_left(msg.arg1);
                        break;
                    case 115:
                        mLiveActivity.dir_right(msg.arg1);
                        break;
                    case 10004:
                        // arg1 picks the type of msg.obj: 0 means a LinearLayout whose first child
                        // must be an ImageView, otherwise an ImageView whose new image resource id
                        // is in arg2. A wrong type here throws a ClassCastException.
                        if (msg.arg1 == 0) {
                            LinearLayout linearLayout = (LinearLayout) msg.obj;
                            linearLayout.setClickable(true);
                            ImageView imageView = (ImageView) linearLayout.getChildAt(0);
                            linearLayout.setBackgroundResource(R.drawable.imagebutton);
                            imageView.setVisibility(View.VISIBLE);
                        } else {
                            ImageView imageView = (ImageView) msg.obj;
                            imageView.setBackgroundResource(R.drawable.imagebutton);
                            imageView.setImageResource(msg.arg2);
                        }
                        break;
                    case 123:
                        // Live state is restored first, then selection backgrounds are painted
                        // over the restored views.
                        mLiveActivity.restoreLiveStatus();
                        mLiveActivity.setSelectedVideoViewsBGColor();
                        break;
                    case 2002:
                        if (mLiveActivity.resideMenu != null) {
                            mLiveActivity.resideMenu.openMenu(R.drawable.menu_live);
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // The handler was built without a reference holder, so the message cannot reach
                // any activity and is only logged.
                CrashHandler.saveCrashInfo2File("LiveActivity-889");
            }
        }
    }

    /**
     * 记录位置和对应的 ImageView
     */
    class RecordData {
        public int position = -1;
        public ImageView imageView;

        public RecordData(ImageView imageView) {
            this.imageView = imageView;
        }
    }

}
