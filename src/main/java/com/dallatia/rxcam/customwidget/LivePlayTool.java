/*
 * A LinearLayout that inflates the livetool layout and reserves a slot array matching the six
 * button ids in liveId, only when built with XML attributes.
 */
package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.quasalin.R;

public class LivePlayTool extends LinearLayout{
	public LinearLayout[] mToolLayout;
	public int[] liveId = {R.id.liveplaystop,R.id.liveplaystopall,R.id.liveplaysnapshot,R.id.liveplaysrecord,R.id.liveplaycloud,R.id.viewsmode};
	public LivePlayTool(Context context) {
		super(context);
	}
	public LivePlayTool(Context context, AttributeSet attrs) {
		super(context,attrs);
		LayoutInflater.from(context).inflate(R.layout.livetool, this, true);
		// Every slot starts null; the Context-only constructor skips both this and the inflate, so
		// mToolLayout stays null there.
		mToolLayout = new LinearLayout[liveId.length];
		
	}
}
