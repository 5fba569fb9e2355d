/*
 * Holds one process-wide pointer location as a lazily created Observable singleton and tells its
 * observers when that location changes.
 */
package com.galsario.remote.input;

import android.graphics.PointF;

import java.util.Observable;

public class PointerPosition extends Observable {

    private static PointerPosition instance = null;

    public static synchronized PointerPosition getInstance() {
        if (null == instance) {
            instance = new PointerPosition();
        }
        return instance;
    }

    private PointF point;

    private PointerPosition() {
        point = new PointF();
    }

    public PointF getPoint() {
        return point;
    }

    /**
     * Observers are notified only when null-ness changes or a coordinate differs, since
     * notifyObservers does nothing unless setChanged was called; the caller's own object is
     * stored.
     */
    public void setPoint(PointF point) {
        if (this.point == null && point != null) {
            this.setChanged();
        }
        if (this.point != null && point == null) {
            this.setChanged();
        }
        if (this.point != null && point != null) {
            if ((this.point.x != point.x) || (this.point.y != point.y)) {
                this.setChanged();
            }
        }
        this.point = point;
        this.notifyObservers(point);
    }

    /**
     * Sets the point to null, notifying observers with null only if a point was set.
     */
    public void reset() {
        setPoint(null);
    }

}
