/*
 * Works out from a ServerBean whether a connection is relayed, and keeps the bean's shared token
 * as an address that is exposed only for relayed connections.
 */
package com.galsario.remote.session.builder;

import com.galsario.remote.bean.ServerBean;

/**
 * The hints that describe the connection for further behaviors
 */
public class ConnectionHint {

    private final boolean relayed;
    private final String address;

    public static ConnectionHint fromBean(ServerBean bean) {
        boolean relayed;
        // Categories 8, 10, 20 to 23 and 32 count as relayed; every other value does not.
        switch (bean.getCategory()) {
            case 8:
            case 10:
            case 32:
            case 20:
            case 21:
            case 22:
            case 23:
                relayed = true;
                break;

            default:
                relayed = false;
                break;
        }

        return new ConnectionHint(relayed, bean.getSharedToken());
    }

    public ConnectionHint(boolean relayed, String address) {
        this.relayed = relayed;
        this.address = address;
    }


    /**
     * A non-relayed hint returns an empty string, whatever address was stored.
     */
    public String getAddress() {
        return relayed ? address : "";
    }
}
