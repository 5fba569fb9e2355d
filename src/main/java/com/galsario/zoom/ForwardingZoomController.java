/*
 * Extends ZoomController but overrides each public method to forward to a replaceable delegate, so
 * holders keep one reference while the underlying controller and model change. The implicit
 * super() still builds a model with contain fitting. No overridden method uses that model.
 */
package com.galsario.zoom;

import java.util.Observer;

/**
 * {@link ForwardingZoomController} is a {@link ZoomController} that can dynamically change its
 * delegate.
 */
public class ForwardingZoomController extends ZoomController {

    private ZoomController delegate;

    /**
     * A null delegate is accepted, but every forwarded call then throws NullPointerException.
     */
    public ForwardingZoomController(ZoomController delegate) {
        setDelegate(delegate);
    }

    /**
     * Observers added earlier stay registered on the old delegate's model and do not move to the
     * new one.
     */
    public void setDelegate(ZoomController delegate) {
        this.delegate = delegate;
    }

    @Override
    public ZoomModel getModel() {
        // Returns the current delegate's model, so callers holding an older result keep the
        // previous model after a swap.
        return delegate.getModel();
    }

    @Override
    public void setSurfaceSize(int width, int height) {
        delegate.setSurfaceSize(width, height);
    }

    @Override
    public void setVideoSize(int width, int height) {
        delegate.setVideoSize(width, height);
    }

    @Override
    public void zoomAt(float scale, float x, float y) {
        delegate.zoomAt(scale, x, y);
    }

    @Override
    public void pan(float distanceX, float distanceY) {
        delegate.pan(distanceX, distanceY);
    }

    @Override
    public void setPaddingBottom(int paddingBottom) {
        delegate.setPaddingBottom(paddingBottom);
    }

    @Override
    public void update() {
        delegate.update();
    }

    @Override
    public int getPaddingTop() {
        return delegate.getPaddingTop();
    }

    @Override
    public int getPaddingLeft() {
        return delegate.getPaddingLeft();
    }

    @Override
    public int getPaddingBottom() {
        return delegate.getPaddingBottom();
    }

    @Override
    public int getPaddingRight() {
        return delegate.getPaddingRight();
    }

    @Override
    public void addObserver(Observer observer) {
        delegate.addObserver(observer);
    }

    @Override
    public void removeObserver(Observer observer) {
        delegate.removeObserver(observer);
    }
}
