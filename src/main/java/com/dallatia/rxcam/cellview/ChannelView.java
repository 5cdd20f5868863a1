/*
 * Draws a grid of typeSize rows by channelsSize columns of ChannelCell squares, each labelled with
 * its column number, with selected cells on a different background. The cell size comes from the
 * screen size at construction, and the view measures itself to exactly that grid. Touch handling
 * is split into two steps: getCellAtPoint records the cell under a point, then onTouchCellRefresh
 * toggles it. Selection is loaded from a byte array of '0'/'1' characters by
 * setChannelCellDataAndRefreshUI. getChannelBytes writes it back into that same array, so it
 * returns null until data has been loaded.
 */
package com.dallatia.rxcam.cellview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

import com.quasalin.R;

import java.lang.reflect.Array;

public class ChannelView extends View {
	public static final int DEFAULT_BOARD_SIZE = 100;
	public static final int CURRENT_MOUNT = 0;
	public static final int NEXT_MOUNT = 1;
	public static final int PREVIOUS_MOUNT = -1;
	/**
	 * This is static, so every ChannelView instance shares it; cells copy its value only when they
	 * are built.
	 */
	private static float CELL_TEXT_SIZE = 0;
	private static final String TAG = ChannelView.class.getSimpleName();

	private int mCellWidth = 120;
	private int mCellHeight = 120;
	/**
	 * Keeps the array passed to setChannelCellDataAndRefreshUI; getChannelBytes overwrites its
	 * bytes in place.
	 */
	private byte[] mChannelBytes;
	private int mTypeSize; // 通道种类数量
	private int mChannelsSize; // 通道数量
	private ChannelCell[][] mCells;
	private ChannelCell mTouchedCell = null;
	private int mWidth = 0;
	private int mHeight = 0;
	/** 背景色 */
	private Paint mBackgroundColor;
	/** 选中 */
	private Paint mBackgroundColorSelect;
	/** 线画笔 */
	private Paint mLinePaint;
	/** 星期标题画笔 */
	private Paint mWeekTitlePant;

	/**
	 * 
	 * 构造函数
	 * 
	 * @param context
	 */
	public ChannelView(Context context, int typeSize, int channelsSize) {
		// The context is later cast to Activity to read the display metrics, so this view must be
		// created with an Activity.
		super(context, null);
		this.mContext = context;
		this.mTypeSize = typeSize;
		this.mChannelsSize = channelsSize;
		int[] size = { mTypeSize,mChannelsSize };
		// Builds a mTypeSize by mChannelsSize array whose cells start as null until initCells
		// fills them.
		mCells = (ChannelCell[][]) Array.newInstance(ChannelCell.class, size);
		this.mContext = context;
		initView();
		DisplayMetrics metric = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度（像素）
		float density = context.getResources().getDisplayMetrics().density;
		// Orientation 1 is portrait. The cell side is the screen's current width in portrait, or
		// its height otherwise, minus 30dp, divided by 6. For example, 1080 px at density 3 gives
		// (1080 - 90) / 6 = 165.
		if (this.getResources().getConfiguration().orientation == 1) {
			mCellHeight = mCellWidth = (width-(int) (30 * density + 0.5f))/6;
		} else {
			mCellHeight = mCellWidth = (height-(int) (30 * density + 0.5f))/6;
		}
		mWidth = mCellWidth * mChannelsSize;
		mHeight = mCellHeight * mTypeSize;

		// Cells are built in the constructor, before onMeasure runs, so the text size is set here
		// from the cell height first.
		CELL_TEXT_SIZE = mCellHeight * 0.5f;
		initCells();
	}

	private void initView() {
		/** 背景色 */
		mBackgroundColor = new Paint();
		mBackgroundColor.setColor(getResources().getColor(R.color.calendar_cell_bg));
		mBackgroundColorSelect = new Paint();
		mBackgroundColorSelect.setColor(getResources().getColor(R.color.show_timebar_time_color));
		
		/** 线画笔 */
		mLinePaint = new Paint();
		mLinePaint.setColor(getResources().getColor(R.color.calendar_line1));
		mLinePaint.setStrokeWidth(2);
		
		/** 星期标题画笔 */
		mWeekTitlePant = new Paint(Paint.SUBPIXEL_TEXT_FLAG
				| Paint.ANTI_ALIAS_FLAG);
		mWeekTitlePant
				.setColor(getResources().getColor(R.color.item_text_color));
		mWeekTitlePant.setFakeBoldText(true);
	}

	private Context mContext;

	/**
	 * Lays out the cells row by row from the top-left padding. Each cell gets its own copy of the
	 * moving rectangle because offset changes that rectangle in place. After each row the
	 * rectangle moves down one cell and its left and right edges reset to the first column.
	 */
	private void initCells() {
		Rect bound = new Rect(getPaddingLeft(), getPaddingTop(),
				getPaddingLeft() + mCellWidth, getPaddingTop() + mCellHeight);
		for (int i = 0; i < mCells.length; i++) {
			for (int j = 0; j < mCells[i].length; j++) {
				mCells[i][j] = new ChannelCell(i, j, new Rect(bound),
						CELL_TEXT_SIZE, mContext);
				bound.offset(mCellWidth, 0);
			}
			bound.offset(0, mCellHeight);
			bound.left = getPaddingLeft();
			bound.right = getPaddingLeft() + mCellWidth;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(mWidth, mHeight);
		// Cells already built keep the text size they were given in the constructor.
		CELL_TEXT_SIZE = mCellHeight * 0.5f;
		mWeekTitlePant.setTextSize(mCellHeight * 0.3f);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// One background rectangle covers the whole grid before the cells are painted over it.
		canvas.drawRect(getPaddingLeft(), getPaddingTop(), mChannelsSize
				* mCellWidth + getPaddingLeft(), mTypeSize * mCellHeight
				+ getPaddingTop(), mBackgroundColor);

		
		for (ChannelCell[] cells : mCells) {
			for (ChannelCell cell : cells) {
				// The paint's colour is set again for every cell, so a selected and an unselected
				// cell never share a stale colour.
				if(cell.isSelect()){
					mBackgroundColorSelect.setColor(getResources().getColor(R.color.timebar_time_color_normal));
				}else{
					mBackgroundColorSelect.setColor(getResources().getColor(R.color.show_timebar_time_color));
					
				}
				
				// The cell background is drawn first, and the text is painted over it.
				Rect bound = cell.getBound();
				canvas.drawRect(bound.left, bound.top, bound.right, bound.bottom, mBackgroundColorSelect);
				
				cell.draw(canvas);
			}
		}

		// The loop runs mChannelsSize + 1 times, which draws both outer edges as well as the inner
		// separators. The half-pixel shift offsets each 2-pixel line.
		for (int i = 0; i <= mChannelsSize; i++) {
			float x = i * mCellWidth + getPaddingLeft();
			canvas.drawLine(x + 0.5f, getPaddingTop(), x + 0.5f, mTypeSize
					* mCellHeight + getPaddingTop(), mLinePaint);
		}

		for (int i = 0; i <= mTypeSize; i++) {
			float y = i * mCellHeight + getPaddingTop();
			canvas.drawLine(getPaddingLeft(), y - 0.5f, mChannelsSize
					* mCellWidth + getPaddingLeft(), y - 0.5f, mLinePaint);
		}

	}

	/**
	 * Converts a point to a row and column by integer division with the cell size. For example,
	 * with no padding and 165-px cells, (400, 170) gives column 2, row 1. The result is stored in
	 * mTouchedCell rather than returned, and it is null outside the grid.
	 */
	public void getCellAtPoint(int x, int y) {
		int px = x - getPaddingLeft();
		int py = y - getPaddingTop();
		int w = mCellWidth;
		int h = mCellHeight;
		int row = py / h;
		int column = px / w;
		if (column < 0 || column >= mChannelsSize || row < 0 || row >= mTypeSize)
			mTouchedCell = null;
		else {
			mTouchedCell = mCells[row][column];
		}
	}

	public ChannelCell getmTouchedCell() {
		return mTouchedCell;
	}

	public void setmTouchedCell(ChannelCell mTouchedCell) {
		this.mTouchedCell = mTouchedCell;
	}
	
	/**
	 * Flips the selection of the cell stored by getCellAtPoint and redraws. It does nothing if no
	 * cell was stored.
	 */
	public void onTouchCellRefresh() {
		if (mTouchedCell != null) {
			if (mTouchedCell.isSelect()) {
				mTouchedCell.setSelect(false);
			} else {
				mTouchedCell.setSelect(true);
			}
			this.invalidate();
		}
	}
	
	/**
	 * Column j reads byte 31 - j, so column 0 uses the last byte of a 32-byte string. A '1'
	 * character selects the cell. Every row reads the same bytes, and a null array clears all
	 * selections.
	 */
	public void setChannelCellDataAndRefreshUI(byte[] channelBytes){
		mChannelBytes = channelBytes;
		for (int i=0; i<mCells.length; i++) {
			for (int j=0; j<mCells[i].length; j++) {
				boolean isSelect = false;
				if (channelBytes!=null) {
					isSelect = channelBytes[32-j-1]=='1';
				}
				ChannelCell cell = mCells[i][j];
				if (cell!=null) {
					cell.setSelect(isSelect);
				}
			}
		}
		invalidate();
	}
	
	/**
	 * Copies the selection back into the stored array, again at byte 31 - j, writing '1' for
	 * selected and '0' otherwise. When no array was loaded it changes nothing and returns null.
	 */
	public byte[] getChannelBytes() {
		for (int i=0; i<mCells.length; i++) {
			for (int j=0; j<mCells[i].length; j++) {
				if (mChannelBytes!=null) {
					if (mCells[i][j].isSelect()) {
						mChannelBytes[32-j-1] = '1';
					}else{
						mChannelBytes[32-j-1] = '0';
					}
				}
				
			}
			// The outer loop stops after the first row, so only row 0's selection is written back.
			break;
		}
		return mChannelBytes;
	}

}
