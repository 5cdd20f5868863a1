/*
 * One labelled square in a ChannelView grid: it holds its bounds, its row and column index, and a
 * selection flag. It draws its index number centred in its bounds and answers hit tests against
 * them. The text size and the centring offsets are fixed when the cell is built.
 */
package com.dallatia.rxcam.cellview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.quasalin.R;

public class ChannelCell {

	protected Rect mBound = null;
	protected int mRow = 0;
	protected int mIndex = 1;
	protected Paint mPaint = new Paint(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
	private boolean isSelect = false;
	int dx;
	int dy;

	public ChannelCell(int row, int index, Rect bound, float textSize, Context ctx) {
		mRow = row;
		mIndex = index;
		mBound = bound;
		mPaint.setTextSize(textSize);
		mPaint.setColor(ctx.getResources().getColor(R.color.calendar_paint_def));
		mPaint.setFakeBoldText(true);
		// dx is half the text width and dy is half the ascent-plus-descent height, both at the
		// given text size; draw subtracts dx and adds dy to the centre so the number sits centred
		// in the cell.
		dx = (int) mPaint.measureText(String.valueOf(index)) / 2;
		dy = (int) (-mPaint.ascent() + mPaint.descent()) / 2;
	}

	protected void draw(Canvas canvas) {
		canvas.drawText(String.valueOf(mIndex), mBound.centerX() - dx, mBound.centerY() + dy, mPaint);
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

	@Override
	public String toString() {
		return String.valueOf(mIndex) + "(" + mBound.toString() + ")";
	}
}
