/*
 * Lets the editor set a joystick's direction event codes and its mode, keeping one action per
 * direction whose first event carries the matching code.
 */
package com.galsario.remote.xpad.editor;

import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.ActionInfo.Event;
import com.galsario.remote.xpad.profile.dao.EventCode;
import com.galsario.remote.xpad.profile.dao.JoystickInfo;

import java.util.List;

public class EditorJoystickInfo extends JoystickInfo {

    public EditorJoystickInfo(JoystickInfo joystickInfo) {
        super(joystickInfo);
    }

    public EditorJoystickInfo() {
        super();
    }

    private static final Region[] DIRECTIONS = {
            Region.NORTH,
            Region.EAST,
            Region.SOUTH,
            Region.WEST
    };

    public void setEventCodes(EventCode[] eventCodes) {
        // Null arrays or arrays shorter than four are ignored silently.
        if(eventCodes == null || eventCodes.length < 4) return;

        this.eventCodes = eventCodes;

        List<ActionInfo> actionList = getActionList();
        if(actionList.size() != eventCodes.length) {
            // On a size mismatch, the list is rebuilt as four actions in NORTH, EAST, SOUTH, WEST
            // order, each holding a null event; the cast selects the single-Event constructor.
            actionList.clear();
            for(Region region : DIRECTIONS) {
                actionList.add(new ActionInfo(region.ordinal(), (Event)null));
            }
        }
        for(int i = 0; i < eventCodes.length; i++) {
            ActionInfo actionInfo = actionList.get(i);
            // An existing event with the same code is left as is, so only changed directions get a
            // new event.
            if(actionInfo.getEvents()[0] != null && actionInfo.getEvents()[0].eCode == eventCodes[i]) continue;
            actionInfo.getEvents()[0] = new Event(eventCodes[i]);
        }
    }

    public void setJoystickMode(JoystickMode joystickMode) {
        eMode = joystickMode;
    }
}
