/*
 * Holds the login form's widgets, account store and preferences, and hands filling, reading and
 * saving of the form to a swappable FormBehavior. setMode picks a behavior through the nested
 * Builder and attaches it, which fills the fields at once. Callers then get the active behavior
 * from getBehavior to call collect, save or hasChanges on it. Behaviors read the package-private
 * fields directly, so those fields are the state shared between the controller and every behavior.
 */
package com.galsario.remote.login;

import android.widget.CheckBox;
import android.widget.EditText;

import com.galsario.remote.applink.AppLinkInfo;
import com.galsario.remote.login2.AccountStore;
import com.galsario.remote.preference.AppPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Code to manage the standard login form regardless if the form is shown during URL launch
 * or a normal launch.
 */
public class FormController {
    protected static final Logger logger = LoggerFactory.getLogger("ST-Remote");

    public static enum FormType {
        Standard,
        URILaunch,
    }

    final EditText domainField;
    final EditText userField;
    final EditText passwordField;
    final CheckBox rememberBox;

    final AccountStore accountStore;
    final AppPreferences preferences;

    /**
     * Starts null, so the first setMode call with any non-null mode always builds and attaches a
     * behavior.
     */
    private FormType mode;
    private FormBehavior behavior;

    public FormController(EditText domainField, EditText userField,
                          EditText passwordField, CheckBox rememberBox,
                          AccountStore accountStore, AppPreferences preferences) {

        this.domainField = domainField;
        this.userField = userField;
        this.passwordField = passwordField;
        this.rememberBox = rememberBox;

        this.accountStore = accountStore;
        this.preferences = preferences;
    }

    /**
     * @return the current associated FormBehavior
     */
    public FormBehavior getBehavior() {
        return behavior;
    }

    private void attachBehavior(FormBehavior behavior) {
        this.behavior = behavior;
        // Populating right after the swap means a mode change immediately rewrites the visible
        // fields from the new behavior's source.
        this.behavior.populate(this);
    }

    /**
     * Builds and attaches a new behavior when the mode differs from the current one.
     */
    public void setMode(FormType mode, AppLinkInfo launchInfo, boolean clearOnBind) {
        // Calling again with the same mode keeps the existing behavior and does not refill the
        // fields, even if launchInfo or clearOnBind differ from the earlier call.
        if (this.mode != mode) {
            this.mode = mode;
            attachBehavior(
                    new Builder()
                            .setMode(mode)
                            .setLaunchInfo(launchInfo)
                            .setClearOnBind(clearOnBind)
                            .build()
            );
        }
    }

    public static class Builder {
        private FormType mode;
        private AppLinkInfo launchInfo;
        /**
         * No setters exist for these three, so every behavior built here persists on save and on
         * collect with keep-login true; only clearOnBind varies.
         */
        private boolean persistOnSave = true;
        private boolean persistOnCollect = true;
        private boolean keepLogin = true;
        private boolean clearOnBind = false;

        public Builder setMode(FormType mode) {
            this.mode = mode;
            return this;
        }

        public Builder setLaunchInfo(AppLinkInfo launchInfo) {
            this.launchInfo = launchInfo;
            return this;
        }

        public Builder setClearOnBind(boolean clearOnBind) {
            this.clearOnBind = clearOnBind;
            return this;
        }

        public FormBehavior build() {
            // Standard ignores launchInfo, while URILaunch passes it on to its behavior.
            switch (this.mode) {
                case Standard:
                    return new StandardFormBehavior(
                            persistOnSave,
                            persistOnCollect,
                            keepLogin,
                            clearOnBind);
                case URILaunch:
                    return new UriLaunchFormBehavior(
                            launchInfo,
                            persistOnSave,
                            persistOnCollect,
                            keepLogin,
                            clearOnBind);
            }
            return null;
        }
    }
}
