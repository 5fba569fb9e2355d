/*
 * Keeps the last measured navigation bar height, width, rotate flag and orientation, and tells
 * registered observers when any of them changes. Each setter marks a change only when the new
 * value differs, and returns this. Callers can therefore chain several setters and end with
 * notifyObservers, which reaches observers only if at least one setter changed something. A newly
 * added observer gets the current state at once instead of waiting for the next change.
 */
package com.galsario.remote;

import android.content.res.Configuration;

import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NavigationBarSize extends Observable {

    private final Logger log = LoggerFactory.getLogger("ST-View");

    private int navigationBarHeight;
    private int navigationBarWidth;
    /**
     * Set by NavigationBarTracker to true only when a landscape bar sits along the bottom edge;
     * getEffectiveNavigationBarHeight reads it.
     */
    private boolean canRotate;
    /**
     * Starts undefined, so getEffectiveNavigationBarHeight returns 0 until an orientation is set.
     */
    private int orientation = Configuration.ORIENTATION_UNDEFINED;

    public NavigationBarSize() {
    }

    public NavigationBarSize setNavigationBarHeight(int navigationBarHeight) {
        if (this.navigationBarHeight != navigationBarHeight) {
            this.navigationBarHeight = navigationBarHeight;
            log.trace("navigationBarHeight:{}", navigationBarHeight);
            setChanged();
        }
        return this;
    }

    public NavigationBarSize setNavigationBarWidth(int navigationBarWidth) {
        if (this.navigationBarWidth != navigationBarWidth) {
            this.navigationBarWidth = navigationBarWidth;
            log.trace("navigationBarWidth:{}", navigationBarWidth);
            setChanged();
        }
        return this;
    }

    public int getNavigationBarHeight() {
        return navigationBarHeight;
    }

    public int getNavigationBarWidth() {
        return this.navigationBarWidth;
    }

    /**
     * Returns the stored height only when the bar takes vertical room: in portrait, or in
     * landscape with canRotate set. A side bar in landscape, or an undefined orientation, yields
     * 0; for example, landscape with height 126 and canRotate false returns 0.
     */
    public int getEffectiveNavigationBarHeight() {
        int effectiveHeight = 0;
        if ( orientation == Configuration.ORIENTATION_PORTRAIT ||
                (orientation == Configuration.ORIENTATION_LANDSCAPE && canRotate )) {

            effectiveHeight = this.navigationBarHeight;
        }
        return effectiveHeight;
    }

    public boolean isNavigationBarCanRotate() {
        return canRotate;
    }

    public NavigationBarSize setNavigationBarCanRotate(boolean canRotate) {
        if (this.canRotate != canRotate) {
            this.canRotate = canRotate;
            log.trace("isNavigationBarCanRotate:{}", canRotate);
            setChanged();
        }
        return this;
    }

    public NavigationBarSize setOrientation(int orientation) {
        if (this.orientation != orientation) {
            this.orientation = orientation;
            log.trace("orientation:{}", orientation);
            setChanged();
        }
        return this;
    }
    @Override
    public String toString() {
        return "NavigationBarSize{" +
                "height=" + navigationBarHeight +
                ", width=" + navigationBarWidth +
                ", canRotate=" + canRotate +
                ", orientation=" + orientation +
                '}';
    }

    @Override
    public synchronized void addObserver(Observer o) {
        super.addObserver(o);
        log.trace("");
        // Calls update directly with a null argument so the new observer starts from the current
        // values; this happens inside the synchronized method, on the caller's thread.
        o.update(this, null);
    }

    @Override
    public synchronized void deleteObserver(Observer o) {
        super.deleteObserver(o);
        log.trace("");
    }
}
