/*
 * Turns zoom and pan gestures into scale and offset changes on a ZoomModel it creates and owns,
 * and lets observers watch that model. zoomAt changes scale and offset quietly, then sends one
 * notification. pan notifies as soon as the offset moves. The no-argument constructor uses contain
 * fitting. Padding is passed through to the model, which clamps offsets against it.
 */
package com.galsario.zoom;

import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZoomController {

    private final Logger log = LoggerFactory.getLogger("ST-Zoom");

    private final ZoomModel model;
    private boolean zoomEnabled = true;
    private boolean panEnabled = true;

    /**
     * Top, left and right padding are never assigned in this class and stay 0; only the bottom can
     * be set.
     */
    private int paddingTop;
    private int paddingLeft;
    private int paddingBottom;
    private int paddingRight;

    public ZoomController(ZoomFitStrategy fitStrategy) {
        model = new ZoomModel(fitStrategy);

        log.info("Zoom Controller initialize");
        log.info("Zooming:{}, Panning:{}",
                zoomEnabled ? "ENABLED" : "DISABLED",
                panEnabled ? "ENABLED" : "DISABLED");
    }

    public ZoomController() {
        this(new ContainFitStrategy());
    }

    public ZoomModel getModel() {
        return model;
    }

    public void setSurfaceSize(int width, int height) {
        model.setSurfaceSize(width, height);
    }

    public void setVideoSize(int width, int height) {
        model.setVideoSize(width, height);
    }


    public void zoomAt(float scale, float x, float y) {
        if (!zoomEnabled) {
            return;
        }

        // Keeps the surface point (x, y) fixed. Scale 1 to 2 with offset 0 and focus x = 100 gives
        // change 1 and delta -100, so content pixel 100 stays at 100*2-100 = 100.
        float oldScale = model.getScale();
        // Uses the clamped result, so zooming past the limits moves the offset only by the scale
        // change actually applied.
        float newScale = model.setScale(scale, false);

        float scaleChange = (newScale - oldScale) / oldScale;
        float offsetDeltaX = scaleChange * (model.getOffsetX() - x);
        float offsetDeltaY = scaleChange * (model.getOffsetY() - y);

        if (offsetDeltaX != 0 || offsetDeltaY != 0) {
            int targetOffsetX = model.getOffsetX() + (int) offsetDeltaX;
            int targetOffsetY = model.getOffsetY() + (int) offsetDeltaY;
            // No notification yet; the scale and offset change are announced together by
            // notifyIfChanged.
            model.setOffset(targetOffsetX, targetOffsetY, false);
        }

        model.notifyIfChanged();
    }

    public void pan(float distanceX, float distanceY) {
        if (!panEnabled) {
            return;
        }

        if (distanceX != 0 || distanceY != 0) {
            // Casting truncates toward zero, so each movement under one pixel is dropped rather
            // than accumulated.
            int targetOffsetX = model.getOffsetX() + (int) distanceX;
            int targetOffsetY = model.getOffsetY() + (int) distanceY;
            model.setOffset(targetOffsetX, targetOffsetY, true);
        }
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;

        model.setPadding(paddingTop, paddingLeft, paddingBottom, paddingRight);
    }


    /**
     * Re-runs the fit strategy, resetting any user zoom and pan to the default view.
     */
    public void update() {
        model.fitToSurface();
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public void addObserver(Observer observer) {
        model.addObserver(observer);
    }

    public void removeObserver(Observer observer) {
        model.deleteObserver(observer);
    }
}
