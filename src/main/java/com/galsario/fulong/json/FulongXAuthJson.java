/*
 * Maps an xauth JSON response onto short field names through SerializedName, exposing the session
 * id, protocol, URL, polling interval and resolution.
 */
package com.galsario.fulong.json;

import com.google.gson.annotations.SerializedName;

public class FulongXAuthJson {
    @SerializedName("xauth_session_id")
    private String xSessionId;
    @SerializedName("polling_interval")
    private int pInterval;
    @SerializedName("xauth_protocol")
    private String xProtocol;
    @SerializedName("xauth_url")
    private String xUrl;
    private String resolution;

    public String getxSessionId() {
        return xSessionId;
    }

    public String getxProtocol() {
        return xProtocol;
    }

    public String getxUrl() {
        return xUrl;
    }

    public int getpInterval() {
        return pInterval;
    }

    public String getResolution() {
        return resolution;
    }
}
