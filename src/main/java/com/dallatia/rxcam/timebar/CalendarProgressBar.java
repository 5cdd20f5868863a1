/*
 * Draws the labelled ticks of a video time bar and, when recordings are known, coloured bars for
 * each recorded segment of one device and channel. Tick spacing, the selected time and the day
 * range all come from a TimeBarUtil held in a static field, so every instance reads whichever one
 * was set last through setmTimeBarUtil. init supplies the device id, channel and per-day segment
 * lists used to filter the bars. Nothing is drawn until a TimeBarUtil is set, and bars appear only
 * after setHasVideoTime(true). onDraw recomputes every position on each pass, so callers change
 * state and then invalidate the view.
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
import java.util.List;

/**
 *
 * 绘制视频时间轴上的时间
 */
public class CalendarProgressBar extends ImageView {

    private static String TAG = CalendarProgressBar.class.getSimpleName();

    private int mLayoutWidth;
    private int mLayoutHeight;
    private int lineBottom;  //线的底部Y轴
    private int lineTop; //线的顶部Y轴
    private int hourTop; // 文字显示的Y轴
    private float oneTimeWidth; // 一个刻度的宽度
    /**
     * X offset of the first tick; tick i sits at remainMinuteWidth + oneTimeWidth * i, and each
     * label is centred on that x.
     */
    private float remainMinuteWidth; //剩余的时间的minute
    private float secondWidth; //一秒钟的宽度
    /**
     * Static, so one assignment through setmTimeBarUtil is seen by all instances of this view.
     */
    private static TimeBarUtil mTimeBarUtil; // 时间轴公共类
    private Paint localPaint = new Paint();
    private Calendar startTime = Calendar.getInstance(); // 选择的时间
    private Calendar drawTime; //绘制的时间
    /**
     * Compared with stopDay while ticks wrap past midnight, so the count of days the ticks span
     * stops growing once the stop day is reached.
     */
    private int startDay; //开始的时间
    private int stopDay; // 停止时间
    private int hour; // 小时
    private int min; //分钟

    /**
     * Gates only the segment bars; the ticks and labels are drawn either way.
     */
    private boolean hasVideoTime = false; // 是否有录像时间
    private List<VideoOneDayInfo> mVideoOneDayInfoList;
    /**
     * Until init sets them, only day entries whose device and channel are both -1 match.
     */
    private int dvrId = -1; //设备编号
    private int channel = -1; //通道号

    /**
     * Bit-like type codes; a segment whose type is none of these four is drawn in whatever colour
     * the paint last held.
     */
    private static final int NORMAL_RECORD_TYPE = 1; //普通录像
    private static final int ALARM_RECORD_TYPE = 2; //报警录像
    private static final int MOTION_RECORD_TYPE = 4; //移动侦测录像
    private static final int IO_RECORD_TYPE = 8; //IO录像

    private Rect localRect = new Rect();
    /**
     * Reused for every label and cleared at the start of each tick.
     */
    private StringBuffer strBuffer = new StringBuffer();

    /**
     * 构造器
     */
    public CalendarProgressBar(Context paramContext) {
        super(paramContext);
    }

    public CalendarProgressBar(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    /**
     * 初始化参数
     */
    public void init(int dvrId, int channel, List<VideoOneDayInfo> videoOneDayInfoList) {
        this.dvrId = dvrId;
        this.channel = channel;
        mVideoOneDayInfoList = videoOneDayInfoList;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mLayoutWidth = this.getMeasuredWidth();
        mLayoutHeight = this.getMeasuredHeight();
        // With a height of 100 this gives lineBottom 69, lineTop 66 and hourTop 63: labels sit
        // just above a 3 px tick, and the segment bars run from lineBottom + 3 to lineBottom + 25
        // below it.
        lineBottom = mLayoutHeight * 3 / 4 - 6;
        lineTop = lineBottom - 3;
        hourTop = lineTop - 3;
        if (mTimeBarUtil != null) { // 时间轴的对象
            startTime.setTimeInMillis(mTimeBarUtil.getSelectTime().getTimeInMillis());
            secondWidth = mTimeBarUtil.getOneSecWidth(); // 1秒钟的宽度
            oneTimeWidth = mTimeBarUtil.getOneTimeWidth();
            drawTime = mTimeBarUtil.getDrawFirstTime();
            // Day values of the range's start and stop; startDay is a local copy that is advanced
            // as ticks cross midnight.
            startDay = TimeBarUtil.getTimeOfDayCalendar2Int(mTimeBarUtil.getStartTime());
            stopDay = TimeBarUtil.getTimeOfDayCalendar2Int(mTimeBarUtil.getStopCalendar());
            hour = TimeBarUtil.getTimeOfHourCalendar2Int(drawTime);
            min = TimeBarUtil.getMinuteCalendar2Int(drawTime);
            remainMinuteWidth = mTimeBarUtil.getRemainOneTimeWidth(); // 剩余分钟的宽度
            // allDay starts at 1 and grows by one per midnight crossed while startDay < stopDay,
            // so at most stopDay - startDay + 1 days are later searched for segments.
            int allCount = mTimeBarUtil.getAllCount();
            int allDay = 1;
            int oneDayCount = mTimeBarUtil.getOneDayCount();
            int showMin = 0; // 刻度上显示的分钟
            // Holds the hour before the last increment, so the midnight check below runs only on
            // the tick where the hour actually advanced.
            int oneHour = hour;
            for (int i = 0; i < allCount; i++) {
                localPaint.setColor(Color.GRAY);
                localPaint.setTextSize(mLayoutHeight / 4);
                strBuffer.delete(0, strBuffer.length());
                // Use type 0 labels every 15 minutes, 1 every half hour, 3 every 2 hours, 4 every
                // 4 hours; any other value, including 2, falls to the one-hour default, which Java
                // still reaches correctly although it is written before cases 3 and 4.
                switch (mTimeBarUtil.getUseType()) {
                    case 1: // 半小时
                        strBuffer.append(TimeBarUtil.pad(hour)).append(":").append(TimeBarUtil.pad(showMin));
                        localPaint.getTextBounds(strBuffer.toString(), 0, strBuffer.length(), localRect);
                        // Half the measured text width; a label 40 px wide starts 20 px left of
                        // its tick so it is centred.
                        float offset = (localRect.right - localRect.left) / 2f;
                        canvas.drawText(strBuffer.toString(), remainMinuteWidth + oneTimeWidth * i - offset, hourTop, localPaint);
                        // From 23:30 the next label is 00:00: hour becomes 24, a day is counted if
                        // startDay < stopDay, then hour wraps to 0.
                        if (showMin == 30) {
                            oneHour = hour;
                            showMin = 0;
                            hour += 1;
                        } else {
                            showMin = 30;
                        }
                        if (oneHour != hour) {
                            if (hour == 24) {
                                if (startDay < stopDay) {
                                    allDay++;
                                    startDay++;
                                }
                                hour = hour % 24;
                            }
                        }
                        break;
                    case 0: // 15分钟

                        strBuffer.append(TimeBarUtil.pad(hour)).append(":").append(TimeBarUtil.pad(showMin));
                        localPaint.getTextBounds(strBuffer.toString(), 0, strBuffer.length(), localRect);
                        offset = (localRect.right - localRect.left) / 2f;
                        canvas.drawText(strBuffer.toString(), remainMinuteWidth + oneTimeWidth * i - offset, hourTop, localPaint);
                        // Minutes cycle 0, 15, 30, 45 and the hour advances only after 45, so four
                        // ticks make one hour.
                        if (showMin == 15) {
                            showMin = 30;
                        } else if (showMin == 30) {
                            showMin = 45;
                        } else if (showMin == 45) {
                            oneHour = hour;
                            showMin = 0;
                            hour += 1;
                        } else if (showMin == 0) {
                            showMin = 15;
                        }
                        if (oneHour != hour) {
                            if (hour == 24) {
                                if (startDay < stopDay) {
                                    allDay++;
                                    startDay++;
                                }
                                hour = hour % 24;
                            }
                        }
                        break;
                    default: //1 小时
                        // Whole-hour steps always label minutes as 00; the minute of the first
                        // draw time is not shown.
                        strBuffer.append(TimeBarUtil.pad(hour)).append(":").append(TimeBarUtil.pad(0));
                        localPaint.getTextBounds(strBuffer.toString(), 0, strBuffer.length(), localRect);
                        offset = (localRect.right - localRect.left) / 2f;
                        canvas.drawText(strBuffer.toString(), remainMinuteWidth + oneTimeWidth * i - offset, hourTop, localPaint);
                        // From 23:00 the next label is 00:00, so a day is counted before the hour
                        // wraps.
                        if (hour + 1 == 24) {
                            if (startDay < stopDay) {
                                allDay++;
                                startDay++;
                            }
                        }
                        hour = (hour + 1) % 24;
                        break;
                    case 3: // 2小时
                        strBuffer.append(TimeBarUtil.pad(hour)).append(":").append(TimeBarUtil.pad(0));
                        localPaint.getTextBounds(strBuffer.toString(), 0, strBuffer.length(), localRect);
                        offset = (localRect.right - localRect.left) / 2f;
                        canvas.drawText(strBuffer.toString(), remainMinuteWidth + oneTimeWidth * i - offset, hourTop, localPaint);
                        // Uses >= because a 2-hour step can jump past midnight: 23 becomes 1, and
                        // that tick still counts a new day.
                        if (hour + 2 >= 24) {
                            if (startDay < stopDay) {
                                allDay++;
                                startDay++;
                            }
                        }
                        hour = (hour + 2) % 24;
                        break;
                    case 4: // 4 小时
                        strBuffer.append(TimeBarUtil.pad(hour)).append(":").append(TimeBarUtil.pad(0));
                        localPaint.getTextBounds(strBuffer.toString(), 0, strBuffer.length(), localRect);
                        offset = (localRect.right - localRect.left) / 2f;
                        canvas.drawText(strBuffer.toString(), remainMinuteWidth + oneTimeWidth * i - offset, hourTop, localPaint);
                        // From 22 a 4-hour step gives 26, counted as a new day and wrapped to 2.
                        if (hour + 4 >= 24) {
                            if (startDay < stopDay) {
                                allDay++;
                                startDay++;
                            }
                        }
                        hour = (hour + 4) % 24;
                        break;
                }

                localPaint.setColor(Color.YELLOW);
                // A 1 px wide yellow tick under each label, at the same x as the label's centre.
                canvas.drawRect(remainMinuteWidth + oneTimeWidth * i, lineTop, remainMinuteWidth + oneTimeWidth * i + 1, lineBottom, localPaint);
            }

            if (hasVideoTime) {
                // Right clipping edge for segment bars, the x of tick oneDayCount; with
                // oneTimeWidth 50, oneDayCount 24 and remainMinuteWidth 10 it is 1210.
                float oneDay = oneTimeWidth * oneDayCount + remainMinuteWidth;
                VideoOneDayInfo videoOneDayInfo = null;
                Calendar firstTime = Calendar.getInstance();
                // Copied into a new Calendar so the day-by-day advance below does not move the
                // TimeBarUtil's own first time.
                firstTime.setTimeInMillis(mTimeBarUtil.getFirstTime().getTimeInMillis());
                int year = firstTime.get(Calendar.YEAR);
                // Calendar months count from 0, so one is added to match the day entries' month.
                int month = firstTime.get(Calendar.MONTH) + 1;
                int day = firstTime.get(Calendar.DATE);
                int sealectHour = firstTime.get(Calendar.HOUR_OF_DAY);
                int sealectMin = firstTime.get(Calendar.MINUTE);
                int sealectSec = firstTime.get(Calendar.SECOND);
                // selectSeconds is the first time's offset into its day. It locates the first
                // segment that is still visible.
                int selectSeconds = TimeBarUtil.getSeconds(sealectHour, sealectMin, sealectSec);
                // optSeconds limits the last day's bars: the seconds value for 23:59:59 in one-day
                // mode, otherwise the first time's own clock time, so the last day is drawn up to
                // the same time of day the range started at.
                int optHour = 23;
                int optMin = 59;
                int optSec = 59;
                int optSeconds = TimeBarUtil.getSeconds(optHour, optMin, optSec);
                if (mTimeBarUtil.getUseDay() != 1) {
                    optHour = firstTime.get(Calendar.HOUR_OF_DAY);
                    optMin = firstTime.get(Calendar.MINUTE);
                    optSec = firstTime.get(Calendar.SECOND);
                    optSeconds = TimeBarUtil.getSeconds(optHour, optMin, optSec);
                }
                // Despite their names, leftMinute and rightMinute are x coordinates in pixels;
                // rightMinute carries the running x from segment to segment and across days.
                float leftMinute = 0;
                float rightMinute = 0;
                // -1 means no segment has been placed yet.
                int endSeconds = -1; // 上一段录像的结束秒数
                boolean isFirst = true;
                int allVideoCount = 0;
                if (mVideoOneDayInfoList != null) {
                    allVideoCount = mVideoOneDayInfoList.size();
                }
                // One-day mode searches only the first day whatever the ticks spanned.
                if (mTimeBarUtil.getUseDay() == 1) {
                    allDay = 1;
                }
                for (int i = 0; i < allDay; i++) {
                    if (i != 0) {
                        // Once a segment has been placed, the rest of the previous day after its
                        // end is added to x, and endSeconds restarts at midnight so the next day's
                        // first gap is measured from 0.
                        if (!isFirst) {
                            rightMinute += (TimeBarUtil.getSeconds(23, 59, 59) + 1 - endSeconds) * secondWidth;
                            endSeconds = 0;
                        }
                        // Calendar rolls month and year over, so the date comparison below stays
                        // valid at month ends.
                        firstTime.add(Calendar.DATE, 1);
                        year = firstTime.get(Calendar.YEAR);
                        month = firstTime.get(Calendar.MONTH) + 1;
                        day = firstTime.get(Calendar.DATE);
                    }

                    int j = 0;
                    boolean isExistVideoOneDayInfo = false;
                    // Takes the first entry that matches device, channel and date and has
                    // segments; videoOneDayInfo keeps the last entry examined even without a
                    // match, which is why the flag is checked below.
                    for (j = 0; j < allVideoCount; j++) {
                        videoOneDayInfo = mVideoOneDayInfoList.get(j);
                        if (videoOneDayInfo != null && videoOneDayInfo.getVideoHourOfDayInfoList().size() > 0) {
                            if (videoOneDayInfo.getDvrId() == dvrId && videoOneDayInfo.getChannel() == channel) {
                                if (videoOneDayInfo.getYear() == year && videoOneDayInfo.getMonth() == month && videoOneDayInfo.getDay() == day) {
                                    isExistVideoOneDayInfo = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (isExistVideoOneDayInfo && videoOneDayInfo.getVideoHourOfDayInfoList().size() > 0) {
                        List<VideoHourOfDayInfo> videoHourOfDayInfoList = videoOneDayInfo.getVideoHourOfDayInfoList();
                        int count = videoHourOfDayInfoList.size();
                        for (j = 0; j < count; j++) {
                            VideoHourOfDayInfo videoHourOfDayInfo = videoHourOfDayInfoList.get(j);
                            // The first drawn segment is the one containing the first time, which
                            // is drawn from selectSeconds onward, or the first one after it,
                            // which is offset by the gap. Segments that end before the first time
                            // stay undrawn while isFirst is true.
                            if (isFirst) {
                                if (selectSeconds >= videoHourOfDayInfo.getStartSeconds() && selectSeconds <= videoHourOfDayInfo.getEndSeconds()) {
                                    // getStarTimePosition is the x of the first time, and
                                    // rightMinute adds the width of any earlier days that had
                                    // nothing drawn.
                                    leftMinute = mTimeBarUtil.getStarTimePosition() + rightMinute;
                                    // For example, with 0.1 px per second, a segment ending 600 s
                                    // after selectSeconds is 60 px wide.
                                    rightMinute = leftMinute + (videoHourOfDayInfo.getEndSeconds() - selectSeconds) * secondWidth;
                                    endSeconds = videoHourOfDayInfo.getEndSeconds();
                                    isFirst = false;
                                } else if (selectSeconds < videoHourOfDayInfo.getStartSeconds()) {
                                    leftMinute = mTimeBarUtil.getStarTimePosition() + rightMinute
                                            + (videoHourOfDayInfo.getStartSeconds() - selectSeconds) * secondWidth;
                                    rightMinute = leftMinute + (videoHourOfDayInfo.getEndSeconds() - videoHourOfDayInfo.getStartSeconds()) * secondWidth;
                                    endSeconds = videoHourOfDayInfo.getEndSeconds();
                                    isFirst = false;
                                }
                            } else {
                                int startSeconds = videoHourOfDayInfo.getStartSeconds();
                                int stopSeconds = videoHourOfDayInfo.getEndSeconds();
                                // On the last day, reaching a segment that starts after optSeconds
                                // stops the segment loop for that day, and a segment spanning
                                // optSeconds is cut off there.
                                if (i == allDay - 1) {
                                    if (optSeconds < startSeconds) {
                                        break;
                                    }
                                    if (optSeconds > startSeconds && optSeconds < stopSeconds) {
                                        stopSeconds = optSeconds;
                                    }
                                }
                                if (endSeconds != -1) {
                                    // Treated as a gap only when the previous segment ended at
                                    // least two seconds before this start; an end one second
                                    // earlier, or any overlap, places the bar directly after the
                                    // previous one.
                                    if (endSeconds < startSeconds && endSeconds + 1 != startSeconds) {
                                        // 与上一段录像之间有间隔
                                        leftMinute = rightMinute + (startSeconds - endSeconds) * secondWidth;
                                        rightMinute = leftMinute + (stopSeconds - startSeconds) * secondWidth;
                                        endSeconds = stopSeconds;
                                    } else {
                                        leftMinute = rightMinute;
                                        rightMinute += (stopSeconds - startSeconds) * secondWidth;
                                        endSeconds = videoHourOfDayInfo.getEndSeconds();
                                    }
                                }
                            }
                            if (videoHourOfDayInfo.getType() == NORMAL_RECORD_TYPE) {
                                localPaint.setColor(getResources().getColor(R.color.timebar_time_color_normal));
                            } else if (videoHourOfDayInfo.getType() == ALARM_RECORD_TYPE) {
                                localPaint.setColor(getResources().getColor(R.color.timebar_time_color_alarm));
                            } else if (videoHourOfDayInfo.getType() == MOTION_RECORD_TYPE) {
                                localPaint.setColor(getResources().getColor(R.color.timebar_time_color_motion));
                            } else if (videoHourOfDayInfo.getType() == IO_RECORD_TYPE) {
                                localPaint.setColor(getResources().getColor(R.color.timebar_time_color_io));
                            }

                            // Bars starting at or past the clipping edge are skipped, and a bar
                            // crossing it is cut at the edge.
                            if (leftMinute < oneDay) {
                                if (rightMinute > oneDay) {
                                    canvas.drawRect(leftMinute, lineBottom + 3, oneDay, lineBottom + 25, localPaint);
                                } else {
                                    canvas.drawRect(leftMinute, lineBottom + 3, rightMinute, lineBottom + 25, localPaint);
                                }
                            }
                        }
                    }
                    if (isFirst) {
                        // A day with nothing drawn yet still advances x by the rest of that day. From
                        // the second day on, selectSeconds is 0, so a whole day is added.
                        rightMinute += (TimeBarUtil.getSeconds(23, 59, 59) - selectSeconds) * secondWidth;
                        selectSeconds = 0;
                    }
                }
            }
        }

    }


    /**
     * Takes effect on the next draw; no redraw is requested here.
     */
    public void setHasVideoTime(boolean hasVideoTime) {
        this.hasVideoTime = hasVideoTime;
    }

    public TimeBarUtil getmTimeBarUtil() {
        return mTimeBarUtil;
    }

    /**
     * Writes the static field shared by all instances; no redraw is requested here.
     */
    public void setmTimeBarUtil(TimeBarUtil mTimeBarUtil) {
        this.mTimeBarUtil = mTimeBarUtil;
    }

}
