/*
 * Mutable record tying a userId and a uuid to a mac string. The constructor sets all three public
 * fields.
 */
package com.galsario.remote.database.room;

/**
 * Row of t_server_mac: the mac address stored for one computer.
 */
public class RoomConfig {

    public String userId;

    public String uuid;

    public String mac;

    public RoomConfig(String userId, String uuid, String mac) {
        this.userId = userId;
        this.uuid = uuid;
        this.mac = mac;
    }
}
