/*
 * Draws one ImageView per pager page in a centred horizontal row and marks the current page's icon
 * selected. setViewPager registers the indicator as the pager's page-change listener and rebuilds
 * the icons from the pager's adapter, which must implement IconPagerAdapter. Page events then move
 * the selection and are forwarded to the optional listener. setViewPager must come before
 * setCurrentItem or notifyDataSetChanged, since both use the pager it stores.
 */
package com.dallatia.rxcam.viewpage;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of one icon per page, the current page's icon selected. It listens to the pager itself and
 * passes every page change on to the listener set with setOnPageChangeListener.
 */
public class IconPageIndicator extends LinearLayout implements PageIndicator {
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;

    public IconPageIndicator(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Unhooks from the previous pager so its events no longer reach this row.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        view.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // Only moves the pager; the icon follows once the pager reports the new page through
        // onPageSelected.
        mViewPager.setCurrentItem(item);
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        removeAllViews();
        // Throws ClassCastException if the pager's adapter does not implement IconPagerAdapter.
        IconPagerAdapter adapter = (IconPagerAdapter) mViewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            ImageView view = new ImageView(getContext());
            view.setImageResource(adapter.getIconResId(i));
            addView(view);
        }
        // The icons are recreated unselected, so the current page has to be marked again.
        selectIcon(mViewPager.getCurrentItem());
    }

    private void selectIcon(int item) {
        for (int i = 0; i < getChildCount(); i++) {
            // One icon ends up selected when item is in range; an out-of-range item leaves every
            // icon unselected.
            getChildAt(i).setSelected(i == item);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        selectIcon(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
