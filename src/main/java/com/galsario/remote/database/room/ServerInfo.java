/*
 * Carries a server's credentials for one user. userId and uuid are fixed by the constructor, and
 * the other fields are filled through with-methods that return the same instance, so calls chain
 * as in ServerDetails.toServerInfo.
 */
package com.galsario.remote.database.room;

public class ServerInfo {

    public String userId;

    public String uuid;

    public String osAcct;

    public String osPwd;

    public String osDomain;

    public String securityCode;

    public ServerInfo(String userId, String uuid) {
        this.userId = userId;
        this.uuid = uuid;
    }

    public ServerInfo withOsAcct(String osAcct) {
        this.osAcct = osAcct;
        return this;
    }

    public ServerInfo withOsPwd(String osPwd) {
        this.osPwd = osPwd;
        return this;
    }

    public ServerInfo withOsDomain(String osDomain) {
        this.osDomain = osDomain;
        return this;
    }

    public ServerInfo withSecurityCode(String securityCode) {
        this.securityCode = securityCode;
        return this;
    }
}
