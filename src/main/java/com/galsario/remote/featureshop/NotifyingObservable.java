/*
 * Observable that, on every addObserver call, marks itself changed and notifies all registered
 * observers, the newcomer included, with a null argument.
 */
package com.galsario.remote.featureshop;

import java.util.Observable;
import java.util.Observer;

public class NotifyingObservable extends Observable {

    @Override
    public void addObserver(Observer observer) {
        super.addObserver(observer);
        setChanged();
        notifyObservers();
    }
}
