/*
 * A ListView that recolors the label of the touched row when a press starts and sets a second
 * color on release, carrying the row's child index between the two events in menuTouchPos.
 */
package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quasalin.R;

public class MenuListView extends ListView {
	private static String TAG = MenuListView.class.getSimpleName();
	
	int menuTouchPos = 0;
	
	public MenuListView(Context context) {
		super(context);
	}

	public MenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			int touch_x = (int) event.getX();
			int touch_y = (int) event.getY();
			// pointToPosition gives an adapter position, so subtracting the first visible position
			// turns it into a child index: with rows 5 onward on screen, a touch on position 7
			// gives child 2, while a touch on no row gives -1 minus 5, for which getChildAt
			// returns null.
			menuTouchPos = pointToPosition(touch_x, touch_y) - getFirstVisiblePosition();
			LinearLayout item = (LinearLayout)getChildAt(menuTouchPos);
			// touching outside any item leaves no child to recolor
			if (item != null) {
				((TextView)item.getChildAt(1)).setTextColor(getResources().getColor(R.color.menu_text_color));
			}
		} else if(event.getAction() == MotionEvent.ACTION_UP){
			// The release recolors the row picked on press, even if the finger has since moved
			// onto another row.
			LinearLayout item = (LinearLayout)getChildAt(menuTouchPos);
			if (item != null) {
				((TextView)item.getChildAt(1)).setTextColor(getResources().getColor(R.color.menu_text_color_up));
			}
		}
		
		
		return super.onTouchEvent(event);
	}
}
