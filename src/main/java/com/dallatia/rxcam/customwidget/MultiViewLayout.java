/*
 * A GridLayout that shows one page of video tiles taken from a DragGridViewAdapter, lays them out
 * as a grid sized by resetCount, and switches to a full-screen ViewPager of the same tiles on
 * double tap. Local tile positions 0 to mShowViews-1 are shifted by mCurrPageIndex (page times
 * tiles per page) to index the adapter and the shared PlayVideoData list. A long press sets
 * isOnTouch, so the following moves lift the tile's VideoViewer into a floating WindowManager
 * window that follows the finger. On release, that viewer and its data entry are swapped with the
 * tile under the finger. A vertical swipe of more than 80 px without a long press asks the
 * handler, with message 101, for the next larger or smaller tile count. The adapter must be set
 * before the first size change, because layout and obtainView dereference it.
 */
package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ListAdapter;

import com.dallatia.rxcam.activity.LiveActivity;
import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.viewdata.PlayVideoData;

import java.lang.reflect.Field;
import java.util.List;

public class MultiViewLayout extends GridLayout {
	private static final String TAG = MultiViewLayout.class.getSimpleName();
	private WindowManager.LayoutParams mWindowParams;
	public boolean isOnTouch = false;
	public boolean isClickPlusImageBtn = false;
	private WindowManager mWindowManager;
	private VideoViewer mDragVideoViewer;
	/**
	 * Holds the column count, not a row count, and is the divisor for both cell width and cell
	 * height.
	 */
	private int mGridLayoutRows = 1;
	private boolean isFirstShow = true;
	private int mDragPosition = INVALID_POSITION;
	private int mDragOffsetX;
	private int mDragOffsetY;
	private int mHalfItemWidth;
	private int mHalfItemHeight;
	private static final int INVALID_POSITION = -1;
	public boolean isScaledToFull = false;
	private int mWidth = 0;
	private int mHeight = 0;
	private boolean isGotoDragView = false;
	private boolean isViewPageScrolling = false;
	private int mShowViews = 1;
	private int mCurrPage;
	private int mCurrPageIndex = 0;
	private DragGridViewAdapter mDragGridViewAdapter = null;
	/**
	 * 0 when the first tile was clicked, 2 for the last, 1 for any tile in between; see
	 * videoViewClick.
	 */
	public int mNextView = 0;
	private int itemsCount = 1;
	private int selectedDragItemPosition = 0;
	private GestureDetector mGesture;
	private Handler mHandler;
	private OnDragMultiViewListener dragItemClickListener;
	private List<PlayVideoData> mPlayVideoDataList;
	private FullScreenVideoPageAdapter fullScreenVideoPageAdapter;
	FullScreenVideoPageChangeListener fullScreenVideoPageChangeListener;
	private ViewPager mViewPager;
	int oldY = 0;
	/**
	 * Leaves mGesture, the window params and mViewPager unset, although onTouchEvent, dragging and
	 * full-screen mode use them.
	 */
	public MultiViewLayout(final Context context) {
		super(context);
	}


/**
 * Feeds ViewPager touches into the double-tap detector so full-screen mode can be left. Returning
 * false lets the pager still handle swipes.
 */
OnTouchListener onTouchListener=new OnTouchListener() {
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        mGesture.onTouchEvent(event);
        
        return false;
    }
};
	
	public MultiViewLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setOrientation(GridLayout.HORIZONTAL);
		// The SimpleOnGestureListener subclass supplies the double-tap and long-press callbacks;
		// the new Handler binds it to the constructing thread's looper.
		mGesture = new GestureDetector(context, new ViewOnTouchListener(),new Handler());
		initWindowParams();
		resetCount(mShowViews);
	}

	public MultiViewLayout(final Context context, final int seq, final int showViews, final List<PlayVideoData> liveMiniViewList) {
		this(context, null);
		mCurrPage = seq;
		// Page 2 with 4 views gives index 8, so local tile 1 is adapter item 9.
		mCurrPageIndex = mCurrPage * showViews;
		mShowViews = showViews;
		mPlayVideoDataList = liveMiniViewList;
		 mViewPager = new ViewPager(context);
		 // Replaces ViewPager's private mScroller with a FixedScroller using an
		 // accelerate-decelerate interpolator. If the field is missing or inaccessible, the
		 // exceptions are swallowed and the default scroller stays.
		 try {
             Field mScroller;
             mScroller = ViewPager.class.getDeclaredField("mScroller");
             mScroller.setAccessible(true);
             Interpolator sInterpolator = new AccelerateDecelerateInterpolator();
             FixedScroller scroller = new FixedScroller(mViewPager.getContext(),sInterpolator);
             mScroller.set(mViewPager, scroller);
       } catch (NoSuchFieldException e) {   
       } catch (IllegalArgumentException e) {   
       } catch (IllegalAccessException e) {   
       }  
	}
	
	/**
	 * Unlike setDragGridViewAdapter, this lays the tiles out at once through resizeDragItem().
	 */
	public void setAdapter(final DragGridViewAdapter adapter) {
		this.mDragGridViewAdapter = adapter;
		resizeDragItem();
	}

	public void setDragGridViewAdapter(final DragGridViewAdapter dragAdapter) {
		this.mDragGridViewAdapter = dragAdapter;
	}

	public ListAdapter getAdapter() {
		return this.mDragGridViewAdapter;
	}

	public void resetCount(int count) {
		// Maps a requested count to columns and slots: 0–1 gives 1x1, 2–4 gives 2 columns and 4
		// slots, 5–6 gives 3 and 6, 7–8 gives 4 and 8, 9 gives 3 and 9, above 9 gives 4 and 16. A
		// negative count keeps the previous values.
		if (count >= 0 && count < 2) {
			mGridLayoutRows = 1;
			itemsCount = 1;
		} else if (1 < count && count < 5) {
			mGridLayoutRows = 2;
			itemsCount = 4;
		} else if (4 < count && count < 7) {
			mGridLayoutRows = 3;
			itemsCount = 6;
		}else if (6 < count && count <= 8) {
			mGridLayoutRows = 4;
			itemsCount = 8;
		} else if (8 < count && count <= 9) {
			mGridLayoutRows = 3;
			itemsCount = 9;
		} else if (count > 9) {
			mGridLayoutRows = 4;
			itemsCount = 16;
		}
		this.setColumnCount(mGridLayoutRows);
	}

	public int getSequenceNumber() {
		return mCurrPage;
	}

	public void setShowViews(int showViews) {
		mShowViews = showViews;
	}

	public int getShowViews() {
		return mShowViews;
	}

	/**
	 * When the user switches the layout, remove all videoViewers
	 */
	public void removeVideoViews() {
		// Removes the adapter's tiles for this page only, using the current mShowViews and
		// mCurrPageIndex.
		for (int i = 0; i < mShowViews; i++) {
			VideoViewerLayout child = obtainView(mCurrPageIndex + i);
			removeView(child);
		}
	}

	public void resizeDragItem(final int showViews) {
		int oldShowViews = mShowViews;
		// The page offset is recomputed with the new count before any tile is fetched.
		mCurrPageIndex = mCurrPage * showViews;
		mShowViews = showViews;
		// Default params clear the row and column spans that an earlier 1+5 or 1+7 layout gave the
		// first tile.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setLayoutParams(new GridLayout.LayoutParams());
		}
		resetCount(showViews);
		int w = mWidth / mGridLayoutRows;
		int h = mHeight / mGridLayoutRows;
		VideoViewerLayout child = null;
		
		// On page 0, growing keeps the tiles already shown and appends the new ones, and shrinking
		// removes only the surplus tiles. Any other page adds all of its tiles.
		if (mCurrPage == 0) {
			if (showViews > oldShowViews) {
				for (int i = 0; i < oldShowViews; i++) {
					child = obtainView(mCurrPageIndex + i);
					child.hidePTZArrowTool();
				}
				for (int i = oldShowViews; i < showViews; i++) {
					child = obtainView(mCurrPageIndex + i);
					 // A view may have only one parent, and addView throws if the child is still
					 // attached, so the child is detached first. Any parent that is not the pager
					 // is cast to MultiViewLayout.
					 if (child.getParent() != null) {
						 if (child.getParent() instanceof ViewPager) 
			                	((ViewPager)child.getParent()).removeView(child);
			                else
			                	((MultiViewLayout)child.getParent()).removeView(child);
		            }
					GridLayout.LayoutParams p = new GridLayout.LayoutParams();
					p.width = w;
					p.height = h;
					child.pushVideoViewer();
					child.hidePTZArrowTool();
					addView(child, p);
				}
			} else {
				for (int i = showViews; i < oldShowViews; i++) {
					child = obtainView(mCurrPageIndex + i);
					child.hidePTZArrowTool();
					removeView(child);
				}
			}
		} else {
			for (int i = 0; i < showViews; i++) {
				child = obtainView(mCurrPageIndex + i);
				 if (child.getParent() != null){
					 if (child.getParent() instanceof ViewPager)
			             	((ViewPager)child.getParent()).removeView(child);
			             else
			                 ((MultiViewLayout)child.getParent()).removeView(child);
		            }
					GridLayout.LayoutParams  p = new GridLayout.LayoutParams();
					p.width = w;
					p.height = h;
					child.pushVideoViewer();
					child.hidePTZArrowTool();
					addView(child, p);
			}
		}
		
		layoutDragViewWidthAndHeight(mWidth, mHeight);
	}

	public void resizeDragItem() {
		resetCount(mShowViews);
		// Builds the grid only on first show or when empty. Clearing isFirstShow afterwards is
		// what lets layoutDragViewWidthAndHeight apply cell sizes.
		if (isFirstShow || getChildCount() == 0) {
			int w = mWidth / mGridLayoutRows;
			int h = mHeight / mGridLayoutRows;
			for (int i = 0; i < mShowViews; i++) {
				VideoViewerLayout child = obtainView(mCurrPageIndex + i);
                if (child.getParent() != null) {
                    if (child.getParent() instanceof ViewPager)
                    	((ViewPager)child.getParent()).removeView(child);
                    else
                        ((MultiViewLayout)child.getParent()).removeView(child);
                }
				GridLayout.LayoutParams p = new GridLayout.LayoutParams();
				p.width = w;
				p.height = h;
				child.pushVideoViewer();
				// Drops whatever child already sits at slot i before the tile is added there.
				if(getChildAt(i)!=null){
                	removeViewAt(i);
                }
				addView(child, p);
			}
			isFirstShow = false;
		}

		layoutDragViewWidthAndHeight(mWidth, mHeight);
	}

	public void resizeDragItemByNormalScreen(final int showViews) {
		resetCount(showViews);
		int w = mWidth / mGridLayoutRows;
		int h = mHeight / mGridLayoutRows;
		for (int i = 0; i < showViews; i++) {
			VideoViewerLayout child = obtainView(mCurrPageIndex + i);
            if (child.getParent() != null) {
                if (child.getParent() instanceof ViewPager)
                	((ViewPager)child.getParent()).removeView(child);
                else
                    ((MultiViewLayout)child.getParent()).removeView(child);
            }
			GridLayout.LayoutParams p = new GridLayout.LayoutParams();
			p.width = w;
			p.height = h;
			child.pushVideoViewer();
			child.hidePTZArrowTool();
			addView(child, p);
		}
		
		// Must be cleared before the layout call below, which does nothing in pager mode.
		isOnViewPagerMode = false;
		layoutDragViewWidthAndHeight(mWidth, mHeight);
	}
	
	/**
	 * True while the tiles live in the ViewPager; layoutDragViewWidthAndHeight skips sizing then.
	 */
	private boolean isOnViewPagerMode;
	
	
	public void resizeDragItemByFullScreen(boolean isSelected) {
		
		// Acts only from grid mode. isScaledToFull is set by the double-tap handler after this
		// call, not here.
		if(!isScaledToFull()){  
		
			removeAllViews();
			isOnViewPagerMode = true;
			//使用ViewPager单行界面显示
			setColumnCount(1);
			ViewGroup.LayoutParams p = null;
			for (int i = 0; i < mShowViews; i++) {
				VideoViewerLayout child = obtainView(mCurrPageIndex + i);
				// Every tile shares one params instance sized to the whole 4:3 or square box.
				if (p == null) {
				    p = new ViewGroup.LayoutParams(mWidth, mHeight);
                }
				child.setLayoutParams(p);
			}
			
			// The pager adapter and page listener are created once and reused on later switches.
			if(fullScreenVideoPageAdapter == null)
				fullScreenVideoPageAdapter = new FullScreenVideoPageAdapter();
			
			mViewPager.setAdapter(fullScreenVideoPageAdapter);
			// Keeping mShowViews pages off screen holds every tile of the page alive while
			// swiping.
			mViewPager.setOffscreenPageLimit(mShowViews);
			
			if(fullScreenVideoPageChangeListener == null)
				fullScreenVideoPageChangeListener = new FullScreenVideoPageChangeListener();
			
			mViewPager.setOnPageChangeListener(fullScreenVideoPageChangeListener);
			
			mViewPager.setOnTouchListener(onTouchListener);
	
			params = new GridLayout.LayoutParams();  
			params.width = LayoutParams.MATCH_PARENT;  
			params.height=LayoutParams.MATCH_PARENT;  
	  
			addView(mViewPager, params);
			// Opens the pager on the tile that was selected when the double tap happened.
			if (isSelected) {
				mViewPager.setCurrentItem(selectedDragItemPosition);
			}
		}
	}
	
	
	public void setViewPagerCurrentItem(int posIndex){
	    mViewPager.setCurrentItem(posIndex);
	}
	
	private GridLayout.LayoutParams  params; 
	
	private void layoutDragViewWidthAndHeight(int viewWidth, int viewHeight) {
		int mCellWidth = viewWidth / mGridLayoutRows;
		int mCellHeight = viewHeight / mGridLayoutRows;
		int count = itemsCount;
			// Reads itemsCount tiles, which can exceed mShowViews (count 5 gives 6 slots), so the
			// adapter must supply views up to mCurrPageIndex + itemsCount.
			if (!isFirstShow && !isOnViewPagerMode) {
				for (int i = 0; i < count; i++) {
					VideoViewerLayout child = obtainView(mCurrPageIndex + i);
					child.setVisibility(View.VISIBLE);
					GridLayout.LayoutParams p = (GridLayout.LayoutParams) child.getLayoutParams();
					if (i == 0) {
						// Only the first tile gets spans. With 6 slots on 3 columns it spans 2x2
						// so that 1 + 5 fill a 3x3 grid, and with 8 slots on 4 columns it spans
						// 3x3 so that 1 + 7 fill 4x4.
						Spec row = spec(0, 1);  
						Spec col = spec(0, 1); 
						p.width = mCellWidth;
						p.height = mCellHeight;
						//1+5
						if (itemsCount == 6) {
							row = spec(0, 2);
							col = spec(0, 2);
							p.width = mCellWidth * 2;
							p.height = mCellHeight * 2;
						//1+7
						} else if(itemsCount == 8){
							row = spec(0, 3);
							col = spec(0, 3);
							p.width = mCellWidth * 3;
							p.height = mCellHeight * 3;
						}
						
						p.columnSpec = col;
						p.rowSpec = row;
					} else {
						p.width = mCellWidth;
						p.height = mCellHeight;
					}
					child.setLayoutParams(p);
				}
			} 
			// Runs even on first show and in pager mode, so the adapter must already be set.
			mDragGridViewAdapter.notifyDataSetChanged();
	}

	public VideoViewerLayout obtainView(int position) {
		return ((VideoViewerLayout) mDragGridViewAdapter.getView(position, null, this));
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		// Portrait keeps a square of the shorter side. Landscape fits a 4:3 box: w=1920, h=1080
		// gives a ratio of 0.5625 < 0.75, so the box is 1440x1080.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (w > h) {
				mWidth = h;
				mHeight = h;
			} else {
				mWidth = w;
				mHeight = w;
			}
		} else { // 横向显示
			if (h / (double) w < 0.75) {
				mWidth = h * 4 / 3;
				mHeight = h;
			} else {
				mWidth = w;
				mHeight = w * 3 / 4;
			}
		}
        layoutDragViewWidthAndHeight(mWidth, mHeight);
		// Passes the fitted box, not the measured w and h, on to GridLayout.
		super.onSizeChanged(mWidth, mHeight, oldw, oldh);
	}
	
	public void setOnDragMultiViewListener(OnDragMultiViewListener listener) {
		dragItemClickListener = listener;
	}
	
	public int getSelectedDragItemPosition() {
		return selectedDragItemPosition;
	}

	/**
	 * Walks as many adapter tiles as there are children and returns the local index of the first
	 * visible tile whose hit rectangle holds the point, or -1.
	 */
	public int pointToPosition(final int x, final int y) {
		Rect frame = new Rect();
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			VideoViewerLayout child = obtainView(mCurrPageIndex + i);
			if (child.getVisibility() == View.VISIBLE) {
				child.getHitRect(frame);
				if (frame.contains(x, y)) {
					return i;
				}
			}
		}
		return INVALID_POSITION;
	}

	/**
	 * Starts equal to the drag position on each press, so a drop outside any tile puts the viewer
	 * back where it came from.
	 */
	private int mDropPosition = INVALID_POSITION;
	public boolean isScaledToFull() {
		return isScaledToFull;
	}
	/**
	 * Records pos as the drag, drop and selected tile, and reports the global index to the
	 * listener, which must be set. With one tile, pos 0 matches the first branch.
	 */
	public void videoViewClick(final int pos) {
		mDropPosition = pos;
		mDragPosition = pos;
		selectedDragItemPosition = pos;
		dragItemClickListener.itemPositionClick(selectedDragItemPosition + mCurrPageIndex);
		if (pos == 0) { // 第一个
			mNextView = 0;
		} else if (pos == mShowViews - 1) { // 最后一个
			mNextView = 2;
		} else { // 正中
			mNextView = 1;
		}
	}

	public void processDown(final int pos, final int x, final int y, final MotionEvent ev) {
		videoViewClick(pos);
		// getItem takes the global index, unlike pointToPosition's local result.
		VideoViewerLayout selVideoViewerLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(selectedDragItemPosition + mCurrPageIndex);
		VideoViewer mSelectedVideoViewer = selVideoViewerLayout.getVideoViewer();
		if (mSelectedVideoViewer != null) {
			if (null != ev) {
				// Raw minus local coordinates gives this view's screen offset, which turns later
				// local move points into window positions.
				this.mDragOffsetX = (int) (ev.getRawX() - x);
				this.mDragOffsetY = (int) (ev.getRawY() - y);
			}
			// If the viewer is null nothing is captured, so later moves never drag.
			this.mHalfItemWidth = mSelectedVideoViewer.getWidth() / 2;
			this.mHalfItemHeight = mSelectedVideoViewer.getHeight() / 2;
			captureDragView(mSelectedVideoViewer, x, y);
		}
	}

	/**
	 * 当切换布局时,选择新布局的第一个VideoViewer并重置其背景色
	 */
	public void resetFirstVideoViewersBGColor() {
		selectedDragItemPosition = 0; //重置选择框的位置为0
		((VideoViewerLayout) mDragGridViewAdapter.getItem(0)).setBgColor(false);
	}

	public void resizeDragItemByNormalScreen() {
	    mViewPager.removeAllViews();
	    removeView(mViewPager);
		resizeDragItemByNormalScreen(mShowViews);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		final int x = (int) ev.getX();
		final int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			oldY = y;
			// Returning false on down means no further events of this gesture arrive here.
			if (isViewPageScrolling) {
				return false;
			}
			if (isScaledToFull) { // 横向双击放大，拖拽不执行此动作
				return false;
			}
			// Drag and drop both start on the pressed tile.
			this.mDragPosition = this.mDropPosition = pointToPosition(x, y); // 抓住点击的那个VideoViewer
			if (this.mDragPosition == INVALID_POSITION) { // 拖拽返回值-1时
				this.selectedDragItemPosition = 0; // 初始选的位置为0
				return false;
			}
			this.processDown(this.mDragPosition, x, y, ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (isScaledToFull) { // 横向双击放大，拖拽不执行此动作
				break;
			}
			if (isViewPageScrolling) {
				break;
			}
			// isOnTouch is set only by the long-press callback, so moves drag only after a long
			// press.
			if ((mDragVideoViewer != null) && (mDragPosition != INVALID_POSITION) && (selectedDragItemPosition != INVALID_POSITION) && isOnTouch) {
				onDrag(x, y);
			}
			break;
		case MotionEvent.ACTION_UP:
			// 横向双击放大，拖拽不执行此动作
			if (!isScaledToFull && !isViewPageScrolling && (mDragVideoViewer != null) && (mDragPosition != INVALID_POSITION) && (selectedDragItemPosition != INVALID_POSITION) && isOnTouch) {
				// The floating window is removed before the drop swaps or restores the viewer.
				stopDrag();
				onDrop(x, y);
				selectedDragItemPosition = mDropPosition;
			}
			// The swipe check runs only when no long press happened: y decreasing by more than 80
			// px counts as up, increasing as down.
			if (!isOnTouch && !isScaledToFull && !isViewPageScrolling) {
				if (Math.abs(y-oldY) > 80) {
					boolean isUp = true;
					if ( (y - oldY) > 0 ) {
						//down
						isUp = false;
					} 
					selectedMode(isUp);
				}
			}
			// Cleared on every release so the next gesture must long-press again to drag.
			isOnTouch = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			// On cancel the lifted viewer is pushed back into its own tile and no swap is made.
			if (mDragVideoViewer != null) {
				stopDrag();
				if (isPopVideoViewer) {
					layoutPushVideoViewer(mDragPosition, isUseVideoView(mDragPosition));
					isPopVideoViewer = false;
				}
			}
			isOnTouch = false;
			break;
		}

		// A flag set from outside makes this one event bypass the gesture detector and is then
		// cleared.
		if (!isClickPlusImageBtn) {
			mGesture.onTouchEvent(ev);
		} else {
			isClickPlusImageBtn = false;
		}

		return true;
	}

	private void captureDragView(final VideoViewer vv, final int x, final int y) {
		stopDrag();
		// Centres the floating copy under the finger: view at screen x 100, touch at local 50,
		// tile width 200 gives window x 100+50-100 = 50.
		this.mWindowParams.x = mDragOffsetX + x - mHalfItemWidth;
		this.mWindowParams.y = mDragOffsetY + y - mHalfItemHeight;
		this.mDragVideoViewer = vv;
	}

	private void stopDrag() {
		if (mDragVideoViewer != null) {
			// The window view is removed only if addView was reached. Both flags reset so the next
			// drag adds a new window.
			if (isGotoDragView) {
				if (isAddViewSuccessful) {
					mWindowManager.removeViewImmediate(mDragVideoViewer);
				}
				isGotoDragView = false;
				isAddViewSuccessful = false;
			}
			mDragVideoViewer = null;
		}
	}

	private void initWindowParams() {
		mWindowParams = new WindowManager.LayoutParams();
		mWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
		mWindowParams.height = LayoutParams.WRAP_CONTENT; // 宽高可设置具体大小
		mWindowParams.width = LayoutParams.WRAP_CONTENT;

		// NOT_TOUCHABLE keeps the floating copy from taking touches, so moves keep reaching this
		// layout.
		mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		mWindowParams.format = PixelFormat.UNKNOWN;
		mWindowParams.windowAnimations = 0;
		mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
	}

	private void onDrag(final int x, final int y) {
		addDragViewInWindow();
		if ((mDragVideoViewer != null) && isAddViewSuccessful) {
			mWindowParams.x = mDragOffsetX + x - mHalfItemWidth;
			mWindowParams.y = mDragOffsetY + y - mHalfItemHeight;
			mWindowManager.updateViewLayout(mDragVideoViewer, mWindowParams);
		}
	}

	private void addDragViewInWindow() {
		// Runs once per drag, on the first move after capture. isGotoDragView is set even when the
		// viewer still had a parent and no window was added.
		if (!isGotoDragView && (mDragVideoViewer != null)) {
			layoutPopVideoViewer(selectedDragItemPosition);
			isPopVideoViewer = true;
			// Adds the window only once popping has detached the viewer, sized to its tile.
			if (mDragVideoViewer.getParent() == null) {
				VideoViewerLayout vLayout = (VideoViewerLayout) mDragGridViewAdapter.getVideoViewerLayoutList().get(selectedDragItemPosition + mCurrPageIndex);
				mWindowParams.height = vLayout.getHeight();
				mWindowParams.width = vLayout.getWidth();
				mWindowManager.addView(mDragVideoViewer, mWindowParams);
				isAddViewSuccessful = true;
			}
			isGotoDragView = true;
		}
	}

	private boolean isAddViewSuccessful = false;
	private void onDrop(final int x, final int y) {
		int tempPosition = pointToPosition(x, y);
		if (tempPosition != INVALID_POSITION) {
			// Drops outside 0 to mShowViews-1 are ignored, leaving the drop position from the
			// press.
			if (tempPosition >= 0 && tempPosition < mShowViews) {
				this.mDropPosition = tempPosition;
			}
		}
		// The swap runs only if the viewer was actually lifted out; the page offset turns local
		// positions into global ones.
		if (mDropPosition != mDragPosition) {
			if (isPopVideoViewer) {
				swapVideoViewer((mDragPosition + mCurrPageIndex), (mDropPosition + mCurrPageIndex));
			}
		} else { // 返回之前位置
			layoutPushVideoViewer(mDragPosition, isUseVideoView(mDragPosition));
		}
		isPopVideoViewer = false;
	}

	private boolean isPopVideoViewer = false;
	private void layoutPushVideoViewer(final int position, final boolean isUse) {
		int size = mDragGridViewAdapter.getVideoViewerLayoutList().size();
		// The bound is checked on the local position, while the list is read at the page-offset
		// index.
		if (position >= 0 && position < size) {
			VideoViewerLayout vLayout = (VideoViewerLayout) mDragGridViewAdapter.getVideoViewerLayoutList().get(mCurrPageIndex + position);
			vLayout.pushVideoViewer();
		}
	}

	private void layoutPopVideoViewer(final int position) {
		int size = mDragGridViewAdapter.getVideoViewerLayoutList().size();
		if (position >= 0 && position < size) {
			VideoViewerLayout vLayout = (VideoViewerLayout) mDragGridViewAdapter.getVideoViewerLayoutList().get(mCurrPageIndex + position);
			// The pop size is set from the tile's current size before the viewer is taken out.
			vLayout.setPopVideoViewer(vLayout.getWidth(), vLayout.getHeight());
			vLayout.popVideoViewer();
		}
	}

	public boolean isUseVideoView(final int position) {
		// The data list uses the same global indexing as the adapter.
		PlayVideoData playVideoData = mPlayVideoDataList.get((mCurrPageIndex + position));
		return playVideoData.isUsed();
	}

	private void swapVideoViewer(final int srcPosition, final int desPosition) {
		if (mDragGridViewAdapter != null && (desPosition >= 0 && desPosition < 36) && (desPosition >= 0 && desPosition < 36)) {
			VideoViewerLayout srcLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(srcPosition);
			VideoViewerLayout desLayout = (VideoViewerLayout) mDragGridViewAdapter.getItem(desPosition);
			VideoViewer desVideoViewer = desLayout.getVideoViewer();
			VideoViewer selectedVideoViewer = srcLayout.getVideoViewer();
			// Both viewers are taken out before either is pushed, so each is placed into the other
			// tile while detached.
			desLayout.popVideoViewer();
			srcLayout.popVideoViewer();
			selectedVideoViewer.setBgWidthHeight(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			desVideoViewer.setBgWidthHeight(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			desLayout.pushVideoViewer(selectedVideoViewer);
			srcLayout.pushVideoViewer(desVideoViewer);
			// List.set returns the old element, so the old source entry lands at the destination:
			// dragging local 0 to local 2 on page 1 of 4 swaps entries 4 and 6.
			PlayVideoData srcPlayVideoData = mPlayVideoDataList.set(srcPosition, mPlayVideoDataList.get(desPosition));
			mPlayVideoDataList.set(desPosition, srcPlayVideoData);
			// Reports the destination so the selection follows the moved viewer.
			dragItemClickListener.itemPositionClick(desPosition);
		}
	}

	public void setFirstShow(boolean isFirstShow) {
		this.isFirstShow = isFirstShow;
	}

	public int getCurrPageIndex() {
		return mCurrPageIndex;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	public void setViewPageScrolling(boolean isViewPageScrolling) {
		this.isViewPageScrolling = isViewPageScrolling;
	}

	/**
	 * 监听双击事件
	 */
	class ViewOnTouchListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(final MotionEvent ev) {
			// The tile is fetched before the layout switch, by the selection at the moment of the
			// tap.
			VideoViewerLayout v = (VideoViewerLayout)obtainView(selectedDragItemPosition + mCurrPageIndex);
			// Returning to the grid sends message 120 and entering full screen sends 119, when a
			// handler is set.
			if (isScaledToFull) {
				resizeDragItemByNormalScreen();
				if(isUseVideoView(selectedDragItemPosition)){
					v.hidePTZArrowTool();
				}
				isScaledToFull = false;
				if (mHandler != null) {
					mHandler.sendEmptyMessage(120);
				}
			} else {
				resizeDragItemByFullScreen(true);
				if(isUseVideoView(selectedDragItemPosition)&&LiveActivity.isShowPTZTool){
					v.showPTZArrowTool();
				}
				isScaledToFull = true;
				if (mHandler != null) {
					mHandler.sendEmptyMessage(119);
				}
			}
			return super.onDoubleTap(ev);
		}

		@Override
		public void onLongPress(final MotionEvent e) {
			// Arms dragging for the moves and release that follow this press.
			isOnTouch = true;
			super.onLongPress(e);
		}
	}

	/**
	 * 拖动分屏显示框
	 */
	public interface OnDragMultiViewListener {
		/**
		 * Tile count and click callbacks; this layout calls only itemPositionClick, always with a
		 * global index.
		 */
		void itemsCountChange(int mShowViews);
		void itemPositionClick(int position);
	}
	
	/**
	 * Records the previous selection when a page is selected and the last destroyed page position.
	 */
	int oldselectedPos = 0;
	class FullScreenVideoPageChangeListener implements ViewPager.OnPageChangeListener {
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		@Override
		public void onPageSelected(int selectedPos) {	
			// A page swipe counts as a click on that tile, so the listener and selection follow
			// the visible page.
			oldselectedPos = selectedDragItemPosition;
			videoViewClick(selectedPos);
		}
	}
	
	class FullScreenVideoPageAdapter extends PagerAdapter {
		
		public FullScreenVideoPageAdapter() {
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only tiles of this page are detached; higher positions are left alone.
			if (position < mShowViews) {
				oldselectedPos = position;
				((ViewPager) container).removeView(obtainView(position + mCurrPageIndex));
			}
		}

		@Override
		public Object instantiateItem(final ViewGroup container, int position) {
			// Each page is the same tile view used by the grid; isViewFromObject relies on
			// returning it as the page key.
			VideoViewerLayout view = obtainView(position + mCurrPageIndex);
			((ViewPager) container).addView(view);
			return view;
		}
		
		public void setCount(int count) {
			// Writes the field shared with the grid code, so it changes the count there as well.
			mShowViews = count;
		}
		
		@Override
		public int getCount() {
			return mShowViews;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
	}

	/**
	 * 根据上下滑动方向请求切换分屏数量
	 * @param isUp 是否向上滑动
	 */
	private void selectedMode(boolean isUp) {

		// Stops at the ends of the sequence 4, 6, 8, 9, 16: no message for a down swipe at 4 or an
		// up swipe at 16.
		if (! ( !isUp && (itemsCount == 4) ) && ! ((itemsCount == 16) && isUp)) {
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage();
				msg.what = 101;
				// Steps to the neighbouring count, for example 8 up gives 9 and 8 down gives 6.
				// For a count of 1 no branch sets arg1.
				if (itemsCount == 4) {
					if (isUp) {
						msg.arg1 = 6;
					}
				} else if (itemsCount == 6) {
					if (isUp) {
						msg.arg1 = 8;
					} else {
						msg.arg1 = 4;
					}
				} else if (itemsCount == 8) {
					if (isUp) {
						msg.arg1 = 9;
					} else {
						msg.arg1 = 6;
					}
				} else if (itemsCount == 9) {
					if (isUp) {
						msg.arg1 = 16;
					} else {
						msg.arg1 = 8;
					}
				} else if (itemsCount == 16) {
					if (!isUp) {
						msg.arg1 = 9;
					}
				}
				
				// The message is sent only when a handler has been set through setmHandler.
				mHandler.sendMessage(msg);
			}
		}
			
	}
}
