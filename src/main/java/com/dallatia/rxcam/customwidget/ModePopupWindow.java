/*
 * Shows a small popup of five layout buttons centred just above a reference view, and reports the
 * chosen button to a Handler. The constructor inflates the layout, wires every button to one
 * shared click listener and wraps the layout in a non-focusable PopupWindow. showWindow measures
 * the layout first so it can compute the offsets, then shows the popup. Each click sends a message
 * with what 101 and arg1 set to 4, 6, 8, 9 or 16, depending on which button was pressed. dismiss
 * and isShowing query or close the same popup.
 */
package com.dallatia.rxcam.customwidget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.quasalin.R;

public class ModePopupWindow{
	private final static String TAG = ModePopupWindow.class.getSimpleName();
	
	private View view;
	private PopupWindow popupWindow;
	private final Context mContext;
	private int leftMargin;
	private int topMargin;
	private LinearLayout mViewModeLayout;
	private ImageButton mShowFourWindowsBtn;
	private ImageButton mShowSixWindowsBtn;
	private ImageButton mShowEightWindowsBtn;
	private ImageButton mShowNineWindowsBtn;
	private ImageButton mShowSixteenWindowsBtn;
	/**
	 * Receives the selection messages; when it is null, clicks on the buttons do nothing.
	 */
	private Handler mHandler;
	
	public ModePopupWindow(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
		LayoutInflater inflater=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		view = inflater.inflate(R.layout.view_mode, null);
		initViews();
		int w = ViewGroup.LayoutParams.WRAP_CONTENT;
		int h = ViewGroup.LayoutParams.WRAP_CONTENT;
		// Both sizes are WRAP_CONTENT, so the popup takes the size of the inflated layout.
		popupWindow = new PopupWindow(view, w, h);
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(false); 
		popupWindow.setBackgroundDrawable(new BitmapDrawable());  
	}
	
	public void showWindow(View parent) {//需要传入一个View作为参考
		int w0 = View.MeasureSpec.makeMeasureSpec(0, 
				  View.MeasureSpec.UNSPECIFIED);
		int h0 = View.MeasureSpec.makeMeasureSpec(0,  
				  View.MeasureSpec.UNSPECIFIED);
		// Measuring with UNSPECIFIED specs gives the layout its natural size before it is ever
		// shown, which the offsets below need.
		mViewModeLayout.measure(w0, h0);
		// Centres the popup horizontally on the parent, e.g. a parent 400 px wide and a layout 300
		// px wide give an offset of 50.
		leftMargin = (parent.getMeasuredWidth()-mViewModeLayout.getMeasuredWidth())/2;
		// showAsDropDown places the popup below the parent, so lifting it by the parent height
		// plus its own height sets it directly above; e.g. 100 and 60 give -160.
		topMargin = -(parent.getMeasuredHeight()+mViewModeLayout.getMeasuredHeight());
		popupWindow.showAsDropDown(parent, leftMargin, topMargin);
	}
	
	private void initViews() {
		mViewModeLayout = (LinearLayout)view.findViewById(R.id.view_mode_layout);
		mShowFourWindowsBtn = (ImageButton)view.findViewById(R.id.show_four_windows);
		mShowFourWindowsBtn.setOnClickListener(onClickListener);
		mShowSixWindowsBtn = (ImageButton)view.findViewById(R.id.show_six_windows);
		mShowSixWindowsBtn.setOnClickListener(onClickListener);
		mShowEightWindowsBtn = (ImageButton)view.findViewById(R.id.show_eight_windows);
		mShowEightWindowsBtn.setOnClickListener(onClickListener);
		mShowNineWindowsBtn = (ImageButton)view.findViewById(R.id.show_nine_windows);
		mShowNineWindowsBtn.setOnClickListener(onClickListener);
		mShowSixteenWindowsBtn = (ImageButton)view.findViewById(R.id.show_sixteen_windows);
		mShowSixteenWindowsBtn.setOnClickListener(onClickListener);
	}
	
	/**
	 * One listener serves all five buttons and tells them apart by view id.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage();
				msg.what = 101;
				// If the id matches none of the buttons, arg1 keeps the value 0 from
				// obtainMessage.
				if (v.getId() == R.id.show_four_windows) {
					msg.arg1 = 4;
				}else if (v.getId() == R.id.show_six_windows) {
					msg.arg1 = 6;
				}else if (v.getId() == R.id.show_eight_windows) {
					msg.arg1 = 8;
				}else if (v.getId() == R.id.show_nine_windows) {
					msg.arg1 = 9;
				}else if (v.getId() == R.id.show_sixteen_windows) {
					msg.arg1 = 16;
				}
				mHandler.sendMessage(msg);
			}
		}
	};
	
	public void dismiss() {
		// Only dismisses when the popup is showing, so calling this twice does no harm.
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
	
	private class TimeAsynTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			popupWindow.dismiss();
		}
		
	}
	
	public boolean isShowing() {
		// Returns false instead of failing when there is no popup.
		if (popupWindow != null) {
			return popupWindow.isShowing();
		}else {
			return false;
		}
	}
}
