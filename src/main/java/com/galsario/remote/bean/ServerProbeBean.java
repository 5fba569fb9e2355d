/*
 * Groups private fields for a server's hardware address, IP, port, name, type, capability and
 * identifiers.
 */
package com.galsario.remote.bean;

public class ServerProbeBean {
    private byte[] macAddr;
    private String ip;
    private int port;
    private String name;
    private int serverType, cap;
    private int netType;
    private String uuid;
    private int forceAuth;
}
