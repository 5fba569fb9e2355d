/*
 * Holds client identity fields with defaults and renders them as the comma-separated prefix of
 * each tracking token.
 */
package com.galsario.fulong.tracking;

import com.galsario.fulong.util.UrlUtils;

public class ClientInfo {
    private String version = "3";
    private String protocol = "2";
    private String appType = "1";
    private String ip = "0.0.0.0";
    private String clientId = "";
    private String osType = "2";
    private String osVersion = "0";
    private String devType = "0";

    public void setIp(String ip) {
        this.ip = ip;
    }
    public void setOsType(String osType) {
        this.osType = osType;
    }
    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
    public void setDevType(String devType) {
        this.devType = devType;
    }

    @Override
    public String toString() {
        // The defaults fail both checks, so setClientId with a non-empty value and setDevType with
        // a value other than "0" must be called before rendering.
        if(UrlUtils.isEmpty(clientId)) {
            throw new AssertionError("clientId (UUID) should not be null");
        }
        if("0".equals(devType)) {
            throw new AssertionError("clientDevType should not be 0");
        }

        return String.format("ver=%s,p=%s,a=%s,v=%s,id=%s,os=%s,osver=%s,d=%s", version, protocol, appType, ip, clientId, osType, osVersion, devType);
    }
}
