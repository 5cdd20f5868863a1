package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the activity's content inside ResideMenu. While the menu is open, touches are taken here
 * and never reach the content, so a tap only reaches this view's own click listener.
 */
public class TouchDisableView extends FrameLayout {
	private View mContent;
	private boolean mTouchDisabled = false;

	public TouchDisableView(Context context) {
		super(context);
	}

	/**
	 * Replaces any earlier content, so at most one content view is held.
	 */
	public void setContent(View content) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = content;
		addView(mContent);
	}

	public void setTouchDisable(boolean disableTouch) {
		mTouchDisabled = disableTouch;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepting sends the whole gesture to this view's own touch handling instead of the
		// content.
		return mTouchDisabled;
	}
}
