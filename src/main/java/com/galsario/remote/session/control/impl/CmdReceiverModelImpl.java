/*
 * Wires session command headers to a KeyboardListener through a CmdMessageReceiver's callback
 * registry, where each callback is stored under its header string. start registers eleven headers
 * and then hands the receiver to ThreadUtils.execute. stop unregisters the same eleven and waits
 * for the receiver to cancel. startKeyboard and stopKeyboard only add or remove the four virtual
 * keyboard headers and never run or cancel the receiver, so they depend on start and stop for the
 * receiver's lifetime. A null receiver makes any of the four methods log a warning and return.
 */
package com.galsario.remote.session.control.impl;

import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.keyboard.mvp.controller.KeyboardPresenter.KeyboardType;
import com.galsario.remote.session.command.CommandTypes.ClientRequestState;
import com.galsario.remote.session.connect.KeyboardListener;
import com.galsario.remote.session.control.CmdReceiverModel;
import com.galsario.remote.session.receiver.CmdMessageReceiver;
import com.galsario.remote.utils.thread.ThreadUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CmdReceiverModelImpl implements CmdReceiverModel {
    private final Logger LOG = LoggerFactory
            .getLogger("ST-Session");

    @Override
    public void start(final CmdMessageReceiver receiver,
                      final KeyboardListener keyboardListener) {
        LOG.trace("");
        if (receiver == null) {
            LOG.warn("CmdMessageReceiver NPE");
            return;
        }
        // keyboardListener is captured without a null check, so a null listener fails only when a
        // matching command later arrives.
        receiver.registerCallback(MULTITOUCH_ON_CMD, new CmdMessageReceiver.CmdCallback() {
            @Override
            public void onCommand(SessionCmdBean bean) {
                keyboardListener.onKeyboardDismissed();
            }
        });

        receiver.registerCallback(NO_CONTROL_CMD, new CmdMessageReceiver.CmdCallback() {
            @Override
            public void onCommand(SessionCmdBean bean) {
                LOG.trace("STREAMER_REQ_TYPE_NO_CONTROL");
                keyboardListener.setKeyboardVisible(false);
            }
        });

        // One instance serves all eight toggle headers below. It passes wparam to setKeyboardMode
        // whichever header fired, so the toggle's on or off state is not read here.
        CmdMessageReceiver.CmdCallback keyboardModeCallback = new CmdMessageReceiver.CmdCallback() {
            @Override
            public void onCommand(SessionCmdBean bean) {
                keyboardListener.setKeyboardMode(bean.getWparam());
            }
        };
        // Enabled only when lparam equals the CLIENT_REQ_ENABLE ordinal; any other lparam value
        // disables.
        CmdMessageReceiver.CmdCallback enableCallback = new CmdMessageReceiver.CmdCallback() {
            @Override
            public void onCommand(SessionCmdBean bean) {
                keyboardListener.setKeyboardEnabled(ClientRequestState.CLIENT_REQ_ENABLE.ordinal() == bean.getLparam());
            }
        };
        receiver.registerCallback(UAC_ON_CMD, keyboardModeCallback);
        receiver.registerCallback(UAC_OFF_CMD, keyboardModeCallback);
        receiver.registerCallback(TERMINAL_DISCONNECT_ON_CMD, keyboardModeCallback);
        receiver.registerCallback(TERMINAL_DISCONNECT_OFF_CMD, keyboardModeCallback);
        receiver.registerCallback(AIRPLAY_ON_CMD, keyboardModeCallback);
        receiver.registerCallback(AIRPLAY_OFF_CMD, keyboardModeCallback);
        receiver.registerCallback(SCREEN_CAPTURE_ON_CMD, keyboardModeCallback);
        receiver.registerCallback(SCREEN_CAPTURE_OFF_CMD, keyboardModeCallback);

        receiver.registerCallback(AUTOLOGIN_DLG_CMD, enableCallback);
        // Runs after all registrations, so the callbacks are already in the registry when the
        // receiver starts.
        ThreadUtils.execute(receiver);
    }

    @Override
    public void startKeyboard(CmdMessageReceiver receiver, KeyboardListener handler) {
        LOG.trace("");
        if (receiver == null) {
            LOG.warn("CmdMessageReceiver NPE");
            return;
        }
        // Two separate instances that behave the same way, because CmdKeyHandler chooses add or
        // remove from wparam, not from which header it was registered under. The V1 and V2 headers
        // share these instances.
        CmdKeyHandler onKeyboardHandler = new CmdKeyHandler(handler);
        CmdKeyHandler offKeyboardHandler = new CmdKeyHandler(handler);
        receiver.registerCallback(VIRTUAL_KEYBOARD_ON_CMD, onKeyboardHandler);
        receiver.registerCallback(VIRTUAL_KEYBOARD_OFF_CMD, offKeyboardHandler);
        receiver.registerCallback(VIRTUAL_KEYBOARD_V2_ON_CMD, onKeyboardHandler);
        receiver.registerCallback(VIRTUAL_KEYBOARD_V2_OFF_CMD, offKeyboardHandler);
    }

    @Override
    public void stopKeyboard(CmdMessageReceiver receiver) {
        LOG.trace("");
        if (receiver == null) {
            LOG.warn("CmdMessageReceiver NPE");
            return;
        }
        receiver.unregisterCallback(VIRTUAL_KEYBOARD_ON_CMD);
        receiver.unregisterCallback(VIRTUAL_KEYBOARD_OFF_CMD);
        receiver.unregisterCallback(VIRTUAL_KEYBOARD_V2_ON_CMD);
        receiver.unregisterCallback(VIRTUAL_KEYBOARD_V2_OFF_CMD);
    }

    @Override
    public void stop(CmdMessageReceiver receiver) {
        LOG.trace("");
        if (receiver == null) {
            LOG.warn("CmdMessageReceiver NPE");
            return;
        }
        receiver.unregisterCallback(MULTITOUCH_ON_CMD);
        receiver.unregisterCallback(NO_CONTROL_CMD);
        receiver.unregisterCallback(UAC_ON_CMD);
        receiver.unregisterCallback(UAC_OFF_CMD);
        receiver.unregisterCallback(TERMINAL_DISCONNECT_ON_CMD);
        receiver.unregisterCallback(TERMINAL_DISCONNECT_OFF_CMD);
        receiver.unregisterCallback(AIRPLAY_ON_CMD);
        receiver.unregisterCallback(AIRPLAY_OFF_CMD);
        receiver.unregisterCallback(SCREEN_CAPTURE_ON_CMD);
        receiver.unregisterCallback(SCREEN_CAPTURE_OFF_CMD);

        receiver.unregisterCallback(AUTOLOGIN_DLG_CMD);

        try {
            // Passing true cancels and then blocks until the receiver finishes. An interrupt
            // during the wait is logged and not rethrown.
            receiver.cancelAndWait(true);
        } catch (InterruptedException e) {
            LOG.error("SessionCmdReceiverModelImpl stop exception:\n", e);
        }
    }

    /**
     * Callback that turns a virtual keyboard command into adding or removing one KeyboardType on
     * the listener.
     */
    private class CmdKeyHandler implements CmdMessageReceiver.CmdCallback {
        private final KeyboardListener handler;

        public CmdKeyHandler(KeyboardListener handler) {
            super();
            this.handler = handler;
        }

        @Override
        public void onCommand(SessionCmdBean bean) {
            // wparam 1 adds the keyboard, anything else removes it; lparam selects the keyboard type
            boolean activate = (bean.getWparam() == 1);
            KeyboardType[] keyboardTypes = KeyboardType.values();
            // Guards the array index below: with three KeyboardType values, for example, an lparam
            // of 3 or -1 is logged and ignored rather than throwing.
            if (bean.getLparam() < 0 || bean.getLparam() >= keyboardTypes.length) {
                LOG.warn("Unknown keyboard type:{}", bean.getLparam());
                return;
            }
            KeyboardType keyboardType = keyboardTypes[bean.getLparam()];
            // A null listener is tolerated here, but only after the type check has passed.
            if (handler != null)
                if (activate)
                    handler.addKeyboardItem(keyboardType);
                else
                    handler.removeKeyboardItem(keyboardType);
        }
    }
}
