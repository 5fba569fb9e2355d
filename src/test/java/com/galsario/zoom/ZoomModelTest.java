/*
 * Checks how ZoomModel derives scale and offsets from surface and video sizes under each fit
 * strategy, and that a later surface size change recomputes them; Robolectric supplies
 * android.graphics.PointF.
 */
package com.galsario.zoom;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZoomModelTest {

    @Test
    public void containShowsTheWholeVideoCentred() {
        ZoomModel model = new ZoomModel(new ContainFitStrategy());
        model.setSurfaceSize(1080, 1920);
        model.setVideoSize(1920, 1080);
        // Width limits: 1080/1920 = 0.5625, making the video 1080x607.5, which sits (1920 - 607.5)
        // / 2 = 656 rows down.
        assertEquals(0.5625f, model.getScale(), 1e-4);
        assertEquals(0, model.getOffsetX());
        assertEquals(656, model.getOffsetY());
        PointF content = model.toContentCoords(540, 656 + 303);
        assertEquals(960, content.x, 1);
        // Asking for 0.1 is expected to clamp back to the fit scale.
        assertEquals(0.5625f, model.setScale(0.1f, false), 1e-4);
    }

    @Test
    public void coverFillsPortraitButContainsLandscape() {
        ZoomModel model = new ZoomModel(new CoverFitStrategy());
        model.setSurfaceSize(1080, 1920);
        model.setVideoSize(1000, 2000);
        assertEquals(1.08f, model.getScale(), 1e-4);
        assertEquals(-240, model.getOffsetY());

        model.setSurfaceSize(1920, 1080);
        assertEquals(0.54f, model.getScale(), 1e-4);
        assertEquals((1920 - 540) / 2, model.getOffsetX());
    }
}
