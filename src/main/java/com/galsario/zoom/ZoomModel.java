/*
 * Holds zoom state for video drawn on a surface: sizes, a scale bounded by a minimum and maximum
 * ratio, and an integer offset of the video's top-left corner clamped to a padded range. Size
 * changes re-run the fit strategy once both surface and video sizes are non-zero. As an
 * Observable, mutators mark the model changed and may notify at once. Callers can batch changes
 * and announce them later through notifyIfChanged. The coordinate helpers convert between surface
 * pixels and video content pixels using the current scale and offset.
 */
package com.galsario.zoom;

import android.graphics.PointF;

import java.util.Observable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZoomModel extends Observable {

    private final Logger log = LoggerFactory.getLogger("ST-Zoom");

    private ZoomFitStrategy fitStrategy;

    /**
     * The maximum stays at 10; the minimum is replaced by the fit strategy on each fit.
     */
    private float maxRatio = 10F;
    private float minRatio = 1F;
    private float scale = 1F;

    private int videoWidth = 0;
    private int videoHeight = 0;
    private int surfaceWidth = 0;
    private int surfaceHeight = 0;

    /*
     * Offset is clamped so that the padding is kept around the video.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    private int paddingTop = 0;
    private int paddingLeft = 0;
    private int paddingBottom = 0;
    private int paddingRight = 0;

    public ZoomModel(ZoomFitStrategy fitStrategy) {
        setFitStrategy(fitStrategy);
    }

    public ZoomFitStrategy setFitStrategy(ZoomFitStrategy strategy) {
        ZoomFitStrategy oldStrategy = fitStrategy;
        fitStrategy = strategy;
        return oldStrategy;
    }

    public void fitToSurface() {

        // Skipping until all four sizes are known keeps the strategies from dividing by a zero
        // video size.
        if (surfaceWidth == 0 || surfaceHeight == 0
                || videoWidth == 0 || videoHeight == 0) {
            return;
        }

        // The strategy calls back setMinRatio, setScale and setOffset on this model.
        fitStrategy.applyFit(this,
                surfaceWidth, surfaceHeight,
                videoWidth, videoHeight);

        log.info("Zoom initialize");
        log.info("Surface:{}x{}", surfaceWidth, surfaceHeight);
        log.info("Video:{}x{}", videoWidth, videoHeight);
        log.info("Min ratio:{}, Max ratio:{}", minRatio, maxRatio);

        // Observers are notified after a fit even when scale and offset came out unchanged.
        setChanged();
        notifyObservers();
    }

    public float getScale() {
        return scale;
    }

    public float setScale(float newScale, boolean notify) {
        float oldScale = scale;
        // Caps at the maximum first, then raises to the minimum, so a request of 12 becomes 10 and
        // a minimum above the maximum wins.
        scale = Math.min(maxRatio, newScale);
        scale = Math.max(minRatio, scale);

        if (oldScale != scale) {
            setChanged();

            if (notify) {
                notifyObservers();
            }
        }

        return scale;
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        fitToSurface();
    }

    public void setSurfaceSize(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        fitToSurface();
    }

    public void setOffset(int x, int y, boolean notify) {

        final int availableWidth = surfaceWidth;
        final int availableHeight = surfaceHeight;

        // Depends on the current scale, so set the scale first. With a 1080-wide surface,
        // 1920-wide video at scale 1 and no padding, the range is -840 to 0. A 600-wide scaled
        // video gets 0 to 480 instead.
        int maxX = availableWidth - (int) (videoWidth * scale) - paddingLeft;
        int minX = 0 + paddingRight;
        int maxY = availableHeight - (int) (videoHeight * scale) - paddingBottom;
        int minY = 0 + paddingTop;

        // Ordering the bounds with min and max handles videos both wider and narrower than the
        // surface.
        int scrollRangeLeft = Math.min(minX, maxX);
        int scrollRangeRight = Math.max(minX, maxX);
        int scrollRangeTop = Math.min(minY, maxY);
        int scrollRangeBottom = Math.max(minY, maxY);

        int xCollapsed = Math.min(x, scrollRangeRight);
        xCollapsed = Math.max(xCollapsed, scrollRangeLeft);

        int yCollapsed = Math.min(y, scrollRangeBottom);
        yCollapsed = Math.max(yCollapsed, scrollRangeTop);

        if (offsetX != xCollapsed
                || offsetY != yCollapsed) {

            offsetX = xCollapsed;
            offsetY = yCollapsed;

            setChanged();

            if (notify) {
                notifyObservers();
            }
        }
    }

    public void setPadding(int top, int left, int bottom, int right) {
        paddingTop = top;
        paddingLeft = left;
        paddingBottom = bottom;
        paddingRight = right;

        // Re-clamps the current offset against the new padding and notifies only if it moved.
        setOffset(offsetX, offsetY, true);
    }

    /**
     * Map the coordinates from surface space to content space.
     */
    public PointF toContentCoords(float surfaceX, float surfaceY) {
        // Inverse of toSurfaceCoords.
        float contentX = (surfaceX - offsetX) / scale;
        float contentY = (surfaceY - offsetY) / scale;

        return new PointF(contentX, contentY);
    }

    /**
     * Check if the surface coordinates fall outside the video content.
     */
    public boolean isOutOfBounds(float surfaceX, float surfaceY) {
        PointF contentCoords = toContentCoords(surfaceX, surfaceY);
        // Points exactly on the right or bottom edge count as inside.
        if (contentCoords.x < 0 || contentCoords.x > videoWidth
                || contentCoords.y < 0 || contentCoords.y > videoHeight) {
            return true;
        }

        return false;
    }

    /**
     * Map the coordinates content space to surface space.
     */
    public PointF toSurfaceCoords(float contentX, float contentY) {
        float surfaceX = (contentX * scale) + offsetX;
        float surfaceY = (contentY * scale) + offsetY;

        return new PointF(surfaceX, surfaceY);
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public int getOffsetX() {
        return offsetX;
    }

    /**
     * Gap between the scaled video's right edge and the surface edge; for a 1080 surface, 1920
     * scaled width and offset -840 it is 0, and it turns negative when the video extends further
     * right.
     */
    public int getExcessWidth() {
        return surfaceWidth - (int) (videoWidth * scale) - offsetX;
    }

    public int getExcessHeight() {
        return surfaceHeight - (int) (videoHeight * scale) - offsetY;
    }

    /**
     * The current scale is not re-clamped here; the new minimum applies on the next setScale.
     */
    public void setMinRatio(float ratio) {
        minRatio = ratio;
    }

    /**
     * notifyObservers also clears the changed flag, so repeated calls notify only once per batch
     * of changes.
     */
    public void notifyIfChanged() {
        if (hasChanged()) {
            notifyObservers();
        }
    }
}
