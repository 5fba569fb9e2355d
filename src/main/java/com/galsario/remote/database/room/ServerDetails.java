/*
 * Flat holder for one server's joined row, with mac, resolution and credential fields side by
 * side. Its three methods split it back into ServerInfo, RecentSession and RoomConfig objects that
 * share the same userId and uuid.
 */
package com.galsario.remote.database.room;

public class ServerDetails {

    // Servers
    public String userId;

    public String uuid;

    public String mac;

    // t_server_resolution
    public String resolution;

    // Credential
    public String osAcct;

    public String osPwd;

    public String osDomain;

    public String securityCode;


    public ServerInfo toServerInfo() {
        return new ServerInfo(userId, uuid)
                .withOsAcct(osAcct)
                .withOsDomain(osDomain)
                .withOsPwd(osPwd)
                .withSecurityCode(securityCode);
    }

    public RecentSession toServerResolution() {
        return new RecentSession(userId, uuid, resolution);
    }


    public RoomConfig toServerMac() {
        return new RoomConfig(userId, uuid, mac);
    }

}
