/*
 * Holds the client header fields of a tracking event and renders them as comma-separated key=value
 * pairs in the fixed order v, et, ev, id, os, ov, oem. The constructor fills defaults, so only the
 * client id must be set, and setters return this for chaining. Tracker places this text first in
 * the request's Referer header.
 */
package com.galsario.remote.tracking;

import android.text.TextUtils;

public class ClientInfo {
    /*
       v - Event structure version
       et - Event type
       id - 128-bit UUID of the product/device
       ev - Event version
       os - OS type
       ov - OS version
    */
    private String version = "1";
    private String eventType;
    private String eventVersion;
    private String clientId;
    private String osType;
    private String osVersion;
    private String oem;

    public ClientInfo() {
        // Event type is sent as the enum's ordinal, so STB becomes "2". Reordering ProductType
        // changes what is sent.
        eventType = String.valueOf(TrackingContext.ProductType.STB.ordinal());
        eventVersion = "";
        clientId = "";
        osType = TrackingContext.DeviceType.DEVICE_ANDROID.getCode();
        osVersion = "";
        oem = "ExampleVendor";
    }

    public ClientInfo setVersion(String v) {
        version = v;
        return this;
    }

    public ClientInfo setEventType(TrackingContext.ProductType type) {
        eventType = String.valueOf(type.ordinal());
        return this;
    }

    public ClientInfo setEventVersion(String evenVersion) {
        eventVersion = evenVersion;
        return this;
    }

    public ClientInfo setClientId(String clientId) {
        this.clientId = clientId;
        return this;
    }

    public ClientInfo setOsType(String osType) {
        this.osType = osType;
        return this;
    }

    public ClientInfo setOsVersion(String osVersion) {
        this.osVersion = osVersion;
        return this;

    }
    public ClientInfo setOem(String oem) {
        this.oem = oem;
        return this;
    }

    @Override
    public String toString() {
        // An empty or null client id makes toString throw AssertionError. Tracker catches it and
        // sends nothing for that event.
        if (TextUtils.isEmpty(clientId)) {
            throw new AssertionError("clientId (UUID) should not be null");
        }
        return String.format("v=%s,et=%s,ev=%s,id=%s,os=%s,ov=%s,oem=%s", version, eventType, eventVersion, clientId, osType, osVersion, oem);
    }
}
