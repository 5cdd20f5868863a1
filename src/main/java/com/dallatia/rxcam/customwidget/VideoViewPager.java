/*
 * Pages video layouts and lets the current MultiViewLayout keep gestures for itself. Interception
 * is refused while that page reports isOnTouch, or while it is scaled to full with mNextView equal
 * to 1. Exceptions thrown by ViewPager's own touch handling are caught and reported as an
 * unhandled event. initVideoPageView must be given the pages in the same order as the pager's
 * items, because they are looked up by current item index.
 */
package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.List;

public class VideoViewPager extends ViewPager{
	private final static String TAG = VideoViewPager.class.getSimpleName();
	
	private List<MultiViewLayout> pageViews;
	

	public VideoViewPager(Context context) {
		super(context);
	}

	public VideoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public boolean onTouchEvent(MotionEvent e) {
		boolean result = false;
		
		try {
			// Any exception leaves result false, so the event counts as not handled.
			result = super.onTouchEvent(e);
		} catch (Exception ex) {
		}
		
		return  result; 
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = false;

		// The size check guards against an index past the list end, e.g. item 3 with three pages.
		if (pageViews != null && pageViews.size() > getCurrentItem()) {
			MultiViewLayout currentView = pageViews.get(getCurrentItem());
			if (currentView.isOnTouch
					|| (currentView.isScaledToFull && currentView.mNextView == 1)) {
				// Returning false lets the child page receive the whole gesture instead of the
				// pager swiping.
				return result;
			}
		}

		try {
			result = super.onInterceptTouchEvent(ev);
		} catch (Exception ex) {

		}
		return result;
	}
	
	public void initVideoPageView(List<MultiViewLayout> pageViews) {
		this.pageViews = pageViews;
	}
}
