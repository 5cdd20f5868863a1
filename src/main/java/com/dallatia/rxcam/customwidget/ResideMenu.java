/*
 * Puts a side menu behind an activity's content and animates the content aside to reveal it.
 * attachToActivity must come first: it moves the decor view's first child into a TouchDisableView
 * held by this layout, then puts this layout into the decor at index 0. openMenu shrinks and
 * shifts the content right while the list fades in; closeMenu reverses this. The static isOpened
 * flag is shared with OpenGLRender, which shrinks its drawing area while it is set. A shared
 * animation listener toggles SCDevice's menu flag, touch blocking, list visibility and the
 * OnMenuListener callbacks.
 */
package com.dallatia.rxcam.customwidget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.quasalin.R;

public class ResideMenu extends FrameLayout {
	private Context mContext;
	private SCDevice mSCDevice;
	private Handler mHandler;
	/**
	 * Static and so shared by every instance; it flips as soon as openMenu or closeMenu starts,
	 * not when the animation ends.
	 */
	public static boolean isOpened = false;
	private static final String TAG = ResideMenu.class.getSimpleName();
	private Activity activity;
	private ViewGroup viewDecor;
	private TouchDisableView viewActivity;
	/**
	 * false while an open or close animation runs.
	 */
	private boolean isAnimationEnd = true;
	private DisplayMetrics displayMetrics = new DisplayMetrics();
	private float mScaleValue = 0.8f;
	/**
	 * Fraction of screen width used both for the content shift and for the list width.
	 */
	private float mTranslationValue = 0.5f;
	private int mMenuWidth = 0;
	/**
	 * Compared against a drawable resource id when an animation ends.
	 */
	private int currIndexMenu = 0;

	private MenuListView listViewLeftMenu;

	public ResideMenu(Context context) {
		super(context);
		this.mContext = context;
		if (mSCDevice == null) {
			mSCDevice = SCDevice.getInstance();
		}
		initViews(context);
	}

	// set the menu ui
	private void initViews(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.residemenu, this);
		listViewLeftMenu = (MenuListView) findViewById(R.id.listview_left_menu);
		if (mMenuWidth == 0) {
			// 获取ViewTreeObserver
			final ViewTreeObserver vto = listViewLeftMenu.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				// 当View树的布局发生改变或View树中某个View的可视状态发生变化时进行的回调
				@SuppressWarnings("deprecation")
				public void onGlobalLayout() {
					ViewGroup.LayoutParams layoutParams = listViewLeftMenu.getLayoutParams();
					// The listener stays registered, so this guard sets the list width once, after
					// the first non-zero measure; e.g. 600 px measured gives a width of 300.
					if (mMenuWidth == 0) {
						mMenuWidth = listViewLeftMenu.getMeasuredWidth();
						layoutParams.width = (int) (mMenuWidth*mTranslationValue);
					}
				}
			});
		}

	}

	// implement the system window insets to modify the padding of the views.
	// always reset the padding values. system will auto call this method.
	@Override
	protected boolean fitSystemWindows(Rect insets) {
		// Needs viewActivity, so insets arriving before attachToActivity would fail. Zeroing the
		// insets and returning true consumes them, so children don't pad again.
		this.setPadding(viewActivity.getPaddingLeft() + insets.left,
				viewActivity.getPaddingTop() + insets.top,
				viewActivity.getPaddingRight() + insets.right,
				viewActivity.getPaddingBottom() + insets.bottom);
		insets.bottom = 0;
		insets.right = 0;
		insets.top = 0;
		insets.left = 0;
		return true;
	}

	/**
	 * use the method to inject all the touch event to the residemenu.
	 * 
	 * @param activity
	 */
	public void attachToActivity(Activity activity) {
		initValue(activity);
		
		
		// Takes the decor slot freed in initValue.
		viewDecor.addView(this, 0);
	}

	// fetch the decor view, and move its content into the touch-disable view.
	private void initValue(Activity act) {
		this.activity = act;
		viewDecor = (ViewGroup) activity.getWindow().getDecorView();
		viewActivity = new TouchDisableView(this.activity);
		// The content is removed from the decor before being handed to the TouchDisableView,
		// because a view can have only one parent.
		View mContent = viewDecor.getChildAt(0);
		viewDecor.removeViewAt(0);
		viewActivity.setContent(mContent);
		this.addView(viewActivity);
	}

	public void setMenuListener(OnMenuListener menuListener) {
		this.menuListener = menuListener;
	}

	public OnMenuListener getMenuListener() {
		return menuListener;
	}

	/**
	 * if the menu is showing in the screen.
	 * 
	 * @return
	 */
	public boolean isOpened() {
		return isOpened;
	}

	/**
	 * open the menu.
	 */
	public void openMenu(final int menuIndex) {
		this.currIndexMenu = menuIndex;
		isAnimationEnd = false;
		final int screenWidth = getScreenWidth();
		isOpened = true;
		// Scaling works about the centre, so the left edge first moves in by width*(1-scale)/2;
		// e.g. width 1000, scale 0.8, fraction 0.5 gives 500-100=400, which puts the left edge at
		// 500.
		AnimatorSet scaleDown_activity = buildScaleAnimation(viewActivity,
				mScaleValue, mScaleValue, screenWidth*mTranslationValue - screenWidth*(1-mScaleValue)/2);
		// Brings the list fully visible, at full scale and with no shift.
		AnimatorSet alpha_menu = buildMenuAnimation(listViewLeftMenu, 1.0f, 1.0f, 1.0f, 0f);

		scaleDown_activity.addListener(animationListener);
		// Nesting the menu set in the content set runs both together while the listener fires just
		// once.
		scaleDown_activity.playTogether(alpha_menu);
		scaleDown_activity.start();
		
	}

	public boolean isAnimationEnd() {
		return this.isAnimationEnd;
	}

	/**
	 * close the menu.
	 */
	public void closeMenu(final int menuIndex) {
		this.currIndexMenu = menuIndex;
		isAnimationEnd = false;
		isOpened = false;
		final int screenWidth = getScreenWidth();
		final int screenHeight = getScreenHeight();
		final int statusBarHeight = AppUtil.getStatusBarHeight(mContext);
		AnimatorSet scaleUp_activity = buildScaleAnimation(viewActivity, 1.0f, 1.0f, 0f);
		// The list fades out, shrinks to mScaleValue and slides left by half the screen width (500
		// px on a 1000 px screen at 0.5).
		AnimatorSet alpha_menu = buildMenuAnimation(listViewLeftMenu, 0.0f, mScaleValue, mScaleValue, -(screenWidth*mTranslationValue));
		scaleUp_activity.addListener(animationListener);
		scaleUp_activity.playTogether(alpha_menu);
		scaleUp_activity.start();
	}

	private AnimatorSet buildScaleAnimation(View target_activity,
			float px, float py, float pt) {
		AnimatorSet scaleDown = new AnimatorSet();
		scaleDown.playTogether(
				ObjectAnimator.ofFloat(target_activity, "scaleX", px),
				ObjectAnimator.ofFloat(target_activity, "scaleY", py),
				ObjectAnimator.ofFloat(target_activity, "translationX", pt));
		scaleDown.setDuration(100);
		return scaleDown;
	}

	private AnimatorSet buildMenuAnimation(View target_activity, float px,
			float py, float pt, float a) {
		AnimatorSet alphaAnimation = new AnimatorSet();
		alphaAnimation
				.playTogether(
						ObjectAnimator.ofFloat(target_activity, "alpha", px),
						ObjectAnimator.ofFloat(target_activity, "scaleX", py),
						ObjectAnimator.ofFloat(target_activity, "scaleY", pt),
						ObjectAnimator.ofFloat(target_activity,
								"translationX", a));
		alphaAnimation.setDuration(100);
		return alphaAnimation;
	}

	/**
	 * Puts the menu and content into the closed pose without the listener, so isOpened,
	 * isAnimationEnd and SCDevice's flag stay unchanged; no duration is set, so the animator
	 * default applies.
	 */
	public void initMenuAnimation() {
		AnimatorSet alphaAnimation = new AnimatorSet();
		final int screenWidth = getScreenWidth();
		alphaAnimation
				.playTogether(
						ObjectAnimator.ofFloat(listViewLeftMenu, "alpha", 0f),
						ObjectAnimator.ofFloat(listViewLeftMenu, "scaleX",
								mScaleValue),
						ObjectAnimator.ofFloat(listViewLeftMenu, "scaleY",
								mScaleValue),
						ObjectAnimator.ofFloat(listViewLeftMenu,
								"translationX", -(screenWidth*mTranslationValue)));
		
		AnimatorSet viewAnimation = new AnimatorSet();
		viewAnimation.playTogether(
				ObjectAnimator.ofFloat(viewActivity, "scaleX", 1.0f),
				ObjectAnimator.ofFloat(viewActivity, "scaleY", 1.0f),
				ObjectAnimator.ofFloat(viewActivity, "translationX", 0f));
		
		viewAnimation.playTogether(alphaAnimation);
		viewAnimation.start();
	}
	
	private Animator.AnimatorListener animationListener = new Animator.AnimatorListener() {

		@Override
		public void onAnimationStart(Animator animation) {
			// Only opening acts at the start, so that while closing the list stays visible until
			// the slide finishes.
			if (isOpened()) {
				mSCDevice.setOpenMenu(true);
				showScrollViewMenu(listViewLeftMenu);
				if (menuListener != null) {
					menuListener.openMenu();
				}
			}
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			if (isOpened()) {

				// While open, touches on the content are blocked through TouchDisableView and a
				// click on it closes the menu.
				viewActivity.setTouchDisable(true);
				viewActivity
						.setOnClickListener(viewActivityOnClickListener);
				
			} else {
				viewActivity.setTouchDisable(false);
				viewActivity.setOnClickListener(null);
				hideScrollViewMenu(listViewLeftMenu);
				if (menuListener != null) {
					menuListener.closeMenu();
				}
			}
			// Runs after both opening and closing: when the current index is the menu_live
			// drawable id, message 151 goes to the handler if there is one.
			if (currIndexMenu == R.drawable.menu_live) {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(151);
				}
			}
			isAnimationEnd = true;
			// Cleared at the end of either direction, after being set at the start of opening.
			mSCDevice.setOpenMenu(false);
		}

		@Override
		public void onAnimationCancel(Animator animation) {

		}

		@Override
		public void onAnimationRepeat(Animator animation) {

		}
	};

	private OnClickListener viewActivityOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// Clicks are only attached while the menu is open, but the check also ignores a click
			// that arrives after closing has begun.
			if (isOpened()) {
				closeMenu(currIndexMenu);
			}
		}
	};

	public static interface OnMenuListener {
		public void openMenu();

		public void closeMenu();
	}

	private OnMenuListener menuListener;

	/**
	 * return screen's height pixels.
	 * 
	 * @return
	 */
	public int getScreenHeight() {
		// Needs the activity from attachToActivity and reuses the shared DisplayMetrics object.
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		return displayMetrics.heightPixels;
	}

	/**
	 * return screen's width pixels.
	 * 
	 * @return
	 */
	public int getScreenWidth() {
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		return displayMetrics.widthPixels;
	}

	public void setScaleAndTranslationValue(float scaleValue, float translationValue) {
		// Only affects animations started later; the list width already set is not recomputed.
		this.mScaleValue = scaleValue;
		this.mTranslationValue = translationValue;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	private void showScrollViewMenu(ListView scrollViewMenu) {
		// Acts only on a list that is attached to a parent.
		if (scrollViewMenu != null && scrollViewMenu.getParent() != null) {
			scrollViewMenu.setVisibility(View.VISIBLE);
		}
	}

	private void hideScrollViewMenu(ListView scrollViewMenu) {
		if (scrollViewMenu != null && scrollViewMenu.getParent() != null) {
			scrollViewMenu.setVisibility(View.GONE);
		}
	}

	public void setLeftMenuListAdapter(ListAdapter adapter, AdapterView.OnItemClickListener listener) {
		listViewLeftMenu.setAdapter(adapter);
		listViewLeftMenu.setOnItemClickListener(listener);
	}

	public void setmMenuWidth(int mMenuWidth) {
		ViewGroup.LayoutParams layoutParams = listViewLeftMenu.getLayoutParams();
    	this.mMenuWidth = mMenuWidth;
    	// e.g. 600 gives 300 at fraction 0.5; a non-zero value also keeps the layout listener from
    	// overwriting it.
    	layoutParams.width = (int) (mMenuWidth * mTranslationValue);
	}

	public void setmHandler(Handler mHandler) {
		// Receives message 151 from the animation listener.
		this.mHandler = mHandler;
	}
}
