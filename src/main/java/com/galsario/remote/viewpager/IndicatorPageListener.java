package com.galsario.remote.viewpager;

import androidx.viewpager.widget.ViewPager;

/**
 * Marker type that adds nothing to OnPageChangeListener.
 */
public interface IndicatorPageListener extends ViewPager.OnPageChangeListener {
    // nothing to be defined
}
