/*
 * Holds the probe settings as an Observable and keeps most of them in UserPrefs. The constructor
 * reads each persisted value back through the preference getters shown, paired field by field.
 * Every setter follows one pattern: if the value differs, it stores the field, writes the matching
 * preference where there is one, then marks the object changed and notifies observers. An equal
 * value does nothing, so observers only hear about real changes. Newly added observers are updated
 * at once, so they can sync to the current state without waiting for a change. The custom code
 * settings and the active flag are kept in memory only.
 */
package com.galsario.remote.probe;

import android.text.TextUtils;

import com.galsario.remote.preference.UserPrefs;
import com.galsario.remote.utils.ObjectUtils;
import com.galsario.remote.view.ViewOptions;

import java.util.Observable;
import java.util.Observer;

public class ProbeConfig extends Observable {

    private final UserPrefs preferences;
    private boolean active;
    private boolean autoProbe;
    private boolean discoverable;
    private boolean probeEnabled;
    private boolean cloudEnabled;
    private boolean lanEnabled;
    private ViewOptions.ViewMode probeMode;
    private Integer pin;
    private int pollInterval;
    private boolean customCodeEnabled;
    private String customCode;

    public ProbeConfig(UserPrefs preferences) {
        this.preferences = preferences;

        this.discoverable = preferences.isServersCompactDisplayMode();
        this.probeEnabled = preferences.isServersDisplayWithOfflineMode();
        this.cloudEnabled = preferences.isServersDisplayShowDeviceNameMode();
        this.lanEnabled = preferences.isServersDisplayShowLogonUserMode();
        // The stored int is used as an ordinal, so it must lie within ViewMode.values() or this
        // throws ArrayIndexOutOfBoundsException; setProbeMode writes ordinal() so the two
        // round-trip.
        this.probeMode = ViewOptions.ViewMode.values()[preferences.getServersDisplayPattern()];

        // Active is not persisted, so each new config starts active.
        this.active = true;

        String pinString = preferences.getCurrentGroupTagId();
        // An empty or null string gives a null pin, and any other string is parsed, for example
        // "42" gives 42; a non-numeric string throws NumberFormatException.
        this.pin = TextUtils.isEmpty(pinString) ? null : Integer.valueOf(pinString);

        this.pollInterval = preferences.getCurrentGroupId();

        this.autoProbe = preferences.isLastAccessSchedule();
    }

    public String getAccount() {
        return preferences.getAccountName();
    }

    /**
     * Returns this so several setters can be chained, and each of them notifies observers
     * separately.
     */
    public ProbeConfig setAutoProbe(boolean autoProbe) {
        if (this.autoProbe != autoProbe) {
            this.autoProbe = autoProbe;

            preferences.setLastAccessSchedule(autoProbe);

            setChanged();
            notifyObservers();
        }
        return this;
    }

    public boolean getAutoProbe() {
        return autoProbe;
    }


    public ProbeConfig setDiscoverable(boolean enabled) {
        if (this.discoverable != enabled) {
            this.discoverable = enabled;

            preferences.setServersCompactDisplayMode(enabled);

            setChanged();
            notifyObservers();
        }
        return this;
    }

    public boolean getDiscoverable() {
        return discoverable;
    }

    public ProbeConfig setProbeEnabled(boolean enabled) {
        if (this.probeEnabled != enabled) {
            this.probeEnabled = enabled;

            preferences.setServersDisplayWithOfflineMode(enabled);

            setChanged();
            notifyObservers();
        }
        return this;
    }

    public boolean getProbeEnabled() {
        return probeEnabled;
    }

    public ProbeConfig setCloudEnabled(boolean enabled) {
        if (this.cloudEnabled != enabled) {
            this.cloudEnabled = enabled;

            preferences.setServersDisplayShowDeviceNameMode(enabled);

            setChanged();
            notifyObservers();
        }
        return this;
    }

    public boolean getCloudEnabled() {
        return cloudEnabled;
    }

    public ProbeConfig setLanEnabled(boolean enabled) {
        if (this.lanEnabled != enabled) {
            this.lanEnabled = enabled;

            preferences.setServersDisplayShowLogonUserMode(enabled);

            setChanged();
            notifyObservers();
        }
        return this;
    }

    public boolean getLanEnabled() {
        return lanEnabled;
    }


    public ViewOptions.ViewMode getProbeMode() {
        return probeMode;
    }

    public ProbeConfig setProbeMode(ViewOptions.ViewMode mode) {
        if (this.probeMode != mode) {
            this.probeMode = mode;

            // The ordinal is stored, so reordering the ViewMode constants changes which mode a
            // saved value loads as.
            preferences.setServersDisplayPattern(mode.ordinal());

            setChanged();
            notifyObservers();
        }
        return this;
    }

    public int getPollInterval() {
        return pollInterval;
    }

    /**
     * The interval and pin are saved together, and a change to either one writes both and notifies
     * once.
     */
    public ProbeConfig setPinAndInterval(Integer pin, int interval) {
        if (this.pollInterval != interval
                || !ObjectUtils.equalsCompat(this.pin, pin)) {
            this.pollInterval = interval;
            this.pin = pin;

            preferences.setCurrentGroupId(pollInterval);
            // A null pin is saved as a null string, which the constructor reads back as a null
            // pin.
            preferences.setCurrentGroupTagId(pin == null ? null : Integer.toString(pin));

            setChanged();
            notifyObservers();
        }
        return this;
    }

    public Integer getPin() {
        return pin;
    }

    /**
     * The enabled flag and text are compared together and never written to preferences, so they
     * reset on each new config.
     */
    public ProbeConfig setCustomCode(boolean enabled, String text) {
        if (this.customCodeEnabled != enabled
                || !ObjectUtils.equalsCompat(this.customCode, text)) {
            this.customCodeEnabled = enabled;
            this.customCode = text;

            setChanged();
            notifyObservers();
        }
        return this;
    }

    public boolean getCustomCodeEnabled() {
        return customCodeEnabled;
    }

    public String getCustomCode() {
        return customCode;
    }

    public boolean getActive() {
        return active;
    }

    public ProbeConfig setActive(boolean active) {
        if (this.active != active) {
            this.active = active;

            setChanged();
            notifyObservers();
        }
        return this;
    }

    /**
     * An observer that is already registered is not added twice by Observable, but it still gets
     * this immediate update with a null argument.
     */
    @Override
    public synchronized void addObserver(Observer o) {
        super.addObserver(o);
        if (o != null) {
            o.update(this, null);
        }
    }
}
