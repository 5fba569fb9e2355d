/*
 * Supplies a fixed number of ViewPager pages whose views come from a PageItemSource callback.
 * instantiateItem asks the source for a view, adds it to the pager and returns the view itself as
 * the page key, which is why isViewFromObject compares by identity. destroyItem lets the source
 * clean up first and then removes the view. No state is saved or restored.
 */
package com.galsario.remote.viewpager;

import android.os.Parcelable;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class HintPagerAdapter extends PagerAdapter {

    public interface PageItemSource {

        public View createItem(int index);

        public void destroyItem(View view, int index);
    }

    /**
     * Without a source, every page is created as null and nothing is added to the pager.
     */
    private PageItemSource listener;

    private int count = 0;

    public HintPagerAdapter(int count) {
        super();

        // The count is fixed, so a different number of pages needs a new adapter.
        this.count = count;
    }

    public void setListener(PageItemSource l) {
        this.listener = l;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        View view = null;

        if (listener != null) {
            view = listener.createItem(position);
            // The view is added at child index 0. A null view is still returned as the key, and
            // isViewFromObject never matches it.
            if (view != null) {
                ((ViewPager)container).addView(view, 0);
            }
        }

        return view;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        if (listener != null) {
            // The source runs before the view is detached; any exception from removeView is
            // ignored.
            listener.destroyItem((View)object, position);
        }

        try {
            ((ViewPager) container).removeView((View) object);
        } catch (Exception e) {
        }
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable savedState, ClassLoader classLoader) {
    }

    @Override
    public void startUpdate(View container) {
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This holds because instantiateItem returns the page view itself as the key.
        return view == object;
    }

    @Override
    public void finishUpdate(View container) {
    }
}
