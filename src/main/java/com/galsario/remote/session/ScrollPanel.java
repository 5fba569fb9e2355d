/*
 * A LinearLayout that positions its own children in a row and lets the user drag them sideways
 * when they overflow the view width. It shows previous/next indicators and shadows at whichever
 * edge has more content. On each layout it places the children, optionally at an equal cell width
 * set by the AvgLayout and AvgWidth attributes. It then computes the largest scroll offset, finds
 * the indicator views in its parent and refreshes their visibility. Touches pass first through a
 * GestureDetector whose scroll callback clamps and applies the offset, and a drag turns the final
 * ACTION_UP into ACTION_CANCEL.
 */
package com.galsario.remote.session;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galsario.remote.resources.R;
import com.galsario.remote.utils.ViewUtils;

public class ScrollPanel extends LinearLayout {
    /**
     * Sum of margins and widths of all non-GONE children, recomputed in layoutChildren.
     */
    private int contentWidth;
    private View indicatorPrevious;
    private View indicatorNext;
    /**
     * True once a drag has moved the panel during the current gesture. It is cleared on
     * ACTION_DOWN and ACTION_CANCEL, and decides whether ACTION_UP is rewritten.
     */
    private boolean scrolled = false;
    /**
     * Recomputed at the end of every layoutChildren; onScroll ignores gestures while it is false.
     */
    private boolean scrollable = false;
    /**
     * External override that makes onScroll ignore drags even when the content overflows.
     */
    private boolean forceNoScroll = false;

    private final int defaultAvgWidth = 60;
    private final String avgLayoutAttr = "AvgLayout";
    private final String avgWidthAttr = "AvgWidth";
    private final String dividerTag = "divider";

    private boolean avgLayout = false;
    /**
     * Minimum cell width in pixels for avgLayout mode; it stays -1 when avgLayout is off.
     */
    private int avgWidth = -1;

    private ScrollListener scrollListener = null;


    public interface ScrollListener {
        public void onScrollPositionChanged();
    }
    public void setOnScrollListener(ScrollListener l) {
        scrollListener = l;
    }

    /**
     * Attributes are read with a null namespace, so they are unprefixed names in the layout XML.
     * AvgWidth is taken in dp, defaulting to 60, and converted to pixels. attrs must not be null.
     */
    public ScrollPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        avgLayout = attrs.getAttributeBooleanValue(null, avgLayoutAttr, false);
        if( avgLayout ) {
            int aw = attrs.getAttributeIntValue(null, avgWidthAttr, defaultAvgWidth);
            aw = ViewUtils.dpToPx(getContext(), aw);
            avgWidth = aw;
        }

        GestureListener listener = new GestureListener();
        _gestureDetector = new GestureDetector(context, listener);
    }

    /**
     * These id hooks can be overridden by subclasses to point at different indicator and shadow
     * views.
     */
    protected int indicatorPreviousId() {
        return R.id.scrollpanel_indicator_previous;
    }
    protected int previousShadowId() {
        return R.id.scrollpanel_previous_shadow;
    }
    protected int indicatorNextId() {
        return R.id.scrollpanel_indicator_next;
    }
    protected int nextShadowId() {
        return R.id.scrollpanel_next_shadow;
    }

    private View previousShadow;
    private View nextShadow;

    /**
     * Views are looked up in the parent, not in this panel, so the indicators are siblings. All
     * four must exist, since updateIndicators calls setVisibility on each without a null check.
     */
    private void bindIndicators(ViewGroup parent) {
        indicatorPrevious = parent.findViewById(indicatorPreviousId());
        indicatorNext = parent.findViewById(indicatorNextId());
        previousShadow = parent.findViewById(previousShadowId());
        nextShadow = parent.findViewById(nextShadowId());
    }

    /**
     * Example: content 500 px in a 300 px view gives _maxScrollX 200. At scrollX 0 only next
     * shows, at 200 only previous shows, and in between both show. INVISIBLE keeps their space, so
     * toggling them causes no relayout.
     */
    private void updateIndicators() {
        final int shown = View.VISIBLE;
        final int hidden = View.INVISIBLE;

        int stylePrev = getScrollX() > 0 ? shown : hidden;
        indicatorPrevious.setVisibility(stylePrev);
        previousShadow.setVisibility(stylePrev);

        int styleNext = getScrollX() < _maxScrollX ? shown : hidden;
        indicatorNext.setVisibility(styleNext);
        nextShadow.setVisibility(styleNext);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        layoutChildren();

        ViewGroup parent = (ViewGroup)getParent();
        bindIndicators(parent);

        updateIndicators();
    }

    /**
     * A child is a divider only when its tag is the String "divider". A non-String tag throws
     * ClassCastException, which is caught and counts as not a divider.
     */
    private boolean isDivider(View v) {
        if( null == v )
            return false;

        // Assume View's tag is String
        boolean isDivider = false;
        try {
            String tag = (String)(v.getTag());
            if( null != tag && tag.equals(dividerTag) )
                isDivider = true;
        } catch( Exception e ) {
        }
        return isDivider;
    }

    /**
     * In avg mode the width left after dividers is split among the other visible children.
     * Example: 400 px wide, one 10 px divider and 3 views gives 130 each. With avgWidth 150 px,
     * each cell becomes 150 and the row overflows; otherwise each stays 130.
     */
    private void layoutChildren() {
        int numChildren = getChildCount();
        int childWidth = getWidth();

        int cell = 0;
        if( avgLayout ) {
            int numViews = 0;
            for(int i = 0; i < numChildren; ++i) {
                View v = getChildAt(i);
                if( View.GONE == v.getVisibility() )
                    continue;

                if( isDivider(v) )
                    childWidth -= v.getWidth();
                else
                    ++numViews;
            }

            // Avoids dividing by zero when every visible child is a divider or GONE.
            if( numViews != 0 )
                childWidth /= numViews;

            if( childWidth < avgWidth ) {
                scrollable = true;
                cell = avgWidth;
            } else {
                scrollable = false;
                cell = childWidth;
            }
        }

        // place the children from left to right.
        int sx = 0;
        for(int i = 0; i < numChildren; i++) {
            View child = this.getChildAt(i);

            if( child.getVisibility() != View.GONE ) { // ignore the gone views
                final MarginLayoutParams lp = (MarginLayoutParams)child.getLayoutParams();

                // Only avg mode calls child.layout itself. Dividers keep their own size and are
                // shifted down by their top margin, while other children get the cell width and
                // the panel's full height.
                if( avgLayout ) {
                    // get the margin info
                    sx += lp.leftMargin;

                    int width = 0;
                    if( isDivider(child) ) {
                        int top = 0 + lp.topMargin;
                        int right = sx + child.getWidth();
                        int bottom = 0 + child.getHeight();
                        child.layout(sx, top, right, bottom);

                        width = child.getWidth();
                    } else {
                        int right = sx + cell;
                        int bottom = 0 + getHeight();
                        child.layout(sx, 0, right, bottom);

                        width = cell;
                    }

                    // get the margin info
                    sx += width + lp.rightMargin;
                } else {
                    // get the margin info
                    sx += lp.leftMargin;
                    // get the element width;
                    sx += child.getWidth();

                    // get the margin info
                    sx += lp.rightMargin;
                }
            }
        }

        // Zero or negative means the content fits. Example: content 520 and view 400 give 120, and
        // scrolling is then allowed.
        contentWidth = sx;
        int viewWidth = getWidth();
        _maxScrollX = contentWidth - viewWidth;
        scrollable = _maxScrollX <= 0 ? false : true;
    }
    /**
     * Resets to the start and marks the maximum unknown (-1) until the next layout recomputes it.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        scrollTo(0, 0);
        _maxScrollX = -1;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * distanceX is positive when the finger moves left, which raises scrollX. The result is
         * clamped to 0.._maxScrollX. The listener is notified before scrollTo, so it still sees
         * the old getScrollX.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!scrollable || forceNoScroll)
                return true;

            int x = getScrollX() + (int) distanceX;
            if (x > _maxScrollX)
                x = _maxScrollX;
            else if (x < 0)
                x = 0;

            if( null != scrollListener ) {
                scrollListener.onScrollPositionChanged();
            }

            scrollTo(x, 0);
            updateIndicators();

            scrolled = true;
            return true;
        }
    }

    private GestureDetector _gestureDetector;
    private int _maxScrollX = -1;

    /**
     * The detector sees every event before the children do. The method always returns true, so the
     * panel keeps receiving the rest of the gesture whether or not a child consumed it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        _gestureDetector.onTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scrolled = false;
                break;

            case MotionEvent.ACTION_UP:
                // After a drag, children receive CANCEL instead of UP, so a button under the
                // finger does not fire a click.
                if( scrolled ) // keep scroll event from propagating down the view chain
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                break;

            case MotionEvent.ACTION_CANCEL:
                scrolled = false;
                break;

            default: break;
        }

        super.dispatchTouchEvent(ev);

        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    /**
     * Takes effect on the next onScroll. It does not reset the current scroll position.
     */
    public void setForceNoScroll(boolean forceNoScroll) {
        this.forceNoScroll = forceNoScroll;
    }
}
