/*
 * Connects a TextureView to ViewHolder. When the texture becomes available, a Surface is made on
 * it and reported after the view size; when the texture is destroyed, that Surface is reported and
 * then released. The fallback zoom is set as the view's transform matrix, so the view itself never
 * moves.
 */
package com.galsario.video;

import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

/**
 * ViewHolder of a TextureView: a Surface is made on the view's SurfaceTexture, and the zoom is
 * applied as the view's transform matrix.
 */
public class TextureViewHolder extends ViewHolder implements TextureView.SurfaceTextureListener {

    private Surface surface;

    public TextureViewHolder(TextureView view) {
        super(view);
        view.setSurfaceTextureListener(this);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // The Surface is kept until the texture is destroyed, so the same object can be reported
        // to listeners and then released.
        surface = new Surface(texture);
        // The size is set before listeners hear of the surface, so a transform can be applied as
        // soon as the video size is known.
        onViewSizeChanged(width, height);
        onSurfaceCreated(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        onViewSizeChanged(width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // Listeners are told while the surface is still valid, before it is released. Returning
        // true lets the TextureView release its SurfaceTexture.
        onSurfaceDestroyed(surface);
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    @Override
    protected void applyViewTransform(int viewWidth, int viewHeight, float scaledWidth, float scaledHeight, int offsetX, int offsetY) {
        Matrix matrix = new Matrix();
        matrix.setScale(scaledWidth / viewWidth, scaledHeight / viewHeight);
        // postTranslate is applied after the scale, so offsets are in view pixels: with scale 2
        // and offset (-500, 0), content x 300 maps to 100.
        matrix.postTranslate(offsetX, offsetY);
        ((TextureView) view).setTransform(matrix);
    }
}
