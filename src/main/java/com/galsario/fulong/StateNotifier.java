/*
 * A process-wide observable on/off switch, created lazily through a holder class. setEnabled
 * notifies observers with the new Boolean only when the value changes.
 */
package com.galsario.fulong;

import java.util.Observable;

public class StateNotifier extends Observable {
    private volatile boolean enabled = true;

    private static class InstanceHolder {
        private static StateNotifier instance = new StateNotifier();
    }

    private StateNotifier() {

    }

    public static StateNotifier getInstance() {
        return InstanceHolder.instance;
    }

    synchronized public void setEnabled(boolean enable) {
        if (this.enabled == enable) {
            return;
        }
        this.enabled = enable;
        // setChanged must come before notifyObservers, or Observable sends nothing.
        setChanged();
        notifyObservers(this.enabled);
    }

    synchronized public boolean isEnabled() {
        return this.enabled;
    }
}
