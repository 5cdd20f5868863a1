/*
 * Draws a framed cell: a 2-pixel outline in light blue when selected and dark gray otherwise, plus
 * an inner filled rectangle that is black while playing and transparent otherwise. Each setter
 * stores its flag and calls invalidate, so onDraw repaints with the new colors.
 */
package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.quasalin.R;

public class CustomRelativeLayout extends RelativeLayout{

	private static String TAG = CustomRelativeLayout.class.getSimpleName();
	private int mLayoutWidth;
	private int mLayoutHeight;
	private boolean isSelect = false;
	private boolean isPlay = false;
	/**
	 * Set up as an anti-aliased 2-pixel stroke in the AttributeSet constructor, where paint2
	 * becomes an anti-aliased fill.
	 */
	private Paint paint = new Paint();
	private Paint paint2 = new Paint();
	private RectF rectF = new RectF();
	private RectF rectF2 = new RectF();
	
	public CustomRelativeLayout(Context paramContext)
	{
		super(paramContext);
	}
	
	public CustomRelativeLayout(Context paramContext, AttributeSet paramAttributeSet) 
	{
		super(paramContext, paramAttributeSet);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setAntiAlias(true);
		paint2.setStyle(Paint.Style.FILL);
		paint2.setAntiAlias(true);
	}
	
	public CustomRelativeLayout(Context paramContext, AttributeSet paramAttributeSet, int paramInt) 
	{
		super(paramContext, paramAttributeSet, paramInt);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.mLayoutWidth = getMeasuredWidth();
		this.mLayoutHeight = getMeasuredHeight();
		 
		// The measured size is zero before layout, so nothing is drawn until then.
		if((mLayoutWidth <=0) || (mLayoutHeight <=0))
		{
			return;
		}
		
	    /*设置矩形颜色*/
  		if(isSelect){
  			paint.setColor(getResources().getColor(R.color.lightblue));
	    }else{
			paint.setColor(Color.DKGRAY);
		} 
                    
	    // The 2-pixel inset keeps the stroke, which is centered on the rectangle's edge, inside
	    // the view; e.g. a 100x60 view gets a frame from (2,2) to (98,58).
	    rectF.set(2, 2, mLayoutWidth-2, mLayoutHeight-2);
	    canvas.drawRect(rectF, paint);
	    
	    if(isPlay){
  			paint2.setColor(Color.BLACK);
	    }else{
  			paint2.setColor(Color.TRANSPARENT);
	    }
	    // The fill is inset one pixel more than the frame, so it covers the interior up to the
	    // stroke's inner edge, e.g. from (3,3) to (97,57) in a 100x60 view.
	    rectF2.set(3, 3, mLayoutWidth-3, mLayoutHeight-3);
	    canvas.drawRect(rectF2, paint2);
	}
	
	public boolean isSelect()
	{
		return isSelect;
	}
	
	public void setSelect(boolean isSelect)
	{
		this.isSelect = isSelect;
		invalidate();
	}
	
	public void setBGColor(boolean isPlay){
		this.isPlay = isPlay;
		invalidate();
	}
}
