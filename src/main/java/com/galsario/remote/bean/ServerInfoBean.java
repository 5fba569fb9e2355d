/*
 * Carries server and session details as serializable state read through plain accessors. Two views
 * are derived: the stored connection type turned back into an enum constant, and the packed
 * version turned into dotted text.
 */
package com.galsario.remote.bean;

import com.galsario.remote.session.builder.Session;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerInfoBean implements Serializable {

    private final Logger mLogger = LoggerFactory.getLogger("ST-Session");

    static final long serialVersionUID = 1;

    public int mAuthResult;
    public long id;
    private int width = 0;
    private int height = 0;
    private int type = 0;
    private int version = 0;

    private boolean enableUnicode;
    /**
     * Defaults to the ordinal of SESSION_CONN_TYPE_NONE, so a fresh bean maps back to that
     * constant.
     */
    private int connType = Session.ConnectionType.SESSION_CONN_TYPE_NONE.ordinal();
    private int socketErr;
    private int sslErr;
    private int sessionType;

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public int type() {
        return type;
    }

    private int connType() {
        return connType;
    }

    public Session.ConnectionType sessionConnType() {
        Session.ConnectionType conn = null;
        try {
            // An ordinal outside the enum's range throws ArrayIndexOutOfBoundsException. It is
            // logged and becomes a null result instead of propagating, so callers must handle
            // null.
            conn = Session.ConnectionType.values()[connType];
        } catch (Exception e) {
            mLogger.error("getSessionConnType, type:{} exception:\n", connType, e);
        }
        return conn;
    }

    public int version() {
        return version;
    }

    public String versionStr() {
        return ((version >> 24) & 0xFF) + "." + ((version >> 16) & 0xFF) + "."
                + ((version >> 8) & 0xFF) + "." + ((version >> 0) & 0xFF);
    }

    public int socketErr() {
        return socketErr;
    }

    public int sslErr() {
        return sslErr;
    }

    public boolean unicode() {
        return enableUnicode;
    }

    public int sessionType() {
        return sessionType;
    }

    @Override
    public String toString() {
        return "ServerInfoBean{" +
                "mAuthResult=" + mAuthResult +
                ", id=" + id +
                ", width=" + width +
                ", height=" + height +
                ", type=" + type +
                ", version=" + version +
                ", enableUnicode=" + enableUnicode +
                ", connType=" + connType +
                ", socketErr=" + socketErr +
                ", sslErr=" + sslErr +
                ", sessionType=" + sessionType +
                '}';
    }
}
