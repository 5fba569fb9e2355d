/*
 * A LinearLayout that reports each size change to one registered listener. It passes the new and
 * old width and height from onSizeChanged after the superclass has handled it. Setting a listener
 * replaces the previous one, and null turns reporting off.
 */
package com.galsario.remote.session;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SizeObserverableLinearLayout extends LinearLayout {
    public SizeObserverableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface SizeChangeListener {
        void onSizeChange(int w, int h, int oldw, int oldh);
    }

    private SizeChangeListener sizeChangeListener;
    public void setOnSizeChangeListener(SizeChangeListener listener) {
        sizeChangeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if( null != sizeChangeListener ) {
            sizeChangeListener.onSizeChange(w, h, oldw, oldh);
        }
    }
}
