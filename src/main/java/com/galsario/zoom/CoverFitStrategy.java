/*
 * On a surface that is not wider than tall, scales the video to cover the surface, placing its
 * bottom edge at the surface bottom and its left edge at zero. On a landscape surface it uses the
 * contain scale and centres the video instead. The minimum ratio is always the contain scale, so
 * the user can zoom out until the whole video fits.
 */
package com.galsario.zoom;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CoverFitStrategy implements ZoomFitStrategy {

    private final Logger log = LoggerFactory.getLogger("ST-Zoom");

    /**
     * Apply the fitting policy.<br/>
     * Portrait: cover the surface, no horizontal offset<br/>
     * Landscape: Center the video<br/>
     */
    @Override
    public void applyFit(final ZoomModel model, final int surfaceWidth, final int surfaceHeight,
                         final int videoWidth, final int videoHeight) {

        float defaultScale;
        int defaultOffsetX;
        int defaultOffsetY;
        float targetMinRatio;

        final float widthRatio = (float) surfaceWidth / videoWidth;
        final float heightRatio = (float) surfaceHeight / videoHeight;

        // A 1080x1920 surface and 1920x1080 video give scale max(0.5625, 1.778) = 1.778, a scaled
        // height of 1920 and offsetY 0, with the 3413-pixel width overflowing to the right.
        defaultScale = Math.max(widthRatio, heightRatio);
        defaultOffsetX = 0;
        defaultOffsetY = surfaceHeight - (int) (videoHeight * defaultScale);

        if (surfaceWidth > surfaceHeight) {
            defaultScale = Math.min(widthRatio, heightRatio);
            defaultOffsetX = (surfaceWidth - (int) (videoWidth * defaultScale)) / 2;
            defaultOffsetY = (surfaceHeight  - (int) (videoHeight * defaultScale)) / 2;
        }
        targetMinRatio = Math.min(widthRatio, heightRatio);

        // Set in this order so setScale clamps to the new minimum and setOffset clamps against the
        // new scale.
        model.setMinRatio(targetMinRatio);
        model.setScale(defaultScale,true);
        model.setOffset(defaultOffsetX, defaultOffsetY, true);
    }
}
