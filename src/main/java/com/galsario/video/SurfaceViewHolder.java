/*
 * Connects a SurfaceView to ViewHolder. The SurfaceHolder callbacks become surface-created,
 * view-size and surface-destroyed events, and the fallback zoom is drawn by scaling and moving the
 * whole view.
 */
package com.galsario.video;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * ViewHolder of a SurfaceView: the surface follows the SurfaceHolder callbacks, and the zoom is
 * applied as the view's scale and translation.
 */
public class SurfaceViewHolder extends ViewHolder implements SurfaceHolder.Callback {

    public SurfaceViewHolder(SurfaceView view) {
        super(view);
        view.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // No size is reported here; the size arrives through surfaceChanged, which follows
        // creation.
        onSurfaceCreated(holder.getSurface());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        onViewSizeChanged(width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        onSurfaceDestroyed(holder.getSurface());
    }

    @Override
    protected void applyViewTransform(int viewWidth, int viewHeight, float scaledWidth, float scaledHeight, int offsetX, int offsetY) {
        // The pivot sits at the top-left corner, so scaling keeps that corner fixed and the
        // translation alone places the video. For example, a view 1000 wide with scaledWidth 2000
        // gives scaleX 2.
        view.setPivotX(0);
        view.setPivotY(0);
        view.setScaleX(scaledWidth / viewWidth);
        view.setScaleY(scaledHeight / viewHeight);
        view.setTranslationX(offsetX);
        view.setTranslationY(offsetY);
    }
}
