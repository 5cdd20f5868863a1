/*
 * Reports presses and releases of an ImageButton to a RepeatListener, and still passes every touch
 * event on to the normal ImageButton handling. A press (ACTION_DOWN) calls onRepeat with false. A
 * lift or cancel calls it with true.
 */
package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.ImageView;

public class RepeatingImageButton extends ImageButton  {
	private final static String TAG = RepeatingImageButton.class.getSimpleName();
	private RepeatListener mListener;
	
	public interface RepeatListener{
		/**
		 * isReducing is false when a finger goes down, and true when the gesture ends or is
		 * cancelled.
		 */
		void onRepeat(ImageView view,boolean isReducing);
	}

	public RepeatingImageButton(Context context) {
		super(context);
	}

	public RepeatingImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only the constructor used for layout inflation makes the button focusable and
		// long-clickable.
		setFocusable(true);
		setLongClickable(true);
	}

	public RepeatingImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setRepeatListener(RepeatListener listener) {
		mListener = listener;
	}

	/**
	 * 按钮触摸监听事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			doRepeat(true);
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			doRepeat(false);
		}

		// Calling super keeps the pressed state and click handling working.
		return super.onTouchEvent(event);
	}
	
	private void doRepeat(boolean isClose) {
	
			// Without a listener, touch reports are dropped.
			if (mListener != null)
				mListener.onRepeat(RepeatingImageButton.this, isClose);
	}
}
