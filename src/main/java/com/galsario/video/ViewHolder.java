/*
 * Sits between the view callbacks, a ZoomController and the decoders. The view size comes from
 * subclasses through onViewSizeChanged, and the video size and rotation come from decoders. Each
 * change is forwarded to the controller and the Listener before the transform is recomputed. The
 * controller is observed, so zoom changes also redraw. applyTransform does nothing until a session
 * is set and all four sizes are nonzero.
 */
package com.galsario.video;

import android.view.Surface;
import android.view.View;

import com.galsario.zoom.ZoomController;
import com.galsario.zoom.ZoomModel;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wraps the view the video is shown in. It reports the view's surface to the surface listeners,
 * keeps the zoom controller told of the view and video sizes, and hands the zoom (scale and offset,
 * surface = content * scale + offset) to the transform listeners. A transform no listener takes is
 * applied to the view itself.
 */
public abstract class ViewHolder implements VideoRenderer, Observer {

    public interface Listener {
        void onVideoSizeChanged(int oldVW, int oldVH, int newVW, int newVH, int viewWidth, int viewHeight);

        void onViewSizeChanged(int oldVW, int oldVH, int newVW, int newVH, float oldZoom, int oldZx, int oldZy, int videoWidth, int videoHeight);
    }

    /**
     * Copy-on-write lists let listeners be added while a callback loop is iterating.
     */
    private final List<SurfaceListener> surfaceListeners = new CopyOnWriteArrayList<>();
    private final List<TransformListener> transformListeners = new CopyOnWriteArrayList<>();
    protected final View view;
    private ZoomController session;
    private Listener listener;
    private int viewWidth;
    private int viewHeight;
    private int videoWidth;
    private int videoHeight;
    private int rotation;

    protected ViewHolder(View view) {
        this.view = view;
    }

    public void setSession(ZoomController session) {
        if (this.session != null) {
            // Detaches from the old controller first, so its zoom changes no longer trigger
            // redraws here.
            this.session.removeObserver(this);
        }
        this.session = session;
        if (session != null) {
            session.addObserver(this);
            // The new controller learns the current sizes before the first transform, because it
            // may be attached after the view and video already have theirs.
            session.setSurfaceSize(viewWidth, viewHeight);
            session.setVideoSize(videoWidth, videoHeight);
            applyTransform();
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void addSurfaceListener(SurfaceListener listener) {
        surfaceListeners.add(listener);
    }

    @Override
    public void addTransformListener(TransformListener listener) {
        transformListeners.add(listener);
    }

    @Override
    public void setVideoSize(int width, int height) {
        // Unchanged sizes return early, so a repeated report from a decoder neither notifies the
        // listener nor redraws.
        if (width == videoWidth && height == videoHeight) {
            return;
        }
        int oldWidth = videoWidth;
        int oldHeight = videoHeight;
        videoWidth = width;
        videoHeight = height;
        if (session != null) {
            session.setVideoSize(width, height);
        }
        if (listener != null) {
            listener.onVideoSizeChanged(oldWidth, oldHeight, width, height, viewWidth, viewHeight);
        }
        applyTransform();
    }

    @Override
    public void setRotation(int rotation) {
        // No equality check is made here, so each call reapplies the transform.
        this.rotation = rotation;
        applyTransform();
    }

    protected void onSurfaceCreated(Surface surface) {
        for (SurfaceListener l : surfaceListeners) {
            l.onSurfaceCreated(surface);
        }
    }

    protected void onSurfaceDestroyed(Surface surface) {
        for (SurfaceListener l : surfaceListeners) {
            l.onSurfaceDestroyed(surface);
        }
    }

    protected void onViewSizeChanged(int width, int height) {
        if (width == viewWidth && height == viewHeight) {
            return;
        }
        int oldWidth = viewWidth;
        int oldHeight = viewHeight;
        // The old zoom is read before the controller gets the new size, so the listener sees the
        // scale and offsets that went with the old size. With no session or model, the listener
        // gets scale 1 and offset 0.
        ZoomModel model = session != null ? session.getModel() : null;
        float oldZoom = model != null ? model.getScale() : 1F;
        int oldZx = model != null ? model.getOffsetX() : 0;
        int oldZy = model != null ? model.getOffsetY() : 0;
        viewWidth = width;
        viewHeight = height;
        if (session != null) {
            session.setSurfaceSize(width, height);
        }
        if (listener != null) {
            listener.onViewSizeChanged(oldWidth, oldHeight, width, height, oldZoom, oldZx, oldZy, videoWidth, videoHeight);
        }
        applyTransform();
    }

    @Override
    public void update(Observable o, Object arg) {
        // Posting runs applyTransform on the view's UI thread, whatever thread the controller
        // notifies from.
        view.post(this::applyTransform);
    }

    private void applyTransform() {
        // Nothing is built until a session exists and both the view size and the video size are
        // known, so no transform is made from zero sizes.
        if (session == null || viewWidth == 0 || viewHeight == 0 || videoWidth == 0 || videoHeight == 0) {
            return;
        }
        ZoomModel model = session.getModel();
        boolean handled = false;
        for (TransformListener l : transformListeners) {
            // |= calls every listener even after one returns true, and any true skips the
            // fallback.
            handled |= l.setTransform(viewWidth, viewHeight, videoWidth, videoHeight, rotation,
                    model.getScale(), model.getOffsetX(), model.getOffsetY());
        }
        if (!handled) {
            // The fallback uses content size times scale: a 1280x720 video at scale 1.5 with
            // offset (-100, 0) is drawn 1920x1080 at (-100, 0). Rotation is not used on this path.
            applyViewTransform(viewWidth, viewHeight, videoWidth * model.getScale(), videoHeight * model.getScale(),
                    model.getOffsetX(), model.getOffsetY());
        }
    }

    /**
     * Shows the video, scaled to scaledWidth x scaledHeight, at (offsetX, offsetY) of the view.
     */
    protected abstract void applyViewTransform(int viewWidth, int viewHeight, float scaledWidth, float scaledHeight, int offsetX, int offsetY);
}
