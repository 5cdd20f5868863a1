package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Text field of the settings screens; its underline comes from the platform style.
 */
public class BottomLineEditText extends EditText {

	/**
	 * Taking an AttributeSet lets layouts inflate this view.
	 */
	public BottomLineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
