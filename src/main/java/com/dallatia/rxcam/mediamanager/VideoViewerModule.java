/*
 * Builds 36 VideoViewerLayout instances on the first getInstance call and hands the same array to
 * every caller. The first caller's Context is kept for all later ones.
 */
package com.dallatia.rxcam.mediamanager;

import android.content.Context;

import com.dallatia.rxcam.customwidget.VideoViewerLayout;

public class VideoViewerModule {

    private static VideoViewerModule videoViewerManager = null;
    private Context context = null;

    private VideoViewerLayout[] videoViewerLayouts = new VideoViewerLayout[36];

    private VideoViewerModule(Context context) {
        this.context = context;
        initVideoViews();
    }

    public static synchronized VideoViewerModule getInstance(Context context) {
        if (videoViewerManager == null) {
            videoViewerManager = new VideoViewerModule(context);
        }

        return videoViewerManager;
    }

    public void initVideoViews() {
        // Each slot gets a new layout whose plus button is tagged with its index, 0 to 35, so code
        // handling the button can read back its slot. Calling this again replaces every layout.
        for (int i = 0; i < 36; i++) {
            // 初始化每个VideoViewerLayout
            videoViewerLayouts[i] = new VideoViewerLayout(context);

            // 给添加按钮设置索引标签
            videoViewerLayouts[i].getVideoViewer().getmLivePlusImageBtn().setTag(i);
        }
    }

    public VideoViewerLayout[] getVideoViewsLayout() {
        return videoViewerLayouts;
    }
}
