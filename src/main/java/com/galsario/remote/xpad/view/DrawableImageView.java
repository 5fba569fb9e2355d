/*
 * Places the foreground drawable through an image matrix, which stretches its intrinsic bounds
 * onto a square of side twice the radius, centred on the view centre moved by the offset. The
 * background is wrapped in an inset drawable whose insets depend on the view size. Both therefore
 * need recomputing whenever the size, the drawables or the offset change, and onSizeChanged,
 * setDrawables and setOffset each do that.
 */
package com.galsario.remote.xpad.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.widget.ImageView;

/**
 * ImageView that draws a drawable centered at an offset over an inset background drawable
 */
public class DrawableImageView extends ImageView {
    private Drawable backgroundDrawable;
    private float backgroundInset;

    private Drawable drawable;
    private float drawableRadius;

    private float offsetX;
    private float offsetY;

    private final RectF sourceRect = new RectF();
    private final RectF targetRect = new RectF();
    private final Matrix drawMatrix = new Matrix();

    public DrawableImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        updateBackground();
        updateDrawableMatrix();
    }

    @SuppressWarnings("deprecation")
    public void setDrawables(Drawable background, float backgroundInset, Drawable drawable, float radius) {
        this.backgroundDrawable = background;
        this.backgroundInset = backgroundInset;
        updateBackground();

        this.drawable = drawable;
        this.drawableRadius = radius;
        updateDrawableMatrix();
    }

    public void setOffset(float x, float y) {
        this.offsetX = x;
        this.offsetY = y;
        updateDrawableMatrix();
    }

    private void updateBackground() {
        if (backgroundDrawable == null) {
            setBackgroundDrawable(null);
        } else {
            // The insets leave a centred box 2 × backgroundInset wide. For a 200 px wide view with
            // inset 30, inset_h = (200 - 60) / 2 = 70, so 60 px of background remain in the
            // middle. backgroundInset is thus half the visible size, not a margin.
            int inset_h = (int) ((getWidth() - backgroundInset * 2.f) / 2.f);
            int inset_v = (int) ((getHeight() - backgroundInset * 2.f) / 2.f);
            setBackgroundDrawable(new InsetDrawable(backgroundDrawable, inset_h, inset_v, inset_h, inset_v));
            // InsetDrawable reports its insets as padding, which setting it as the background
            // applies to the view. Clearing the padding keeps the image matrix in full-view
            // coordinates.
            setPadding(0, 0, 0, 0);
        }
    }

    private void updateDrawableMatrix() {
        setImageDrawable(drawable);

        if (drawable != null) {
            // getWidth()/2 is integer division, so an odd size drops the half pixel; a width of
            // 101 gives a centre of 50.
            float x = getWidth()/2 + offsetX;
            float y = getHeight()/2 + offsetY;

            sourceRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            targetRect.set(x - drawableRadius, y - drawableRadius, x + drawableRadius, y + drawableRadius);

            // FILL scales each axis separately, so a drawable that is not square is stretched into
            // the square.
            drawMatrix.setRectToRect(sourceRect, targetRect, Matrix.ScaleToFit.FILL);
            setImageMatrix(drawMatrix);
        }
    }
}
