/*
 * Holds a list of events plus a region number and maps to an "action" element through Simple XML
 * annotations; each Event stores an event code with two optional longs that stay 0 when absent
 * from the XML.
 */
package com.galsario.remote.xpad.profile.dao;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementArray;
import org.simpleframework.xml.Root;

import java.io.Serializable;

/**
 * The events one control sends together; a joystick action also names the region it belongs to
 * (a JoystickInfo.Region ordinal).
 */
@Root(name = "action")
public class ActionInfo implements Serializable {
    @Root(name = "event")
    public static class Event implements Serializable {
        @Attribute(name = "code")
        public EventCode eCode;
        @Attribute(name = "data1", required = false)
        public long data1;
        @Attribute(name = "data2", required = false)
        public long data2;

        /**
         * The XML framework needs a no-argument constructor to build Events while reading.
         */
        Event() {
        }

        public Event(EventCode code) {
            this(code, 0L, 0L);
        }

        public Event(EventCode code, long data1, long data2) {
            this.eCode = code;
            this.data1 = data1;
            this.data2 = data2;
        }
    }

    @Attribute(name = "region", required = false)
    private int region;
    /**
     * Starting as an empty array keeps getEvents non-null when the element is missing.
     */
    @ElementArray(name = "events", entry = "event", required = false)
    private Event[] events = new Event[0];

    public ActionInfo() {
    }

    public ActionInfo(int region, Event... events) {
        this.region = region;
        // The caller's array is kept as it is, not copied.
        this.events = events;
    }

    public ActionInfo(ActionInfo other) {
        this.region = other.region;
        // The clone is shallow: the copy gets its own array, but the Event objects are shared, so
        // editing one changes both.
        this.events = other.events.clone();
    }

    public int getRegion() {
        return region;
    }

    public Event[] getEvents() {
        return events;
    }

    public void setEventList(Event[] events) {
        this.events = events;
    }
}
