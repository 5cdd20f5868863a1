/*
 * Drives a CalendarLayout that is measured and laid out as a 700 by 700 square inside a plain
 * activity. Day clicks and month changes are counted through its two listeners. The test checks
 * that a swipe from right to left moves the shown month forward by exactly one and is not counted
 * as a day click.
 */
package com.dallatia.rxcam.calview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CalendarViewTest {
	private CalendarLayout layout;
	private CalendarView view;
	private int dayClicks, monthChanges;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		layout = new CalendarLayout(activity, null);
		int spec = MeasureSpec.makeMeasureSpec(700, MeasureSpec.EXACTLY);
		layout.measure(spec, spec);
		layout.layout(0, 0, 700, 700); // 100px cells, weekday titles in the top row
		view = layout.getMainView();
		layout.setDayClickListener(new CalendarLayout.OnDayClickListener() {
			public void onDayClick() {
				dayClicks++;
			}
		});
		view.setMonthChangeListener(new CalendarView.OnMonthChangeListener() {
			public void onMonthChanged() {
				monthChanges++;
			}
		});
	}

	/**
	 * The gesture is only a down event at fromX and an up event 50 ms later at toX, with no move
	 * events between them; when both x values are equal, it is a tap.
	 */
	private void touch(float fromX, float toX, float y) {
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, y, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, toX, y, 0));
	}

	@Test
	public void aLeftSwipeTurnsToTheNextMonth() {
		// Setting the expected month to day 1 before adding one month avoids any day-of-month
		// adjustment; from December, the year goes up by one and the month becomes January.
		Calendar next = Calendar.getInstance();
		next.set(Calendar.DAY_OF_MONTH, 1);
		next.add(Calendar.MONTH, 1);
		// The swipe goes from x 600 to x 100 at y 350, which is 500px leftwards through the fourth
		// row, below the weekday title row.
		touch(600, 100, 350);
		assertEquals(1, monthChanges);
		assertEquals(0, dayClicks);
		assertEquals(next.get(Calendar.YEAR), view.getYear());
		// Calendar counts months from 0 and the view counts from 1, so one is added.
		assertEquals(next.get(Calendar.MONTH) + 1, view.getMonth());
	}
}
