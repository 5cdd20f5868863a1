/*
 * Computes the layout of a scrollable time bar and maps between positions on it and calendar
 * times, plus static helpers that format and parse dates. A caller sets the day span and a zoom
 * type from 0 to 4 (15 minutes up to 4 hours per unit), sets the range directly or from a
 * DateInfo, then calls setTimeBarWidth with the screen width to derive the width of one unit and
 * of one second. Four shared Calendars hold the range: the draw getters pad firstTime and stopTime
 * by remainCount units, and the position setters turn a scroll offset back into selectTime, kept
 * between firstTime and stopTime. One-day mode (mUseDay == 1) uses a fixed start offset and no
 * padding before firstTime.
 */
package com.dallatia.rxcam.timebar;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeBarUtil {

	private static final String TAG = TimeBarUtil.class.getSimpleName();
	public static final DateFormat mDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault());
	public static final DateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.getDefault());
	public static final DateFormat mDayFormat = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault());
	public static final DateFormat mTimeFormat = new SimpleDateFormat("HH:mm:ss", java.util.Locale.getDefault());
	public static final DateFormat mTimeOfMinuteFormat = new SimpleDateFormat("HH:mm", java.util.Locale.getDefault());
	public static final DateFormat mTimeOfHourFormat = new SimpleDateFormat("HH", java.util.Locale.getDefault());
	public static final DateFormat mTimeOfDayFormat = new SimpleDateFormat("dd", java.util.Locale.getDefault());
	public static final DateFormat mMinuteFormat = new SimpleDateFormat("mm", java.util.Locale.getDefault());
	public static final DateFormat mSecondFormat = new SimpleDateFormat("ss", java.util.Locale.getDefault());
	public static final DateFormat mAlarmTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.getDefault());
	/**
	 * Millisecond spans of one unit for each zoom type; the count methods divide a time range by
	 * these to get a number of units.
	 */
	public static final long ONE_MIN_MSEC = 1 * 60 * 1000;
	public static final long FIF_MIN_MSEC = 15 * ONE_MIN_MSEC;
	public static final long HALF_HOUR_MSEC = 30 * ONE_MIN_MSEC;
	public static final long ONE_HOUR_MSEC = 1 * 60 * ONE_MIN_MSEC;
	public static final long TWO_HOUR_MSEC = 2 * 60 * ONE_MIN_MSEC;
	public static final long FOUR_HOUR_MSEC = 4 * 60 * ONE_MIN_MSEC;

	/**
	 * Zoom types ordered from finest to coarsest; getNextType and getPreviousType step through
	 * them by adding or subtracting one, so the values must stay contiguous from 0 to 4.
	 */
	public static final int FIF_MIN_TYPE = 0;
	public static final int HALF_HOUR_TYPE = 1;
	public static final int ONE_HOUR_TYPE = 2;
	public static final int TWO_HOUR_TYPE = 3;
	public static final int FOUR_HOUR_TYPE = 4;

	private int mUseDay = 3;
	private int mUseType = ONE_HOUR_TYPE; // 1小时
	private float mOneSecondWidth;
	private float mOneTimeWidth;
	private float mTimeBarWidth;

	/**
	 * Number of units that fit on one screen; remainCount is half of it and gives the padding
	 * units on each side of the range.
	 */
	private int mOneScreenShowCount = 6;
	private Calendar startTime = Calendar.getInstance();
	private Calendar selectTime = Calendar.getInstance();
	private Calendar firstTime = Calendar.getInstance();
	private Calendar stopTime = Calendar.getInstance();
	private Calendar currFirstTime;
	private int remainCount = 3;
	/**
	 * Fixed start offset used in one-day mode instead of padding, in the same units as the width
	 * passed to setTimeBarWidth.
	 */
	private final int mOneDaySpace = 30;
	private DateInfo dateInfo;

	public TimeBarUtil(int useDay, int type) {
		currFirstTime = Calendar.getInstance();
		init(useDay, type);
		initDateTime();
	}

	/**
	 * Resets remainCount to half the screen count, so it undoes the value of 6 that
	 * getDrawStopTime sets in one-day mode.
	 */
	public void init(int useDay, int type) {
		mUseDay = useDay;
		mUseType = type;

		remainCount = mOneScreenShowCount / 2;
	}

	public void setStartDate(Calendar calendar) {
		startTime.setTimeInMillis(calendar.getTimeInMillis());
		initDateTime();
	}

	/**
	 * In one-day mode the range becomes midnight of startTime's day to the next midnight.
	 * Otherwise startTime moves back mUseDay days from its current value and stopTime is left
	 * unchanged, so calling this twice moves the start back twice.
	 */
	private void initDateTime() {
		if (mUseDay == 1) {
			startTime.set(Calendar.HOUR_OF_DAY, 0);
			startTime.set(Calendar.MINUTE, 0);
			startTime.set(Calendar.SECOND, 0);
			// 设置开始时间和当前选择时间是同一个
			selectTime.setTimeInMillis(startTime.getTimeInMillis());
			firstTime.setTimeInMillis(startTime.getTimeInMillis());
			stopTime.setTimeInMillis(startTime.getTimeInMillis());
			stopTime.add(Calendar.DAY_OF_MONTH, 1);
		} else {
			startTime.add(Calendar.DAY_OF_MONTH, -mUseDay);
			firstTime.setTimeInMillis(startTime.getTimeInMillis());
			selectTime.setTimeInMillis(startTime.getTimeInMillis());
		}
	}

	public float getOneSecWidth() {
		return mOneSecondWidth;
	}

	public float getOneTimeWidth() {
		return mOneTimeWidth;
	}

	public float getmTimeBarWidth() {
		return mTimeBarWidth;
	}

	/**
	 * Only changes the type; setTimeBarWidth must be called again before the widths match the new
	 * zoom.
	 */
	public int getNextType() {
		mUseType++;
		if (mUseType > FOUR_HOUR_TYPE) {
			mUseType = FOUR_HOUR_TYPE;
		}
		return mUseType;
	}

	public int getPreviousType() {
		mUseType--;
		if (mUseType < FIF_MIN_TYPE) {
			mUseType = FIF_MIN_TYPE;
		}
		return mUseType;
	}

	/**
	 * Example: width 1080 with 6 units per screen gives 180 per unit; in the one-hour type one
	 * second is 180 / 3600 = 0.05. getAllCount calls getDrawStopTime, so in one-day mode this call
	 * also sets remainCount to 6.
	 */
	public void setTimeBarWidth(float oneScreenWidth) {
		// 最多展示X个1小时
		mTimeBarWidth = oneScreenWidth / mOneScreenShowCount * getAllCount();
		mOneTimeWidth = oneScreenWidth / mOneScreenShowCount;

		switch (mUseType) {
		case FIF_MIN_TYPE:
			mOneSecondWidth = (float) (mOneTimeWidth / (float) (15 * 60));
			break;
		case HALF_HOUR_TYPE:
			mOneSecondWidth = (float) (mOneTimeWidth / (float) (30 * 60));
			break;
		case TWO_HOUR_TYPE:
			mOneSecondWidth = (float) (mOneTimeWidth / (float) (2 * 60 * 60));
			break;
		case FOUR_HOUR_TYPE:
			mOneSecondWidth = (float) (mOneTimeWidth / (float) (4 * 60 * 60));
			break;
		case ONE_HOUR_TYPE:
		default:
			mOneSecondWidth = (float) (mOneTimeWidth / (float) (1 * 60 * 60));
			break;
		}
	}

	/**
	 * 获取起始时间位置
	 * 
	 * @return
	 */
	public float getStarTimePosition() {
		// Multi-day mode leaves room for the remainCount padding units drawn before firstTime, for
		// example 3 × 180 = 540.
		return mUseDay == 1 ? mOneDaySpace : (mOneTimeWidth * remainCount);
	}

	/**
	 * 获取最前面的时间
	 * 
	 * @return
	 */
	public Calendar getDrawFirstTime() {
		// Returns a new Calendar, so firstTime is not changed. In multi-day mode it moves back by
		// remainCount units, for example three hours in the one-hour type.
		long timeMillis = firstTime.getTimeInMillis();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeMillis);
		if (mUseDay == 1) {// 一天不减
		} else {
			switch (mUseType) {
			case FIF_MIN_TYPE:
				calendar.add(Calendar.MINUTE, -remainCount * 15);
				break;
			case HALF_HOUR_TYPE:
				calendar.add(Calendar.MINUTE, -remainCount * 30);
				break;
			case TWO_HOUR_TYPE:
				calendar.add(Calendar.HOUR_OF_DAY, -remainCount * 2);
				break;
			case FOUR_HOUR_TYPE:
				calendar.add(Calendar.HOUR_OF_DAY, -remainCount * 4);
				break;
			case ONE_HOUR_TYPE:
			default:
				calendar.add(Calendar.HOUR_OF_DAY, -remainCount);
				break;
			}
		}

		return calendar;
	}

	/**
	 * 获取最后的时间
	 * 
	 * @return
	 */
	public Calendar getDrawStopTime() {
		long timeMillis = stopTime.getTimeInMillis();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeMillis);
		// Sets shared state: in one-day mode remainCount stays 6 after this call, and later calls
		// such as getStarTimePosition in multi-day mode would use it until init runs again.
		if (mUseDay == 1) {
			remainCount = 6;
		}
		switch (mUseType) {
		case FIF_MIN_TYPE:
			calendar.add(Calendar.MINUTE, remainCount * 15);
			break;
		case HALF_HOUR_TYPE:
			calendar.add(Calendar.MINUTE, remainCount * 30);
			break;
		case TWO_HOUR_TYPE:
			calendar.add(Calendar.HOUR_OF_DAY, remainCount * 2);
			break;
		case FOUR_HOUR_TYPE:
			calendar.add(Calendar.HOUR_OF_DAY, remainCount * 4);
			break;
		case ONE_HOUR_TYPE:
		default:
			calendar.add(Calendar.HOUR_OF_DAY, remainCount);
			break;
		}
		return calendar;
	}

	/**
	 * 获取剩余时长宽度
	 * 
	 * @return
	 */
	public float getRemainOneTimeWidth() {
		// Gives the width from firstTime to the next unit mark. Example: 15-minute type with
		// firstTime at 10:07:30 gives 900 − (7 × 60 + 30) = 450 seconds, times mOneSecondWidth.
		// The two-hour and four-hour types subtract only the minutes and seconds, not the hour.
		if (mUseDay == 1) {
			return mOneDaySpace;
		}
		float width = 0;
		int min = getMinuteCalendar2Int(firstTime);
		int sec = getSecondCalendar2Int(firstTime);
		switch (mUseType) {
		case FIF_MIN_TYPE:
			width = mOneSecondWidth * (15 * 60 - ((min % 15) * 60 + sec));
			break;
		case HALF_HOUR_TYPE:
			width = mOneSecondWidth * (30 * 60 - ((min % 30) * 60 + sec));
			break;
		case TWO_HOUR_TYPE:
			width = mOneSecondWidth * (2 * 60 * 60 - (min * 60 + sec));
			break;
		case FOUR_HOUR_TYPE:
			width = mOneSecondWidth * (4 * 60 * 60 - (min * 60 + sec));
			break;
		case ONE_HOUR_TYPE:
		default:
			width = mOneSecondWidth * (1 * 60 * 60 - (min * 60 + sec));
			break;
		}
		return width;
	}

	/**
	 * 获取总时间跨度
	 * 
	 * @return
	 */
	public int getAllCount() {
		// Counts whole units in the padded range, with the remainder dropped by the integer cast.
		// Example: three days in the one-hour type with 3 units of padding on each side gives 72 +
		// 6 = 78 units.
		int count = 0;
		switch (mUseType) {
		case FIF_MIN_TYPE:
			count = (int) ((getDrawStopTime().getTimeInMillis() - getDrawFirstTime().getTimeInMillis()) / FIF_MIN_MSEC);
			break;
		case HALF_HOUR_TYPE:
			count = (int) ((getDrawStopTime().getTimeInMillis() - getDrawFirstTime().getTimeInMillis()) / HALF_HOUR_MSEC);
			break;
		case TWO_HOUR_TYPE:
			count = (int) ((getDrawStopTime().getTimeInMillis() - getDrawFirstTime().getTimeInMillis()) / TWO_HOUR_MSEC);
			break;
		case FOUR_HOUR_TYPE:
			count = (int) ((getDrawStopTime().getTimeInMillis() - getDrawFirstTime().getTimeInMillis()) / FOUR_HOUR_MSEC);
			break;
		case ONE_HOUR_TYPE:
		default:
			count = (int) ((getDrawStopTime().getTimeInMillis() - getDrawFirstTime().getTimeInMillis()) / ONE_HOUR_MSEC);
			break;
		}
		return count;
	}

	/**
	 * Like getAllCount but ends at the unpadded stopTime, so it counts the units from the padded
	 * start up to the real end.
	 */
	public int getOneDayCount() {
		int count = 0;
		switch (mUseType) {
		case FIF_MIN_TYPE:
			count = (int) ((getStopCalendar().getTimeInMillis() - getDrawFirstTime().getTimeInMillis()) / FIF_MIN_MSEC);
			break;
		case HALF_HOUR_TYPE:
			count = (int) ((getStopCalendar().getTimeInMillis() - getDrawFirstTime().getTimeInMillis()) / HALF_HOUR_MSEC);
			break;
		case TWO_HOUR_TYPE:
			count = (int) ((getStopCalendar().getTimeInMillis() - getDrawFirstTime().getTimeInMillis()) / TWO_HOUR_MSEC);
			break;
		case FOUR_HOUR_TYPE:
			count = (int) ((getStopCalendar().getTimeInMillis() - getDrawFirstTime().getTimeInMillis()) / FOUR_HOUR_MSEC);
			break;
		case ONE_HOUR_TYPE:
		default:
			count = (int) ((getStopCalendar().getTimeInMillis() - getDrawFirstTime().getTimeInMillis()) / ONE_HOUR_MSEC);
			break;
		}
		return count;
	}

	/**
	 * Returns the minute label for the flag-th tick inside an hour, such as flag 2 giving "30" in
	 * the 15-minute type. Types of one hour or more always give "00", and an unmatched flag gives
	 * an empty string.
	 */
	public String getMinStr(int flag) {
		String str = "";
		switch (mUseType) {
		case FIF_MIN_TYPE:
			if (flag == 0) {
				str = pad(0);
			} else if (flag == 1) {
				str = pad(15);
			} else if (flag == 2) {
				str = pad(30);
			} else if (flag == 3) {
				str = pad(45);
			}
			break;
		case HALF_HOUR_TYPE:
			if (flag == 0) {
				str = pad(0);
			} else if (flag == 1) {
				str = pad(30);
			}
			break;
		case TWO_HOUR_TYPE:
		case FOUR_HOUR_TYPE:
		case ONE_HOUR_TYPE:
		default:
			str = pad(0);
			break;
		}
		return str;
	}

	public void setStartCalendar(float position) {
		// 当前移动总距离 position
		if (position > 0) {
			// 接近末尾时选中结束时间的前一秒
			float oneOneHourCount = (mOneTimeWidth * getOneDayCount()) - position;
			float lastTime = oneOneHourCount / 60;
			// Near the end of the bar, the selection snaps to one second before stopTime rather
			// than being computed from the position.
			if (lastTime < (mOneSecondWidth * 2)) {
				selectTime.setTimeInMillis(stopTime.getTimeInMillis() - 1000);
			} else {
				// Divides the offset by the width of one second to get seconds after startTime.
				// Example: position 90 at 0.05 per second gives 1800 s, so the selection is 30
				// minutes after startTime.
				selectTime.setTimeInMillis((long) (startTime.getTimeInMillis() + ((position / mOneSecondWidth) * 1000f)));
			}
		} else {
			selectTime.setTimeInMillis(firstTime.getTimeInMillis());
		}

		// Keeps the result between firstTime and stopTime, whichever branch set it.
		if (selectTime.getTimeInMillis() < firstTime.getTimeInMillis()) {
			selectTime.setTimeInMillis(firstTime.getTimeInMillis());
		} else if (selectTime.getTimeInMillis() > getStopCalendar().getTimeInMillis()) {
			selectTime.setTimeInMillis(getStopCalendar().getTimeInMillis());
		}
	}

	public Calendar getStopCalendar() {
		return stopTime;
	}

	public void setStopCalendar(Calendar calendar) {
		stopTime.setTimeInMillis(calendar.getTimeInMillis());
	}

	public Calendar getStartTime() {
		return startTime;
	}

	public Calendar getSelectTime() {
		return selectTime;
	}

	/**
	 * Copies only the time value, so the caller's Calendar is not kept, then keeps it between
	 * firstTime and stopTime.
	 */
	public void setSelectTime(Calendar selStarTime) {
		selectTime.setTimeInMillis(selStarTime.getTimeInMillis());
		if (selectTime.getTimeInMillis() < firstTime.getTimeInMillis()) {
			selectTime.setTimeInMillis(firstTime.getTimeInMillis());
		} else if (selectTime.getTimeInMillis() > getStopCalendar().getTimeInMillis()) {
			selectTime.setTimeInMillis(getStopCalendar().getTimeInMillis());
		}
	}

	/**
	 * Keeps the DateInfo reference and copies its start, select and end into the shared Calendars;
	 * firstTime becomes equal to the start. The selection is not clamped here.
	 */
	public void setSelectCalendars(DateInfo dateInfo) {
		this.dateInfo = dateInfo;
		startTime.setTimeInMillis(dateInfo.getmStartDate().getTimeInMillis());
		selectTime.setTimeInMillis(dateInfo.getmSelectDate().getTimeInMillis());
		firstTime.setTimeInMillis(startTime.getTimeInMillis());
		stopTime.setTimeInMillis(dateInfo.getmEndDate().getTimeInMillis());
	}

	public static Calendar getNextStartTime(Calendar selectTime) {
		Calendar temp = Calendar.getInstance();
		// Returns midnight of the next day; Calendar's lenient fields roll day + 1 over into the
		// next month or year when needed.
		temp.set(selectTime.get(Calendar.YEAR), selectTime.get(Calendar.MONTH), selectTime.get(Calendar.DAY_OF_MONTH) + 1, 0, 0, 0);
		return temp;
	}

	public Calendar getFirstTime() {
		return firstTime;
	}

	/**
	 * Stores the caller's Calendar itself, so later changes made through either reference affect
	 * this object's range.
	 */
	public void setFirstTime(Calendar firstTime) {
		this.firstTime = firstTime;
	}

	public void setmOneSecondWidth(float mOneSecondWidth) {
		this.mOneSecondWidth = mOneSecondWidth;
	}

	public long getStartTimeInMillis() {
		// Rebuilds startTime cut to the whole hour by formatting its fields into text and parsing
		// it again. MONTH is zero-based, hence the + 1. If parsing fails the result is 0.
		int year = startTime.get(Calendar.YEAR);
		int month = startTime.get(Calendar.MONTH) + 1;
		int day = startTime.get(Calendar.DAY_OF_MONTH);
		int hour = startTime.get(Calendar.HOUR_OF_DAY);
		Calendar temp = TimeBarUtil.getDateTimeStr2Calendar(year, month, day, hour, 0, 0);

		long value = 0;
		if (temp != null) {
			value = temp.getTimeInMillis();
		}
		return value;
	}

	public long getStopTimeInMillis() {
		int year = stopTime.get(Calendar.YEAR);
		int month = stopTime.get(Calendar.MONTH) + 1;
		int day = stopTime.get(Calendar.DAY_OF_MONTH);
		int hour = stopTime.get(Calendar.HOUR_OF_DAY);
		// Same rebuild as for the start, but with 59:59, so a stopTime of 14:23:10 becomes
		// 14:59:59.
		Calendar temp = TimeBarUtil.getDateTimeStr2Calendar(year, month, day, hour, 59, 59);
		long value = 0;
		if (temp != null) {
			value = temp.getTimeInMillis();
		}
		return value;
	}

	public DateInfo getDateInfo() {
		return dateInfo;
	}

	public int getUseType() {
		return mUseType;
	}

	public int getUseDay() {
		return mUseDay;
	}

	/**
	 * If the text does not match "yyyy-MM-dd HH:mm", the parse error is ignored and the returned
	 * Calendar keeps the current time.
	 */
	public static Calendar getStr2Calendar(String date) {
		Calendar startDate = Calendar.getInstance();
		try {
			startDate.setTime(mDateFormat.parse(date));
		} catch (ParseException e) {
		}
		return startDate;
	}

	public static String getDateTime2Str(Calendar date) {
		return mDateTimeFormat.format(date.getTime());
	}

	public static Calendar getDateTimeStr2Calendar(int year, int month, int day, int hour, int minute, int seconds) {
		// Fields are not zero-padded, for example month 3 and hour 9 give "-3-" and " 9:0:0";
		// numeric fields in the pattern still parse them.
		String datetime = year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + seconds;
		Date date = null;
		try {
			date = mDateTimeFormat.parse(datetime);
		} catch (ParseException e) {
		}
		if (date != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(date.getTime());
			return calendar;
		}
		// Callers such as getStartTimeInMillis test for this null result.
		return null;
	}

	public static String getCalendar2Str(Calendar date) {
		return mDateFormat.format(date.getTime());
	}

	/**
	 * Returns null when the text does not match the date-time pattern.
	 */
	public static Date getStr2DateTime(String str) {
		Date date = null;
		try {
			date = mDateTimeFormat.parse(str);
		} catch (ParseException e) {
		}
		return date;
	}

	public static String getDayOfCalendar2Str(Calendar date) {
		return mDayFormat.format(date.getTime());
	}

	public static String getTimeOfCalendar2Str(Calendar date) {
		return mTimeFormat.format(date.getTime());
	}

	public static String getTimeOfMinuteCalendar2Str(Calendar date) {
		return mTimeOfMinuteFormat.format(date.getTime());
	}

	/**
	 * Gets the minute by formatting it as two digits and parsing the text back to an int, using
	 * the default time zone.
	 */
	public static int getMinuteCalendar2Int(Calendar date) {
		return Integer.valueOf(mMinuteFormat.format(date.getTime()));
	}

	public static int getSecondCalendar2Int(Calendar date) {
		return Integer.valueOf(mSecondFormat.format(date.getTime()));
	}

	public static int getTimeOfHourCalendar2Int(Calendar date) {
		return Integer.valueOf(mTimeOfHourFormat.format(date.getTime()));
	}

	/**
	 * 获取天
	 * 
	 * @param date
	 *            时间
	 * @return 天
	 */
	public static int getTimeOfDayCalendar2Int(Calendar date) {
		return Integer.valueOf(mTimeOfDayFormat.format(date.getTime()));
	}

	/**
	 * 通过时分秒获取时间
	 * 
	 * @param h
	 *            HOUR_OF_DAY
	 * @param m
	 *            MINUTE
	 * @param s
	 *            SECOND
	 * @return 当前秒数
	 */
	public static int getSeconds(int h, int m, int s) {
		// Example: 1 h, 2 min and 3 s give 3600 + 120 + 3 = 3723.
		return (h * 60 * 60) + (m * 60) + s;
	}

	/**
	 * Adds one leading zero below 10, so 5 gives "05"; 10 and above are returned as they are.
	 */
	public static String pad(int c) {
		String str = "";
		if (c >= 10) {
			str = String.valueOf(c);
		} else {
			str = "0" + String.valueOf(c);
		}
		return str;
	}

	public static long getTimeInMillis(long time) {
		Calendar mCurrCalendar = Calendar.getInstance();
		Date mCurrDate = new Date();
		// Divides the argument by 1000 before treating it as milliseconds, reads that instant's
		// fields in UTC, and then builds the same wall-clock fields in the default zone.
		mCurrDate.setTime(time / 1000);
		mCurrCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
		mCurrCalendar.setTime(mCurrDate);
		Calendar temp = Calendar.getInstance();
		temp.set(mCurrCalendar.get(Calendar.YEAR), mCurrCalendar.get(Calendar.MONTH), mCurrCalendar.get(Calendar.DAY_OF_MONTH),
				mCurrCalendar.get(Calendar.HOUR_OF_DAY), mCurrCalendar.get(Calendar.MINUTE), mCurrCalendar.get(Calendar.SECOND));
		return temp.getTimeInMillis();
	}

	public Calendar getCurrFirstTime() {
		return currFirstTime;
	}

	/**
	 * Stores the caller's Calendar reference without copying it.
	 */
	public void setCurrFirstTime(Calendar currFirstTime) {
		this.currFirstTime = currFirstTime;
	}

	/**
	 * Same mapping and clamping as setStartCalendar: offset divided by the width of one second,
	 * plus startTime.
	 */
	public void setSelectTime(float position) {
		if (position > 0) {
			// 接近末尾时选中结束时间的前一秒
			float oneOneHourCount = (mOneTimeWidth * getOneDayCount()) - position;
			float lastTime = oneOneHourCount / 60;
			if (lastTime < (mOneSecondWidth * 2)) {
				selectTime.setTimeInMillis(stopTime.getTimeInMillis() - 1000);
			} else {
				selectTime.setTimeInMillis((long) (startTime.getTimeInMillis() + ((position / mOneSecondWidth) * 1000f)));
			}
		} else {
			selectTime.setTimeInMillis(firstTime.getTimeInMillis());
		}
		if (selectTime.getTimeInMillis() < firstTime.getTimeInMillis()) {
			selectTime.setTimeInMillis(firstTime.getTimeInMillis());
		} else if (selectTime.getTimeInMillis() > getStopCalendar().getTimeInMillis()) {
			selectTime.setTimeInMillis(getStopCalendar().getTimeInMillis());
		}
	}

	public void setmUseType(int mUseType) {
		this.mUseType = mUseType;
	}

	/**
	 * Sets all four Calendars as given, with no clamping and no width recalculation.
	 */
	public void setDate(long fTime, long stTime, long spTime, long selTime) {
		firstTime.setTimeInMillis(fTime);
		startTime.setTimeInMillis(stTime);
		stopTime.setTimeInMillis(spTime);
		selectTime.setTimeInMillis(selTime);
	}
	
	/**
	 * 重置选中时间
	 */
	public void resetSelectTime(){
		// Moves the selection to midnight of its own day; milliseconds are left as they were.
		selectTime.set(Calendar.HOUR_OF_DAY, 0);
		selectTime.set(Calendar.MINUTE, 0);
		selectTime.set(Calendar.SECOND, 0);
	}
}
