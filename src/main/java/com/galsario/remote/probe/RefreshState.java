/*
 * Observable holder of refresh flags, progress, error code and message. Each setter stores its
 * value and notifies observers only when it differs from the current one, and returns this so
 * calls can be chained. Observers get a null argument and read the getters, and a newly added
 * observer is updated at once with the current values.
 */
package com.galsario.remote.probe;

import com.galsario.remote.utils.ObjectUtils;

import java.util.Observable;
import java.util.Observer;

/**
 * A {@link Observable} to reflect the current refresh service state for status changes. The general
 * service state is always fired when service state changes. Thus observer is always able to observe
 * the general refresh state.
 */
public class RefreshState extends Observable {
    private boolean running;
    private boolean done;
    private boolean idle;
    private int     progress;
    private int     errorCode;
    private boolean cancelled;
    private boolean refreshing;
    private String  message;
    private boolean offline;

    /**
     * Each changed field notifies separately: from a fresh state, setRunning(true).setProgress(50)
     * notifies twice, and repeating the same chain notifies nobody.
     */
    public RefreshState setRunning(boolean running) {
        if (this.running != running) {
            this.running = running;
            setChanged();
            notifyObservers();
        }
        return this;
    }

    public RefreshState setDone(boolean done) {
        if (this.done != done) {
            this.done = done;
            setChanged();
            notifyObservers();
        }
        return this;
    }

    public RefreshState setProgress(int progress) {
        if (this.progress != progress) {
            this.progress = progress;
            setChanged();
            notifyObservers();
        }
        return this;
    }

    /**
     * Zero is the starting value, so setting 0 on a fresh state sends no notification.
     */
    public RefreshState setErrorCode(int code) {
        if (this.errorCode != code) {
            this.errorCode = code;
            setChanged();
            notifyObservers();
        }
        return this;
    }

    public RefreshState setRefreshing(boolean refreshing) {
        if (this.refreshing != refreshing) {
            this.refreshing = refreshing;
            setChanged();
            notifyObservers();
        }
        return this;
    }

    public RefreshState setMessage(String message) {
        // Compared with ObjectUtils.equalsCompat instead of the != used for the primitive fields.
        if (!ObjectUtils.equalsCompat(this.message, message)) {
            this.message = message;
            setChanged();
            notifyObservers();
        }
        return this;
    }

    public RefreshState setOffline(boolean offline) {
        if (this.offline != offline) {
            this.offline = offline;
            setChanged();
            notifyObservers();
        }
        return this;
    }

    public RefreshState setCancelled(boolean cancelled) {
        if (this.cancelled != cancelled) {
            this.cancelled = cancelled;
            setChanged();
            notifyObservers();
        }
        return this;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isDone() {
        return done;
    }

    public boolean isIdle() {
        return idle;
    }

    public int getProgress() {
        return progress;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public String getMessage() {
        return message;
    }

    public boolean isOffline() {
        return offline;
    }

    /**
     * Synchronized like Observable's own addObserver; the immediate update() hands the new
     * observer the current state without waiting for a change.
     */
    @Override
    public synchronized void addObserver(Observer observer) {
        super.addObserver(observer);
        //Post the initial value
        if (observer != null) {
            observer.update(this, null);
        }
    }
}
