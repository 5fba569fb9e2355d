/*
 * Immutable holder pairing an account id and a server uuid with the resolution chosen for that
 * server. All three fields are set once in the constructor.
 */
package com.galsario.remote.database;

/**
 * The resolution chosen for one server, keyed by account and uuid.
 */
public class DeviceRecord {
    public final String userId;
    public final String uuid;
    public final String resolution;

    public DeviceRecord(String userId, String uuid, String resolution) {
        this.userId = userId;
        this.uuid = uuid;
        this.resolution = resolution;
    }
}
