package com.dallatia.rxcam.viewpage;

/**
 * A pager adapter that gives IconPageIndicator an icon for each page.
 */
public interface IconPagerAdapter {

    /**
     * index runs from 0 to getCount() - 1; it is called once per page on every rebuild.
     */
    int getIconResId(int index);

    int getCount();
}
