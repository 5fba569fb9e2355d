package com.galsario.remote.bean;

import java.io.Serializable;
import java.util.Observable;
import java.util.Observer;

/**
 * ModeState to help manage state in a session
 *
 */
public class ModeState extends Observable implements Serializable {
    /**
     * mode of current a streaming session
     */
    private int value;

    /**
     * whether current mode is enabled
     */
    private boolean enabled;

    /**
     * whether current mode is paused
     */
    private boolean paused;

    /**
     * update this by other ModeState object, just value to value, enable to enable,
     * and paused to paused.
     *
     * @param other object to copy value from
     * @return this object for daisy-chain
     */
    public ModeState updateFrom(ModeState other) {
        // A null source leaves this object unchanged and sends no notification.
        if (null == other) {
            return this;
        }
        // this has same values, nothing changed.
        if (equals(other)) {
            return this;
        }

        // All three fields are copied before one notification, so observers never see a
        // half-updated state. Calling the setters instead would notify up to three times.
        value = other.value;
        enabled = other.enabled;
        paused = other.paused;
        // set changed and notify
        setChanged();
        notifyObservers();

        return this;
    }

    /**
     * get the mode value
     *
     * @return the mode value
     */
    public int getValue() {
        return value;
    }

    /**
     * get the enabled state of current mode
     *
     * @return true if mode is enabled, false else the case.
     */
    public boolean getEnabled() {
        return enabled;
    }

    /**
     * get the paused state of current streaming session
     *
     * @return true if the session is paused, false else the case.
     */
    public boolean getPaused() {
        return paused;
    }


    public void setValue(int value) {
        if (this.value != value) {
            this.value = value;
            setChanged();
            notifyObservers();
        }
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            setChanged();
            notifyObservers();
        }
    }

    public void setPaused(boolean paused) {
        if (this.paused != paused) {
            this.paused = paused;
            setChanged();
            notifyObservers();
        }
    }

    @Override
    public void addObserver(Observer observer) {
        super.addObserver(observer);
        // A new observer is updated at once with a null argument to read the current mode.
        if (observer != null) {
            // always update the first value for the observer
            observer.update(this, null);
        }
    }


}
