/*
 * Draws a row of dot images, one per ViewPager page, and marks the dot of the current page.
 * setViewPager registers this layout as the pager's page-change listener and rebuilds the dots
 * from the adapter's count. onPageSelected then feeds each new position into setCurrentItem, which
 * stores it and calls updateSelection to enable only that dot. currentItem and the indicators list
 * are the shared state, and the dots must be rebuilt before a selection can show.
 */
package com.galsario.remote.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galsario.remote.enterprise.R;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseViewPagerIndicator extends LinearLayout implements IndicatorPageListener {

    private static final Logger logger = LoggerFactory.getLogger("ST-View");

    /**
     * Index of the selected page, kept even after the dots are removed so callers can read it
     * back.
     */
    private int currentItem = 0;
    /**
     * One dot per adapter page, in page order, so a page index is also an index into this list.
     */
    private List<View> indicators = new ArrayList<>();

    public BaseViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void rebuildIndicators(final ViewPager viewpager) {
        if (viewpager == null)
            return;

        // Reset internal indicators list and remove them from this layout.
        indicators.clear();
        removeAllViews();

        // Re-build indicators according to viewpager
        final int dotSize = 2;
        // Reached only after setViewPager has checked that the adapter is non-null. The same
        // LayoutParams object is shared by every dot, giving each a 2-pixel margin on both sides.
        int count = viewpager.getAdapter().getCount();
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = dotSize;
        params.rightMargin = dotSize;
        params.gravity = Gravity.CENTER;

        for (int x = 0; x < count; ++x) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(R.drawable.indicator_white_selector);

            // A lone page gets no visible dot: it stays in the list but the row looks empty. With
            // zero pages no dots are created at all.
            if (count <= 1)
                dot.setVisibility(View.GONE);

            indicators.add(dot);

            addView(dot, params);
        }
    }

    /** This is the method to set viewpager instance.
     *
     * @param viewpager   The ViewPager to track
     */
    public void setViewPager(final ViewPager viewpager) {
        if (viewpager == null)
            return;

        // Remove existing listener
        viewpager.setOnPageChangeListener(null);

        PagerAdapter adapter = viewpager.getAdapter();

        // The ViewPager must have an adapter instance
        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        // Setting OnPageChangeListener instance
        viewpager.setOnPageChangeListener(this);

        // Re-build indicators according to viewpager
        rebuildIndicators(viewpager);
    }

    public void attachViewPager(final ViewPager viewpager, int item) {
        // The dots are rebuilt first so the selection applied next has a dot to enable.
        setViewPager(viewpager);
        setPagerItem(item, viewpager);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {

    }

    public void setPagerItem(int i, final ViewPager viewpager) {
        if (viewpager != null) {
            viewpager.setCurrentItem(i);
        }

        // This call marks the dot even when the pager reports no page change, for example when it
        // is already on page i.
        setCurrentItem(i);
    }

    public void setCurrentItem(int i) {
        currentItem = i;
        updateSelection();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void updateSelection() {
        // Only an index above the size is pulled back to the last dot. An index equal to the size,
        // or below zero, falls through to the catch and leaves every dot disabled. With no dots,
        // any positive index becomes -1.
        if (currentItem > indicators.size())
            currentItem = indicators.size() - 1;

        // Turn off all of indicators.
        for (View v : indicators) {
            v.setEnabled(false);
        }

        // Turn on a specific indicator
        try {
            // The selected dot is marked by being the only enabled one.
            indicators.get(currentItem).setEnabled(true);
        } catch (IndexOutOfBoundsException e) {
        }
    }


    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int i) {
        // Keeps the dots in step as the user swipes or the pager is moved in code.
        setCurrentItem(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }
}
