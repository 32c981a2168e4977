/*
 * Keeps a row of tabs in step with a ViewPager. setViewPager inflates one tab per adapter page
 * into the SlidingTabStrip, in page order, and registers an inner listener. From then on, pager
 * scrolls move the strip's indicator and scroll position, and page selections mark the matching
 * tab selected. Each event is then passed on to the optional outside listener. setCustomTabView
 * has to be called before setViewPager, since the tabs are inflated there.
 */
package com.melmetra.core;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

/**
 * A horizontally scrolling strip of tabs for a ViewPager: one custom tab view per page, titled
 * with the adapter's page title. Tapping a tab selects its page; the indicator follows the pager.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final SlidingTabStrip mTabStrip;
    private int mTabViewLayoutId, mTabViewTextViewId;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Fill-viewport stretches the strip to the visible width when the tabs are narrower than
        // it.
        setFillViewport(true);
        mTabStrip = new SlidingTabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Each tab is inflated from layoutResId; its title goes in the TextView textViewId.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    public void setSelectedIndicatorColors(int... colors) {
        mTabStrip.setSelectedIndicatorColors(colors);
    }

    /**
     * Receives the pager's page changes after this layout has followed them.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    public SlidingTabStrip getTabStrip() {
        return mTabStrip;
    }

    /**
     * Builds one tab per page of the pager's adapter and follows the pager from then on.
     */
    public void setViewPager(ViewPager viewPager) {
        // Old tabs are dropped first, so calling this again rebuilds the row; a null pager leaves
        // the row empty.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        if (viewPager == null) {
            return;
        }
        viewPager.addOnPageChangeListener(new InternalViewPagerListener());
        PagerAdapter adapter = viewPager.getAdapter();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = inflater.inflate(mTabViewLayoutId, mTabStrip, false);
            ((TextView) tab.findViewById(mTabViewTextViewId)).setText(adapter.getPageTitle(i));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tabs are added in page order, so a tab's index in the strip is its page
                    // number.
                    mViewPager.setCurrentItem(mTabStrip.indexOfChild(v));
                }
            });
            mTabStrip.addView(tab);
        }
        // Marks the pager's current page at once instead of waiting for a page change.
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        // Only the tab at position is selected, which lets tab layouts style it through selected
        // state. The indicator is then reset to rest fully under that tab.
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            mTabStrip.getChildAt(i).setSelected(i == position);
        }
        mTabStrip.onViewPagerPageChanged(position, 0f);
        scrollToTab(position, 0);
    }

    private void scrollToTab(int position, int offset) {
        View tab = mTabStrip.getChildAt(position);
        if (tab != null) {
            // Aligns the tab's left edge, shifted by offset, with the left of the visible area;
            // HorizontalScrollView clamps the value to its scroll range.
            scrollTo(tab.getLeft() + offset, 0);
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // While scrolling, position is the page on the left and positionOffset is the fraction
            // moved towards the next page.
            View tab = mTabStrip.getChildAt(position);
            if (tab != null) {
                mTabStrip.onViewPagerPageChanged(position, positionOffset);
                // The scroll follows the drag: a tab at left 300 with width 120 and offset 0.5
                // scrolls to 360.
                scrollToTab(position, (int) (positionOffset * tab.getWidth()));
            }
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // selectTab runs before the outside listener, so that listener sees the tabs already
            // updated.
            selectTab(position);
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }
}
