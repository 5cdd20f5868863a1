/*
 * Watches touches before the scroll view handles them. It stores the down point, and an up close
 * to that point is mapped into the grid and handed to ChannelView; every event is still passed on,
 * so scrolling keeps working.
 */
package com.dallatia.rxcam.cellview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;

/**
 * Scrolls a channel grid sideways; a tap (a touch that moved less than the touch slop) toggles the
 * cell under it.
 */
public class ChannelLayout extends HorizontalScrollView {
	private ChannelView mMainView;
	private int mTouchSlop;
	private float mDownX;
	private float mDownY;

	public ChannelLayout(Context context, int typeSize, int channelsSize) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMainView = new ChannelView(context, typeSize, channelsSize);
		addView(mMainView);
	}

	public ChannelView getMainView() {
		return mMainView;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP
				&& Math.abs(ev.getX() - mDownX) < mTouchSlop
				&& Math.abs(ev.getY() - mDownY) < mTouchSlop) {
			// Adding the scroll offset turns the visible point into a grid point: x 40 with the
			// view scrolled by 300 hits grid x 340.
			mMainView.getCellAtPoint((int) ev.getX() + getScrollX(), (int) ev.getY() + getScrollY());
			mMainView.onTouchCellRefresh();
		}
		return super.dispatchTouchEvent(ev);
	}
}
