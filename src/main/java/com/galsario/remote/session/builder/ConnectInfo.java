/*
 * Serializable, mutable holder for a connection's host, user, password, token and raw payload.
 * Every setter returns this, so the fields can be filled in one chain such as new
 * ConnectInfo().setHostName(h).setToken(t); fields never set stay null.
 */
package com.galsario.remote.session.builder;

import java.io.Serializable;

public class ConnectInfo implements Serializable{

    private String hostName;
    private String userName;
    private String password;
    private String token;
    private byte[] payload;


    public String getHostName() {
        return hostName;
    }

    public ConnectInfo setHostName(String hostName) {
        this.hostName = hostName;
        return this;
    }

    public String getUserName() {
        return userName;
    }

    public ConnectInfo setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public ConnectInfo setPassword(String password) {
        this.password = password;
        return this;
    }

    public String getToken() {
        return token;
    }

    public ConnectInfo setToken(String token) {
        this.token = token;
        return this;
    }

    public byte[] getPayload() {
        return payload;
    }

    /**
     * The array is stored as given, not copied, so later changes the caller makes to it show
     * through getPayload.
     */
    public ConnectInfo setPayload(byte[] payload) {
        this.payload = payload;
        return this;
    }
}
