/*
 * Shows a popup of trackpad settings: three seek bars and one checkable item. Each seek bar is
 * tagged with a TrackpadSettings.Setting and starts at that setting's stored value. One shared
 * listener writes any progress change back to sessionSettings under that tag. The checkable item
 * stores a boolean under "MOUSE_KEY_INFO_SHOW" in global preferences and posts message 616 to
 * uiHandler. While the popup is shown, an observer on observableHub applies the status for state 0
 * to that item.
 */
package com.galsario.remote.session.toolbar;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.SeekBar;

import com.galsario.remote.session.SessionView;
import com.galsario.remote.session.trackpad.TrackpadSettings;
import com.galsario.remote.utils.PrefsUtils;
import com.galsario.remote.view.R;
import com.galsario.remote.view.binding.TrackpadSettingsBinding;

import java.util.Observable;
import java.util.Observer;

////////////////////////////////////////////////////////////////////////////////
// SensitivityPanel
////////////////////////////////////////////////////////////////////////////////
public class SensitivityPanel extends PopupPresenter {

    /**
     * Provides the starting slider positions and receives every progress change from seekListener.
     */
    private TrackpadSettings sessionSettings;

    public SensitivityPanel(View anchor, Handler uiHandler, Handler backgroundHandler,
                            BasePresenter.DismissCallback callback, TrackpadSettings sessionSettings, SessionView.ViewListener sessionHost, ToolbarControls controls, StatusUpdater.ObservableHub observableHub) {
        super(anchor, uiHandler, backgroundHandler, callback, sessionHost, controls);
        this.sessionSettings = sessionSettings;
        this.observableHub = observableHub;
    }

    private TrackpadSettingsBinding configBinding;
    private final StatusUpdater.ObservableHub observableHub;

    /**
     * Only state 0 is handled, and it updates the showMouse item. Null data and events that arrive
     * before the layout exists are ignored.
     */
    private final Observer stateObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            if (configBinding == null) {
                return;
            }
            if (data != null) {
                final int state = Integer.class.cast(data);

                if (state == 0) {
                    final int status = observableHub.getStatus(state);
                    StatusUpdater.applyStatus(configBinding.showMouse, status);
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        log.trace("");
        togglePopup();
    }

    @Override
    protected View createContentView() {
        Context appCtx = anchorView.getContext();
        LayoutInflater inflater = LayoutInflater.from(appCtx);
        // The preferences are assigned before MouseKeyInfoToggle is built because its constructor
        // reads them.
        prefs = PrefsUtils.getGlobalPreferences(appCtx);
        configBinding = TrackpadSettingsBinding.bind(
                inflater.inflate(R.layout.session_toolbar_configure_list, null)
        );
        {
            CheckedTextView view = configBinding.showMouse;
            // The toggle object is not stored; the checkable view is the only handle to it.
            new MouseKeyInfoToggle(view);
        }

        {
            SeekBar seekBar = configBinding.trackpadSensitivity;
            // The tag is set before the listener and the progress because setProgress can call
            // onProgressChanged, which casts the tag to pick the setting. That call writes back
            // the value that was just read.
            seekBar.setTag(TrackpadSettings.Setting.SENSITIVITY);
            seekBar.setOnSeekBarChangeListener(seekListener);
            seekBar.setProgress(sessionSettings.getValue(TrackpadSettings.Setting.SENSITIVITY));
            new SensitivitySlider(seekBar);
        }

        {
            SeekBar seekBar = configBinding.trackpadAcceleration;
            seekBar.setTag(TrackpadSettings.Setting.ACCELERATION);
            seekBar.setOnSeekBarChangeListener(seekListener);
            seekBar.setProgress(sessionSettings.getValue(TrackpadSettings.Setting.ACCELERATION));
            new AccelerationSlider(seekBar);
        }

        {
            SeekBar seekBar = configBinding.trackpadTransparency;
            seekBar.setTag(TrackpadSettings.Setting.TRANSPARENCY);
            seekBar.setOnSeekBarChangeListener(seekListener);
            seekBar.setProgress(sessionSettings.getValue(TrackpadSettings.Setting.TRANSPARENCY));
            new TransparencySlider(seekBar);
        }

        // The root of the inflated layout becomes the popup content.
        return configBinding.getRoot();
    }

    @Override
    protected void onHidden() {
        super.onHidden();
        // Removing the observer on hide stops status updates from reaching a popup that is not
        // visible.
        observableHub.getObservable().deleteObserver(stateObserver);
    }

    @Override
    protected void onShown() {
        super.onShown();
        observableHub.getObservable().addObserver(stateObserver);
    }

    /**
     * Stays null until createContentView runs, and MouseKeyInfoToggle uses it both in its
     * constructor and on click.
     */
    private SharedPreferences prefs;

    private class MouseKeyInfoToggle extends ToolbarItem {

        public MouseKeyInfoToggle(View view) {
            super(view);
            CheckedTextView ctv = CheckedTextView.class.cast(view);
            // Defaults to checked when no value has been stored yet.
            ctv.setChecked(prefs.getBoolean("MOUSE_KEY_INFO_SHOW", true));
        }

        @Override
        public void onClick(final View v) {
            CheckedTextView view = CheckedTextView.class.cast(v);
            view.setChecked(!view.isChecked());
            // send message to Sender
            prefs.edit().putBoolean("MOUSE_KEY_INFO_SHOW", view.isChecked()).apply();
            uiHandler.sendEmptyMessage(616);
        }
    } // MouseKeyInfoToggle

    private SeekBar.OnSeekBarChangeListener seekListener =
            new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Writes on every change, whether it comes from the user or from setProgress.
                    // The tag tells which setting the bar controls.
                    sessionSettings.setValue((TrackpadSettings.Setting) seekBar.getTag(), progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            };


    ////////////////////////////////////////////////////////////////////////////////
    // SensitivitySlider
    ////////////////////////////////////////////////////////////////////////////////
    private static class SensitivitySlider extends ToolbarItem {

        /**
         * Only logs on click; value changes reach the settings through seekListener.
         */
        public SensitivitySlider(View view) {
            super(view);
        }

        @Override
        public void onClick(View v) {
            logger.trace("");
        }
    } // SensitivitySlider

    ////////////////////////////////////////////////////////////////////////////////
    // AccelerationSlider
    ////////////////////////////////////////////////////////////////////////////////
    private static class AccelerationSlider extends ToolbarItem {

        /**
         * Only logs on click; value changes reach the settings through seekListener.
         */
        public AccelerationSlider(View view) {
            super(view);
        }

        @Override
        public void onClick(View v) {
            logger.trace("");
        }
    } // AccelerationSlider

    ////////////////////////////////////////////////////////////////////////////////
    // TransparencySlider
    ////////////////////////////////////////////////////////////////////////////////
    private static class TransparencySlider extends ToolbarItem {

        /**
         * Only logs on click; value changes reach the settings through seekListener.
         */
        public TransparencySlider(View view) {
            super(view);
        }

        @Override
        public void onClick(View v) {
            logger.trace("");
        }
    } // TransparencySlider

}
