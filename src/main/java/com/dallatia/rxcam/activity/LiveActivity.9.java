package com.dallatia.rxcam.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import com.quasalin.R;
import java.util.List;

public class LiveActivity extends AppBaseFragment {
	private Button liveSnapShotHideBtnButton;

	private List<ImageButton> snapshotList;
	private ImageButton snapshot_all_view;
	private ImageButton snapshot_view1;
	private ImageButton snapshot_view2;
	private ImageButton snapshot_view3;
	private ImageButton snapshot_view4;
	private ImageButton snapshot_view5;
	private ImageButton snapshot_view6;
	private ImageButton snapshot_view7;
	private ImageButton snapshot_view8;
	private ImageButton snapshot_view9;
	private ImageButton snapshot_view10;
	private ImageButton snapshot_view11;
	private ImageButton snapshot_view12;
	private ImageButton snapshot_view13;
	private ImageButton snapshot_view14;
	private ImageButton snapshot_view15;
	private ImageButton snapshot_view16;

	private LinearLayout snapshotLayoutTwo;
	private LinearLayout snapshotLayoutThree;
	private LinearLayout snapshotLayoutFour;

	private Button mClearBtn;
	private Button mBlanceBtn;
	private Button mFluentBtn;

	private int showViews;



	class PlaySnapshotPopupWindow {
		private final String TAG = PlaySnapshotPopupWindow.class.getSimpleName();

		private PopupWindow popupWindow;
		private LinearLayout mViewSnapshotLayout;

		private int leftMargin;
		private int topMargin;
		View.OnClickListener snapshotOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.live_snapshot_all_btn) {
					// The "all" button passes showViews itself rather than a fixed index, while
					// the per-view buttons pass zero-based indices 0 to 15.
					saveSnapshot(showViews);
				} else if (v.getId() == R.id.live_snapshot_view1_btn) {
					saveSnapshot(0);
				} else if (v.getId() == R.id.live_snapshot_view2_btn) {
					saveSnapshot(1);
				} else if (v.getId() == R.id.live_snapshot_view3_btn) {
					saveSnapshot(2);
				} else if (v.getId() == R.id.live_snapshot_view4_btn) {
					saveSnapshot(3);
				} else if (v.getId() == R.id.live_snapshot_view5_btn) {
					saveSnapshot(4);
				} else if (v.getId() == R.id.live_snapshot_view6_btn) {
					saveSnapshot(5);
				} else if (v.getId() == R.id.live_snapshot_view7_btn) {
					saveSnapshot(6);
				} else if (v.getId() == R.id.live_snapshot_view8_btn) {
					saveSnapshot(7);
				} else if (v.getId() == R.id.live_snapshot_view9_btn) {
					saveSnapshot(8);
				} else if (v.getId() == R.id.live_snapshot_view10_btn) {
					saveSnapshot(9);
				} else if (v.getId() == R.id.live_snapshot_view11_btn) {
					saveSnapshot(10);
				} else if (v.getId() == R.id.live_snapshot_view12_btn) {
					saveSnapshot(11);
				} else if (v.getId() == R.id.live_snapshot_view13_btn) {
					saveSnapshot(12);
				} else if (v.getId() == R.id.live_snapshot_view14_btn) {
					saveSnapshot(13);
				} else if (v.getId() == R.id.live_snapshot_view15_btn) {
					saveSnapshot(14);
				} else if (v.getId() == R.id.live_snapshot_view16_btn) {
					saveSnapshot(15);
				} else if (v.getId() == R.id.live_snapshot_hide_btn) {
					// Dismisses only when showing, so a repeated tap on hide does nothing.
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}
			}
		};
		private View snapshotToolView;

		public PlaySnapshotPopupWindow() {
			// Uses getActivity(), so the fragment must be attached when this popup is constructed.
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			snapshotToolView = inflater.inflate(R.layout.live_snapshot_tool, null);

			// initViews must run before the PopupWindow is built, because it looks up the buttons
			// inside the inflated tool view. It also reassigns the outer class's button fields, so
			// the most recently built popup owns them.
			initViews();
			popupWindow = new PopupWindow(snapshotToolView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Not focusable and not outside-touchable, so the screen behind keeps receiving
			// touches while the bar is shown. It closes only through the hide button or
			// hideWindow.
			popupWindow.setFocusable(false);
			popupWindow.setOutsideTouchable(false);
			// A background drawable is set, as PopupWindow expects one for its touch handling.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		}

		public void showWindow(View parent) {
			// Measures with UNSPECIFIED so the measured height is available before the window is
			// shown.
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			mViewSnapshotLayout.measure(w, h);

			leftMargin = 0;
			topMargin = mViewSnapshotLayout.getMeasuredHeight() * -1;

			// Anchors to the bottom-left corner of the parent's window with no vertical offset, so
			// the bar sits on the bottom edge.
			popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.LEFT,
					leftMargin, 0);
		}

		public void hideWindow() {
			// Safe to call when already hidden.
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		}

		private void initViews() {
			mViewSnapshotLayout =(LinearLayout) snapshotToolView.findViewById(R.id.play_snapshot_popupwindow);

			snapshotLayoutTwo =(LinearLayout) snapshotToolView.findViewById(R.id.snapshot_layout_two);
			snapshotLayoutThree =(LinearLayout) snapshotToolView.findViewById(R.id.snapshot_layout_three);
			snapshotLayoutFour =(LinearLayout) snapshotToolView.findViewById(R.id.snapshot_layout_four);

			snapshot_all_view = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_all_btn);
			snapshot_all_view.setOnClickListener(snapshotOnClickListener);

			snapshot_view1 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view1_btn);
			snapshot_view1.setOnClickListener(snapshotOnClickListener);
			// Order matters: list position i holds the button for view i+1, matching the index
			// passed to saveSnapshot. snapshotList must already exist before this constructor
			// runs.
			snapshotList.add(snapshot_view1);

			snapshot_view2 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view2_btn);
			snapshot_view2.setOnClickListener(snapshotOnClickListener);
			snapshotList.add(snapshot_view2);

			snapshot_view3 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view3_btn);
			snapshot_view3.setOnClickListener(snapshotOnClickListener);
			snapshotList.add(snapshot_view3);

			snapshot_view4 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view4_btn);
			snapshot_view4.setOnClickListener(snapshotOnClickListener);
			snapshotList.add(snapshot_view4);

			snapshot_view5 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view5_btn);
			snapshot_view5.setOnClickListener(snapshotOnClickListener);
			snapshotList.add(snapshot_view5);

			snapshot_view6 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view6_btn);
			snapshot_view6.setOnClickListener(snapshotOnClickListener);
			snapshotList.add(snapshot_view6);

			snapshot_view7 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view7_btn);
			snapshot_view7.setOnClickListener(snapshotOnClickListener);
			snapshotList.add(snapshot_view7);

			snapshot_view8 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view8_btn);
			snapshot_view8.setOnClickListener(snapshotOnClickListener);
			snapshotList.add(snapshot_view8);

			snapshot_view9 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view9_btn);
			snapshot_view9.setOnClickListener(snapshotOnClickListener);
			snapshotList.add(snapshot_view9);

			snapshot_view10 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view10_btn);
			snapshot_view10.setOnClickListener(snapshotOnClickListener);
			snapshotList.add(snapshot_view10);

			snapshot_view11 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view11_btn);
			snapshot_view11.setOnClickListener(snapshotOnClickListener);
			snapshotList.add(snapshot_view11);

			snapshot_view12 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view12_btn);
			snapshot_view12.setOnClickListener(snapshotOnClickListener);
			snapshotList.add(snapshot_view12);

			snapshot_view13 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view13_btn);
			snapshot_view13.setOnClickListener(snapshotOnClickListener);
			snapshotList.add(snapshot_view13);

			snapshot_view14 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view14_btn);
			snapshot_view14.setOnClickListener(snapshotOnClickListener);
			snapshotList.add(snapshot_view14);

			snapshot_view15 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view15_btn);
			snapshot_view15.setOnClickListener(snapshotOnClickListener);
			snapshotList.add(snapshot_view15);

			snapshot_view16 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view16_btn);
			snapshot_view16.setOnClickListener(snapshotOnClickListener);
			snapshotList.add(snapshot_view16);

			liveSnapShotHideBtnButton = (Button) snapshotToolView.findViewById(R.id.live_snapshot_hide_btn);
			liveSnapShotHideBtnButton.setOnClickListener(snapshotOnClickListener);

		}

		public PopupWindow getPopupWindow() {
			return popupWindow;
		}
	};



	class PlayTypePopupWindow {
		private final String TAG = PlayTypePopupWindow.class.getSimpleName();
		private PopupWindow popupWindow;
		private LinearLayout mViewRecordLayout;
		private final Context mContext;

		private int leftMargin;
		private int topMargin;
		private int width = 0;
		private int height = 0;


		private boolean isHideFluButton;
		View.OnClickListener playTypeOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// stream types: 0 = clear, 1 = balance, 2 = fluent
				if (v.getId() == R.id.live_clear_button) {

					// The button colour is updated before the stream is switched, so the highlight
					// changes even if the switch takes time.
					setBtnTextColorByStreamType(0);
					resetPlayTypeInVideo(0);
				} else if (v.getId() == R.id.live_balance_button) {

					setBtnTextColorByStreamType(1);
					resetPlayTypeInVideo(1);
				} else if (v.getId() == R.id.live_fluent_button) {

					setBtnTextColorByStreamType(2);
					resetPlayTypeInVideo(2);

				}
			}
		};
		private View playTypeToolView;

		public PlayTypePopupWindow(Context context) {
			this.mContext = context;
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			playTypeToolView = inflater.inflate(R.layout.play_type_tool, null);

			initViews();

			DisplayMetrics metric = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
			width = metric.widthPixels; // 屏幕宽度（像素）
			height = metric.heightPixels; // 屏幕高度（像素）

			// Portrait spans the full width. Landscape uses half the screen width, read once here,
			// so a later rotation does not resize this window.
			if (isOrientationPort()) {
				popupWindow = new PopupWindow(playTypeToolView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			} else {
				// The width/2 here must match the width/2 and width/4 terms used for leftMargin in
				// showWindow.
				popupWindow = new PopupWindow(playTypeToolView, width / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			popupWindow.setFocusable(false);
			popupWindow.setOutsideTouchable(false);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());



		}

		/**
		 * Only stores the flag. The fluent button changes at the next setBtnTextColorByStreamType
		 * call.
		 */
		public void setisHideFlu(boolean nvrHideFlag) {
			isHideFluButton = nvrHideFlag;


		}

		/**
		 * 显示window
		 */
		public void showWindow(View parent) {
			// Measures with UNSPECIFIED so the layout reports its natural height before it is
			// shown. The topMargin below depends on that height.
			int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			mViewRecordLayout.measure(w, h);
			if (isOrientationPort()) {
				leftMargin = 0;
			} else {
				// In landscape the popup is half the screen wide and is shifted left from the
				// anchor. For example, with width 1920 and an anchor 200 wide: ((960 - 200) + 480)
				// * -1 = -1240.
				leftMargin = ((width / 2 - (parent.getMeasuredWidth())) + (width / 4)) * -1;
			}
			// showAsDropDown places the popup below the anchor. This negative offset lifts it
			// above the anchor by the anchor height, the popup height and a 10 px gap. For
			// example, with an anchor 100 high and a layout 300 high the offset is -410.
			topMargin = (parent.getMeasuredHeight() + mViewRecordLayout.getMeasuredHeight() + 10) * -1;

			popupWindow.showAsDropDown(parent, leftMargin, topMargin);
		}

		/**
		 * 隐藏window
		 */
		public void dismiss() {

			// Guards against null as well as against a window that is already hidden.
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		}

		/**
		 * 判断popupwindow是否正在显示
		 */
		public boolean isShowing() {
			// Reports false rather than failing when no window was created.
			return popupWindow != null ? popupWindow.isShowing() : false;
		}

		/**
		 * 隐藏流畅按钮
		 */
		public void hideFluentBtn() {
			mFluentBtn.setVisibility(View.GONE);
		}

		public void showFluentBtn() {
			mFluentBtn.setVisibility(View.VISIBLE);
		}

		/**
		 * 根据视频流设置按钮颜色
		 *
		 * @param type 视频流类型
		 */
		public void setBtnTextColorByStreamType(int type) {
			// Fluent button visibility is re-applied on every colour update, so a value passed to
			// setisHideFlu only shows up at the next call here.
			if (isHideFluButton) {

				hideFluentBtn();
			} else {
				showFluentBtn();
			}

			// When fluent is hidden, balance is highlighted in its place. Balance is first set to
			// white, and that is overwritten only in the hidden case.
			if (type == 2) {
				mClearBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
				mBlanceBtn.setTextColor(Color.WHITE);
				if (mFluentBtn.getVisibility() == View.VISIBLE) {
					mFluentBtn.setTextColor(getResources().getColor(R.color.live_type_btn_sel));
				} else {
					mBlanceBtn.setTextColor(getResources().getColor(R.color.live_type_btn_sel));
				}

			} else if (type == 1) {
				mClearBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
				mBlanceBtn.setTextColor(getResources().getColor(R.color.live_type_btn_sel));
				mFluentBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));

			} else if (type == 0) {
				mClearBtn.setTextColor(getResources().getColor(R.color.live_type_btn_sel));
				mBlanceBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
				mFluentBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));


			} else {
				mClearBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
				mBlanceBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
				mFluentBtn.setTextColor(getResources().getColor(R.color.live_type_btn_def));
			}

		}

		private void initViews() {

			mViewRecordLayout = (LinearLayout) playTypeToolView.findViewById(R.id.play_type_popupwindow);

			mClearBtn = (Button) playTypeToolView.findViewById(R.id.live_clear_button);
			mClearBtn.setOnClickListener(playTypeOnClickListener);

			mBlanceBtn = (Button) playTypeToolView.findViewById(R.id.live_balance_button);
			mBlanceBtn.setOnClickListener(playTypeOnClickListener);
			mFluentBtn = (Button) playTypeToolView.findViewById(R.id.live_fluent_button);
			mFluentBtn.setOnClickListener(playTypeOnClickListener);

		}

		private class TimeAsynTask extends AsyncTask<Void, Void, Void> {
			@Override
			protected Void doInBackground(Void... params) {

				try {
					// Waits three seconds off the UI thread. onPostExecute then dismisses the
					// popup on the UI thread. An interrupt ends the wait early and still leads to
					// the dismiss.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				// Runs on the UI thread, as PopupWindow requires.
				popupWindow.dismiss();
			}

		}

		public PopupWindow getPopupWindow() {
			return popupWindow;
		}
	};

}
