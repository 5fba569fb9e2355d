/*
 * Defines toolbar state as holders of fixed sets of int slots, plus a listener for boolean toggles
 * and helpers that turn a status int into view state. Each holder's setValue compares the new
 * value with the stored one, stores it, calls its single listener, then notifies
 * java.util.Observable observers with the slot index as an Integer. Observers read the value back
 * through getStatus. When an observer is added, every slot is replayed to it at once, so it starts
 * in step without a separate initial read. The static helpers decode two bit flags from a status,
 * and applyStatus pushes the decoded visibility and enabled state onto a View.
 */
package com.galsario.remote.session.toolbar;

import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * Each getter returns one holder or the toggle listener. The holder interfaces expose only
 * getStatus and getObservable, so callers that hold the interface type can read and subscribe but
 * cannot write slots.
 */
public interface StatusUpdater {
    StatusProvider getSessionConfig();
    LayoutState getDisplayConfig();
    ObservableHub getTouchConfig();
    StatusSource getActionsConfig();
    ActionState getFunctionConfig();
    DisplayState getStateSource();
    ToolbarListener getPermissions();

    interface StatusProvider {
        /**
         * The argument is a slot index from 0 to 4, not a status value. Any other index reads as
         * 0.
         */
        int getStatus(int status);
        Observable getObservable();
        interface StatusProviderListener {
            /**
             * Called synchronously from setValue with the new value, before any Observable
             * observer is notified.
             */
            void onChanged(int index, int value);
        }

        /**
         * The slots are public fields. Assigning one directly skips the change check and sends no
         * notification, so writes that must be observed go through setValue.
         */
        class StatusProviderImpl extends Observable implements StatusProvider {
            public int v0;
            public int v1;
            public int v2;
            public int v3;
            public int v4;
            /**
             * Only one listener is held. Assigning a new one replaces the old one, and null
             * disables the callback.
             */
            public StatusProviderListener listener;

            @Override
            public int getStatus(int index) {
                switch (index) {
                    case 0: return v0;
                    case 1: return v1;
                    case 2: return v2;
                    case 3: return v3;
                    case 4: return v4;
                }
                return 0;
            }

            public void setValue(int index, int value) {
                // An equal write returns early, so neither the listener nor the observers hear
                // about redundant updates. For example, setting index 2 to 5 while v2 is already 5
                // does nothing.
                boolean changed = getStatus(index) != value;
                if (!changed) return;
                switch (index) {
                    case 0: this.v0 = value; break;
                    case 1: this.v1 = value; break;
                    case 2: this.v2 = value; break;
                    case 3: this.v3 = value; break;
                    case 4: this.v4 = value; break;
                    default: break;
                }

                // The field is copied into a local so the listener that passed the null check is
                // the same one that gets called.
                StatusProviderListener l = this.listener;
                if (null != l) {
                    l.onChanged(index, value);
                }

                // Observable.notifyObservers does nothing unless the changed flag is set first.
                // The flag is cleared again once notification runs.
                setChanged();
                // Observers receive the changed index as an Integer argument and read the new
                // value through getStatus(index).
                notifyObservers(index);
            }

            // A new observer immediately receives the current state of every index.
            @Override
            public synchronized void addObserver(Observer observer) {
                super.addObserver(observer);

                if (null != observer) {
                    for (int i=0; i<5; i++) {
                        // The index is autoboxed to an Integer, which is the same argument form
                        // notifyObservers sends. One update method therefore handles both this
                        // replay and live changes.
                        observer.update(this, i);
                    }
                }
            }

            @Override
            public Observable getObservable() {
                // Returns the holder itself, since it already is the Observable, so callers can
                // subscribe without casting.
                return this;
            }
        }
    }

    interface LayoutState {
        int getStatus(int index);
        Observable getObservable();
        interface LayoutStateListener {
            void onChanged(int index, int value);
        }
        /**
         * Follows the same pattern as StatusProviderImpl, but with three slots indexed 0 to 2.
         */
        class LayoutStateImpl extends Observable implements LayoutState {
            public int v0;
            public int v1;
            public int v2;
            public LayoutStateListener listener;

            @Override
            public int getStatus(int index) {
                switch (index) {
                    case 0: return v0;
                    case 1: return v1;
                    case 2: return v2;
                }
                // Indexes outside 0 to 2 read as 0.
                return 0;
            }

            public void setValue(int index, int value) {
                // Skips the write and every notification when the value is unchanged.
                boolean changed = getStatus(index) != value;
                if (!changed) return;
                switch (index) {
                    case 0: this.v0 = value; break;
                    case 1: this.v1 = value; break;
                    case 2: this.v2 = value; break;
                    default: break;
                }

                LayoutStateListener l = this.listener;
                if (null != l) {
                    l.onChanged(index, value);
                }

                // The changed flag must be set before notifyObservers, or observers receive
                // nothing.
                setChanged();
                notifyObservers(index);
            }

            @Override
            public synchronized void addObserver(Observer observer) {
                super.addObserver(observer);

                if (null != observer) {
                    // The loop bound 3 matches the slot count, so each readable slot is replayed
                    // exactly once.
                    for (int i = 0; i < 3; i++) {
                        observer.update(this, i);
                    }
                }
            }

            @Override
            public Observable getObservable() {
                return this;
            }
        }
    }

    interface ObservableHub {
        int getStatus(int index);
        Observable getObservable();
        /**
         * Reports whether all five slots currently hold 0.
         */
        boolean isIdle();
        interface ObservableHubListener {
            void onChanged(int index, int value);
        }

        /**
         * Follows the same five-slot pattern as StatusProviderImpl and adds isIdle.
         */
        class ObservableHubImpl extends Observable implements ObservableHub {
            public int v0;
            public int v1;
            public int v2;
            public int v3;
            public int v4;
            public ObservableHubListener listener;

            @Override
            public int getStatus(int index) {
                switch (index) {
                    case 0: return v0;
                    case 1: return v1;
                    case 2: return v2;
                    case 3: return v3;
                    case 4: return v4;
                }
                return 0;
            }

            public void setValue(int index, int value) {
                // Equal values return before the store, the listener call or the observer
                // notification.
                boolean changed = getStatus(index) != value;
                if (!changed) return;
                switch (index) {
                    case 0: this.v0 = value; break;
                    case 1: this.v1 = value; break;
                    case 2: this.v2 = value; break;
                    case 3: this.v3 = value; break;
                    case 4: this.v4 = value; break;
                    default: break;
                }

                ObservableHubListener l = this.listener;
                if (null != l) {
                    l.onChanged(index, value);
                }

                setChanged();
                notifyObservers(index);
            }

            // Idle when every index holds 0.
            @Override
            public boolean isIdle() {
                // Stops at the first nonzero slot. For example, with v3 = 2 and every other slot
                // 0, the loop returns false at i = 3 without checking v4.
                for (int i =0; i< 5; i++) {
                    if (0 != getStatus(i)) {
                        return false;
                    }
                }
                return true;
            }

            @Override
            public synchronized void addObserver(Observer observer) {
                super.addObserver(observer);

                if (null != observer) {
                    // Replays slots 0 to 4 as Integer indexes so a new observer sees the current
                    // state.
                    for (int i = 0; i < 5; i++) {
                        observer.update(this, i);
                    }
                }
            }

            @Override
            public Observable getObservable() {
                return this;
            }
        }

    }

    /**
     * Holds nine slots, indexed 0 to 8, with the same read, notify and replay pattern as the other
     * holders.
     */
    interface StatusSource {
        int getStatus(int index);
        Observable getObservable();

        interface StatusSourceListener {
            void onChanged(int index, int value);
        }

        /**
         * Fields v0 to v8 back indexes 0 to 8. Direct field writes bypass notification.
         */
        class StatusSourceImpl extends Observable implements StatusSource {
            public int v0;
            public int v1;
            public int v2;
            public int v3;
            public int v4;
            public int v5;
            public int v6;
            public int v7;
            public int v8;
            public StatusSourceListener listener;

            @Override
            public int getStatus(int index) {
                switch (index) {
                    case 0: return v0;
                    case 1: return v1;
                    case 2: return v2;
                    case 3: return v3;
                    case 4: return v4;
                    case 5: return v5;
                    case 6: return v6;
                    case 7: return v7;
                    case 8: return v8;
                }
                return 0;
            }

            public void setValue(int index, int value) {
                // Any unchanged value returns here, so repeated writes of the same value are
                // silent.
                boolean changed = getStatus(index) != value;
                if (!changed) return;
                switch (index) {
                    case 0: this.v0 = value; break;
                    case 1: this.v1 = value; break;
                    case 2: this.v2 = value; break;
                    case 3: this.v3 = value; break;
                    case 4: this.v4 = value; break;
                    case 5: this.v5 = value; break;
                    case 6: this.v6 = value; break;
                    case 7: this.v7 = value; break;
                    case 8: this.v8 = value; break;
                    default: break;
                }

                // The listener is called with the raw value before observers, which must read it
                // back through getStatus.
                StatusSourceListener l = this.listener;
                if (null != l) {
                    l.onChanged(index, value);
                }

                setChanged();
                notifyObservers(index);
            }

            @Override
            public synchronized void addObserver(Observer observer) {
                super.addObserver(observer);

                if (null != observer) {
                    // The bound 9 matches the number of slots.
                    for (int i = 0; i < 9; i++) {
                        observer.update(this, i);
                    }
                }
            }

            @Override
            public Observable getObservable() {
                return this;
            }
        }
    }

    /**
     * Has five slots and an isIdle check, which mirrors ObservableHub.
     */
    interface ActionState {
        int getStatus(int index);
        Observable getObservable();
        boolean isIdle();
        interface ActionStateListener {
            void onChanged(int index, int value);
        }
        /**
         * Its setValue, isIdle and replay logic match ObservableHubImpl exactly.
         */
        class ActionStateImpl extends Observable implements ActionState {
            public int v0;
            public int v1;
            public int v2;
            public int v3;
            public int v4;
            public ActionStateListener listener;

            @Override
            public int getStatus(int index) {
                switch (index) {
                    case 0: return v0;
                    case 1: return v1;
                    case 2: return v2;
                    case 3: return v3;
                    case 4: return v4;
                }
                return 0;
            }

            public void setValue(int index, int value) {
                // An equal value leaves state untouched and produces no callbacks.
                boolean changed = (getStatus(index) != value);
                if (!changed) return;
                switch (index) {
                    case 0: this.v0 = value; break;
                    case 1: this.v1 = value; break;
                    case 2: this.v2 = value; break;
                    case 3: this.v3 = value; break;
                    case 4: this.v4 = value; break;
                    default: break;
                }

                ActionStateListener l = this.listener;
                if (null != l) {
                    l.onChanged(index, value);
                }

                setChanged();
                notifyObservers(index);
            }

            @Override
            public boolean isIdle() {
                // Returns true only after all five slots read 0. Any nonzero slot returns false
                // immediately.
                for (int i =0; i< 5; i++) {
                    if (0 != getStatus(i)) {
                        return false;
                    }
                }
                return true;
            }

            @Override
            public synchronized void addObserver(Observer observer) {
                super.addObserver(observer);

                if (null != observer) {
                    // Replays indexes 0 to 4 inside the synchronized addObserver.
                    for (int i = 0; i < 5; i++) {
                        observer.update(this, i);
                    }
                }
            }

            @Override
            public Observable getObservable() {
                return this;
            }
        }
    }

    /**
     * Has seven slots, indexed 0 to 6.
     */
    interface DisplayState {
        int getStatus(int index);
        Observable getObservable();
        interface DisplayStateListener {
            void onChanged(int index, int value);
        }
        /**
         * Fields v0 to v6 back indexes 0 to 6. The notification order is listener first, then
         * observers.
         */
        class DisplayStateImpl extends Observable implements DisplayState {
            public int v0;
            public int v1;
            public int v2;
            public int v3;
            public int v4;
            public int v5;
            public int v6;
            public DisplayStateListener listener;

            @Override
            public int getStatus(int index) {
                switch (index) {
                    case 0: return v0;
                    case 1: return v1;
                    case 2: return v2;
                    case 3: return v3;
                    case 4: return v4;
                    case 5: return v5;
                    case 6: return v6;
                }
                return 0;
            }

            public void setValue(int index, int value) {
                // Unchanged values return before any store or notification.
                boolean changed = (getStatus(index) != value);
                if (!changed) return;
                switch (index) {
                    case 0: this.v0 = value; break;
                    case 1: this.v1 = value; break;
                    case 2: this.v2 = value; break;
                    case 3: this.v3 = value; break;
                    case 4: this.v4 = value; break;
                    case 5: this.v5 = value; break;
                    case 6: this.v6 = value; break;
                    default: break;
                }

                DisplayState.DisplayStateListener l = this.listener;
                if (null != l) {
                    l.onChanged(index, value);
                }

                // The changed flag must be set, or notifyObservers delivers nothing.
                setChanged();
                notifyObservers(index);
            }

            @Override
            public synchronized void addObserver(Observer observer) {
                super.addObserver(observer);

                if (null != observer) {
                    // The bound 7 matches the seven slots, so a new observer receives indexes 0 to
                    // 6.
                    for (int i = 0; i < 7; i++) {
                        observer.update(this, i);
                    }
                }
            }

            @Override
            public Observable getObservable() {
                return this;
            }
        }
    }

    /**
     * Takes boolean toggles. Only touch mode has a getter for reading the current setting back.
     */
    interface ToolbarListener {
        void setTouchMode(boolean touchMode);
        boolean isTouchMode();
        void setKeyboardGuide(boolean enabled);
        void setRotate(boolean locked);
        void setEdgeSwipe(boolean enabled);
    }

    // Bit 0x10 of a status marks the view as visible.
    static int toVisibility(int status) {
        // Only bit 0x10 decides the result. For example, 0x11 and 0x10 both give VISIBLE, while
        // 0x01 gives GONE, so a view is never set to INVISIBLE here.
        return (0x10 == (status & 0x10))? View.VISIBLE : View.GONE;
    }

    // Bit 0x1 of a status marks the view as enabled.
    static boolean toEnabled(int status) {
        // Only bit 0x1 decides the result, independent of the visibility bit. For example, 0x11
        // gives true and 0x10 gives false.
        return (0x1 == (status & 0x1));
    }

    /**
     * A null view is ignored. Otherwise visibility is set first and then the enabled state. For
     * example, 0x11 shows and enables the view, 0x10 shows it disabled, and 0x00 hides and
     * disables it.
     */
    static void applyStatus(View view, int status) {
        if (null == view) return;
        int visibility = toVisibility(status);
        view.setVisibility(visibility);
        boolean enabled = toEnabled(status);
        view.setEnabled(enabled);
    }
}
