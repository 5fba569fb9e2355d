/*
 * Settings popup with a gesture switch, an auto-clear switch and a help button. Each switch passes
 * its new state to the whiteboard and stores it in the app preferences, and inflateMenu reads the
 * starting states from there. The help button works only when the menu was built with a Handler,
 * to which it sends a message.
 */
package com.galsario.remote.whiteboard.menu;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.galsario.remote.enterprise.R;
import com.galsario.remote.utils.PrefsUtils;
import com.galsario.remote.whiteboard.WBProtocol;
import com.galsario.remote.whiteboard.WhiteboardPresenter;

public class SettingsMenu extends BaseMenu {

    private Handler handler;

    private Button helpButton;
    private CheckBox gestureCheckBox;
    private CheckBox autoClearCheckBox;
    private SharedPreferences prefs = null;

    public SettingsMenu(WhiteboardPresenter whiteboard) {
        super(whiteboard);
    }

    public SettingsMenu(WhiteboardPresenter whiteboard, Handler handler) {
        this(whiteboard);
        this.handler = handler;
    }

    @Override
    public void inflateMenu() {
        container = (ViewGroup) whiteboard.inflateLayout(R.layout.wb_menu_setting);

        Context context = container.getContext();
        prefs = PrefsUtils.getPreferences(context.getApplicationContext());

        boolean gestureEnabled = prefs.getBoolean("ISGESTUREON", true);
        boolean autoClearEnabled = prefs.getBoolean("auto_clear_switch", true);
        gestureCheckBox = (CheckBox) container.findViewById(R.id.wb_setting_gestrue_switch);

        autoClearCheckBox = (CheckBox) container.findViewById(R.id.wb_setting_autoclear_switch);
        gestureCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                whiteboard.setGestureEnabled(isChecked);
                // commit() writes synchronously on the calling thread, unlike apply().
                prefs.edit().putBoolean("ISGESTUREON", isChecked).commit();
            }

        });

        autoClearCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The command code and the argument 1 or 0 are passed as given; no command object
                // is needed for this call.
                whiteboard.sendCommand(2, (WBProtocol.BaseCmd) null, isChecked ? 1 : 0);
                prefs.edit().putBoolean("auto_clear_switch", isChecked).commit();
            }

        });

        helpButton = (Button) container.findViewById(R.id.wb_setting_help_button);
        helpButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a handler the click does nothing, and the popup stays open.
                if (handler != null) {
                    handler.sendEmptyMessage(603);
                    dismissIfShowing();
                }
            }
        });


        // The listeners are already attached, so setChecked fires them whenever the stored state
        // differs from the layout's default. In that case the state is sent to the whiteboard and
        // written back; if the two match, nothing is sent.
        gestureCheckBox.setChecked(gestureEnabled);
        autoClearCheckBox.setChecked(autoClearEnabled);
    }
}
