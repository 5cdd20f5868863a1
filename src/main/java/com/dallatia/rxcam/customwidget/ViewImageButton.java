/*
 * Draws a white caption at the button's centre and then draws the button's own image over it.
 */
package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class ViewImageButton extends ImageButton {
	private int color;
	private String text = "";
	Paint p = new Paint();

	public ViewImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewImageButton(Context context) {
		super(context);
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public void setColor(int color) {
		this.color = color;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		p.setTextAlign(Paint.Align.CENTER);
		p.setColor(Color.WHITE);
		p.setTextSize(24);
		p.setStyle(Paint.Style.FILL);
		// CENTER alignment makes x the text's horizontal centre and y its baseline, so a 100 by 60
		// button centres the text at x 45 with baseline 33.
		canvas.drawText(text, getWidth() / 2 - 5, getHeight() / 2 + 3, p);
		super.onDraw(canvas);
	}
}
