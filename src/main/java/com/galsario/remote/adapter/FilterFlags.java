/*
 * Holds three boolean display flags and notifies registered observers whenever one of them
 * actually changes value. Setting a flag to its current value does nothing and sends no
 * notification, and each setter returns the instance so calls can be chained. An observer is
 * updated once as soon as it is registered, so it can apply the current flags without waiting for
 * a change. Equality and hashing depend only on the three flag values.
 */
package com.galsario.remote.adapter;

import com.galsario.remote.utils.ObjectUtils;

import java.util.Observable;
import java.util.Observer;

public class FilterFlags extends Observable {
    private boolean                 showHeader;

    private boolean                 showSubtitle;

    private boolean                 showDetail;

    public FilterFlags() { }

    public boolean getShowHeader() {
        return showHeader;
    }

    public FilterFlags setShowHeader(boolean showHeader) {
        if (this.showHeader != showHeader) {
            this.showHeader = showHeader;
            // setChanged must come before notifyObservers, because Observable only delivers to
            // observers while its changed mark is set.
            setChanged();
            notifyObservers();
        }

        return this;
    }

    public boolean getShowSubtitle() {
        return showSubtitle;
    }

    public FilterFlags setShowSubtitle(boolean showSubtitle) {
        if (this.showSubtitle != showSubtitle) {
            this.showSubtitle = showSubtitle;
            setChanged();
            notifyObservers();
        }

        return this;
    }

    public boolean getShowDetail() {
        return showDetail;
    }

    public FilterFlags setShowDetail(boolean showDetail) {
        if (this.showDetail != showDetail) {
            this.showDetail = showDetail;
            setChanged();
            notifyObservers();
        }

        return this;
    }

    @Override
    public synchronized void addObserver(Observer observer) {
        // The new observer is updated at once with a null argument, which is what
        // notifyObservers() passes on a real change. This runs while the monitor is held, so an
        // observer that re-enters this object from update runs on the same thread.
        super.addObserver(observer);
        if (observer != null) {
            observer.update(this, null);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FilterFlags that = (FilterFlags) o;

        if (showHeader != that.showHeader) return false;
        if (showSubtitle != that.showSubtitle) return false;
        return showDetail == that.showDetail;

    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal instances get equal hashes.
        return ObjectUtils.deepHashCode(showHeader, showSubtitle, showDetail);
    }
}
