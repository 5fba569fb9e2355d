/*
 * One network interface with name, kind, IP, port, MAC and key, plus setters for building it in
 * code. kind is held as a plain String, and the nested Type enum is not applied to it in this
 * class.
 */
package com.galsario.fulong.json;

public class FulongNetworkInterfaceJson {
    private String name;
    private String kind;
    private String ip_addr;
    private Integer port;
    private String mac_addr;
    private String key;

    public String getName() {
        return name;
    }

    public String getKind() {
        return kind;
    }

    public String getIpAddr() {
        return ip_addr;
    }

    /**
     * Hides a null port: an absent key or setPort(null) both yield 0, so callers cannot tell a
     * missing port from an explicit 0.
     */
    public int getPort() {
        return port != null ? port.intValue() : 0;
    }

    public String getMacAddr() {
        return mac_addr;
    }

    public String getKey() {
        return key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setIpAddr(String ip_addr) {
        this.ip_addr = ip_addr;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public void setMacAddr(String mac_addr) {
        this.mac_addr = mac_addr;
    }

    public void setKey(String key) { this.key = key; }

    /**
     * Type.valueOf throws IllegalArgumentException for any string other than these three exact
     * names, case included.
     */
    public enum Type {
        LAN, RELAY, WLAN
    }
}
