/*
 * The contract between a video view and its decoders: decoders register for surface and transform
 * callbacks and push the decoded size and rotation back.
 */
package com.galsario.video;

import android.view.Surface;

/**
 * The view side of video output: it reports its surface and its zoom transform to the decoder
 * renderers registered on it, and takes the decoded video's size and rotation from them.
 */
public interface VideoRenderer {

    interface SurfaceListener {
        void onSurfaceCreated(Surface surf);

        void onSurfaceDestroyed(Surface surf);
    }

    interface TransformListener {
        /**
         * ViewHolder treats true as "handled" and then skips its own view transform.
         */
        boolean setTransform(int viewWidth, int viewHeight, int videoWidth, int videoHeight, int rotation, float scale, float offsetX, float offsetY);
    }

    void addSurfaceListener(SurfaceListener listener);

    void addTransformListener(TransformListener listener);

    void setVideoSize(int width, int height);

    void setRotation(int rotation);
}
