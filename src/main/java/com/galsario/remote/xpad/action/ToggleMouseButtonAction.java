/*
 * Runs a press callback and a release callback that setup installs for the event this action was
 * built with. The constructor stores only the event, so the callbacks stay null until setup is
 * called. Until then, and for any event code other than LOCAL_SWITCH_MOUSE_BTN, press and release
 * do nothing.
 */
package com.galsario.remote.xpad.action;

import com.galsario.remote.xpad.XPadHost;
import com.galsario.remote.xpad.profile.dao.ActionInfo;

public class ToggleMouseButtonAction extends Action {
    private final ActionInfo.Event event;
    private       Runnable         onPress;
    private       Runnable         onRelease;

    public ToggleMouseButtonAction(XPadHost env,
                                   ActionInfo.Event event) {
        this.event = event;
    }

    /**
     * Only LOCAL_SWITCH_MOUSE_BTN assigns callbacks; other codes match no case and leave both
     * fields as they were.
     */
    public void setup(XPadHost environment) {
        switch (event.eCode) {
            case LOCAL_SWITCH_MOUSE_BTN:
                onPress = new Runnable() {
                    @Override
                    public void run() {
                    }
                };
                onRelease = new Runnable() {
                    @Override
                    public void run() {
                    }
                };
                break;
        }
    }

    @Override
    public void press() {
        if (onPress != null)
            onPress.run();
    }

    @Override
    public void release() {
        if (onRelease != null)
            onRelease.run();
    }
}
