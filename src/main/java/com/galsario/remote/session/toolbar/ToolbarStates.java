/*
 * Declares the contract between a toolbar controller and its views: one mutable ViewState of flags
 * and two read-only groups of integer masks, four in QuadState and three in TripleState. The mask
 * groups are java.util.Observable objects that notify with the changed index as the argument.
 * Their Impl classes also call an optional listener before notifying observers. A newly added
 * observer is sent every index at once, so it can sync with current values before any change
 * happens.
 */
package com.galsario.remote.session.toolbar;

import java.util.Observable;
import java.util.Observer;

public interface ToolbarStates {

    /**
     * Its setters change flags that feed mask computation, and asObservable lets a caller watch
     * those changes.
     */
    interface ViewState {
        void setMode(int newMode);

        void setLandscape(boolean isLandscape);

        boolean isFullscreen();

        void setMenuVisible(boolean newMenuVisible);

        boolean isMultiWindow();

        boolean isTablet();

        void setPortrait(boolean isPortrait);

        boolean isWidescreen();

        boolean isDismissed();

        boolean isLocked();

        int getServerType();

        boolean isMenuVisible();

        int getMode();

        Observable asObservable();
    }

    interface QuadState {

        /**
         * Holds four ints behind indices 0..3, and getValue returns 0 for any other index.
         */
        class QuadStateImpl extends Observable implements QuadState {
            public int first, second, third, fourth;

            public QuadState.QuadStateListener listener;

            @Override
            public int getValue(int index) {
                switch (index) {
                    case 3:
                        return fourth;
                    case 2:
                        return third;
                    case 1:
                        return second;
                    case 0:
                        return first;
                    default:
                        return 0;
                }
            }

            /**
             * Returns with no callback when the value is unchanged, so repeated identical writes
             * notify nobody. On a change, the listener runs first and then the observers.
             */
            public void setValue(int index, int mask) {
                boolean isUpdated = getValue(index) != mask;

                if (!isUpdated) {
                    return;
                }

                switch (index) {
                    case 3:
                        fourth = mask;
                        break;
                    case 2:
                        third = mask;
                        break;
                    case 1:
                        second = mask;
                        break;
                    case 0:
                        first = mask;
                        break;
                }

                if (listener != null) {
                    listener.onValueChanged(index, mask);
                }

                // Required by Observable, since notifyObservers does nothing unless the object is
                // marked changed.
                setChanged();
                notifyObservers(index);
            }

            /**
             * Replays indices 0 to 3 to the new observer at once, while holding this object's
             * lock. The observer therefore sees current values without waiting for a change.
             */
            @Override
            public synchronized void addObserver(Observer observer) {
                super.addObserver(observer);
                if (observer != null) {
                    for (int i = 0; i < 4; i++) {
                        observer.update(this, i);
                    }
                }
            }

            @Override
            public Observable asObservable() {
                return this;
            }
        }

        int getValue(int index);

        Observable asObservable();

        interface QuadStateListener {
            void onValueChanged(int index, int value);
        }
    }

    interface TripleState {

        /**
         * Three-index counterpart of QuadStateImpl, with the same change and notification rules.
         */
        class TripleStateImpl extends Observable implements TripleState {
            public int first, second, third;

            public TripleStateImpl.TripleStateListener listener;

            @Override
            public int getValue(int index) {
                switch (index) {
                    case 2:
                        return third;
                    case 1:
                        return second;
                    case 0:
                        return first;
                    default:
                        return 0;
                }
            }

            public void setValue(int index, int value) {
                boolean isUpdated = getValue(index) != value;

                if (!isUpdated) {
                    return;
                }

                switch (index) {
                    case 2:
                        third = value;
                        break;
                    case 1:
                        second = value;
                        break;
                    case 0:
                        first = value;
                        break;
                }

                if (listener != null) {
                    listener.onValueChanged(index, value);
                }

                setChanged();
                notifyObservers(index);
            }

            /**
             * Replays indices 0 to 2 to the new observer immediately.
             */
            @Override
            public synchronized void addObserver(Observer observer) {
                super.addObserver(observer);
                if (observer != null) {
                    for (int i = 0; i < 3; i++) {
                        observer.update(this, i);
                    }
                }
            }

            @Override
            public Observable asObservable() {
                return this;
            }
        }

        int getValue(int index);

        Observable asObservable();

        interface TripleStateListener {
            void onValueChanged(int index, int value);
        }
    }

    /**
     * ToolbarController returns its quad masks here, its triple masks from dismissDialogs and its
     * ViewState from onPause.
     */
    QuadState onConnected();

    TripleState dismissDialogs();

    ViewState onPause();
}
