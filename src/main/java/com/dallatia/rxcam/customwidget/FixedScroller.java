package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Set into a ViewPager by reflection: every page scroll takes the same time, however far it goes.
 */
public class FixedScroller extends Scroller {
	private static final int DURATION = 500;

	public FixedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The requested duration is ignored; every scroll takes 500 ms.
		super.startScroll(startX, startY, dx, dy, DURATION);
	}
}
