/*
 * A KeyboardView that stores a width and height given by its owner and reports them through
 * getAvailableWidth and getAvailableHeight. When measured, it uses the display width, and it
 * forces the stored height whenever that height is not zero.
 */
package com.galsario.remote.keyboard.mvp.view.impl;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

public class StKeyboardView extends KeyboardView {
    /**
     * Plain stored values set by the popup controller. They do not change when the framework
     * measures the view.
     */
    private int height;
    private int width;

    private final DisplayMetrics metrics = new DisplayMetrics();

    public StKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getAvailableWidth() {
        return width;
    }

    public int getAvailableHeight() {
        return height;
    }

    /**
     * Requests a new layout so the view gets measured again.
     */
    public void refreshLayout() {
        super.requestLayout();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure against the screen width; force the stored height when one is set.
        ((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        super.onMeasure(metrics.widthPixels, 0);

        // A zero height, as set when no keyboard height was chosen, keeps the size worked out by
        // KeyboardView.onMeasure.
        if (height != 0)
            setMeasuredDimension(metrics.widthPixels, height);
    }

    @Override
    public void setKeyboard(Keyboard keyboard) {
        super.setKeyboard(keyboard);
    }

}
