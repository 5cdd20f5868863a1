/*
 * Draws one day of a calendar grid inside its bounding rectangle and keeps that day's date. The
 * number is drawn in the default colour or the flag colour, and a dot can be drawn in either
 * colour. The constructor precomputes the offsets dx and dy used to center the text. Each drawing
 * call except draw sets a flag that stays true, and hitTest maps touches to this cell.
 */
package com.dallatia.rxcam.calview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.quasalin.R;

public class Cell {

	protected int year, month, mDayOfMonth = 1;
	protected Rect mBound = null;
	protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG
			| Paint.SUBPIXEL_TEXT_FLAG);
	protected Paint mFlagPaint = new Paint(Paint.ANTI_ALIAS_FLAG
			| Paint.SUBPIXEL_TEXT_FLAG);
	/**
	 * dx is half the text width and dy half the text height. For a width of 30 px, dx is 15; with
	 * ascent -20 and descent 6, dy is (20+6)/2 = 13, so the baseline sits at centerY+13.
	 */
	int dx, dy;
	private int flagSize = 0;
	private boolean flag = false;
	protected int mWhichMonth;

	/**
	 * Same as the full constructor with useBold false.
	 */
	public Cell(int cellYear, int cellMonth, int dayOfMon, Rect rect,
			float fontSize, Context context, int whichMonth) {
		this(cellYear, cellMonth, dayOfMon, rect, fontSize, false, context,
				whichMonth);
	}

	public Cell(int cellYear, int cellMonth, int dayOfMon, Rect rect,
			float fontSize, boolean useBold, Context context, int whichMonth) {
		year = cellYear;
		month = cellMonth;
		mDayOfMonth = dayOfMon;
		mWhichMonth = whichMonth;
		mBound = rect;
		mPaint.setTextSize(fontSize);
		mPaint.setColor(context.getResources().getColor(
				R.color.calendar_paint_def));
		if (useBold) {
			mPaint.setFakeBoldText(true);
		}
		// Radius of the dot drawn by drawFlag and drawColorFlag.
		flagSize = context.getResources().getInteger(R.integer.cell_flag_size);
		// The width is cast to int before the integer division by 2.
		dx = (int) mPaint.measureText(String.valueOf(mDayOfMonth)) / 2;
		dy = (int) (-mPaint.ascent() + mPaint.descent()) / 2;
		mFlagPaint.setTextSize(fontSize);
		mFlagPaint.setColor(context.getResources().getColor(
				R.color.begonia_red));
		if (useBold) {
			mFlagPaint.setFakeBoldText(true);
		}
	}

	protected void draw(Canvas canvas) {
		canvas.drawText(String.valueOf(mDayOfMonth), mBound.centerX() - dx,
				mBound.centerY() + dy, mPaint);
	}

	protected void drawFlagText(Canvas canvas) {
		canvas.drawText(String.valueOf(mDayOfMonth), mBound.centerX() - dx,
				mBound.centerY() + dy, mFlagPaint);
		// No shown code sets flag back to false.
		flag = true;
	}

	protected void drawFlag(Canvas canvas) {
		// The dot is centered dy above the middle of the cell, so it sits above the number's
		// baseline area.
		canvas.drawCircle(mBound.centerX(), mBound.centerY() - dy, flagSize,
				mPaint);
		flag = true;
	}

	protected void drawColorFlag(Canvas canvas) {
		canvas.drawCircle(mBound.centerX(), mBound.centerY() - dy, flagSize,
				mFlagPaint);
		flag = true;
	}

	public boolean getFlag() {
		return flag;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDayOfMonth() {
		return mDayOfMonth;
	}

	/**
	 * Rect.contains treats the left and top edges as inside and the right and bottom edges as
	 * outside.
	 */
	public boolean hitTest(int x, int y) {
		return mBound.contains(x, y);
	}

	public Rect getBound() {
		return mBound;
	}

	public String toString() {
		return String.valueOf(mDayOfMonth) + "(" + mBound.toString() + ")";
	}
}
