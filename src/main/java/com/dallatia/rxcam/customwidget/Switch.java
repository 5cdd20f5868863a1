package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The on/off switch of the settings screens; the platform switch does the work.
 */
public class Switch extends android.widget.Switch {

	public Switch(Context context, AttributeSet attrs) {
		// Taking an AttributeSet lets layouts inflate this switch.
		super(context, attrs);
	}
}
