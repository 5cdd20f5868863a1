package com.dallatia.rxcam.viewpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IconPageIndicatorTest {

    static class Adapter extends PagerAdapter implements IconPagerAdapter {
        public int getCount() {
            return 3;
        }

        public int getIconResId(int index) {
            return android.R.drawable.star_on;
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public Object instantiateItem(ViewGroup container, int position) {
            View view = new View(container.getContext());
            container.addView(view);
            return view;
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    @Test
    public void forwardsPageChangesOfThePager() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new Adapter());
        IconPageIndicator indicator = new IconPageIndicator(activity);
        indicator.setViewPager(pager);
        indicator.notifyDataSetChanged();
        final List<Integer> selected = new ArrayList<Integer>();
        indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });
        pager.setCurrentItem(2);
        assertEquals(Arrays.asList(2), selected);
        assertEquals(3, indicator.getChildCount());
        assertTrue(indicator.getChildAt(2).isSelected());
        assertFalse(indicator.getChildAt(0).isSelected());
    }
}
