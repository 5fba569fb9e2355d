/*
 * Gson-mapped policy block grouping three nested sections, read from ui_control, security_control
 * and websocket, each with a getter and setter. A section missing from the JSON leaves its field
 * null, so code walking down from DeviceInfo2 needs a null check at every level.
 */
package com.galsario.remote.service.config;

import com.google.gson.annotations.SerializedName;

public class PolicyConfig {

    @SerializedName("ui_control")
    private UiControl uiControl;

    @SerializedName("security_control")
    private SecurityControl securityControl;

    @SerializedName("websocket")
    private WebSocketConfig websocket;

    public UiControl getUiControl() {
        return uiControl;
    }

    public void setUiControl(UiControl uiControl) {
        this.uiControl = uiControl;
    }

    public SecurityControl getSecurityControl() {
        return securityControl;
    }

    public void setSecurityControl(SecurityControl securityControl) {
        this.securityControl = securityControl;
    }

    public WebSocketConfig getWebsocket() {
        return websocket;
    }

    public void setWebsocket(WebSocketConfig websocket) {
        this.websocket = websocket;
    }
}
