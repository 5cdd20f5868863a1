/*
 * A LinearLayout that fills itself with the live_ptz_tool_land layout only when built with XML
 * attributes; the Context-only constructor leaves it empty.
 */
package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.quasalin.R;

public class LivePTZTool extends LinearLayout{

	public LivePTZTool(Context context) {
		super(context);
	}
	
	public LivePTZTool(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.live_ptz_tool_land, this, true);
		
	}
	
}
