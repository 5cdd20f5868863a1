/*
 * Builds an HourView titled with the hour numbers and filters its touches. It stores the down
 * point, and an up within the touch slop of that point on both axes picks and refreshes the cell;
 * every event also goes on to the scroll view, so dragging still scrolls.
 */
package com.dallatia.rxcam.cellview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Scrolls the 24-hour schedule grid sideways, the hours as its titles; a tap (a touch that moved
 * less than the touch slop) toggles the cell under it.
 */
public class HourLayout extends HorizontalScrollView {
	private HourView mMainView;
	private int mTouchSlop;
	private float mDownX;
	private float mDownY;

	public HourLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMainView = new HourView(context);
		List<String> titles = new ArrayList<String>();
		// The titles are the numbers 0 up to HOURS_SIZE - 1, as text.
		for (int i = 0; i < HourView.HOURS_SIZE; i++) {
			titles.add(String.valueOf(i));
		}
		mMainView.setWeekTitle(titles);
		addView(mMainView);
	}

	public HourView getMainView() {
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
			// Adding the scroll offsets turns the on-screen point into the point inside the
			// scrolled grid.
			mMainView.getCellAtPoint((int) ev.getX() + getScrollX(), (int) ev.getY() + getScrollY());
			mMainView.onTouchCellRefresh();
		}
		return super.dispatchTouchEvent(ev);
	}
}
