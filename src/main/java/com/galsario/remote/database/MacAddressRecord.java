/*
 * Immutable holder pairing an account and a server uuid with its mac address string. All three
 * fields are set once in the constructor.
 */
package com.galsario.remote.database;

/**
 * The mac address stored for one server, keyed by account and uuid.
 */
public class MacAddressRecord {
    public final String account;
    public final String uuid;
    public final String macAddress;

    public MacAddressRecord(String account, String uuid, String macAddress) {
        this.account = account;
        this.uuid = uuid;
        this.macAddress = macAddress;
    }
}
