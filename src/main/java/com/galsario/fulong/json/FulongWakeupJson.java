/*
 * Carries an IP address, a port and a MAC address read from JSON, with field names matching the
 * keys directly.
 */
package com.galsario.fulong.json;

public class FulongWakeupJson {

    private String ip_addr;
    private Integer port;
    private String mac_addr;

    public String getIpAddr() {
        return ip_addr;
    }

    public Integer getPort() {
        return port;
    }

    public String getMacAddr() {
        return mac_addr;
    }
}
