/*
 * Turns horizontal scrolling of the time bar into a new time on the TimeBarUtil, redraws the
 * ShowTimeProgressBar, and tells the play handler when the bar moves (1002) and when scrolling has
 * settled (1001). Settling is found by polling: touch-up queues message 405 after 10 ms, and
 * ProcessHandler re-posts it every 800 ms until the scroll position matches the previous poll.
 * isRefresh, when set from outside, stops scroll changes from moving the time, and touches clear
 * it. init with the bar, handler and util must come before scrolling, because onScrollChanged uses
 * the bar whenever a util is set.
 */
package com.dallatia.rxcam.timebar;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import java.lang.ref.WeakReference;

public class TimeBarHorizontalScrollView extends HorizontalScrollView {

    private static final String TAG = TimeBarHorizontalScrollView.class.getSimpleName();

    /**
     * Static fields, shared by every instance: the last polled scroll x and the touch-down and
     * touch-up x in view coordinates.
     */
    private static int lastX = 0;
    public static float syncDownX = 0;
    public static float syncUpX = 0;
    /**
     * While true, onScrollChanged leaves the TimeBarUtil's time and the top bar untouched.
     */
    private boolean isRefresh = false; // 判断下是不是滑动状态，是不是刷新界面
    /**
     * True between touch-down and touch-up; while set, the settle polling does not re-post itself.
     */
    private boolean isOnTouchDown = false;
    private ShowTimeProgressBar mShowTimeProgressBar;
    private Handler mPlayHandler;
    private Handler localHandler;
    private TimeBarUtil mTimeBarUtil;


    public TimeBarHorizontalScrollView(Context paramContext) {
        super(paramContext);
        init();
    }


    public TimeBarHorizontalScrollView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        init();
    }

    public TimeBarHorizontalScrollView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
        init();
    }

    /**
     * 初始化操作
     */
    private void init() {
        // The listener returns false, so HorizontalScrollView still handles the touch and scrolls
        // normally.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View paramView, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    isOnTouchDown = false;
                    syncUpX = event.getX();// 手指抬起的X坐标
                    if (localHandler != null) {
                        // The scrolled view rides in the message's obj; the 10 ms delay lets the
                        // scroll position update before the first poll.
                        localHandler.sendMessageDelayed(localHandler.obtainMessage(405, paramView), 10);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    syncDownX = event.getX();
                    isRefresh = false;
                    isOnTouchDown = true;
                } else {
                    // Every other action, such as each move event, sends 1002 to the play handler.
                    if (mPlayHandler != null) {
                        mPlayHandler.sendEmptyMessage(1002);
                    }
                    isRefresh = false;
                }
                return false;
            }
        });
        // ProcessHandler calls the no-argument Handler constructor, so it binds to the looper of
        // the thread that builds this view.
        localHandler = new ProcessHandler(this);

    }

    /**
     * 通知滑动结束
     */
    private void sendOverScrolledEvent() {
        if (mPlayHandler != null) {
            // 1001 tells the play handler that scrolling has settled.
            mPlayHandler.sendEmptyMessage(1001);
        }
        isRefresh = false;
    }

    /**
     * 重写滑动函数，监听其滑动位置
     */
    @Override
    protected void onScrollChanged(int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
        super.onScrollChanged(paramInt1, paramInt2, paramInt3, paramInt4);
        // paramInt1 is the new horizontal scroll offset, which setStartCalendar turns into the
        // selected time before the top bar is redrawn.
        if ((!this.isRefresh) && mTimeBarUtil != null) {
            mTimeBarUtil.setStartCalendar(paramInt1);
            mShowTimeProgressBar.invalidate();
        }
    }

    /**
     * 初始化
     */
    public void init(ShowTimeProgressBar mShowTimeProgressBar, Handler mPlayHandler, TimeBarUtil mTimeBarUtil) {
        this.mShowTimeProgressBar = mShowTimeProgressBar;
        this.mPlayHandler = mPlayHandler;
        this.mTimeBarUtil = mTimeBarUtil;
    }

    @Override
    public void fling(int velocityX) {
        super.fling(velocityX);
    }

    /**
     * 处理Handler 监听
     */
    static class ProcessHandler extends Handler {

        /**
         * Held weakly so queued 405 messages do not keep a detached view alive.
         */
        WeakReference<TimeBarHorizontalScrollView> mWeakReference;

        public ProcessHandler(TimeBarHorizontalScrollView mTimeBarHorizontalScrollView) {
            mWeakReference = new WeakReference<TimeBarHorizontalScrollView>(mTimeBarHorizontalScrollView);
        }

        @Override
        public void handleMessage(Message paramMessage) {
            // If the view has been collected, the message is dropped and polling ends.
            TimeBarHorizontalScrollView mTimeBarHorizontalScrollView = mWeakReference.get();
            if (mTimeBarHorizontalScrollView != null) {
                switch (paramMessage.what) {
                    case 405:
                        View hScrollView = (View) paramMessage.obj;
                        // The scroll counts as stopped once the position matches the last poll and
                        // the finger actually moved between down and up. Otherwise the position is
                        // recorded and, after a move, polled again 800 ms later.
                        if (lastX == hScrollView.getScrollX() && syncUpX - syncDownX != 0) {
                            mTimeBarHorizontalScrollView.sendOverScrolledEvent();
                        } else {
                            lastX = hScrollView.getScrollX();  // 记录当前滚动位置
                            // A new touch-down, or a tap that did not move, stops the polling. The
                            // next touch-up starts it again.
                            if (mTimeBarHorizontalScrollView.localHandler != null && !mTimeBarHorizontalScrollView.isOnTouchDown && syncUpX - syncDownX != 0) {
                                // Re-posts to itself; each poll compares against the lastX just
                                // recorded.
                                sendMessageDelayed(obtainMessage(405, hScrollView), 800);
                            }
                        }
                        break;
                }
            }
        }
    }


    public boolean isRefresh() {
        return isRefresh;
    }

    /**
     * Set to true to scroll without changing the selected time; the next touch event clears it.
     */
    public void setRefresh(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    public void setmTimeBarUtil(TimeBarUtil mTimeBarUtil) {
        this.mTimeBarUtil = mTimeBarUtil;
    }

}
