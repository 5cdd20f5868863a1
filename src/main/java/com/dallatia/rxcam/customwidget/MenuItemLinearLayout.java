/*
 * A LinearLayout menu row that recolors its label text when a press begins and otherwise passes
 * touches on unchanged.
 */
package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasalin.R;

public class MenuItemLinearLayout extends LinearLayout {
	private static final String TAG = MenuItemLinearLayout.class.getSimpleName();
	private Context context;
	
	public MenuItemLinearLayout(Context context) {
		super(context, null);
		this.context = context;
	}

	public MenuItemLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public MenuItemLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The child at index 1 must be a TextView: with fewer than two children the call throws on
		// null, and any other view type fails the cast.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			((TextView)getChildAt(1)).setTextColor(context.getResources().getColor(R.color.menu_text_color));
		}
		return super.onTouchEvent(event);
	}
}
