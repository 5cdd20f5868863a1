/*
 * One cell in an HourView grid: it holds its bounds, its hour index, a selection flag and a
 * recording type. HourView uses the type to pick a selected cell's colour. The four TYPE_OF_
 * constants are the possible type values, and the cell itself draws nothing.
 */
package com.dallatia.rxcam.cellview;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;

public class HourCell {

	public static final int TYPE_OF_NORMAL = 0; //普通录制
	public static final int TYPE_OF_MOTION = 1; //移动侦测录制
	public static final int TYPE_OF_ALARM = 2; //报警录制
	public static final int TYPE_OF_NORECORD = 3; //不录制
	
	protected Rect mBound = null;
	protected int mRow = 0;
	protected int mIndex = 1;
	protected Paint mPaint = new Paint(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
	private boolean isSelect = false;
	/**
	 * One of the TYPE_OF_ values; HourView sets it from the cell's row.
	 */
	private int mType = 0;
	int dx;
	int dy;

	public HourCell(int row, int index, int type, Rect bound, Context ctx) {
		mRow = row;
		mIndex = index;
		mBound = bound;
		mType = type;
		// Half the index text's width and height, measured with the paint at its default text size
		// because no size is set here.
		dx = (int) mPaint.measureText(String.valueOf(index)) / 2;
		dy = (int) (-mPaint.ascent() + mPaint.descent()) / 2;
	}

	public int getmIndex() {
		return mIndex;
	}

	public boolean hitTest(int x, int y) {
		return mBound.contains(x, y);
	}

	public Rect getBound() {
		return mBound;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public int getmType() {
		return mType;
	}

	public void setmType(int mType) {
		this.mType = mType;
	}

	@Override
	public String toString() {
		return String.valueOf(mIndex) + "(" + mBound.toString() + ")";
	}
}
