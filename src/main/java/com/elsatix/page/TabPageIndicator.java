/*
 * Renders one TextView tab per adapter page inside a horizontal LinearLayout wrapped by the scroll
 * view, and keeps it in step with a bound ViewPager. Binding with setViewPager registers this view
 * as the pager's page change listener and builds the tabs. Tab taps and pager selections both go
 * through setCurrentItem, which restyles every tab and centres the chosen one. A single outside
 * listener receives the forwarded pager events. setViewPager must come before setCurrentItem or
 * notifyDataSetChanged.
 */
package com.elsatix.page;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jaredrummler.cyanea.Cyanea;

/**
 * A scrollable row of tabs, one per page, titled by the adapter (through {@link TitleProvider}
 * when it implements it, otherwise its page titles). Tapping a tab shows its page; the current
 * tab is highlighted and scrolled into view.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

    /**
     * The tabs are its only children, in page order, so a child's index equals its page position.
     */
    private final LinearLayout tabLayout;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    /**
     * Last selected page; it is kept across rebuilds and clamped by notifyDataSetChanged when
     * pages are removed.
     */
    private int selectedIndex = 0;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Rebinding the same pager returns early, so the listener is not registered twice and the
        // tabs are not rebuilt.
        if (viewPager == view) {
            return;
        }
        // Detaches from the previous pager first, so its page events stop reaching this indicator.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        // The pager's setCurrentItem may call back onPageSelected, which calls this method again
        // with the same index; that repeat only restyles the tabs.
        selectedIndex = item;
        viewPager.setCurrentItem(item);
        int count = tabLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = tabLayout.getChildAt(i);
            boolean selected = i == item;
            child.setSelected(selected);
            styleTab((TextView) child, selected);
            if (selected) {
                // Centres the tab in the view: a 400 px wide view and a 100 px tab at left 900
                // scroll to 900 - (400 - 100) / 2 = 750.
                smoothScrollTo(child.getLeft() - (getWidth() - child.getWidth()) / 2, 0);
            }
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        tabLayout.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter.getCount();
        // 16 dp converted to pixels, e.g. 48 px at density 3; the vertical padding is half of it.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            String title;
            // A TitleProvider adapter takes precedence over the adapter's own page titles.
            if (adapter instanceof TitleProvider) {
                title = ((TitleProvider) adapter).getTitle(i);
            } else {
                CharSequence t = adapter.getPageTitle(i);
                // A null page title gives an empty tab.
                title = t != null ? t.toString() : "";
            }
            TextView tab = new TextView(getContext());
            tab.setText(title);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding / 2, padding, padding / 2);
            tab.setFocusable(true);
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(index);
                }
            });
            tabLayout.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // Clamps the selection when pages were removed: selectedIndex 5 with 3 pages becomes 2,
        // and with no pages it becomes 0.
        if (selectedIndex > count - 1) {
            selectedIndex = Math.max(0, count - 1);
        }
        // With no tabs nothing is selected.
        if (count > 0) {
            setCurrentItem(selectedIndex);
        }
        requestLayout();
    }

    private void styleTab(TextView tab, boolean selected) {
        tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        // Unselected tabs get colour 0, which is fully transparent; the selected tab gets the
        // current Cyanea accent colour.
        tab.setBackgroundColor(selected ? Cyanea.getInstance().getAccent() : 0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The tabs are updated before the outside listener hears of the new page.
        setCurrentItem(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
