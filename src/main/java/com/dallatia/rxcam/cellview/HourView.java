/*
 * Draws a 24-column by 4-row hour grid. Row 0 holds optional title strings, and rows 1 to 3 hold
 * HourCell squares for normal, motion and alarm recording. A selected cell is filled with its
 * type's colour. Touches work in two steps: getCellAtPoint stores the cell, then
 * onTouchCellRefresh toggles it. Selection is loaded from three '0'/'1' byte arrays by
 * setHourCellDataAndRefreshUI. Each getter writes its row back into the array it was given and
 * returns null until data has been loaded.
 */
package com.dallatia.rxcam.cellview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.quasalin.R;

import java.util.List;

public class HourView extends View {
	public static final int DEFAULT_BOARD_SIZE = 100;
	public static final int CURRENT_MOUNT = 0;
	public static final int NEXT_MOUNT = 1;
	public static final int PREVIOUS_MOUNT = -1;
	private static final String TAG = HourView.class.getSimpleName();

	/**
	 * HOURS_SIZE is the column count; TYPE_SIZE is the row count including the title row.
	 */
	public static final int HOURS_SIZE = 24; // 小时
	public static final int TYPE_SIZE = 4;	//录像类型
	
	private int mCellWidth = 120;
	private int mCellHeight = 120;
	private byte[] mNormalHourBytes;
	private byte[] mMotionHourBytes;
	private byte[] mAlarmHourBytes;
	
	private HourCell[][] mCells;
	private HourCell mTouchedCell;
	private int mWidth;
	private int mHeight;
	/** 背景色 */
	private Paint mBackgroundColor;
	/** 选中 */
	private Paint mBackgroundColorSelect;
	/** 线画笔 */
	private Paint mLinePaint;
	
	/** 星期标题画笔 */
	private Paint mWeekTitlePant;
	/** 星期标题数组 */
	private List<String> weekTitle = null;
	/** 上下文 */
	private Context mContext;

	/**
	 * 
	 * 构造函数
	 * 
	 * @param context
	 */
	public HourView(Context context,AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		// the first row holds the titles, the remaining rows hold the record types
		mCells = new HourCell[TYPE_SIZE - 1][HOURS_SIZE];
		mTouchedCell = null;
		mWidth = 0;
		mHeight = 0;
		
		initView();
		DisplayMetrics metric = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度（像素）
		float density = context.getResources().getDisplayMetrics().density;
		// Cells are square, and the size comes from the same screen-based formula as ChannelView:
		// the screen side minus 30dp, divided by 6.
		if (this.getResources().getConfiguration().orientation == 1) {
			mCellHeight = mCellWidth = (width-(int) (30 * density + 0.5f))/6;
		} else {
			mCellHeight = mCellWidth = (height-(int) (30 * density + 0.5f))/6;
		}
		mWidth = mCellWidth * HOURS_SIZE;
		// The height counts all four rows, including the title row, which has no cells.
		mHeight = mCellHeight * TYPE_SIZE;

		initCells();
	}

	public HourView(Context context) {
		this(context,null);
		this.mContext = context;
	}
	
	public void setWeekTitle(List<String> weekTitle) {
		this.weekTitle = weekTitle;
		invalidate();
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

	/**
	 * The first rectangle starts one cell below the top padding, leaving row 0 for the titles.
	 * Cell rows 0, 1 and 2 get the NORMAL, MOTION and ALARM types in that order.
	 */
	private void initCells() {
		Rect bound = new Rect(getPaddingLeft(), getPaddingTop()+mCellHeight,
				getPaddingLeft() + mCellWidth, getPaddingTop() + 2*mCellHeight);
		// The starting value is replaced in every pass, because each of the three rows matches one
		// branch.
		int type = HourCell.TYPE_OF_NORECORD;
		for (int i = 0; i < mCells.length; i++) {
			for (int j = 0; j < mCells[i].length; j++) {
				if(i==0){
					type = HourCell.TYPE_OF_NORMAL;
				}else if(i==1){
					type = HourCell.TYPE_OF_MOTION;
				}else if(i==2){
					type = HourCell.TYPE_OF_ALARM;
				}
					
				mCells[i][j] = new HourCell(i, j, type,new Rect(bound), mContext);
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
		mWeekTitlePant.setTextSize(mCellHeight * 0.3f);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawRect(getPaddingLeft(), getPaddingTop(), HOURS_SIZE
				* mCellWidth + getPaddingLeft(), TYPE_SIZE * mCellHeight
				+ getPaddingTop(), mBackgroundColor);

		// The titles are placed left to right in the cells of the title row, one per cell, with no
		// check against the number of columns.
		if (weekTitle != null) {
			Rect tempBound = new Rect(getPaddingLeft(), getPaddingTop(),
					getPaddingLeft() + mCellWidth, getPaddingTop()
							+ mCellHeight);
			for (String str : weekTitle) {
				// The title is centred in its cell by half its measured width and half its
				// ascent-plus-descent height.
				int dx = (int) (mWeekTitlePant.measureText(str) / 2);
				int dy = (int) ((-mWeekTitlePant.ascent() + mWeekTitlePant
						.descent()) / 2);

				canvas.drawText(str, tempBound.centerX() - dx,
						tempBound.centerY() + dy, mWeekTitlePant);
				tempBound.offset(mCellWidth, 0);
			}
		}

		int temp = 0;
		for (HourCell[] cells : mCells) {
			for (HourCell cell : cells) {
				// A selected cell takes its type's colour; an unselected cell of any type shares
				// one colour.
				if(cell.isSelect()){
					if(cell.getmType() == HourCell.TYPE_OF_NORMAL){
						mBackgroundColorSelect.setColor(getResources().getColor(R.color.timebar_time_color_normal));
					}else if(cell.getmType() == HourCell.TYPE_OF_MOTION){
						mBackgroundColorSelect.setColor(getResources().getColor(R.color.timebar_time_color_motion));
					}else if(cell.getmType() == HourCell.TYPE_OF_ALARM){
						mBackgroundColorSelect.setColor(getResources().getColor(R.color.timebar_time_color_alarm));
					}
				}else{
					mBackgroundColorSelect.setColor(getResources().getColor(R.color.show_timebar_time_color));
				}
				Rect bound = cell.getBound();
				canvas.drawRect(bound.left, bound.top, bound.right, bound.bottom, mBackgroundColorSelect);
			}
			temp ++;
		}

		for (int i = 0; i <= HOURS_SIZE; i++) {
			float x = i * mCellWidth + getPaddingLeft();
			canvas.drawLine(x + 0.5f, getPaddingTop(), x + 0.5f, TYPE_SIZE
					* mCellHeight + getPaddingTop(), mLinePaint);
		}

		// The loop draws TYPE_SIZE + 1 horizontal lines, which include the line under the title
		// row.
		for (int i = 0; i <= TYPE_SIZE; i++) {
			float y = i * mCellHeight + getPaddingTop();
			canvas.drawLine(getPaddingLeft(), y - 0.5f, HOURS_SIZE 
					* mCellWidth + getPaddingLeft(), y - 0.5f, mLinePaint);
		}

	}

	/**
	 * A point in row 0, the title row, or outside the grid stores null. Otherwise the row is
	 * shifted down by one to index mCells. For example, with no padding and 165-px cells, y = 200
	 * gives row 1, which is the normal-type cell row 0.
	 */
	public void getCellAtPoint(int x, int y) {
		int px = x - getPaddingLeft();
		int py = y - getPaddingTop();
		int w = mCellWidth;
		int h = mCellHeight;
		int row = py / h;
		int column = px / w;
		if (column < 0 || column >= HOURS_SIZE || row < 1 || row >= TYPE_SIZE)
			mTouchedCell = null;
		else {
			mTouchedCell = mCells[row-1][column];
		}
	}

	public HourCell getmTouchedCell() {
		return mTouchedCell;
	}

	public void setmTouchedCell(HourCell mTouchedCell) {
		this.mTouchedCell = mTouchedCell;
	}
	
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
	 * Each cell row reads its own array: hour j reads byte 31 - j, so hour 0 is byte 31 and hour
	 * 23 is byte 8. A '1' character selects the cell, and a null array leaves that row unselected.
	 */
	public void setHourCellDataAndRefreshUI(byte[] normalHourBytes,byte[] motionHourBytes,byte[] alarmHourBytes){
		mNormalHourBytes = normalHourBytes;
		mMotionHourBytes = motionHourBytes;
		mAlarmHourBytes = alarmHourBytes;
		for (int i=0; i<mCells.length; i++) {
			for (int j=0; j<mCells[i].length; j++) {
				boolean isSelect = false;
				if(i==0){
					if (normalHourBytes!=null) {
						isSelect = normalHourBytes[32-j-1]=='1';
					}
				}else if(i==1){
					if (motionHourBytes!=null) {
						isSelect = motionHourBytes[32-j-1]=='1';
					}
				}else if(i==2){
					if (alarmHourBytes!=null) {
						isSelect = alarmHourBytes[32-j-1]=='1';
					}
				}

				HourCell cell = mCells[i][j];
				if (cell!=null) {
					cell.setSelect(isSelect);
				}
			}
		}
		invalidate();
	}
	
	/**
	 * Writes cell row 0 back into the normal array in place as '1' or '0' at byte 31 - j. When no
	 * array was loaded it returns null.
	 */
	public byte[] getNormalHourBytes() {
		for (int i=0; i<mCells.length; i++) {
			if(i==0){
				if (mNormalHourBytes!=null) {
					for (int j=0; j<mCells[i].length; j++) {
						if (mCells[i][j].isSelect()) {
							mNormalHourBytes[32-j-1] = '1';
						}else{
							mNormalHourBytes[32-j-1] = '0';
						}
					}
					break;
				}
			}
		}
		return mNormalHourBytes;
	}
	
	/**
	 * The same write-back as for the normal row, using cell row 1 and the motion array.
	 */
	public byte[] getMotionHourBytes() {
		for (int i=0; i<mCells.length; i++) {
			if(i==1){
				if (mMotionHourBytes!=null) {
					for (int j=0; j<mCells[i].length; j++) {
						if (mCells[i][j].isSelect()) {
							mMotionHourBytes[32-j-1] = '1';
						}else{
							mMotionHourBytes[32-j-1] = '0';
						}
					}
					break;
				}
			}
		}
		return mMotionHourBytes;
	}
	
	/**
	 * The same write-back as for the normal row, using cell row 2 and the alarm array.
	 */
	public byte[] getAlarmHourBytes() {
		for (int i=0; i<mCells.length; i++) {
			if(i==2){
				if (mAlarmHourBytes!=null) {
					for (int j=0; j<mCells[i].length; j++) {
						if (mCells[i][j].isSelect()) {
							mAlarmHourBytes[32-j-1] = '1';
						}else{
							mAlarmHourBytes[32-j-1] = '0';
						}
					}
					break;
				}
			}
		}
		return mAlarmHourBytes;
	}
}
