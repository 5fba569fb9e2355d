/*
 * Holds a button's single action in an editable split: a primary event plus a set of extra event
 * codes. applyEvents folds them back into the action's event array, with the primary last.
 * Backgrounds are staged in fields and written to the button only by applyEvents.
 */
package com.galsario.remote.xpad.editor;

import com.galsario.remote.xpad.profile.dao.ActionInfo;
import com.galsario.remote.xpad.profile.dao.ActionInfo.Event;
import com.galsario.remote.xpad.profile.dao.ButtonInfo;
import com.galsario.remote.xpad.profile.dao.EventCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

public class EditorButtonInfo extends ButtonInfo {
    private ActionInfo actionInfo;
    private Event primaryEvent;
    /**
     * EnumSet iterates in enum declaration order, so extras come out in that order, not the order
     * they were enabled.
     */
    private final EnumSet<EventCode> extraEventCodes = EnumSet.noneOf(EventCode.class);

    private String downBackground;
    private String upBackground;
    private String pendingDownBackground;
    private String pendingUpBackground;

    public EditorButtonInfo() {
        super();

        // initially, we have one action with no events
        mActionList = Arrays.asList(actionInfo = new ActionInfo());
    }

    public EditorButtonInfo(ButtonInfo buttonInfo) {
        super(buttonInfo);

        // setup for the primary, rest are secondary
        Event[] events = actionInfo.getEvents();
        if(events != null && events.length > 0) {
            // The last event becomes primary: for events A, B, C, the primary is C and the extras
            // hold the codes of A and B.
            primaryEvent = events[events.length-1];
            for(int i = 0; i < events.length-1; i++)
                extraEventCodes.add(events[i].eCode);
        }

        downBackground = getBackgroundDown();
        upBackground = getBackgroundUp();
        pendingDownBackground = getBackgroundDown();
        pendingUpBackground = getBackgroundUp();
    }

    public Event getPrimaryEvent() {
        return primaryEvent;
    }

    public void setPrimaryEvent(Event event) {
        primaryEvent = event;
    }

    public boolean containsEventCode(EventCode eventCode) {
        return extraEventCodes.contains(eventCode);
    }

    public void setEventCodeEnabled(EventCode eventCode, boolean enabled) {
        if(enabled) extraEventCodes.add(eventCode);
        else extraEventCodes.remove(eventCode);
    }

    public void applyEvents() {
        List<Event> eventList = new ArrayList<>();

        for(EventCode eventCode : extraEventCodes) {
            // Extras are rebuilt with both numeric fields zero, so any values the earlier extra
            // events carried are dropped.
            eventList.add(new Event(eventCode, 0L, 0L));
        }
        // A null primary throws here, before the action's events are replaced.
        if(primaryEvent == null) throw new IllegalArgumentException("primary event not set");
        eventList.add(primaryEvent);

        actionInfo.setEventList(eventList.toArray(new Event[eventList.size()]));

        // make sure these were set!
        setBackgroundDown(downBackground);
        setBackgroundUp(upBackground);
    }


    @Override
    protected List<ActionInfo> fromActionList(List<ActionInfo> actionInfoList) {
        // Only the first action is kept, as a copy; an empty list gets a fresh action.
        if(actionInfoList.size() == 0) actionInfo = new ActionInfo();
        else actionInfo = new ActionInfo(actionInfoList.get(0));
        return Arrays.asList(actionInfo);
    }

    /**
     * The up image is the first argument in both setters.
     */
    public void setBackgrounds(String upImg, String downImg) {
        downBackground = downImg;
        upBackground = upImg;
    }
    public void setPendingBackgrounds(String upImg, String downImg) {
        pendingDownBackground = downImg;
        pendingUpBackground = upImg;
    }
    public void setForegroundBoth(String imagePrefix) {
        setForegroundDown(imagePrefix);
        setForegroundUp(imagePrefix);
    }

    public ButtonInfo asButtonInfo() {
        return this;
    }
}
