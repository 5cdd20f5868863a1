/*
 * Keeps a Calendar pinned to the 1st of the shown month and lays one Cell per day into a
 * seven-column grid under the title row. The cells are rebuilt whenever the month, the day mask or
 * the view size changes, since their bounds come from the current cell size. Touches come in from
 * outside through getCellAtPoint, which picks the highlighted cell; changeMonth moves the month
 * and tells the listener.
 */
package com.dallatia.rxcam.calview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.dallatia.rxcam.util.AppUtil;
import com.quasalin.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * A month grid: a title row of weekday names, Sunday first, over up to six weeks of day cells.
 * Days whose bit is set in the month's day mask (bit 0 is the 1st) are drawn flagged.
 */
public class CalendarView extends View {
	private static final int COLUMNS = 7;
	/**
	 * One title row plus six week rows: a 31-day month whose 1st is a Saturday (offset 6) ends in
	 * week row 6.
	 */
	private static final int ROWS = 7;

	private Calendar mCalendar = Calendar.getInstance();
	private Cell[] mCells = new Cell[0];
	private Cell mTouchedCell = null;
	private int mMonthData = 0;
	private int mCellWidth = 0;
	private int mCellHeight = 0;
	/** 选中 */
	private Paint mBackgroundColorSelect;
	/** 线画笔 */
	private Paint mLinePaint;
	/** 星期标题画笔 */
	private Paint mWeekTitlePant;
	private OnMonthChangeListener mMonthChangeListener;

	public interface OnMonthChangeListener {
		void onMonthChanged();
	}

	public CalendarView(Context context) {
		super(context);
		// With the day at 1, DAY_OF_WEEK in initCells gives the weekday of the 1st.
		mCalendar.set(Calendar.DAY_OF_MONTH, 1);
		mBackgroundColorSelect = new Paint();
		mBackgroundColorSelect.setColor(getResources().getColor(R.color.show_timebar_time_color));
		mLinePaint = new Paint();
		mLinePaint.setColor(getResources().getColor(R.color.calendar_line1));
		mLinePaint.setStrokeWidth(2);
		mWeekTitlePant = new Paint(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		mWeekTitlePant.setColor(getResources().getColor(R.color.item_text_color));
		mWeekTitlePant.setFakeBoldText(true);
		// No size is known yet, so these cells are zero-sized until onSizeChanged rebuilds them.
		initCells();
	}

	public void setMonthChangeListener(OnMonthChangeListener listener) {
		mMonthChangeListener = listener;
	}

	public int getYear() {
		return mCalendar.get(Calendar.YEAR);
	}

	/** 1 to 12 */
	public int getMonth() {
		// Calendar.MONTH counts from 0.
		return mCalendar.get(Calendar.MONTH) + 1;
	}

	/**
	 * The cells are built anew, because a Cell keeps its flag once drawn.
	 */
	public void setMonthData(int dayMask) {
		mMonthData = dayMask;
		initCells();
	}

	/** Moves delta months on and tells the listener. */
	void changeMonth(int delta) {
		// Calendar.add carries into the year: December plus 1 gives January of the next year.
		mCalendar.add(Calendar.MONTH, delta);
		initCells();
		if (mMonthChangeListener != null) {
			mMonthChangeListener.onMonthChanged();
		}
	}

	private void initCells() {
		// This is the column of the 1st: a month starting on Wednesday gives 4 - 1 = 3, so day 5
		// (i = 4) wraps to column 0 of the second week row.
		int offset = mCalendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		mCells = new Cell[mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)];
		for (int i = 0; i < mCells.length; i++) {
			// Row 0 holds the titles, so the first week starts one cell down.
			int left = getPaddingLeft() + (offset + i) % COLUMNS * mCellWidth;
			int top = getPaddingTop() + ((offset + i) / COLUMNS + 1) * mCellHeight;
			mCells[i] = new Cell(getYear(), getMonth(), i + 1, new Rect(left, top,
					left + mCellWidth, top + mCellHeight), mCellHeight * 0.4f, getContext(), 0);
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The height defaults to the width, which gives a square grid unless the parent's height
		// spec limits it.
		setMeasuredDimension(width, resolveSize(width, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mCellWidth = (w - getPaddingLeft() - getPaddingRight()) / COLUMNS;
		mCellHeight = (h - getPaddingTop() - getPaddingBottom()) / ROWS;
		mWeekTitlePant.setTextSize(mCellHeight * 0.3f);
		initCells();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		String[] weekdays = new DateFormatSymbols().getShortWeekdays();
		for (int i = 0; i < COLUMNS; i++) {
			// getShortWeekdays is indexed by the Calendar day constants, with nothing at 0, so
			// SUNDAY + i walks from Sunday to Saturday.
			String str = weekdays[Calendar.SUNDAY + i];
			canvas.drawText(str, getPaddingLeft() + i * mCellWidth
					+ (mCellWidth - mWeekTitlePant.measureText(str)) / 2, getPaddingTop()
					+ mCellHeight * 0.6f, mWeekTitlePant);
		}
		if (mTouchedCell != null) {
			// The highlight is drawn before the cells, so the day text lands on top of it.
			canvas.drawRect(mTouchedCell.getBound(), mBackgroundColorSelect);
		}
		for (Cell cell : mCells) {
			if (AppUtil.hasDay(mMonthData, cell.getDayOfMonth())) {
				cell.drawFlagText(canvas);
			} else {
				cell.draw(canvas);
			}
		}
		for (int i = 1; i < ROWS; i++) {
			// Lines sit at the top of week rows 1 to 6, under the titles and between the weeks;
			// none is drawn along the grid's top or bottom edge.
			float y = i * mCellHeight + getPaddingTop();
			canvas.drawLine(getPaddingLeft(), y, COLUMNS * mCellWidth + getPaddingLeft(), y,
					mLinePaint);
		}
	}

	public void getCellAtPoint(int x, int y) {
		// The selection is cleared first, so a touch that hits no cell removes the highlight.
		mTouchedCell = null;
		for (Cell cell : mCells) {
			if (cell.hitTest(x, y)) {
				mTouchedCell = cell;
			}
		}
		invalidate();
	}

	public Cell getmTouchedCell() {
		return mTouchedCell;
	}

	public void setmTouchedCell(Cell mTouchedCell) {
		this.mTouchedCell = mTouchedCell;
		invalidate();
	}
}
