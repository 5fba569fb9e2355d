/*
 * Holds the header strings that identify incoming session commands, plus the start/stop contract
 * for attaching listener callbacks to a CmdMessageReceiver under those headers. Each header comes
 * from SessionCmdBean.buildHeader with a first argument of 0, a DesktopCommandType ordinal and a
 * sub-type value. Because the keys are built from enum ordinals, reordering constants in those
 * enums changes every affected key. Implementations register callbacks under these strings and
 * must remove them under the same strings, so each start call is paired with its matching stop
 * call.
 */
package com.galsario.remote.session.control;

import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.session.command.CommandTypes.DesktopCommandType;
import com.galsario.remote.session.command.CommandTypes.SessionFeatureToggle;
import com.galsario.remote.session.command.CommandTypes.StreamerRequestType;
import com.galsario.remote.session.connect.KeyboardListener;
import com.galsario.remote.session.receiver.CmdMessageReceiver;

public interface CmdReceiverModel {
    /**
     * The sub-type here is a StreamerRequestType ordinal, which NO_CONTROL_CMD and
     * AUTOLOGIN_DLG_CMD also use, so these three keys differ only in that third argument.
     */
    String MULTITOUCH_ON_CMD = SessionCmdBean
            .buildHeader((short) 0,
                    (short) DesktopCommandType.CMD_DESKTOP_TYPE_STREAMER_REQUEST.ordinal(),
                    StreamerRequestType.STREAMER_REQ_TYPE_MULTITOUCH.ordinal());

    String NO_CONTROL_CMD = SessionCmdBean
            .buildHeader((short) 0,
                    (short) DesktopCommandType.CMD_DESKTOP_TYPE_STREAMER_REQUEST.ordinal(),
                    StreamerRequestType.STREAMER_REQ_TYPE_NO_CONTROL.ordinal());

    /**
     * This constant and the seven after it all share the UAC_STATUS command type and differ only
     * in the SessionFeatureToggle ordinal, so a toggle added to that enum needs its own key here
     * to be recognised.
     */
    String UAC_ON_CMD = SessionCmdBean
            .buildHeader((short) 0,
                    (short) DesktopCommandType.CMD_DESKTOP_TYPE_UAC_STATUS.ordinal(),
                    SessionFeatureToggle.UAC_STATUS_ON.ordinal());

    String UAC_OFF_CMD = SessionCmdBean
            .buildHeader((short) 0,
                    (short) DesktopCommandType.CMD_DESKTOP_TYPE_UAC_STATUS.ordinal(),
                    SessionFeatureToggle.UAC_STATUS_OFF.ordinal());

    String TERMINAL_DISCONNECT_ON_CMD = SessionCmdBean
            .buildHeader((short) 0,
                    (short) DesktopCommandType.CMD_DESKTOP_TYPE_UAC_STATUS.ordinal(),
                    SessionFeatureToggle.TERMINAL_DISCONNECT_ON.ordinal());

    String TERMINAL_DISCONNECT_OFF_CMD = SessionCmdBean
            .buildHeader((short) 0,
                    (short) DesktopCommandType.CMD_DESKTOP_TYPE_UAC_STATUS.ordinal(),
                    SessionFeatureToggle.TERMINAL_DISCONNECT_OFF.ordinal());

    String AIRPLAY_ON_CMD = SessionCmdBean
            .buildHeader((short) 0,
                    (short) DesktopCommandType.CMD_DESKTOP_TYPE_UAC_STATUS.ordinal(),
                    SessionFeatureToggle.AIRPLAY_ON.ordinal());

    String AIRPLAY_OFF_CMD = SessionCmdBean
            .buildHeader((short) 0,
                    (short) DesktopCommandType.CMD_DESKTOP_TYPE_UAC_STATUS.ordinal(),
                    SessionFeatureToggle.AIRPLAY_OFF.ordinal());

    String SCREEN_CAPTURE_ON_CMD = SessionCmdBean
            .buildHeader((short) 0,
                    (short) DesktopCommandType.CMD_DESKTOP_TYPE_UAC_STATUS.ordinal(),
                    SessionFeatureToggle.DROID_SCREEN_CAPTURE_ON.ordinal());

    String SCREEN_CAPTURE_OFF_CMD = SessionCmdBean
            .buildHeader((short) 0,
                    (short) DesktopCommandType.CMD_DESKTOP_TYPE_UAC_STATUS.ordinal(),
                    SessionFeatureToggle.DROID_SCREEN_CAPTURE_OFF.ordinal());

    /**
     * Unlike the keys above, the sub-type is a literal: 1 for on and 0 for off. The V2 pair below
     * uses the same two values under its own command type.
     */
    String VIRTUAL_KEYBOARD_ON_CMD = SessionCmdBean
            .buildHeader((short) 0,
                    (short) DesktopCommandType.CMD_DESKTOP_TYPE_VIRTUAL_KEYBOARD.ordinal(),
                    1);

    String VIRTUAL_KEYBOARD_OFF_CMD = SessionCmdBean
            .buildHeader((short) 0,
                    (short) DesktopCommandType.CMD_DESKTOP_TYPE_VIRTUAL_KEYBOARD.ordinal(),
                    0);

    String VIRTUAL_KEYBOARD_V2_ON_CMD = SessionCmdBean
            .buildHeader((short) 0,
                    (short) DesktopCommandType.CMD_DESKTOP_TYPE_VIRTUAL_KEYBOARD_V2.ordinal(), 1);

    String VIRTUAL_KEYBOARD_V2_OFF_CMD = SessionCmdBean
            .buildHeader((short) 0,
                    (short) DesktopCommandType.CMD_DESKTOP_TYPE_VIRTUAL_KEYBOARD_V2.ordinal(), 0);

    String AUTOLOGIN_DLG_CMD = SessionCmdBean
            .buildHeader((short) 0,
                    (short) DesktopCommandType.CMD_DESKTOP_TYPE_STREAMER_REQUEST.ordinal(),
                    StreamerRequestType.STREAMER_REQ_TYPE_ENABLE_AUTOLOGIN_DLG.ordinal());

    /**
     * Removes the callbacks that start registered and ends the receiver's run.
     */
    void stop(CmdMessageReceiver receiver);

    /**
     * Removes only the virtual keyboard callbacks and leaves the receiver running.
     */
    void stopKeyboard(CmdMessageReceiver receiver);

    /**
     * Registers the general command callbacks and then starts the receiver running.
     */
    void start(CmdMessageReceiver receiver, KeyboardListener keyboardListener);

    /**
     * Registers only the virtual keyboard callbacks. It does not start the receiver, so it relies
     * on start having been called on the same receiver.
     */
    void startKeyboard(CmdMessageReceiver receiver, KeyboardListener keyboardListener);
}
