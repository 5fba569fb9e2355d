package com.galsario.remote.bean;

import java.io.Serializable;
import java.util.Observable;
import java.util.Observer;

/**
 * Permissions to help easily controll the accessable of features
 *
 */
public final class Permissions extends Observable implements Serializable {

    /**
     * optionA has no accessor here and stays false.
     */
    private boolean optionA = false;

    private boolean optionB = false;

    private boolean optionC = false;

    private boolean optionD = false;

    private boolean optionE = false;

    private boolean optionF = false;


    /**
     * get the option B
     * <p/>
     * return true if enabled, false otherwise
     */
    public boolean getOptionB() {
        return optionB;
    }

    /**
     * get the option C
     * <p/>
     * return true if enabled, false otherwise
     */
    public boolean getOptionC() {
        return optionC;
    }

    /**
     * get the option D
     * <p/>
     * return true if enabled, false otherwise
     */
    public boolean getOptionD() {
        return optionD;
    }

    /**
     * get the option E
     * <p/>
     * return true if enabled, false otherwise
     */
    public boolean getOptionE() {
        return optionE;
    }

    /**
     * get the option F
     * <p/>
     * return true if enabled, false otherwise
     */
    public boolean getOptionF() {
        return optionF;
    }

    /**
     * set the option D and notify observers if changed
     *
     * @param enable new state
     */
    public void setOptionD(boolean enable) {
        // Observers are notified only on a real change, with no argument; they read the new state
        // through the getters.
        if (optionD != enable) {
            optionD = enable;
            setChanged();
            notifyObservers();
        }
    }

    public void setOptionC(boolean enable) {
        if (optionC != enable) {
            optionC = enable;
            setChanged();
            notifyObservers();
        }
    }

    public void setOptionB(boolean enable) {
        if (optionB != enable) {
            optionB = enable;
            setChanged();
            notifyObservers();
        }
    }

    /**
     * set the option E and notify observers if changed
     *
     * @param enable new state
     */
    public void setOptionE(boolean enable) {
        if (optionE != enable) {
            optionE = enable;
            setChanged();
            notifyObservers();
        }
    }

    /**
     * set the option F and notify observers if changed
     *
     * @param enable new state
     */
    public void setOptionF(boolean enable) {
        if (optionF != enable) {
            optionF = enable;
            setChanged();
            notifyObservers();
        }
    }


    @Override
    public void addObserver(Observer observer) {
        super.addObserver(observer);
        // A new observer is updated at once with a null argument so it starts from the current
        // values.
        if (observer != null) {
            // always update the first value for the observer
            observer.update(this, null);
        }
    }

}
