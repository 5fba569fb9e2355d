package com.galsario.remote.bean;

import java.util.Observable;

/**
 * The user's interaction locks and open panels in a session. Each setter that changes a value
 * notifies the observers (the toolbar).
 */
public class InteractionState extends Observable {
    private boolean panLocked;
    private boolean gestureLocked;
    private boolean mouseLocked;
    private boolean xpadOpened;
    private boolean keyPressOpened;

    public boolean isPanLocked() {
        return panLocked;
    }

    public void setPanLocked(boolean panLocked) {
        if (this.panLocked != panLocked) {
            this.panLocked = panLocked;
            changed();
        }
    }

    public boolean isGestureLocked() {
        return gestureLocked;
    }

    public void setGestureLocked(boolean gestureLocked) {
        if (this.gestureLocked != gestureLocked) {
            this.gestureLocked = gestureLocked;
            changed();
        }
    }

    public void setMouseLocked(boolean mouseLocked) {
        if (this.mouseLocked != mouseLocked) {
            this.mouseLocked = mouseLocked;
            changed();
        }
    }

    public void setXpadOpened(boolean xpadOpened) {
        if (this.xpadOpened != xpadOpened) {
            this.xpadOpened = xpadOpened;
            changed();
        }
    }

    public boolean isKeyPressOpened() {
        return keyPressOpened;
    }

    public void setKeyPressOpened(boolean keyPressOpened) {
        if (this.keyPressOpened != keyPressOpened) {
            this.keyPressOpened = keyPressOpened;
            changed();
        }
    }

    private void changed() {
        setChanged();
        notifyObservers();
    }
}
