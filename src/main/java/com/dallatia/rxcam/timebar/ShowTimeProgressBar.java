/*
 * Draws the selected time as red text plus a 1 px cursor line, using the TimeBarUtil given through
 * setMTimeBarUtil; before that nothing is drawn. In one-day mode the date and time text and the
 * cursor sit at the util's start-time position. Otherwise the date and the time straddle a fixed
 * cursor at the horizontal centre. TimeBarHorizontalScrollView invalidates this view on each
 * scroll, so each pass reads the latest selected time.
 */
package com.dallatia.rxcam.timebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quasalin.R;

import java.util.Calendar;

/**
 * 显示上面的时间轴
 *
 */
public class ShowTimeProgressBar extends ImageView {

    private static final String TAG = ShowTimeProgressBar.class.getSimpleName();

    private int mLayoutWidth;
    private int mLayoutHeight;
    private TimeBarUtil mTimeBarUtil; // 工具类，把公用函数写在里面
    private Calendar startTime = Calendar.getInstance();
    private Paint localPaint = new Paint();
    private Rect localRect = new Rect();

    public ShowTimeProgressBar(Context paramContext) {
        super(paramContext);
    }

    public ShowTimeProgressBar(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mTimeBarUtil != null) {
            mLayoutWidth = this.getMeasuredWidth();
            mLayoutHeight = this.getMeasuredHeight();
            startTime.setTimeInMillis(mTimeBarUtil.getSelectTime().getTimeInMillis()); // 选择的时间
            localPaint.setColor(Color.RED);
            // Text is a quarter of the view height; in one-day mode the baseline is also at a
            // quarter of the height, keeping the text at the top.
            localPaint.setTextSize(mLayoutHeight / 4);
            if (mTimeBarUtil.getUseDay() == 1) { //只选择一天的
                String begin_str = TimeBarUtil.getDateTime2Str(startTime);
                localPaint.getTextBounds(begin_str, 0, begin_str.length(), localRect);
                canvas.drawText(begin_str, mTimeBarUtil.getStarTimePosition() + 2, mLayoutHeight / 4, localPaint);
            } else {
                String begin_str = TimeBarUtil.getDayOfCalendar2Str(startTime);
                localPaint.getTextBounds(begin_str, 0, begin_str.length(), localRect);
                // The date ends 5 px left of centre, measured with getTextBounds, and the time
                // starts 2 px right of it, both on a fixed 13 px baseline.
                canvas.drawText(begin_str, mLayoutWidth / 2 - localRect.width() - 5, 13, localPaint);
                String end_str = TimeBarUtil.getTimeOfCalendar2Str(startTime);
                canvas.drawText(end_str, mLayoutWidth / 2 + 2, 13, localPaint);
            }
            // The cursor is a 1 px wide line over the full height, placed where the text above is
            // anchored.
            localPaint.setColor(this.getResources().getColor(R.color.show_timebar_time_color));
            if (mTimeBarUtil.getUseDay() == 1) {
                canvas.drawRect(mTimeBarUtil.getStarTimePosition() - 1, 0, mTimeBarUtil.getStarTimePosition(), mLayoutHeight, localPaint);
            } else {
                canvas.drawRect(mLayoutWidth / 2 - 1, 0, mLayoutWidth / 2, mLayoutHeight, localPaint);
            }
        }
    }

    public void setMTimeBarUtil(TimeBarUtil mTimeBarUtil) {
        this.mTimeBarUtil = mTimeBarUtil;
    }


}
