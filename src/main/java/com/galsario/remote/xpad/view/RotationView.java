/*
 * Lays out its single child with width and height swapped, then draws it through a matrix that
 * rotates it by -90° and shifts it down by the view's height so it lands inside the view. Touch
 * events go through the inverse matrix, so the child receives them in its own unrotated
 * coordinates. Both matrices are rebuilt on each layout, so drawing and touch handling depend on a
 * layout having run.
 */
package com.galsario.remote.xpad.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * <b>RotationView</b>
 * A simple wrapper to rotate the content view by 90 degrees.
 * <pre>
 * Requirements:
 *
 * - this view should only have one child view
 * </pre>
 */
public class RotationView extends FrameLayout {
    private final Matrix rotationMatrix = new Matrix();
    private final Matrix inverseMatrix = new Matrix();

    public RotationView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        setWillNotDraw(false);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final View child = getChildAt(0);
        // The child gets this view's height as its width and this view's width as its height.
        child.layout(0, 0, bottom - top, right - left);

        rotationMatrix.reset();
        // Pre-concatenation means each point is rotated first and then moved down. A child point
        // (x, y) maps to (y, H - x), so the child's top-left corner ends at this view's
        // bottom-left.
        rotationMatrix.preTranslate(0.f, getHeight());
        rotationMatrix.preRotate(-90.f);
        rotationMatrix.invert(inverseMatrix);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final View child = getChildAt(0);
        // The specs are swapped so the child is measured for the rotated space, and its measured
        // size is swapped back for this view.
        child.measure(heightMeasureSpec, widthMeasureSpec);

        setMeasuredDimension(child.getMeasuredHeight(), child.getMeasuredWidth());
    }

    /**
     * Normal unrotated drawing of children is suppressed. onDraw draws the child instead, which is
     * why the constructor calls setWillNotDraw(false).
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // no-op
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(rotationMatrix);

        getChildAt(0).draw(canvas);

        canvas.restore();
    }

    @Override
    public ViewParent invalidateChildInParent(int[] location, Rect dirty) {
        // the child is drawn rotated, so the whole view is redrawn instead of the dirty region
        invalidate();
        return super.invalidateChildInParent(location, dirty);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final View childView = getChildAt(0);
        // A copy is transformed, so the caller's event keeps its original coordinates.
        final MotionEvent inverseEvent = MotionEvent.obtain(event);

        inverseEvent.transform(inverseMatrix);

        return childView.dispatchTouchEvent(inverseEvent);
    }
}
