/*
 * An ActionProvider builds one Action per ActionInfo of a control from its trigger type and repeat
 * policy; the handlers are empty, so a subclass overrides only the input its widget produces.
 */
package com.galsario.remote.xpad.action;

import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.ButtonInfo;
import com.galsario.remote.xpad.profile.dao.DeviceInfo;

/**
 * What a widget does with its input: buttons press and release, joysticks and trackpoints update
 * with the nub offset. Every handler does nothing unless overridden.
 */
public abstract class Action {
    /**
     * Builds the action for one ActionInfo of a control.
     */
    public interface ActionProvider {
        Action create(ButtonInfo.TriggerType type, ActionInfo actionInfo, DeviceInfo.RepeatPolicy policy);
    }

    public void press() {
    }

    public void release() {
    }

    public void update(float dx, float dy) {
    }
}
