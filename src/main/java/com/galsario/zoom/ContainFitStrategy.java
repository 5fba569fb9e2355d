/*
 * Fits the whole video inside the surface at the largest uniform scale, centres it, and makes that
 * scale the zoom minimum.
 */
package com.galsario.zoom;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContainFitStrategy implements ZoomFitStrategy {

    private final Logger log = LoggerFactory.getLogger("ST-Zoom");

    @Override
    public void applyFit(final ZoomModel model, final int surfaceWidth, final int surfaceHeight,
                         final int videoWidth, final int videoHeight) {
        float defaultScale;
        int defaultOffsetX;
        int defaultOffsetY;

        float targetMinRatio;

        final float widthRatio = (float) surfaceWidth / videoWidth;
        final float heightRatio = (float) surfaceHeight / videoHeight;

        // Taking the smaller ratio keeps both dimensions inside; a 1080x1920 surface and 1920x1080
        // video give ratios 0.5625 and 1.778, so scale 0.5625, scaled height 607 and offsets 0 and
        // (1920-607)/2 = 656.
        defaultScale = Math.min(widthRatio, heightRatio);
        defaultOffsetX = (surfaceWidth - (int) (videoWidth * defaultScale)) / 2;
        defaultOffsetY = (surfaceHeight - (int) (videoHeight * defaultScale)) / 2;

        targetMinRatio = defaultScale;

        // The minimum is set before the scale because setScale clamps to it, and the scale before
        // the offset because setOffset clamps using the current scale.
        model.setMinRatio(targetMinRatio);
        model.setScale(defaultScale,true);
        model.setOffset(defaultOffsetX, defaultOffsetY, true);
    }
}
