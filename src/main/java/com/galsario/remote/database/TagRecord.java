/*
 * Immutable holder of a userId with a region code and name, all set once in the constructor.
 */
package com.galsario.remote.database;

/**
 * A region associated with an account: userId, the region code in uuid and its name in value.
 */
public class TagRecord {
    public final String userId;
    public final String uuid;
    public final String value;

    public TagRecord(String userId, String uuid, String value) {
        this.userId = userId;
        this.uuid = uuid;
        this.value = value;
    }
}
