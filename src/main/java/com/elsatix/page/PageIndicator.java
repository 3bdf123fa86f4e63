package com.elsatix.page;

import androidx.viewpager.widget.ViewPager;

/**
 * Shows which page of a {@link ViewPager} is current. It listens to the pager itself, so other
 * listeners are set on the indicator, which passes the events on.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /** Rebuilds the indicator after the pager's pages changed. */
    void notifyDataSetChanged();
}
