/*
 * Settings screen built from R.xml.preference_file and shown inside a support action mode; closing
 * that mode hides rootView and removes this fragment. onCreate starts the action mode first. Then,
 * with an online session record, it wires the file-transfer timeout entry to the client service;
 * without one, it restarts login and finishes the activity. The client service is bound in
 * onResume and unbound in onPause, and the ClientServiceConnection callbacks keep clientService
 * non-null only while it is bound.
 */
package com.galsario.remote.preference;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.galsario.remote.RemoteApp;
import com.galsario.remote.enterprise.R;
import com.galsario.remote.login2.SessionManager;
import com.galsario.remote.preference.widget.WidgetListPreference;
import com.galsario.remote.service.ClientService;
import com.galsario.remote.service.ClientServiceInterface;
import com.galsario.remote.service.ClientServiceProxy;

import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsFragment extends PreferenceFragmentCompat {

    private static final Logger logger = LoggerFactory.getLogger("ST-Remote");

    private ClientServiceInterface clientService;
    /**
     * One connection object is reused for every bind and unbind across resume and pause.
     */
    private final ClientServiceConnection serviceConnection = new ClientServiceConnection();

    private ActionModeListener actionModeCallback;
    private ActionMode actionMode;
    private View rootView;

    private AppPreferences preferenceHelper;

    /**
     * Must be set before the action mode closes; onDestroyActionMode hides this view, and an unset
     * view throws there, which is only logged.
     */
    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preference_file, rootKey);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionModeCallback = new ActionModeListener(this);

        ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
        preferenceHelper = new AppPreferences(getActivity());

        SessionManager loginDataManager = ((RemoteApp) getActivity().getApplication()).getLoginDataManager();
        if (!loginDataManager.isOffline() && loginDataManager.getRecord() != null) {
            WidgetListPreference filetransferPreference = (WidgetListPreference) getPreferenceScreen()
                    .findPreference(AppPreferences.SP_KEY_RUN_BACKGROUND_FILE);
            if (filetransferPreference != null) {
                // The entry's visible text is seeded from the stored value, whose default is index
                // 1 of the run-in-background values array.
                String value = preferenceHelper.getRunInBackgroundFile(getContext());
                filetransferPreference.updateValueText(value);
                filetransferPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        logger.trace("key:{} value:{}", preference.getKey(), newValue);
                        // Without a bound service the new value is only saved, not forwarded.
                        if (clientService != null) {
                            try {
                                // The entry's value is a numeric string; a non-numeric value is
                                // logged and not sent, yet the change is still accepted below.
                                int newback = Integer.parseInt((String) newValue);
                                clientService.setSessionManagerOption(ClientService.SessionOption.OPT_BACKGROUND_TIMEOUT_FILE, newback);
                            } catch (Exception e) {
                                logger.error("ParseInt background filetransfer timeout exception:\n", e);
                            }
                        }
                        // Returning true lets the preference framework persist the new value in
                        // every case.
                        return true;
                    }
                });
            }
            return;
        }
        ((RemoteApp) getActivity().getApplicationContext()).restartLogin(false, true, false);
        getActivity().finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        serviceConnection.bindClientService(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            serviceConnection.unbindClientService(getContext());
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException from unbinding is printed and otherwise ignored.
            e.printStackTrace();
        }
    }

    private class ClientServiceConnection extends ClientServiceProxy {

        @Override
        public void onBound(ClientServiceInterface service) {
            logger.trace("");
            clientService = service;
        }

        @Override
        public void onUnbound(ClientServiceInterface service) {
            clientService = null;
        }

        @Override
        public void onUnbinding(ClientServiceInterface service) {
            clientService = null;
        }
    }


    private static class ActionModeListener implements ActionMode.Callback {
        /**
         * Weak reference, so the callback does not keep a destroyed fragment alive; a cleared
         * reference turns each callback into a no-op apart from its return value.
         */
        private WeakReference<SettingsFragment> fragmentRef;

        public ActionModeListener(SettingsFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            SettingsFragment fragment = fragmentRef.get();

            if (fragment != null) {
                fragment.actionMode = mode;
                mode.setTitle(R.string.settings_header_setting);
            }
            // Always true, so the mode opens even when the fragment is gone.
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            SettingsFragment fragment = fragmentRef.get();

            if (fragment != null) {
                try {
                    fragment.rootView.setVisibility(View.GONE);
                    // Closing the action mode therefore also closes the settings screen.
                    fragment.getFragmentManager().beginTransaction().remove(fragment).commit();
                } catch (Exception e) {
                    logger.error("onDestroyActionMode remove fragment exception:\n", e);
                }
            }
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // No menu items are handled; false reports that the click was not consumed.
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False reports that the menu was not changed.
            return false;
        }
    }
}
