package com.dallatia.rxcam.calview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Holds the CalendarView and reads its touches: a sideways swipe over a fifth of the width turns
 * the month (leftwards to the next one), any other touch picks the day under it and tells the
 * day click listener, also when no day was hit.
 */
public class CalendarLayout extends FrameLayout {
	private CalendarView mMainView;
	private OnDayClickListener mDayClickListener;
	private float mDownX;
	private float mDownY;

	public interface OnDayClickListener {
		void onDayClick();
	}

	public CalendarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMainView = new CalendarView(context);
		addView(mMainView);
	}

	public CalendarView getMainView() {
		return mMainView;
	}

	public void setDayClickListener(OnDayClickListener listener) {
		mDayClickListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = event.getX();
			mDownY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			float dx = event.getX() - mDownX;
			// A move wider than a fifth of the width is a swipe; e.g. on a 500 px layout, more
			// than 100 px (integer division).
			if (Math.abs(dx) > getWidth() / 5) {
				// A leftward swipe (negative dx) goes to the next month.
				mMainView.changeMonth(dx < 0 ? 1 : -1);
			} else {
				// The down point picks the cell, not the up point, shifted into the calendar's own
				// coordinates.
				mMainView.getCellAtPoint((int) mDownX - mMainView.getLeft(),
						(int) mDownY - mMainView.getTop());
				if (mDayClickListener != null) {
					mDayClickListener.onDayClick();
				}
			}
		}
		// Returning true keeps the rest of the gesture coming here, so ACTION_UP arrives.
		return true;
	}
}
